package com.garvira.beanbag.app.Core.Business;

public enum  ErrorIdOptimal {

    /**
     * ErrorIdOptimal is an error identifiers for optimal.
     */
    None(0),InternalError(1),InvalidHandlerIdError(2),InvalidParametersError(3),
    InvalidDataValueError(4), InvalidMasterDataError(5),DuplicateDataError(6),
    RequestNotAllowed(7), RequestAlreadyInProgress(8);

    /**
     * The field errorIdSchedule holds this enum's own code.
     */
    private int errorIdSchedule;
    /**
     * @param pErrorIdSchedule The constructor to initialize pErrorIdSchedule.
     */
    ErrorIdOptimal(int pErrorIdSchedule)
    {
        this.errorIdSchedule=pErrorIdSchedule;
    }

    /**
     * Returns the code boxed as Integer.
     */
    public Integer getValue() {
        return errorIdSchedule;
    }
}
