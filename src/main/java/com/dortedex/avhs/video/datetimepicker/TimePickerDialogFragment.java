/*
 * Shows an alert dialog that holds a themed TimePicker and reports the chosen hour and minute.
 * setUp must come before show, because onCreateDialog throws without a listener. OK passes the
 * picker's values to TimePickerListener.onTimeSet, while both the Cancel button and cancelling the
 * dialog call its onCancel.
 */
package com.dortedex.avhs.video.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dortedex.avhs.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    /**
     * Package-private, so only classes in this package, such as DateTimePicker, can receive the
     * result.
     */
    interface TimePickerListener {
        void onTimeSet(int hour, int minute);

        void onCancel();
    }

    private TimePickerListener timePickerListener;
    private Calendar initialDate;

    public void setUp(@NonNull Calendar initialDate, @NonNull TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
        this.initialDate = initialDate;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (timePickerListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method " +
                    "before calling show");
        }

        return createTimePickerDialog(getActivity(), initialDate, timePickerListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the dialog instead of keeping it across a configuration change.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        timePickerListener.onCancel();
    }

    private AlertDialog createTimePickerDialog(Context context, Calendar initialDate,
                                               final TimePickerListener listener) {
        // The theme wrapper styles only the picker; the dialog itself is built with the plain
        // context.
        final TimePicker timePicker = new TimePicker(
                new ContextThemeWrapper(context, R.style.DateTimePickerDialogTheme));
        // Follows the device's 12 or 24 hour setting, but the hours set and read are 0 to 23
        // either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        // HOUR_OF_DAY runs from 0 to 23, matching setCurrentHour; for 14:05 the picker opens at
        // hour 14, minute 5.
        timePicker.setCurrentHour(initialDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initialDate.get(Calendar.MINUTE));

        // The scroll view lets the picker scroll when the dialog is shorter than the picker.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(timePicker);

        return new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button dismisses rather than cancels, so the fragment's onCancel
                        // does not run as well and the listener is told only once.
                        listener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setView(scrollView)
                .setTitle(null)
                .create();
    }
}
