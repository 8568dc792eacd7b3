package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdTimeManagement is an event identifiers for time management.
 */
public enum EventIdTimeManagement {

    /**
     * Only two codes exist: None at 0 and OnSetTimeZone at 1.
     */
    None(0), OnSetTimeZone(1);

    private final int eventIdTimeManagement;


    /**
     * @param pEventIdTimeManagement The constructor to initialize pEventIdTimeManagement.
     */
    EventIdTimeManagement(int pEventIdTimeManagement) {
        this.eventIdTimeManagement = pEventIdTimeManagement;
    }


    public Integer getValue() {
        return eventIdTimeManagement;
    }
}
