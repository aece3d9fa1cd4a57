// Stand-in for the Google Maps Android API v2 (Play Services), which the app can't ship here: only
// the members the app calls. Nothing is rendered; the map keeps what it is given.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A drawn line: its points, stroke colour and width. */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10f;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
