/*
 * Names the HAN-management error codes, one constant for each consecutive value from 0 to 30, and
 * getTypeFromValue turns a raw code back into its constant.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * ErrorIdHANManagement is an error identifiers for HAN management.
 */
public enum ErrorIdHANManagement {

    None(0),InternalError(1),InvalidHandlerIdError(2),InvalidParametersError(3),
    InvalidDataValueError(4), InvalidHANTypeError(5), InvalidMasterDataError(6),
    DeviceAlreadyAddedError(7), InvalidSelectedConfigurationError(8),
    InvalidBBDeviceTypeError(9), HANError(10), TimeoutError(11),InvalidPhysicalDeviceId(12),
    DeviceAlreadyAssignedError(13), UnableToAbortError(14),
    DuplicateDataError(15), InvalidLengthError(16), RequestAlreadyInProgress(17), UnableToSkipError(18),
    NoRequestInProgress(19), NoOverrideInProgress(20),DeviceUpgradeError(21),
    PackageAlreadyAvailableError(22), BatteryBelowThresholdError(23),
    VersionVerificationFailedError(24), ReplaceDeviceFailed(25), UnableToReplaceDevice(26),
    InvalidDeviceForReplacement(27), ConfigurationPostReplacementFailed(28),
    SecurityMisMatch(29), SecurityFailed(30);

    private final int errorIdHANManagement;

    /**
     * @param pErrorIdHANManagement The constructor to initialize pErrorIdHANManagement.
     */
    ErrorIdHANManagement(int pErrorIdHANManagement)
    {
        this.errorIdHANManagement=pErrorIdHANManagement;
    }

    public Integer getValue() {
        return errorIdHANManagement;
    }

    /**
     * Finds the constant whose code matches errorId by scanning all values in declaration order.
     */
    public static ErrorIdHANManagement getTypeFromValue(int errorId) {
        for (ErrorIdHANManagement errorIdHANManagement : ErrorIdHANManagement.values()) {
            // The boxed code is compared with equals against the autoboxed int, so matching is by
            // value; for example 29 returns SecurityMisMatch.
            if (errorIdHANManagement.getValue().equals(errorId)) {
                return errorIdHANManagement;
            }
        }
        // Unlike the DevicesAttributeId lookup, which falls back to NONE, an unknown code such as
        // 31 or -1 yields null here, so callers that dereference the result need a null check
        // first.
        return null;
    }
}
