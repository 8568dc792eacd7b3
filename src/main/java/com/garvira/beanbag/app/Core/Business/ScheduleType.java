/*
 * Names the two kinds of schedule day, weekday and weekend.
 */
package com.garvira.beanbag.app.Core.Business;

public enum ScheduleType {
    WeekDay,
    WeekEnd
}
