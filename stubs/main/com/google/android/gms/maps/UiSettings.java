// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButton = true;
    private boolean compass = true;
    private boolean zoomControls = true;
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
