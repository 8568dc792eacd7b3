/*
 * Operation codes from 0x00 (None) up to 0x15, with getValue returning them as a boxed Integer.
 * Several names match NetworkManagementType but the numbers differ, for example RemoveNode is 0x08
 * here and 0x07 there, so a value from one enum must not be passed in place of the other.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum HandlerIdHANCertification {

    None(0x00),
    AddNode(0x01),
    StartLearnNode(0x02),
    Abort(0x03),
    SendNodeInfo(0x04),
    ReplaceFailedNode(0x05),
    RemoveFailedNode(0x06),
    Reset(0x07),
    RemoveNode(0x08),
    VerifyPinForAddNode(0x09),
    ConfirmRequestedSecuritySchemesForAddNode(0x0A),
    IsFailedNode(0x0B),
    WriteData(0x0C),
    ReadData(0x0D),
    GetDUTDetails(0x0E),
    StartCertification(0x0F),
    StopCertification(0x10),
    GetAllPhysicalDevices(0x11),
    GetDeviceDefinition(0x12),
    GetDeviceValues(0x13),
    WriteCharacteristics(0x14),
    S2BootStrappingForInclusionController(0x15);

    private final int handlerIdHANCertification;

    HandlerIdHANCertification(int value) {
        handlerIdHANCertification = value;
    }

    public Integer getValue() {
        return handlerIdHANCertification;
    }
}
