/*
 * Ids for notification feed entries run from 1 to 22, each used once, but not in declaration
 * order. High_Temperature_Status takes 15 between Low_Temperature_Status at 9 and
 * System_Override_Status at 10, so a constant's position cannot give its id. getValue returns the
 * id boxed.
 */
package com.garvira.beanbag.app.Core.Business;

public enum NotificationFeedId {
    SystemWorkingWell(1),

    Remote_Local_Issue(2),

    Han_Issue(3),

    Current_Temperature_Heating_Status(4),

    Battery_Status(5),

    DeviceTemperedStatus(6),

    DeviceReplacementRequired(7),

    HardwareFailure(8),

    Low_Temperature_Status(9),

    High_Temperature_Status(15),

    System_Override_Status(10),

    Heating_Override_Status(11),

    Hot_Water_Override_Status(12),

    Time_Zone_Status(13),

    Holiday_Status(14),

    CO_DETECTED(16),

    /*Optimal Effect Status*/
    Optimal_Override_Status(17),

    SMOKE_DETECTED(18),

    //Location based Heating
    LOCATION_BASED_HEATING(19),

    //Change of Gas Safety Status
    GasSafetyStatus(20),

    HeatingDiagnosticStatus(21),

    FLOOD_DETECTED(22);

    private final int notificationFeedId;

    NotificationFeedId(int id) {
        notificationFeedId = id;
    }

    public Integer getValue() {
        return notificationFeedId;
    }
}
