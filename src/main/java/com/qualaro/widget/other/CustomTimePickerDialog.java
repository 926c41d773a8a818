/*
 * Adds a lower time bound to TimePickerDialog. Callers set the bound and test times against it
 * themselves; nothing in the dialog checks it on its own.
 */
package com.qualaro.widget.other;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A time picker with a minimum time: isValidTime tells whether a chosen time is at or after it.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * Both default to zero, so until setMinTime is called every time of day passes isValidTime.
     */
    private int minHour = 0;
    private int minMinute = 0;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public void setMinTime(int hour, int minute) {
        this.minHour = hour;
        this.minMinute = minute;
    }

    /**
     * For example, with a minimum of 15:30, 15:30 and 16:00 are valid and 15:29 is not.
     */
    public boolean isValidTime(int hour, int minute) {
        // The hour decides first and the minute only breaks a tie, which assumes 24-hour values.
        return hour > minHour || (hour == minHour && minute >= minMinute);
    }
}
