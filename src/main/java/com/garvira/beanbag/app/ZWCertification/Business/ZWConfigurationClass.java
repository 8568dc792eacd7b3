/*
 * Configuration class codes 0x85, 0x8E and 0x84. Unlike the other enums here, it has no None entry
 * and no lookup from a number.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum ZWConfigurationClass {

    Association(0x85),
    MultiChannelAssociation(0x8E),
    WakeUp(0x84);

    private int zwConfiguration;

    ZWConfigurationClass(int value) {
        zwConfiguration = value;
    }

    public int getValue() {
        return zwConfiguration;
    }
}
