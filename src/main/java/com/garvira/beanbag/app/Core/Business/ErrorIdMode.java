/*
 * Names the mode error codes, one constant for each consecutive value from 0 to 10, each read back
 * through getValue.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdMode is an error identifiers for modes.
 */
public enum ErrorIdMode {

    None(0),InternalError(1),InvalidHandlerIdError(2),InvalidParametersError(3),
    InvalidDataValueError(4), InvalidMasterDataError(5), InvalidLengthError(6),
    DuplicateDataError(7), StaleDataError(8), SyncInProgressError(9), OutOfRangeError(10);

    /**
     * Set only by the constructor; nothing in this enum changes it afterwards.
     */
    private int errorIdMode;

    ErrorIdMode(int pErrorIdMode)
    {
        this.errorIdMode=pErrorIdMode;
    }

    public Integer getValue() {
        return errorIdMode;
    }
}
