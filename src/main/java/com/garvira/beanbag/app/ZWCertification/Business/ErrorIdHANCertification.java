/*
 * Error codes from 0x00 (None) up to 0x0D. getValue returns the code boxed as an Integer, so
 * compare results with equals or after unboxing. There is no lookup from a number back to a
 * constant.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum ErrorIdHANCertification {

    None(0x00),
    InternalError(0x01),
    InvalidHandlerIdError(0x02),
    InvalidParametersError(0x03),
    InvalidDataValueError(0x04),
    InvalidHANTypeError(0x05),
    InvalidMasterDataError(0x06),
    DeviceAlreadyAddedError(0x07),
    HANError(0x08),
    TimeoutError(0x09),
    UnableToAbortError(0x0A),
    DuplicateDataError(0x0B),
    RequestAlreadyInProgress(0x0C),
    NoRequestInProgress(0x0D);

    private final int errorIdHANCertification;

    ErrorIdHANCertification(int value) {
        errorIdHANCertification = value;
    }

    public Integer getValue() {
        return errorIdHANCertification;
    }
}
