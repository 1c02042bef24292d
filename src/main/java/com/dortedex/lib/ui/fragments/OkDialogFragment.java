/*
 * Shows a one-button alert dialog from a title, message and optional click listener kept in fields
 * of a retained fragment. A showDialog overload builds the instance through newInstance and shows
 * it under the given tag. onCreateDialog later reads those fields, so they must be set before show
 * runs. With no listener given, the OK button runs defaultDismissCallback.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dortedex.lib.ui.R;

public class OkDialogFragment extends DialogFragment {
    /**
     * Kept only in fields, not in a Bundle, so they depend on setRetainInstance to survive
     * activity recreation.
     */
    String title, message;
    DialogInterface.OnClickListener dismissCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null title or message goes to the builder as is; a null dismissCallback falls back to
        // defaultDismissCallback.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.app_ok), dismissCallback != null ? dismissCallback : defaultDismissCallback)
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
    public static boolean showDialog(String title, String message, String fragmentTag, FragmentManager fm, DialogInterface.OnClickListener dismissCallback) {
        OkDialogFragment f = newInstance(title, message, dismissCallback);
        try {
            // show commits a fragment transaction, which throws IllegalStateException after the
            // activity has saved its state; the caller then gets false and nothing is shown.
            f.show(fm, fragmentTag);
            return true;
        } catch (IllegalStateException e) {
            // Should be swallowed
            return false;
        }
    }

    public static boolean showDialog(String title, String message, String fragmentTag, FragmentManager fm){
        return showDialog(title, message, fragmentTag, fm, null);
    }

    public static boolean showDialog(String message, String fragmentTag, FragmentManager fm){
        return showDialog(null, message, fragmentTag, fm, null);
    }

    private static OkDialogFragment newInstance(String title, String message, DialogInterface.OnClickListener dismissCallback) {
        OkDialogFragment f = new OkDialogFragment();
        // Retained so the field values outlive activity recreation; no arguments Bundle is ever
        // set.
        f.setRetainInstance(true);
        f.title = title;
        f.message = message;
        f.dismissCallback = dismissCallback;
        return f;
    }

    /**
     * Calls the fragment's dismiss rather than the dialog's, so the fragment is removed as well.
     */
    final DialogInterface.OnClickListener defaultDismissCallback = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };
}
