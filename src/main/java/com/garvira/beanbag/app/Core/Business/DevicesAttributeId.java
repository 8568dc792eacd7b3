/*
 * Maps the integer attribute codes 0 to 7 to named constants, and a linear scan converts a code
 * back to its constant.
 */
package com.garvira.beanbag.app.Core.Business;

public enum DevicesAttributeId {
    NONE(0),
    HANState(1),
    BatteryLevel(2),
    LowBattery(3),
    SignalStrength(4),
    Tampered(5),
    ReplacementRequired(6),
    HardwareFailure(7);

    private int devicesAttributeId;

    DevicesAttributeId(int pDevicesAttributeId) {
        this.devicesAttributeId = pDevicesAttributeId;
    }

    public int getValue() {
        return devicesAttributeId;
    }

    /**
     * @param attribute indicating the attribute type of the devices
     * @return DevicesAttributeId
     */
    public static DevicesAttributeId getTypeFromValue(int attribute) {
        for (DevicesAttributeId devicesAttributeId : DevicesAttributeId.values()) {
            // Each constant is checked in declaration order and codes are unique, so an input of 5
            // returns Tampered.
            if (attribute == devicesAttributeId.devicesAttributeId)
                return devicesAttributeId;
        }
        // Codes outside 0 to 7, such as -1 or 8, fall back to NONE rather than null.
        return NONE;
    }
}
