package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdArea is an event identifiers for area.
 */
public enum EventIdArea {

    /**
     * Codes jump from 4 to 12, so from OnAssociateServiceWithArea on, ordinal and code differ.
     */
    None(0), OnAddArea(1), OnRemoveArea(2), OnUpdateArea(3),
    OnSetHome(4), OnAssociateServiceWithArea(12), OnDisAssociateServiceWithArea(13), OnAddAreaType(14),
    OnUpdateAreaType(15), OnRemoveAreaType(16);

    private final int eventIdArea;


    /**
     * @param pEventIdArea The constructor to initialize pEventIdArea.
     */
    EventIdArea(int pEventIdArea) {
        this.eventIdArea = pEventIdArea;
    }

    public Integer getValue() {
        return eventIdArea;
    }
}
