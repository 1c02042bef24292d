/*
 * Checks that the session helper stores the active account in the account_prefs_file preferences
 * with neither password nor username in plain text, and that reading it back restores all three
 * fields.
 */
package com.dortedex.avhs.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.dortedex.avhs.AvhsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionPrefsHelperTest {

    @Test
    public void activeAccountIsStoredEncryptedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The helper reaches the app through AvhsApplication's static context field; with a plain
        // Application configured, the test sets it by reflection, with a null receiver since it is
        // static, before the first getInstance call.
        Field context = AvhsApplication.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, app);

        SessionPrefsHelper.getInstance().setActiveAccount(new Account("host.example", "alice", "s3cret pass"));

        Map<String, ?> stored = app.getSharedPreferences("account_prefs_file", Context.MODE_PRIVATE).getAll();
        // The password is searched for in the whole map, and the name in the username entry's
        // value, so both must be stored transformed.
        assertFalse(stored.toString().contains("s3cret"));
        assertFalse(stored.get("username").toString().contains("alice"));

        Account account = SessionPrefsHelper.getInstance().getActiveAccount();
        assertEquals("host.example", account.getProviderAddress());
        assertEquals("alice", account.getUsername());
        assertEquals("s3cret pass", account.getPassword());
    }
}
