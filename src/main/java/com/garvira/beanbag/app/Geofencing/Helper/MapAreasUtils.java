package com.garvira.beanbag.app.Geofencing.Helper;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Class for utility methods to calculate area radius
 */
public class MapAreasUtils {

    /**
     * Approximates a point at a distance from the center.<br><br>
     *
     * WARNING: The approximation gets worse as the distance of the two points
     * increases.
     *
     * @param fromLatLng
     *            starting latitude and longitude
     * @param distanceMeters
     *            the distance in meters from the starting point
     */
    public static LatLng toRadiusLatLng(LatLng fromLatLng, double distanceMeters) {
        // Arc length over Earth's radius gives the angle. Dividing by cos(latitude) widens it
        // because longitude lines converge, so 1000 m is about 0.00899° at the equator and
        // 0.01799° at 60°.
        double radiusAngle = Math.toDegrees(distanceMeters
                / MapAreasConstants.RADIUS_OF_EARTH_METERS)
                / Math.cos(Math.toRadians(fromLatLng.latitude));


        // Latitude is kept, so the result lies due east of the start.
        return new LatLng(fromLatLng.latitude, fromLatLng.longitude + radiusAngle);
    }


    /**
     * Approximates a point at a distance from the center.<br><br>
     *
     * WARNING: The approximation gets worse as the distance of the two points
     * increases.
     *
     * @param fromLatLng
     *            starting latitude and longitude
     * @param distanceMeters
     *            the distance in meters from the starting point
     */
    public static LatLng toRadiusLatLngLeft(LatLng fromLatLng, double distanceMeters) {
        double radiusAngle = Math.toDegrees(distanceMeters
                / MapAreasConstants.RADIUS_OF_EARTH_METERS)
                / Math.cos(Math.toRadians(fromLatLng.latitude));


        // The same offset is subtracted, giving the point due west.
        return new LatLng(fromLatLng.latitude, fromLatLng.longitude - radiusAngle);
    }

    /**
     * Returns the approximate distance in meters between two locations.
     *
     * @param from
     *            starting latitude and longitude
     * @param to
     *            ending latitude and longitude
     * @return distance in meters between from and to using the built in
     *         {@link android.location.Location#distanceBetween(double, double, double, double, float[])}
     */
    public static double toRadiusMeters(LatLng from, LatLng to) {
        // distanceBetween writes the distance in meters into results[0], and one slot is enough
        // when bearings are not needed.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

}
