package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdSysManager is an error identifiers for system.
 */
public enum ErrorIdSysManager {

    /**
     * Codes run 0 to 6 in order; TimeOutError is 5 here, not the 16 used by ErrorIdCommsManager.
     */
    None(0), InternalError(1), InvalidHandlerIdError(2), InvalidParametersError(3), InvalidDataValueError(4), TimeOutError(5), RequestInProgress(6);

    private final int errorIdSysManager;


    /**
     * @param pErrorIdSysManager The constructor to initialize pErrorIdSysManager.
     */
    ErrorIdSysManager(int pErrorIdSysManager) {
        this.errorIdSysManager = pErrorIdSysManager;
    }


    public Integer getValue() {
        return errorIdSysManager;
    }
}
