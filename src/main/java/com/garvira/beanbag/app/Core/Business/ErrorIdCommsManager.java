/*
 * Names the comms-manager error codes, one constant for each consecutive value from 0 to 19,
 * exposed through getValue.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdCommsManager is an error identifiers for Comms manager.
 */
public enum ErrorIdCommsManager {
    /**
     * Because the codes run without gaps in declaration order, each constant's code equals its
     * ordinal, so None is 0 and InvalidServiceIdError is 19.
     */
    None(0), InternalError(1), InvalidHandlerIdError(2), InvalidParametersError(3), InvalidDataValueError(4),
    NoMoreLocalConnectionsAllowed(5), InvalidWLANConnectionStatus(6), UnAuthorizedAccessError(7),
    DuplicateRequestId(8), DuplicateDataError(9), DebugSessionAlreadyInProgressError(10),
    RemoteCopyFailedError(11), RemoteCopyAlreadyInProgress(12), InvalidBBPin(13), OwnerMismatch(14),
    RequestInProgress(15), TimeOutError(16), RequestSendingFailed(17),
    UnableToExecuteRemoteCommand(18), InvalidServiceIdError(19);

    private final int errorIdCommsManager;

    /**
     * @param pErrorIdCommsManager The constructor to initialize pErrorIdCommsManager.
     */
    ErrorIdCommsManager(int pErrorIdCommsManager) {
        this.errorIdCommsManager = pErrorIdCommsManager;
    }

    /**
     * Returns the stored code boxed as an Integer.
     */
    public Integer getValue() {
        return errorIdCommsManager;
    }
}
