/*
 * Maps the numeric gas safety status codes 0 to 3 to named constants and back, with
 * getTypeFromValue doing a linear scan over all four.
 */
package com.garvira.beanbag.app.Gateway.Business;

/**
 * Enum for Gas Safety Status
 */
public enum GasSafetyStatus {

    None(0), Due(1), Expired(2), Normal(3);

    private int gasSafetyStatusValue;

    private GasSafetyStatus(int gasSafetyStatusValue) {
        this.gasSafetyStatusValue = gasSafetyStatusValue;
    }

    public int getGasSafetyStatusValue() {
        return gasSafetyStatusValue;
    }

    public static GasSafetyStatus getTypeFromValue(int gasSafetyStatusValue) {
        for (GasSafetyStatus gasSafetyStatus : GasSafetyStatus.values()) {
            if (gasSafetyStatusValue == gasSafetyStatus.getGasSafetyStatusValue()) {
                return gasSafetyStatus;
            }
        }
        // A code with no match, for example -1, yields None, so callers cannot tell it apart from
        // an explicit 0.
        return None;
    }
}
