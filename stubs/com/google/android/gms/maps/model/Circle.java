/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle), which needs the Play
 * services app on a phone: a circle kept by the map stand-in, which redraws it when it changes.
 */
package com.google.android.gms.maps.model;

public final class Circle {

    private final Runnable onChange;
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options, Runnable onChange) {
        this.onChange = onChange;
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radiusMeters) {
        this.radius = radiusMeters;
        onChange.run();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
