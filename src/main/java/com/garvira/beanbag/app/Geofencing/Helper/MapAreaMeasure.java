package com.garvira.beanbag.app.Geofencing.Helper;

/**
 * A length on the map, in screen pixels or in meters.
 */
public class MapAreaMeasure {

    public enum Unit {
        pixels,
        meters
    }

    public final double value;
    public final Unit unit;

    public MapAreaMeasure(double value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }
}
