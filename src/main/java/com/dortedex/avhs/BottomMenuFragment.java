/*
 * Base bottom-sheet menu. show retains the fragment and tolerates late calls, and
 * setUpLayoutListener opens the sheet fully once it is laid out and closes it when it is dragged
 * down. createWrapperOnClickListener closes the menu after each item click.
 */
package com.dortedex.avhs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dortedex.lib.log.AxisLog;

public class BottomMenuFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system made this menu again, without what show() handed it, so
        // it closes before it builds its dialog. A retained instance keeps its fields and isn't
        // created again.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Set Dialog dismiss message to null
        if (dialog != null)
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    protected void show(FragmentManager fragmentManager) {
        // Set before the fragment is added, so the instance is kept across a configuration change
        // instead of being rebuilt from saved state.
        setRetainInstance(true);
        try {
            // show commits a fragment transaction, which throws IllegalStateException once the
            // activity has saved its state; the menu is then not shown and only a log entry
            // remains.
            super.show(fragmentManager, getTag());
        } catch (IllegalStateException e) {
            AxisLog.e("Got exception while trying to show bottom menu", e);
        }
    }

    protected void setUpLayoutListener(final View contentView, final Dialog dialog) {
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // design_bottom_sheet is the id of the support library's container that
                // BottomSheetBehavior is attached to.
                FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setPeekHeight(0); //Since the menu will always be fully expanded on open we set this to 0.
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // With a peek height of 0, the collapsed state is reached only by dragging
                        // the sheet fully down, so collapsing is treated as closing the menu.
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }
                });
                // Removing itself after the first pass stops later layouts from forcing the sheet
                // open again or adding more callbacks.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    protected View.OnClickListener createWrapperOnClickListener(final View.OnClickListener callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item action runs first and the menu closes after it; if the action throws,
                // dismiss is not reached.
                callback.onClick(v);
                dismiss();
            }
        };
    }
}
