/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline), which needs the Play
 * services app on a phone: a line kept by the map stand-in, which redraws it when it changes.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final Runnable onChange;
    private List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.onChange = onChange;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
