package com.garvira.beanbag.app.Geofencing.Helper;

/**
 * Class to store the constant values
 */
public class MapAreasConstants {

    /** approximate radius of Earth in meters. */
    public static final double RADIUS_OF_EARTH_METERS = 6371009;

}
