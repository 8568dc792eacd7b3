package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdBBDevice is an BBDevice event identifiers.
 */
public enum  EventIdBBDevice {

    /**
     * Codes are sparse: 0, 4, 6, 7 and 8. getValue returns the code, never the ordinal.
     */
    None(0), OnCharacteristicsChanged(4), OnBusinessObjectStateChanged(6), OnBusinessObjectRemoved(7),
    OnBusinessObjectUpdated(8);

    private final int eventIdBBDevice;


    /**
     * @param pEventIdBBDevice The constructor to initialize pEventIdBBDevice.
     */
    EventIdBBDevice(int pEventIdBBDevice) {
        this.eventIdBBDevice = pEventIdBBDevice;
    }

    public Integer getValue() {
        return eventIdBBDevice;
    }

}
