/*
 * Units of measurement numbered 1 to 13. getTypeFromValue turns a number into a unit, and
 * getSymbol gives the suffix to show after a value in that unit.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * Enum Contains unit of measurement like temperature in Celsius, unit for Light Bulb (on / off),
 * brightness in percentage and some other electrical parameters.
 */
public enum MeasurementUnitType {

    Celsius(1),

    Fahrenheit(2),

    State(3),

    Unit(4),

    Percent(5),

    Lux(6),

    Ppm(7),

    COAlarm(8),

    Volt(9),

    Ampere(10),

    Watt(11),

    KWH(12),

    KVAH(13);

    private int unitId;
    MeasurementUnitType(int id) {
        unitId = id;
    }

    public Integer getValue() {
        return unitId;
    }

    /**
     * Scans every constant for a matching id; an unknown number such as 0 or 99 falls back to
     * Unit, whose symbol is empty, instead of null.
     */
    public static MeasurementUnitType getTypeFromValue(int value) {
        for (MeasurementUnitType type : MeasurementUnitType.values()) {
            if (value == type.unitId) {
                return type;
            }
        }

        return Unit;
    }

    /**
     * Only Celsius, Fahrenheit, Percent and Ppm have a suffix, and every other unit returns an
     * empty string, so its value is shown bare. Celsius and Fahrenheit both return the degree
     * sign, so the suffix alone does not tell the scale.
     */
    public String getSymbol() {
        switch (this) {
            case Celsius:
                return "\u00B0";
            case Fahrenheit:
                return "\u00B0";
            case State:
                return "";
            case Unit:
                return "";
            case Percent:
                return "%";
            case Lux:
                return "";
            case Ppm:
                return "ppm";
            case COAlarm:
                return "";
            case Volt:
                return "";
            case Ampere:
                return "";
            case Watt:
                return "";
            case KWH:
                return "";
            case KVAH:
                return "";
            default:
                return "";
        }
    }
}
