/*
 * Device characteristic codes from 0x00 (None) to 0x0F, read through getValue.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum ZWCharacteristics {

    None(0x00),
    Basic(0x01),
    TargetTemperature(0x02),
    CurrentTemperature(0x03),
    CurrentMode(0x04),
    AmbientTemperature(0x05),
    AmbientHumidity(0x06),
    ApplianceState(0x07),
    SmokeAlarm(0x08),
    COAlarm(0x09),
    HeatAlarm(0x0A),
    WaterAlarm(0x0B),
    AccessControl(0x0C),
    HomeSecurity(0x0D),
    System(0x0E),
    COLevel(0x0F);

    int zwCharacteristicsValue;

    ZWCharacteristics(int zwCharacteristicsType) {
        zwCharacteristicsValue = zwCharacteristicsType;
    }

    public int getValue() {
        return zwCharacteristicsValue;
    }

    /**
     * Linear scan over values() that returns None when no code matches. For example 0x09 gives
     * COAlarm, while 0x10 gives None.
     */
    public static ZWCharacteristics getTypeFromValue(int characteristic) {
        for (ZWCharacteristics type : ZWCharacteristics.values()) {
            if (characteristic == type.getValue())
                return type;
        }
        return None;
    }
}
