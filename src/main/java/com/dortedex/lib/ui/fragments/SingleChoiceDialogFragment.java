/*
 * Shows a list of radio choices with one positive button and reports the chosen index to a
 * caller's listener. showDialog fills the fields of a retained instance and shows it, and
 * onCreateDialog builds the AlertDialog from them. Each radio tap stores its index in
 * selectedItem. onPositiveButtonClicked then passes that index to positiveButtonListener as the
 * which argument, in place of the button constant.
 */
package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SingleChoiceDialogFragment extends DialogFragment {
    private String title, message, positiveButtonText;
    private CharSequence[] singleChoiceItems;
    private int selectedItem;
    private DialogInterface.OnClickListener positiveButtonListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(singleChoiceItems.length == 0 ? message : null)
                .setPositiveButton(positiveButtonText, onPositiveButtonClicked)
                .setSingleChoiceItems(singleChoiceItems, selectedItem, onRadioButtonSelected)
                .create();
    }

    /**
     * Keeps the retained dialog from being dismissed when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Factory
     */
    public static boolean showDialog(@Nullable String title,
                              @Nullable String message,
                              @NonNull CharSequence[] singleChoiceItems,
                              int selectedItem,
                              @Nullable String positiveButtonText,
                              @NonNull DialogInterface.OnClickListener positiveButtonListener,
                              @NonNull FragmentManager fm, @NonNull String tag) {
        SingleChoiceDialogFragment instance = new SingleChoiceDialogFragment();
        instance.setRetainInstance(true);
        instance.title = title;
        instance.message = message;
        instance.singleChoiceItems = singleChoiceItems;
        // An index at or past the end becomes -1, which checks no item: with 3 items, 3 gives -1
        // while 2 stays 2. Negative values pass through unchanged.
        instance.selectedItem = singleChoiceItems.length <= selectedItem ? -1 : selectedItem;
        instance.positiveButtonText = positiveButtonText;
        instance.positiveButtonListener = positiveButtonListener;
        try {
            // Throws IllegalStateException when the transaction cannot be committed, such as after
            // the activity saved its state; false is returned then.
            instance.show(fm, tag);
            return true;
        } catch (IllegalStateException e) {
            // Swallowed
            return false;
        }
    }

    private final DialogInterface.OnClickListener onRadioButtonSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only records the pick; the positive button reads it later.
            selectedItem = which;
        }
    };

    private final DialogInterface.OnClickListener onPositiveButtonClicked = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sends selectedItem, not the button id; it is -1 when no item was checked at the
            // start and none was tapped.
            positiveButtonListener.onClick(dialog, selectedItem);
        }
    };
}
