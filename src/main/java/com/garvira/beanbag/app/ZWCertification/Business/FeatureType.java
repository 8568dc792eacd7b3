/*
 * Feature codes from 0x00 to 0x06, read through getFeatureType().
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum FeatureType {

    None(0x00),
    Heat(0x01),
    Cool(0x02),
    Off(0x03),
    Association(0x04),
    MultichannelAssociation(0x05),
    WakeUp(0x06);

    private int featureType;

    FeatureType(int feature) {
        featureType = feature;
    }

    /**
     * Scans values() in declaration order and returns None when nothing matches. For example 4
     * gives Association and 7 gives None, so an unknown code cannot be told apart from a real 0.
     */
    public static FeatureType getFeatureType(int feature) {
        for (FeatureType featureType : FeatureType.values()) {
            if (feature == featureType.getFeatureType())
                return featureType;
        }
        return None;
    }

    public int getFeatureType() {
        return featureType;
    }
}
