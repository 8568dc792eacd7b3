/*
 * Handler ids for comms-manager operations start at 1 with no None constant, and GetHeartBeat sits
 * at 100. Unlike most siblings, getValue returns a primitive int.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdCommsManager {
    SetLogLevel(1),

    SetWLANAPModeInfo(2),

    SetWLANStationModeInfo(3),

    SetOwnerDetails(4),

    GetOwnerDetails(5),

    GetPinInfo(6),

    GetHeartBeat(100);

    private int handlerIdCommsManager;

    HandlerIdCommsManager(int id) {
        handlerIdCommsManager = id;
    }

    public int getValue() {
        return handlerIdCommsManager;
    }
}
