package com.garvira.beanbag.app.Calender.View;

import java.util.Calendar;
import java.util.List;

/**
 * To load content of a week view.
 */
public interface WeekViewLoader {

    /**
     * To convert the date to week view period index.
     * @param date The date to convert to a period index.
     * @return The period index.
     */
    double toWeekViewPeriodIndex(Calendar date);

    /**
     * Load the week view events for a period.
     * @param periodIndex The load period.
     * @return A list of the events happened in the period.
     */
    List<? extends WeekViewEvent> onLoad(int periodIndex);
}
