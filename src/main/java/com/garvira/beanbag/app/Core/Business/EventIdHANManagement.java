/*
 * Names the HAN-management event codes, one constant for each consecutive value from 0 to 24, with
 * getValue exposing each code as an Integer.
 */
package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdHANManagement is an event identifiers for HAN management.
 */
public enum EventIdHANManagement {

    /**
     * The codes have no gaps and follow declaration order, so each code equals its constant's
     * ordinal; appending a constant with code 25 keeps that correspondence.
     */
    None(0),OnPhysicalDeviceAdded(1),OnPhysicalDeviceRemoved(2),OnActionCompleted(3),
    OnUserActionOnSleepyDevice(4), OnInstallationError(5), OnBeanbagDeviceCreated(6),
    OnSignalStrengthReceived(7), OnPhysicalDeviceDetailsUpdated(8), OnIMAProgress(9),
    OnSetCommissioningStatus(10), OnDeviceUpgradeSuccess(11), OnDeviceUpgradeFailure(12),
    OnAccessInitComplete(13), OnPhysicalDeviceHANStateChanged(14),
    OnPhysicalDeviceBatteryLevelChanged(15), OnPhysicalDeviceLowBatteryAlarm(16), OnDeviceUpgradeProgress(17),
    OnPhysicalDeviceReset(18), OnPhysicalDeviceReplaced(19), OnVerifyPinForS2Security(20),
    OnConfirmSecuritySchemesForAddNode(21), OnPhysicalDeviceReplacementRequired(22),
    OnPhysicalDeviceTampered(23), OnPhysicalDeviceHardwareFailure(24);

    /**
     * Final, so each constant's code is fixed once the constructor has run.
     */
    private final int eventIdHANManagement;


    /**
     * @param pEventIdHANManagement The constructor to initialize pEventIdHANManagement.
     */
    EventIdHANManagement(int pEventIdHANManagement) {
        this.eventIdHANManagement = pEventIdHANManagement;
    }

    public Integer getValue() {
        return eventIdHANManagement;
    }
}
