// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
