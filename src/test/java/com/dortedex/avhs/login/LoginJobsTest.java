/*
 * Drives the login screen through failing attempts and the reset-password screen through a
 * rejected and an accepted request. attempt() and pressReset() first record how many dialogs have
 * been shown. They then trigger the action, wait for the next dialog, read its message and answer
 * it. Each call therefore returns the message its own action caused and leaves the screen ready
 * for the next one. Expected messages come from string resources through text().
 */
package com.dortedex.avhs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dortedex.avhs.JobSteps;
import com.dortedex.avhs.JobTestBase;
import com.dortedex.avhs.R;
import com.dortedex.avhs.resetpassword.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2's error dialogs and job 5, reset password. */
public class LoginJobsTest extends JobTestBase {
    @Test
    public void eachLoginErrorShowsItsDialog() throws Exception {
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 5000);
        JobSteps.type(host, login, address, "anna", "");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        // the button is off for an empty field; the helper's own check answers a click all the same
        assertEquals(text(R.string.app_d_communication_problem), attempt(login, address, "anna", ""));
        // An http scheme is refused outright, and a host name containing a space is reported as an
        // invalid address.
        assertEquals(text(R.string.login_d_invalid_scheme), attempt(login, "http://" + address, "anna", "anna-pass-1"));
        assertEquals(text(R.string.login_d_invalid_address), attempt(login, "https://local host", "anna", "anna-pass-1"));
        String incorrect = text(R.string.login_d_incorrect_username_password);
        // A username with a space gets the same incorrect-credentials message as a wrong password.
        assertEquals(incorrect, attempt(login, address, "an na", "anna-pass-1"));
        assertEquals(incorrect, attempt(login, address, "anna", "wrong-pass"));
        // Port 1 on localhost is expected to refuse the connection, which gives the
        // connection-problem message.
        assertEquals(text(R.string.login_d_connection_problem), attempt(login, "localhost:1", "anna", "anna-pass-1"));
        // The service knows these accounts as closed, locked and migrating, and each state has its
        // own message.
        assertEquals(text(R.string.error_user_account_d_closed), attempt(login, address, "dora", "dora-pass-4"));
        assertEquals(text(R.string.error_user_account_d_locked), attempt(login, address, "carl", "carl-pass-3"));
        assertEquals(text(R.string.error_user_account_d_migrating), attempt(login, address, "emil", "emil-pass-5"));
        // The finally block restores the service version, so the rest of the test sees the usual
        // server even if an assertion fails.
        try {
            service.setVersion("2.20");
            // 2.20 lies below the 2.24 lower bound, and the next value, 4.1, lies above 4.0.34.5.
            assertEquals(text(R.string.login_d_old_server), attempt(login, address, "anna", "anna-pass-1"));
            service.setVersion("4.1");
            assertEquals(text(R.string.login_d_server_version_too_new_message),
                    attempt(login, address, "anna", "anna-pass-1"));
        } finally {
            service.setVersion("3.16.0.0");
        }
        // None of the attempts left the login screen.
        assertEquals(login, host.current());
    }

    @Test
    public void resetPasswordChecksTheServerThenSendsTheRequest() throws Exception {
        host.launch();
        Activity login = host.waitFor(LoginActivity.class, 5000);
        // Only the username is typed, and the reset screen takes it over.
        JobSteps.type(host, login, address, "anna", "");
        login.findViewById(R.id.lost_your_password_text_view).performClick();
        Activity reset = host.waitFor(ResetPasswordActivity.class, 10000);
        host.pump(50);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.reset_input_layout).getVisibility());
        assertEquals("anna", ((EditText) reset.findViewById(R.id.reset_user_name_edit_text)).getText().toString());

        EditText email = reset.findViewById(R.id.reset_email_edit_text);
        email.setText("someone@example.org");
        // An email that does not match the account is rejected, and the screen stays open for the
        // next try.
        assertEquals(text(R.string.reset_password_d_incorrect_username_email), pressReset(reset));
        email.setText("anna@example.org");
        assertEquals(text(R.string.app_d_reset_password_success_message), pressReset(reset));
        // After the success dialog is answered, the app returns to the login screen.
        host.waitFor(LoginActivity.class, 5000);
    }

    private String attempt(Activity login, String address, String user, String password) throws Exception {
        int shown = JobSteps.dialogsShown();
        JobSteps.logIn(host, login, address, user, password);
        Dialog dialog = JobSteps.awaitDialog(host, shown, 15000);
        String message = JobSteps.message(dialog);
        JobSteps.answer(host, dialog);
        return message;
    }

    private String pressReset(Activity reset) throws Exception {
        // The pump runs pending work from the text change before the button is pressed.
        host.pump(10);
        int shown = JobSteps.dialogsShown();
        reset.findViewById(R.id.reset_password_button).performClick();
        Dialog dialog = JobSteps.awaitDialog(host, shown, 10000);
        String message = JobSteps.message(dialog);
        JobSteps.answer(host, dialog);
        return message;
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
