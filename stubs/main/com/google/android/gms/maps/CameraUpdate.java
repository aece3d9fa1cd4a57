// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** One camera move: to a point (target), or to bounds or by pixels (no target). */
public final class CameraUpdate {
    /**
     * A public target that the library's opaque CameraUpdate lacks.
     */
    public final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
