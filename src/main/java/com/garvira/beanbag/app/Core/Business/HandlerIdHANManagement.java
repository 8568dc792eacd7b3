/*
 * Numbers HAN management operations from None at 0 to RemoveAnyPhysicalDevice at 29 with no gaps
 * or repeats, covering device adding, removal, replacement, upgrade, commissioning, attribute
 * reads and configuration parameters. getValue returns the id boxed as an Integer. For now the id
 * equals the constant's ordinal, but they agree only while the constants stay in this order, so
 * getValue is the number to use.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdHANManagement {
    None(0),

    AddPhysicalDevice(1),

    CreateBBDevice(2),

    SetHANImage(3),

    RemovePhysicalDevice(4),

    PrepareForDevice(5),

    UpdatePhysicalDeviceDetails(6),

    GetAllPhysicalDevices(7),

    GetSignalStrength(8),

    Abort(9),

    GetHANImage(10),

    SetCommissioningStatus(11),

    GetCommissioningStatus(12),

    ValidateUpgradeDeviceParameters(13),

    UpgradeDevice(14),

    SetTpi(15),

    GetPhysicalDeviceAttributeValue(16),

    GetPhysicalDeviceAllAttributeValues(17),

    GetAllPhysicalDeviceAllAttributeValues(18),

    AddAndUpdatePhysicalDevice(19),

    ResetPhysicalDevice(20),

    AddPhysicalDevices(21),

    LinkDevice(22),

    SetConfigurationParameters(23),

    GetConfigurationParameters(24),

    ReplacePhysicalDevice(25),

    VerifyPinForS2Security(26),

    ConfirmSecuritySchemesForAddNode(27),

    UpdateDeviceDetails(28),

    RemoveAnyPhysicalDevice(29);

    private final int handlerIdHANManagement;

    HandlerIdHANManagement(int id) {
        handlerIdHANManagement = id;
    }

    public Integer getValue() {
        return handlerIdHANManagement;
    }
}
