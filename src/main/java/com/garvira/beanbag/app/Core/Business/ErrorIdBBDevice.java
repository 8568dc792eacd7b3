/*
 * Names the numeric error codes reported for devices and exposes each through getValue; the values
 * are sparse, skipping 5, 7 to 9, 12 to 14, 16 to 19 and 22.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdBBDevice is an error identifiers for BB devices.
 */
public enum ErrorIdBBDevice {

    /**
     * Codes are the numbers in parentheses, not ordinals: InvalidMasterDataError sits at ordinal 5
     * but carries code 6.
     */
    None(0), InternalError(1), InvalidHandlerIdError(2), InvalidParametersError(3),
    InvalidDataValueError(4), InvalidMasterDataError(6), HANError(10), TimeoutError(11),
    DuplicateDataError(15),NoOverrideInProgress(20), HolidayInProgress(21),
    OutOfRangeError(23);

    private final int errorHandlerIdFunctionalPlugin;

    /**
     * @param pErrorHandlerIdFunctionalPlugin The constructor to initialize pErrorHandlerIdFunctionalPlugin.
     */
    ErrorIdBBDevice(int pErrorHandlerIdFunctionalPlugin)
    {
        this.errorHandlerIdFunctionalPlugin=pErrorHandlerIdFunctionalPlugin;
    }

    public Integer getValue() {
        return errorHandlerIdFunctionalPlugin;
    }
}
