package com.garvira.beanbag.app.Core.Business;

/**
 * Enum consists of type of HAN  (Home Automation Network) types like
 * Zwave, ZigBee, Wi-Fi, Low Energy bluetooth
 * and device simulator
 */
public enum HANType {

    None(0),
    ZWave(1),
    /**
     * Constants are matched by id, not by declaration order. DeviceSimulator keeps id 2 between
     * ZWave and ZigBee.
     */
    DeviceSimulator(2), // Fake device added in simulator.
    ZigBee(3),
    WiFi(4),
    BLE(5);

    private final int typeId;

    HANType(int id) {
        typeId = id;
    }

    public Integer getValue() {
        return typeId;
    }

    public static HANType getTypeFromValue(int id) {
        for (HANType type : HANType.values()) {
            if (type.getValue() == id) {
                return type;
            }
        }
        // Any unknown id maps to None.
        return None;
    }
}
