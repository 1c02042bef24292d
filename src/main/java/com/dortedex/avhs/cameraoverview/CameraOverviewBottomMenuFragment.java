/*
 * Bottom-sheet dialog with auto, arm and disarm buttons. The static show() stores the three click
 * callbacks in fields before showing, so they are set by the time setupDialog inflates the layout.
 * Each button gets its callback wrapped by the inherited createWrapperOnClickListener.
 */
package com.dortedex.avhs.cameraoverview;

import android.app.Dialog;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.dortedex.avhs.BottomMenuFragment;
import com.dortedex.avhs.R;

public class CameraOverviewBottomMenuFragment extends BottomMenuFragment {
    private View.OnClickListener armCallback;
    private View.OnClickListener disarmCallback;
    private View.OnClickListener autoCallback;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        final View contentView = View.inflate(getContext(), R.layout.bottom_menu_camera_overview, null);
        dialog.setContentView(contentView);

        // The design library's bottom-sheet container gets a transparent background, so only the
        // inflated layout's own background shows.
        final FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
        bottomSheet.setBackground(bottomSheet.getContext().getDrawable(R.drawable.transparent));

        final View autoTextView = contentView.findViewById(R.id.camera_overview_bottom_menu_auto_button);
        autoTextView.setOnClickListener(createWrapperOnClickListener(autoCallback));

        final View armTextView = contentView.findViewById(R.id.camera_overview_bottom_menu_arm_button);
        armTextView.setOnClickListener(createWrapperOnClickListener(armCallback));

        final View disarmTextView = contentView.findViewById(R.id.camera_overview_bottom_menu_disarm_button);
        disarmTextView.setOnClickListener(createWrapperOnClickListener(disarmCallback));

        // Called after all three listeners are attached.
        setUpLayoutListener(contentView, dialog);
    }

    public static void show(FragmentManager fragmentManager, View.OnClickListener autoCallback,
                            View.OnClickListener armCallback, View.OnClickListener disarmCallback) {
        final CameraOverviewBottomMenuFragment fragment = new CameraOverviewBottomMenuFragment();
        fragment.autoCallback = autoCallback;
        fragment.armCallback = armCallback;
        fragment.disarmCallback = disarmCallback;

        fragment.show(fragmentManager);
    }
}
