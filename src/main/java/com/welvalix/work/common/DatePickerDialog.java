/*
 * Wraps the platform date dialog around a DatePicker inflated from dialog_date_picker and hides
 * its day column. The superclass gets a null listener, and onClick is overridden, so on OK only
 * this class's listener receives the picker's year, month and day.
 */
package com.welvalix.work.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.welvalix.work.R;

/**
 * A year-month picker: the platform date dialog showing spinners with the day column hidden.
 * OnDateSetListener is the platform one, called on OK.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    private final DatePicker picker;
    private final OnDateSetListener listener;

    public DatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, null, year, monthOfYear, dayOfMonth);
        this.listener = listener;
        // Inflated with the dialog's context so that the dialog theme styles the spinners.
        picker = (DatePicker) LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker, null);
        // No change listener is set; the values are read only when OK is pressed.
        picker.init(year, monthOfYear, dayOfMonth, null);
        // Looks up the platform's own "day" view id; if it is not found, the day column stays
        // visible.
        View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
        setView(picker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Clearing focus commits any value being typed into a spinner before it is read.
            picker.clearFocus();
            if (listener != null) {
                // The month is zero-based, so March arrives as 2; the day is the initial
                // dayOfMonth unless it was changed.
                listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
        } else if (which == BUTTON_NEGATIVE) {
            // Cancel closes the dialog without calling the listener.
            cancel();
        }
    }
}
