/*
 * Attribute ids for humidity sensors. The numbers are not consecutive (24, 27, 28), so getValue,
 * not the constant's position, gives the id.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * This enum headers the Humidity sensor attributes.
 */
public enum HumiditySensorAttribute {
    ScheduleSupported(24),

    AmbientHumidityMax(27),

    AmbientHumidityMin(28);

    private int humiditySensorAttribute;

    HumiditySensorAttribute(int id) {
        humiditySensorAttribute = id;
    }

    public Integer getValue() {
        return humiditySensorAttribute;
    }
}
