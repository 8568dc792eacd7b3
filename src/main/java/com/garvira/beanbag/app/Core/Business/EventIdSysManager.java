package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdSysManager is an event identifiers for system.
 */
public enum EventIdSysManager {

    /**
     * Codes run 0 to 3 in declaration order; getValue returns them boxed as Integer.
     */
    None(0), OnLeaveSystemTokenReceived(1), OnResetGatewayTokenReceived(2), OnResetGatewayStatus(3);

    private final int eventIdSysManager;


    /**
     * @param pEventIdSysManager The constructor to initialize pEventIdSysManager.
     */
    EventIdSysManager(int pEventIdSysManager) {
        this.eventIdSysManager = pEventIdSysManager;
    }


    public Integer getValue() {
        return eventIdSysManager;
    }

}
