package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdTimeManagement is an error identifiers for time management.
 */
public enum ErrorIdTimeManagement {

    /**
     * Codes run 0 to 5 in order; the first five entries share names and numbers with the other
     * error enums.
     */
    None(0), InternalError(1), InvalidHandlerIdError(2), InvalidParametersError(3), InvalidDataValueError(4),
    InvalidMasterDataError(5);

    private final int errorIdTimeManagement;


    /**
     * @param pErrorIdTimeManagement The constructor to initialize pErrorIdTimeManagement.
     */
    ErrorIdTimeManagement(int pErrorIdTimeManagement) {
        this.errorIdTimeManagement = pErrorIdTimeManagement;
    }


    public Integer getValue() {
        return errorIdTimeManagement;
    }
}
