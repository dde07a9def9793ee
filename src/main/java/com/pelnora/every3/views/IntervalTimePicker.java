/*
 * Shows a time dialog whose minutes come only in five-minute steps. The constructor hands the
 * parent the minute divided by 5 as the spinner value. onCreate resets the system minute spinner
 * to the indices 0 to 11, labelled 00 to 55, and onClick turns the chosen index back into minutes
 * before calling the listener. The parent gets a null listener, so the time is reported only
 * through this class's onClick.
 */
package com.pelnora.every3.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.pelnora.every3.R;

/**
 * A TimePickerDialog whose minutes go in steps of TIME_PICKER_INTERVAL. Its minute spinner holds
 * the step's index, and the listener gets the minute itself.
 */
public class IntervalTimePicker extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL = 5;

    private final OnTimeSetListener mTimeSetListener;
    private TimePicker mTimePicker;

    public IntervalTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                              boolean is24HourView) {
        // Minutes are truncated to the step below: 37 becomes index 7, which is shown as 35.
        super(context, R.style.IntervalTimePickerDialog, null, hourOfDay,
                minute / TIME_PICKER_INTERVAL, is24HourView);
        mTimeSetListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources system = Resources.getSystem();
        // The TimePicker and its minute NumberPicker are found by their platform id names, looked
        // up through the system Resources.
        mTimePicker = (TimePicker) findViewById(system.getIdentifier("timePicker", "id", "android"));
        NumberPicker minutePicker = (NumberPicker) mTimePicker.findViewById(
                system.getIdentifier("minute", "id", "android"));
        String[] minutes = new String[60 / TIME_PICKER_INTERVAL];
        for (int i = 0; i < minutes.length; i++)
            minutes[i] = String.format("%02d", i * TIME_PICKER_INTERVAL);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 7 from the spinner reaches the listener as 35 minutes. Other buttons, and a
        // positive click with no listener, go to the parent.
        if (which == BUTTON_POSITIVE && mTimeSetListener != null)
            mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),
                    mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
        else
            super.onClick(dialog, which);
    }
}
