package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdWLAN is an error identifiers for WLAN.
 */
public enum ErrorIdWLAN {

    /**
     * Codes run 0 to 9 in order; InvalidLengthError is 5 here, whereas ErrorIdArea uses 7.
     */
    None(0), InternalError(1), InvalidHandlerIdError(2), InvalidParametersError(3), InvalidDataValueError(4),
    InvalidLengthError(5), InvalidStationModeSecurityType(6), StationModeConnectionFailure(7), SSIDNotFound(8),
    SecurityTypeMismatch(9);

    private final int errorIdWLAN;


    /**
     * @param pErrorIdWLAN The constructor to initialize pErrorIdWLAN.
     */
    ErrorIdWLAN(int pErrorIdWLAN) {
        this.errorIdWLAN = pErrorIdWLAN;
    }


    public Integer getValue() {
        return errorIdWLAN;
    }
}
