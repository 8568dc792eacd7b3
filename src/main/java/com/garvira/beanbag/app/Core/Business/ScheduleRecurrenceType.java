/*
 * Pairs each schedule recurrence with a numeric code, from None as 0 to OneTime as 6, and maps a
 * code back to its constant.
 */
package com.garvira.beanbag.app.Core.Business;

public enum ScheduleRecurrenceType {
  None(0),
    Hourly(1),
    Daily(2),
    Weekly(3),
    Monthly(4),
    Yearly(5),
    OneTime(6);

    private int scheduleRecurrenceType = 0;

    private ScheduleRecurrenceType(int value){
        this.scheduleRecurrenceType = value;
    }

    /**
     * Returns the code boxed as an Integer.
     */
    public Integer getValue(){
        return this.scheduleRecurrenceType;
    }

    /**
     * An unmatched code, for example -1, returns None instead of null.
     */
    public static ScheduleRecurrenceType getTypeFromValue(int type)
    {
        for (ScheduleRecurrenceType t : ScheduleRecurrenceType.values())
        {
            if (type == t.scheduleRecurrenceType)
                return t;
        }

        return None;
    }
}
