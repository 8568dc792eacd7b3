package com.garvira.beanbag.app.Core.Business;

public enum COSensorAttribute {

    /**
     * Carbon monoxide sensor attributes contains the constants which gives the attribute for carbon monoxide sensor.
     */
    ScheduleSupported(0x22), COMax(0x23), COMin(0x24);

    private int temperatureSensorAttribute;

    /**
     * @param pTemperatureSensorAttribute The constructor to initialize temperatureSensorAttribute.
     */
    COSensorAttribute(int pTemperatureSensorAttribute)
    {
        this.temperatureSensorAttribute=pTemperatureSensorAttribute;
    }

    /**
     * Returns the boxed number, for example 35 for COMax.
     */
    public Integer getValue() {
        return temperatureSensorAttribute;
    }
}
