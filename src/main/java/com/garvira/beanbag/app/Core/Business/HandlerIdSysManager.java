/*
 * Handler ids for system-manager operations: None at 0, then 1 to 4, with GetHeartBeat at 100 as
 * in the server and comms enums.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdSysManager {
    None(0),

    SetLogLevel(1),

    LeaveSystem(2),

    ResetGateway(3),

    AbortResetGateway(4),

    GetHeartBeat(100);

    private int handlerIdSysManager;

    HandlerIdSysManager(int id) {
        handlerIdSysManager = id;
    }

    public Integer getValue() {
        return handlerIdSysManager;
    }
}
