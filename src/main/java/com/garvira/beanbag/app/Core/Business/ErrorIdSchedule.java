package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdSchedule is an error identifiers for Schedule.
 */
public enum ErrorIdSchedule {
    /**
     * Codes run 0 to 9 in declaration order; ScheduleLimitExceed is 7 and SyncInProgressError is
     * 9.
     */
    None(0),InternalError(1),InvalidHandlerIdError(2),InvalidParametersError(3),
    InvalidDataValueError(4), InvalidMasterDataError(5), DuplicateDataError(6),
    ScheduleLimitExceed(7), StaleDataError(8), SyncInProgressError(9);

    private int errorIdSchedule;

    /**
     * @param pErrorIdSchedule The constructor to initialize pErrorIdSchedule.
     */
    ErrorIdSchedule(int pErrorIdSchedule)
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
