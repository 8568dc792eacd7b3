/*
 * Handler ids for schedule operations, numbered without gaps from None at 0 to ActivateGeoFencing
 * at 12. getValue returns the id boxed, and there is no reverse lookup from a number to its
 * constant.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdSchedule {
    None(0),

    UpdateScheduleData(1),

    GetActiveSchedules(2),

    SetActiveScheduleId(3),

    GetSchedules(4),

    SetWeekEnd(5),

    GetWeekEnd(6),

    CancelPreponedSchedule(7),

    CheckModeExistsInAnySchedule(8),

    UpdateScheduleDueToModeUpdation(9),

    DeleteScheduleDueToModeDeletion(10),

    SyncSchedulesInDevices(11),

    ActivateGeoFencing(12);

    private int handlerId;

    HandlerIdSchedule(int id) {
        handlerId = id;
    }

    public Integer getValue() {
        return handlerId;
    }
}
