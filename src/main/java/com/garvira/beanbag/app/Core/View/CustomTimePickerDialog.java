package com.garvira.beanbag.app.Core.View;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time picker whose minutes move in steps of minuteInterval. The minute spinner holds step
 * indexes (shown as minutes); the listener gets the real minute, e.g. index 3 with step 5 is 15.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private final OnTimeSetListener timeSetListener;
    private final int minuteInterval;
    private TimePicker timePicker;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                  boolean is24HourView, int minuteInterval) {
        // The holo theme shows spinners, whose minute picker can be given steps.
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / minuteInterval, is24HourView);
        this.timeSetListener = listener;
        this.minuteInterval = minuteInterval;
    }

    @Override
    protected void onStart() {
        super.onStart();
        timePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        String[] minutes = new String[60 / minuteInterval];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i * minuteInterval);
        }
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && timeSetListener != null) {
            timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * minuteInterval);
        }
        super.onClick(dialog, which);
    }
}
