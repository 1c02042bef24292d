/*
 * Shows a platform date picker dialog whose range runs from dayOffset days before now up to now.
 * setUp must be called before show, because onCreateDialog reads the listeners and starting date
 * that setUp stores and throws if the date listener is missing. An anonymous dialog subclass
 * copies each picked date back into the fields, and a cancel is passed on to the supplied cancel
 * listener.
 */
package com.dortedex.avhs.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private DialogInterface.OnCancelListener onCancelListener;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int dayOffset;

    public void setUp(@NonNull Calendar initialDate, int dayOffset,
               @NonNull DatePickerDialog.OnDateSetListener listener,
               @NonNull DialogInterface.OnCancelListener onCancel) {
        this.onDateSetListener = listener;
        this.onCancelListener = onCancel;
        this.dayOffset = dayOffset;

        // Months come from Calendar.MONTH and are zero-based, which is the form DatePickerDialog
        // expects, so no conversion is needed.
        currentYear = initialDate.get(Calendar.YEAR);
        currentMonth = initialDate.get(Calendar.MONTH);
        currentDay = initialDate.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onDateSetListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method " +
                    "before calling show");
        }

        @SuppressWarnings("WeakerAccess")
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                onDateSetListener, currentYear, currentMonth, currentDay) {
            @Override
            public void onDateChanged(@NonNull DatePicker view, int year, int month,
                                      int dayOfMonth) {
                super.onDateChanged(view, year, month, dayOfMonth);

                // Because the picked date is tracked here, a later onCreateDialog on this same
                // instance opens at the last picked date instead of the setUp date.
                currentYear = year;
                currentMonth = month;
                currentDay = dayOfMonth;
            }
        };

        // The range is measured from the current time, not from initialDate; with dayOffset 7 the
        // earliest selectable day is seven days before today.
        Calendar firstDate = Calendar.getInstance();
        firstDate.add(Calendar.DAY_OF_MONTH, -dayOffset);
        datePickerDialog.getDatePicker().setMinDate(firstDate.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        return datePickerDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is closed instead of being kept across a configuration change.
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
