package com.garvira.beanbag.app.Core.Business;

/**
 * This enum headers the Hot water attributes.
 */
public enum HotWaterAttribute {
    ScheduleSupported(12),

    SetPointSupported(13),

    NoOfWaterLevelIndicator(14);


    /**
     * The field keeps the name lightAttribute but holds hot water attribute ids.
     */
    int lightAttribute;

    HotWaterAttribute(int lightAttribute) {
        this.lightAttribute = lightAttribute;
    }


    /**
     * @return Returns the enum value i.e int.
     */
    public int getValue() {
        return this.lightAttribute;
    }
}
