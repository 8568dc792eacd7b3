package com.garvira.beanbag.app.Geofencing.Helper;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One circular area drawn by MapAreaManager: the circle, the marker at its centre and the
 * resize marker on its edge.
 */
public class MapAreaWrapper {

    private final Circle circle;
    private final Marker centerMarker;
    private final Marker resizeMarker;

    MapAreaWrapper(Circle circle, Marker centerMarker, Marker resizeMarker) {
        this.circle = circle;
        this.centerMarker = centerMarker;
        this.resizeMarker = resizeMarker;
    }

    /**
     * Radius in meters.
     */
    public double getRadius() {
        return circle.getRadius();
    }

    void setRadius(double radiusMeters) {
        circle.setRadius(radiusMeters);
    }

    LatLng getCenter() {
        return circle.getCenter();
    }

    Marker getResizeMarker() {
        return resizeMarker;
    }
}
