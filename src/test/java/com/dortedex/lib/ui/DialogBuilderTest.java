/*
 * Shows a DialogBuilder dialog over a Robolectric activity that is created, started and resumed,
 * and checks that both the dialog and the view passed to setView are on screen.
 */
package com.dortedex.lib.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    @Test
    public void showShowsTheGivenView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);

        AlertDialog dialog = new DialogBuilder(activity).setTitle("Choose").setView(view).show();

        assertTrue(dialog.isShowing());
        // isShown needs the view attached, with it and every parent visible, so it shows the view
        // went into the dialog.
        assertTrue(view.isShown());
    }
}
