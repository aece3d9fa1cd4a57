// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public static final class Builder {
        private int points;

        public Builder include(LatLng point) {
            // Only counts points; the library's builder keeps their extent.
            points++;
            return this;
        }

        public LatLngBounds build() {
            if (points == 0) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds();
        }
    }
}
