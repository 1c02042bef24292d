/*
 * Shows a radio-group dialog whose choices come either from a list given up front or from a
 * DataFetcher, with a full-screen progress view while fetching. With a fetcher, show starts a
 * fetch. The result comes back through onDataFetched, which stores the list and calls showDialog,
 * or through onDataFetchFailed, which only removes the progress view. showDialog builds the
 * AlertDialog once in createDialog and reuses it afterwards. OK is enabled only when the checked
 * button differs from the one checked when the dialog was built. Both buttons report to
 * RadioGroupDialogListener without closing the dialog, so closing is left to dismissDialog.
 */
package com.dortedex.lib.ui.radiogroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dortedex.lib.ui.DialogBuilder;
import com.dortedex.lib.ui.FullscreenProgressView;
import com.dortedex.lib.ui.R;

import java.util.List;

public class RadioGroupDialogHandler {

    private RadioGroup radioGroup;
    private AlertDialog dialog;
    private Activity activity;
    private View dialogView;
    private List<RadioButtonData> dataList;
    private String title;
    private DataFetcher dataFetcher;
    private RadioGroupDialogListener listener;
    private FullscreenProgressView progressView;

    public RadioGroupDialogHandler(Activity activity, RadioGroupDialogListener listener, DataFetcher dataFetcher, String title, View dialogView, RadioGroup radioGroup) {
        // Delegates with a null list, so dataList stays null until onDataFetched supplies one.
        this(activity, listener, title, null);
        this.dataFetcher = dataFetcher;
        this.dialogView = dialogView;
        // A caller-given view and group take the place of the default layout that createDialog
        // inflates.
        this.radioGroup = radioGroup;
    }

    public RadioGroupDialogHandler(Activity activity, RadioGroupDialogListener listener, String title, List<RadioButtonData> dataList) {
        this.activity = activity;
        this.listener = listener;
        this.title = title;
        this.dataList = dataList;
        this.progressView = new FullscreenProgressView(activity);
    }

    public void show() {
        // With a fetcher, the dialog waits for onDataFetched; without one, the constructor's list
        // is used directly.
        if (dataFetcher != null) {
            showProgressView();
            dataFetcher.fetchData();
        } else {
            showDialog();
        }
    }

    public void onDataFetched(List<RadioButtonData> dataList) {
        // Replaces the list, but once a dialog exists showDialog reuses it, so buttons added
        // earlier stay as they were.
        this.dataList = dataList;
        showDialog();
    }

    public void onDataFetchFailed() {
        removeProgressView();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showProgressView() {
        // Removed first so the view is never added twice. It is attached to the first child of the
        // content frame, which must therefore be a ViewGroup.
        removeProgressView();
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(progressView);
    }

    public void removeProgressView() {
        // getParent is null when the view is not attached, so calling this again does nothing.
        if (progressView.getParent() != null) {
            ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).removeView(progressView);
        }
    }

    public void showDialog() {
        removeProgressView();
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // Reached when showDialog runs before any data arrived; this starts a fetch without the
        // progress view, and onDataFetched calls back in here.
        if (dataFetcher != null && dataList == null) {
            dataFetcher.fetchData();
            return;
        }

        // Built once, on the first show that has data; later calls reuse the same dialog and its
        // buttons.
        if (dialog == null) createDialog();
        dialog.show();
    }

    public Button getProgressViewButton() {
        return progressView.getButton();
    }

    private void createDialog() {
        if (dialogView == null) dialogView = LayoutInflater.from(activity).inflate(R.layout.general_radio_group_dialog, null);
        if (radioGroup == null) radioGroup = (RadioGroup) dialogView.findViewById(R.id.general_radio_group);
        // Buttons are added before originalSelectedIndex is read, so whichever button is checked
        // after adding becomes the baseline.
        new RadioGroupHelper(activity, radioGroup).addRadioButtons(dataList);
        // Null listeners here; onShow replaces the buttons' click listeners so taps go to the
        // listener and do not close the dialog.
        dialog = new DialogBuilder(activity)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(R.string.app_ok, null)
                .setNegativeButton(R.string.app_cancel, null)
                .create();
        // With the third button checked this is 2; with none checked the id is -1, findViewById
        // finds nothing and indexOfChild gives -1.
        final int originalSelectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // OK is only enabled when the selection differs from the initial one
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns null before the dialog is first shown, so the buttons are set
                // up here; this runs again on every show.
                final int selectedIndex = radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId()));
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(originalSelectedIndex != selectedIndex);
                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the index of the checked button, or -1 if none; the dialog stays
                        // open until dismissDialog is called.
                        listener.onPositiveButtonClicked(RadioGroupDialogHandler.this, radioGroup.indexOfChild(dialogView.findViewById(radioGroup.getCheckedRadioButtonId())));
                    }
                });

                ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Also leaves the dialog open; the listener decides whether to close it.
                        listener.onNegativeButtonClicked(RadioGroupDialogHandler.this);
                    }
                });
            }
        });
    }

    /**
     * Both callbacks receive the handler so the implementer can call dismissDialog on it.
     */
    public interface RadioGroupDialogListener {
        void onPositiveButtonClicked(RadioGroupDialogHandler handler, int selectedIndex);
        void onNegativeButtonClicked(RadioGroupDialogHandler handler);
    }
}
