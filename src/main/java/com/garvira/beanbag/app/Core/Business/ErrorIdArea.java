package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdArea is an error identifiers for area.
 */
public enum ErrorIdArea {

    /**
     * Codes run 0 to 8 in declaration order, with None at 0; getValue returns them boxed as
     * Integer.
     */
    None(0),InternalError(1),InvalidHandlerIdError(2),InvalidParametersError(3),
    InvalidDataValueError(4),InvalidMasterDataError(5),DuplicateDataError(6),
    InvalidLengthError(7),StaleDataError(8);

    private final int errorIdArea;

    /**
     * @param pErrorIdArea The constructor to initialize pErrorIdArea.
     */
    ErrorIdArea(int pErrorIdArea)
    {
        this.errorIdArea=pErrorIdArea;
    }

    public Integer getValue() {
        return errorIdArea;
    }
}
