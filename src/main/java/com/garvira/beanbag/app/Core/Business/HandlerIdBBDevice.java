/*
 * Numbers device-level handler operations from None at 0 to SetFallbackData at 9. getValue returns
 * the number boxed, and no lookup from number back to constant exists.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdBBDevice {
    None(0),

    GetServiceDefinition(1),

    WriteCharacteristic(2),

    ReadCharacteristic(3),

    UpdateObject(4),

    RemoveObject(5),

    GetServiceValue(6),

    GetServiceValuesByObjectId(7),

    CancelBoost(8),
	
	SetFallbackData(9);

    private int handlerIdBBDevice;

    HandlerIdBBDevice(int id) {
        handlerIdBBDevice = id;
    }

    public Integer getValue() {
        return handlerIdBBDevice;
    }
}
