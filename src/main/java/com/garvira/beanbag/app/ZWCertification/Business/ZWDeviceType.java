/*
 * Maps numeric device type codes to names. getTypeFromValue checks every constant for a matching
 * code and falls back to UnKnown, so 0x02 gives SensorMultilevel while 5 gives UnKnown.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum ZWDeviceType {
    UnKnown(0x00),
    Thermostat(0x01),
    SensorMultilevel(0x02),
    SwitchBinary(0x03),
    SensorNotification(0x4);

    int zwDeviceType;

    ZWDeviceType(int value) {
        zwDeviceType = value;
    }


    public int getValue() {
        return zwDeviceType;
    }

    public static ZWDeviceType getTypeFromValue(int type) {
        for (ZWDeviceType ZWDeviceType : ZWDeviceType.values()) {
            if (type == ZWDeviceType.zwDeviceType) {
                return ZWDeviceType;
            }
        }
        return UnKnown;
    }
}
