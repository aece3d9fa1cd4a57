// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void clear() {
        markers.clear();
        polygons.clear();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** What was drawn, for whoever looks at the map. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    public CameraUpdate getCamera() {
        return camera;
    }
}
