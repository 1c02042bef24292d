package com.dortedex.lib.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.dortedex.lib.ui.R;

/**
 * One-button dialog like {@link OkDialogFragment}, with a checkbox below the message (e.g. "don't
 * show again"). Texts and callbacks live in fields of the retained instance.
 */
public class OkDialogWithCheckboxFragment extends DialogFragment {
    String title, message, checkboxText;
    DialogInterface.OnClickListener okCallback;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(checkboxText);
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        FrameLayout container = new FrameLayout(getActivity());
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(checkBox);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(container)
                .setPositiveButton(getString(R.string.app_ok), okCallback)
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
     * @return false when nothing could be shown, e.g. after the FragmentManager saved its state
     */
    public static boolean showDialog(String title, String message, String checkboxText, String fragmentTag, FragmentManager fm,
                                     DialogInterface.OnClickListener okCallback, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        OkDialogWithCheckboxFragment f = new OkDialogWithCheckboxFragment();
        f.setRetainInstance(true);
        f.title = title;
        f.message = message;
        f.checkboxText = checkboxText;
        f.okCallback = okCallback;
        f.checkedChangeListener = checkedChangeListener;
        try {
            f.show(fm, fragmentTag);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
