/*
 * Shows a dialog with a positive and a negative button, each with a caller-given label and
 * optional listener. showDialog creates a retained instance through newInstance and shows it under
 * the given tag. It returns false if the transaction throws IllegalStateException. onCreateDialog
 * wires each button to its own listener, or to defaultDismissCallback when that listener is null.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class TwoButtonsDialogFragment extends DialogFragment {
    private String title, message, positiveButtonLabel, negativeButtonLabel;
    private DialogInterface.OnClickListener positiveCallback;
    private DialogInterface.OnClickListener negativeCallback;
    /**
     * Shared by both buttons when their callback is null; it dismisses through the fragment so the
     * fragment is removed too.
     */
    private final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each button is checked on its own, so one can have a callback while the other just
        // dismisses.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel, positiveCallback != null ? positiveCallback : defaultDismissCallback)
                .setNegativeButton(negativeButtonLabel, negativeCallback != null ? negativeCallback : defaultDismissCallback)
                .create();
    }

    /**
     * Keeps the retained dialog from being dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Must run before super.onDestroyView, which dismisses the dialog, so that dismiss
            // sends no dismiss message back to this fragment.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Factory
     */
    public static boolean showDialog(@Nullable String title, String message, String action1, String action2, String fragmentTag,
                                     FragmentManager fm, @Nullable DialogInterface.OnClickListener action1Callback, @Nullable DialogInterface.OnClickListener action2Callback) {

        // action1 and action1Callback fill the positive slot, action2 and action2Callback the
        // negative one.
        TwoButtonsDialogFragment f = newInstance(title, message, action1, action2, action1Callback, action2Callback);
        try {
            // Fails with IllegalStateException when the transaction cannot be committed, such as
            // after the activity saved its state; the caller then gets false.
            f.show(fm, fragmentTag);
            return true;
        } catch (IllegalStateException e) {
            // swallow and assume all is fine
            return false;
        }
    }

    public static boolean showDialog(@Nullable String title, String message, String action1, String action2, String fragmentTag,
                                     FragmentManager fm) {
        // Both callbacks are null, so both buttons just dismiss the fragment.
        return showDialog(title, message, action1, action2, fragmentTag, fm, null, null);
    }

    public static boolean showDialog(String message, String action1, String action2, String fragmentTag, FragmentManager fm) {
        // Passes a null title as well, so the dialog shows none.
        return showDialog(null, message, action1, action2, fragmentTag, fm, null, null);
    }

    private static TwoButtonsDialogFragment newInstance(String title, String message, String positiveButtonLabel, String negativeButtonLabel,
                                                       DialogInterface.OnClickListener positiveCallback, DialogInterface.OnClickListener negativeCallback) {
        TwoButtonsDialogFragment f = new TwoButtonsDialogFragment();
        // Fields are set directly rather than through arguments, so they rely on the retained
        // instance to outlive activity recreation.
        f.setRetainInstance(true);
        f.title = title;
        f.message = message;
        f.positiveButtonLabel = positiveButtonLabel;
        f.negativeButtonLabel = negativeButtonLabel;
        f.positiveCallback = positiveCallback;
        f.negativeCallback = negativeCallback;
        return f;
    }
}
