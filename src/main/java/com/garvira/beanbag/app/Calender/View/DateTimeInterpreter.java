package com.garvira.beanbag.app.Calender.View;

import java.util.Calendar;

/**
 * An interface for getting the date and time for the top of the calender grid. Enables setting your
 * own format.
 */
public interface DateTimeInterpreter {

    /**
     * Interpret the date which will be displayed in the day header row.
     * @param date The date to interpret. Make sure you only read date, month and year.
     * @return The interpreted date.
     */
    String interpretDate(Calendar date);

    /**
     * Interpret the time which will be displayed on the left hand side of the calender.
     * @param hour The hour to interpret, in 24h format.
     * @return The interpreted time.
     */
    String interpretTime(int hour);
}
