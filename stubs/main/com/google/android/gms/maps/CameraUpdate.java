// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** One camera move: to a point, a position (point and zoom) or bounds with padding. */
public final class CameraUpdate {
    public final LatLng target;
    public final CameraPosition position;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, CameraPosition position, LatLngBounds bounds, int padding) {
        this.target = target;
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
