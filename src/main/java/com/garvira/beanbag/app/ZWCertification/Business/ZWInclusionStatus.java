/*
 * Maps numeric inclusion result codes to names, and getColorValue returns the code.
 * getZWInclusionStatusValue checks all constants and returns NONE when none matches, so 3 gives
 * NO_COMMUNICATION and 9 gives NONE.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum ZWInclusionStatus {

    NONE(0x00),
    SUCCESS(0x01),
    INTERROGATION_FAILED(0x02),
    NO_COMMUNICATION(0x03),
    SLEEPY_DEVICE(0x04);

    private int status;

    ZWInclusionStatus(int value) {
        status = value;

    }


    public int getColorValue() {
        return status;
    }

    public static ZWInclusionStatus getZWInclusionStatusValue(int color) {
        for(ZWInclusionStatus status:ZWInclusionStatus.values()){
            if(color == status.status){
                return  status;
            }
        }
        return NONE;
    }
}
