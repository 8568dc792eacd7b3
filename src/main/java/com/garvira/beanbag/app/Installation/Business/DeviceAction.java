/*
 * Seven device actions with fixed ids 0 to 6, set through the constructor.
 */
package com.garvira.beanbag.app.Installation.Business;

public enum DeviceAction {
    None(0),
    DeviceAddAction(1),
    GettingInitialDataAction(2),
    DeviceAssociationAction(3),
    DeviceConfigurationAction(4),
    SavingInitialDataAction(5),
    ResetDeviceButtonPressed(6);
    private final int deviceActionId;

    DeviceAction(int deviceActionId) {
        this.deviceActionId = deviceActionId;
    }
}
