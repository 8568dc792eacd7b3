/*
 * Maps the numeric gas safety mode codes 0 to 3 to named constants and back; getTypeFromValue
 * scans the constants for a matching code.
 */
package com.garvira.beanbag.app.Gateway.Business;

/**
 * Enum for Gas Safety Modes
 */
public enum GasSafetyMode {
    None(0), On(1), Off(2), Restricted(3);

    private int gasSafetyModeValue;

    private GasSafetyMode(int gasSafetyModeValue) {
        this.gasSafetyModeValue = gasSafetyModeValue;
    }

    public int getGasSafetyModeValue() {
        return gasSafetyModeValue;
    }

    public static GasSafetyMode getTypeFromValue(int gasSafetyModeValue) {
        for (GasSafetyMode gasSafetyMode : GasSafetyMode.values()) {
            if (gasSafetyModeValue == gasSafetyMode.getGasSafetyModeValue()) {
                return gasSafetyMode;
            }
        }
        // An unknown code such as 7 falls back to None, the same constant as code 0.
        return None;
    }
}
