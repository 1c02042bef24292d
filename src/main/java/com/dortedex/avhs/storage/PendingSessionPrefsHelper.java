package com.dortedex.avhs.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.lib.crypto.CryptoPrefsHelper;

/**
 * Holds the temporary account data used for a session that is in progress.
 * The username and password are stored encrypted.
 */
public class PendingSessionPrefsHelper extends CryptoPrefsHelper {

    /**
     * Created eagerly with the class, so AvhsApplication's context must be available by then.
     */
    private PendingSessionPrefsHelper(Context context) {
        super(context, AUTH_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    /**
     * Returns the shared instance.
     *
     * @return the unique static instance of this encrypting prefs helper.
     */
    public static PendingSessionPrefsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Set the temporary pending session
     */
    public void setPendingAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();

        // Only the username and password are encrypted. The address is stored as plain text.
        editor.putString(KEY_PROVIDER_ADDRESS, account.getProviderAddress());
        putEncrypted(editor, KEY_USERNAME, account.getUsername());
        putEncrypted(editor, KEY_PASSWORD, account.getPassword());

        editor.apply();
    }


    /**
     * @return a new {@link com.dortedex.avhs.storage.Account} built from the stored pending session data
     */
    public Account getPendingAccount() {

        // Reads use the same keys and encryption as setPendingAccount. A missing address becomes
        // an empty string, which makes hasAllData false.
        String providerAddress = prefs.getString(KEY_PROVIDER_ADDRESS, "");
        String username = getEncrypted(KEY_USERNAME);
        String password = getEncrypted(KEY_PASSWORD);

        return new Account(providerAddress, username, password);
    }

    private static final String KEY_PROVIDER_ADDRESS = "address";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    private static final String AUTH_PREFS_NAME = "pending_session_prefs_file";
    /**
     * The key and name constants above are compile-time constants, so they are already set when
     * this constructor runs.
     */
    private static final PendingSessionPrefsHelper INSTANCE = new PendingSessionPrefsHelper(AvhsApplication.getContext());
}
