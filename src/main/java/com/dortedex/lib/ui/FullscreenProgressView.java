package com.dortedex.lib.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Dimmed overlay filling its parent, with a spinning progress indicator and a button below it.
 * It consumes touches, so the views underneath can't be used while it is shown.
 */
public class FullscreenProgressView extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(0x99, 0, 0, 0);

    private final Button button;

    public FullscreenProgressView(Activity activity) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(DIM_COLOR);
        setClickable(true);

        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(new ProgressBar(activity));
        button = new Button(activity);
        button.setText(android.R.string.cancel);
        column.addView(button);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Button getButton() {
        return button;
    }
}
