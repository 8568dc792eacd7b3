package com.garvira.beanbag.app.Core.Business;

/**
 * This enum headers the Light attributes.
 */
public enum LightAttribute {
    ScheduleSupported(15),

    DimSupported(16),

    OnOffSupported(17);

    int lightAttribute;


    LightAttribute(int lightAttribute) {
        this.lightAttribute = lightAttribute;
    }


    /**
     * @return Returns integer value of attribute.
     */
    public int getValue() {
        return this.lightAttribute;
    }
}
