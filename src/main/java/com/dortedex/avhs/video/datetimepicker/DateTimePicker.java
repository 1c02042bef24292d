/*
 * Chains the date dialog and the time dialog into one date-and-time choice. show opens the date
 * fragment with this object as its date listener. onDateSet keeps the picked day and opens the
 * time fragment, and onTimeSet combines both and reports them to the DateTimePickerListener.
 * Cancelling either dialog reaches the listener's onCancel: the date dialog through
 * onCancelListener, the time dialog through onCancel.
 */
package com.dortedex.avhs.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateTimePicker implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialogFragment.TimePickerListener {

    final private DateTimePickerListener dateTimePickerListener;
    final private FragmentManager fragmentManager;
    final private Calendar initialDate;
    final private int dayOffset;

    /**
     * Adapts the date dialog's DialogInterface cancel callback to the listener's onCancel, which
     * takes no arguments.
     */
    final private DialogInterface.OnCancelListener onCancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dateTimePickerListener.onCancel();
                }
            };
    /**
     * These hold values only after onDateSet; onTimeSet reads them, so the time dialog must follow
     * a date pick.
     */
    private int setYear;
    private int setMonth;
    private int setDay;

    public interface DateTimePickerListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);

        void onCancel();
    }

    public DateTimePicker(@NonNull FragmentManager fragmentManager,
                          @NonNull DateTimePickerListener listener,
                          long timestamp, int dayOffset) {
        this.fragmentManager = fragmentManager;
        this.dateTimePickerListener = listener;

        initialDate = Calendar.getInstance();
        initialDate.setTimeInMillis(timestamp);

        this.dayOffset = dayOffset;
    }

    public void show() {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setUp(initialDate, dayOffset, this, onCancelListener);
        fragment.show(fragmentManager, DatePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Store set values for use in onTimeSet
        setYear = year;
        setMonth = month;
        setDay = dayOfMonth;

        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        // The time dialog starts from the hour and minute of initialDate, not of the date just
        // picked; it reads only hour and minute from it.
        fragment.setUp(initialDate, this);
        fragment.show(fragmentManager, TimePickerDialogFragment.class.getSimpleName());
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        dateTimePickerListener.onDateTimeSet(setYear, setMonth, setDay, hour, minute);
    }

    @Override
    public void onCancel() {
        dateTimePickerListener.onCancel();
    }
}
