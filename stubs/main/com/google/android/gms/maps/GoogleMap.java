// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    /** Told, after the camera has moved, where it stands. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private OnCameraChangeListener cameraChangeListener;

    /**
     * Returns nothing in this stub; the library's addMarker and addPolygon return the Marker or
     * Polygon drawn.
     */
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

    /** Keeps the move; the listener set when the move is done (afterwards, on the main thread) hears of it. */
    public void animateCamera(CameraUpdate update) {
        // Only the update's target becomes the position told to the listener, where the library
        // reports the full camera; bounds and scroll updates give a null target.
        camera = update;
        final CameraPosition position = new CameraPosition.Builder().target(update.target).build();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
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
