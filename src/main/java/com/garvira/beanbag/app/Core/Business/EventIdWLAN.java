package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdWLAN is an event identifiers for WLAN.
 */
public enum EventIdWLAN {

    /**
     * Codes run 0 to 3; the field eventIdStationMode holds these same codes.
     */
    None(0), OnWlanProgress(1), OnWlanError(2), OnWlanSuccess(3);

    private final int eventIdStationMode;


    /**
     * @param pEventIdStationMode The constructor to initialize pEventIdStationMode.
     */
    EventIdWLAN(int pEventIdStationMode) {
        this.eventIdStationMode = pEventIdStationMode;
    }


    public Integer getValue() {
        return eventIdStationMode;
    }
}
