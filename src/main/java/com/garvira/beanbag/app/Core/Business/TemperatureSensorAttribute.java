/*
 * Gives the numeric attribute ids for a temperature sensor's schedule support and ambient
 * temperature limits; the ids are not contiguous and there is no lookup from id back to constant.
 */
package com.garvira.beanbag.app.Core.Business;

public enum TemperatureSensorAttribute {
    ScheduleSupported(23),
    AmbientTempMax(25),
    AmbientTempMin(26);

    private int temperatureSensorAttribute = 0;

    private TemperatureSensorAttribute(int value) {
        temperatureSensorAttribute = value;
    }

    public Integer getValue() {
        return temperatureSensorAttribute;
    }
}
