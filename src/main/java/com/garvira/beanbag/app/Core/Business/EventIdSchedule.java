package com.garvira.beanbag.app.Core.Business;

/**
 * EventIdSchedule is an event identifiers for schedules.
 */
public enum  EventIdSchedule {

    /**
     * Codes run 0 to 5 in order; OnHANFailure is 3 and the sync outcomes are 4 and 5.
     */
    None(0), OnUpdateScheduleData(1), OnActiveSchedulesChanged(2), OnHANFailure(3),
    OnScheduleSyncToDeviceFailed(4), OnScheduleSyncToDeviceSuccess(5);

    private final int eventIdSchedule;

    /**
     * @param pEventIdSchedule The constructor to initialize pEventIdSchedule.
     */
    EventIdSchedule(int pEventIdSchedule)
    {
        this.eventIdSchedule=pEventIdSchedule;
    }

    public Integer getValue() {
        return eventIdSchedule;
    }
}
