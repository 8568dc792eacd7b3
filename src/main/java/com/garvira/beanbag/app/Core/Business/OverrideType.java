/*
 * Kinds of override numbered 0 to 13 in declaration order. They include device-originated
 * variants, backups after a power cycle or HAN failure, and geofence entry and exit.
 * getTypeFromValue scans the constants and returns None for an unmatched number, so 14 and -1 both
 * read as no override.
 */
package com.garvira.beanbag.app.Core.Business;

public enum OverrideType {
    None(0),
    Permanent(1),
    Advance(2),
    DurationBased(3),
    UntilNextMode(4),
    BackUpCurrentTempDueToPowerCycle(5),
    BackUpCurrentTempDueToHANFailure(6),
    DurationBasedFromDevice(7),
    UntilNextmodeFromDevice(8),
    PermanentFromDevice(9),
    Optimal(10),
    HeatingDiagnostic(11),
    GeoFenceEntry(12),
    GeoFenceExit(13);


    private int overrideTypeId;


    OverrideType(int i) {
        overrideTypeId = i;
    }


    public Integer getValue() {
        return overrideTypeId;
    }


    public static OverrideType getTypeFromValue(int value) {
        for (OverrideType type : OverrideType.values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return None;
    }
}
