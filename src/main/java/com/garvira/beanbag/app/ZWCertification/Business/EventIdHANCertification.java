/*
 * Event codes from 0x00 (None) up to 0x0C. getValue returns the code boxed as an Integer. Unlike
 * GatewayRole or FeatureType, this enum has no method that maps a received number back to a
 * constant.
 */
package com.garvira.beanbag.app.ZWCertification.Business;

public enum EventIdHANCertification {

    None(0x00),
    OnPhysicalDeviceAdded(0x01),
    OnActionCompleted(0x02),
    OnError(0x03),
    OnVerifyPinForAddNode(0x04),
    OnConfirmRequestedSecuritySchemes(0x05),
    OnPhysicalDeviceRemoved(0x06),
    OnPhysicalDeviceReplaced(0x07),
    OnDataReceived(0x08),
    OnCharacteristicsChanged(0x09),
    OnGatewayRoleChanged(0x0A),
    OnLearnModeCompleted(0x0B),
    OnCsaPinForAddNode(0x0C);

    private final int eventIdHANCertification;

    EventIdHANCertification(int value) {
        eventIdHANCertification = value;
    }

    public Integer getValue() {
        return eventIdHANCertification;
    }
}
