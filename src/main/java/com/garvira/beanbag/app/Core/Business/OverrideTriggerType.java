/*
 * Records what started an override: none, a user action or geofencing, numbered 0 to 2.
 * getTypeFromValue maps a number back and falls back to None for any unknown value.
 */
package com.garvira.beanbag.app.Core.Business;

public enum OverrideTriggerType {
    None(0),
    UserAction(1),
    GeoFencing(2);


    private int overrideTypeId;


    OverrideTriggerType(int i) {
        overrideTypeId = i;
    }


    public Integer getValue() {
        return overrideTypeId;
    }


    public static OverrideTriggerType getTypeFromValue(int value) {
        for (OverrideTriggerType type : values()) {
            if (value == type.getValue()) {
                return type;
            }
        }
        return None;
    }
}
