package com.garvira.beanbag.app.Calender.View;

import java.util.Calendar;

public class WeekViewUtil {

    /**
     * True when both fall on the same calendar day (year and day of year).
     */
    public static boolean isSameDay(Calendar dayOne, Calendar dayTwo) {
        return dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)
                && dayOne.get(Calendar.DAY_OF_YEAR) == dayTwo.get(Calendar.DAY_OF_YEAR);
    }
}
