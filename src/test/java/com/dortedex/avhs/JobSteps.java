package com.dortedex.avhs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.login.LoginActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.ActivityHost;

/** Steps the job tests share: filling the login form and answering the dialogs the app shows. */
public final class JobSteps {
    private JobSteps() {
    }

    public static void type(ActivityHost host, Activity login, String address, String user, String password) {
        ((EditText) login.findViewById(R.id.login_address_edit_text)).setText(address);
        ((EditText) login.findViewById(R.id.login_user_name_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        host.pump(10);
    }

    public static void logIn(ActivityHost host, Activity login, String address, String user, String password) {
        type(host, login, address, user, password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Starts the app and logs in on the login screen it shows first. */
    public static void launchAndLogIn(ActivityHost host, String address, String user, String password)
            throws InterruptedException {
        host.launch();
        logIn(host, host.waitFor(LoginActivity.class, 5000), address, user, password);
    }

    public static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits until the app shows one more dialog than {@code shownBefore} and returns it. */
    public static Dialog awaitDialog(ActivityHost host, int shownBefore, long timeoutMillis)
            throws InterruptedException {
        await(host, () -> dialogsShown() > shownBefore, timeoutMillis);
        return ShadowDialog.getShownDialogs().get(dialogsShown() - 1);
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's cancel button when it has one, else its OK button. */
    public static void answer(ActivityHost host, Dialog dialog) {
        Button cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        boolean hasCancel = cancel != null && cancel.getVisibility() == View.VISIBLE;
        ((AlertDialog) dialog).getButton(hasCancel ? DialogInterface.BUTTON_NEGATIVE
                : DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump(50);
    }

    /** Runs the app (main looper and the activities it starts) until the condition holds. */
    public static void await(ActivityHost host, BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain; top is " + host.current());
            }
            host.pump(50);
            Thread.sleep(20);
        }
    }

    /** Waits until the site list holds the named site with its cameras, as a finished refresh leaves it. */
    public static Site awaitPopulatedSite(ActivityHost host, String name, long timeoutMillis)
            throws InterruptedException {
        await(host, () -> {
            Site site = Site.findSite(name, AvhsApplication.getSites());
            return site != null && site.isCompletelyPopulated();
        }, timeoutMillis);
        return Site.findSite(name, AvhsApplication.getSites());
    }
}
