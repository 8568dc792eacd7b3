package com.garvira.beanbag.app.Core.Business;

/**
 * AlarmStatus give the status about the alarm of respective sensor.
 */
public enum AlarmStatus {

    /**
     * getValue returns 0 for OFF and 1 for ON.
     */
    OFF(0),ON(1);

    private int alarmStatus;

    AlarmStatus(int alarmStatus)
    {
        this.alarmStatus=alarmStatus;
    }

    /**
     * @return The AlarmStatus value i.e alarm status of respective sensor.
     */
    public int getValue()
    {
        return alarmStatus;
    }
}
