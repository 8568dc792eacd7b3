package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdMode is an event identifiers for modes.
 */
public enum  EventIdMode {

    /**
     * Codes run 0 to 4 in declaration order, ending with OnModeStateChanged at 4.
     */
    None(0), OnAddMode(1), OnUpdateMode(2), OnRemoveMode(3),OnModeStateChanged(4);

    private final int eventIdMode;

    /**
     * @param pEventIdMode The constructor to initialize pEventIdMode.
     */
    EventIdMode(int pEventIdMode)
    {
        this.eventIdMode=pEventIdMode;
    }

    public Integer getValue() {
        return eventIdMode;
    }
}
