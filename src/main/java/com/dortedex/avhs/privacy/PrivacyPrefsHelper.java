/*
 * Reads from a private preferences file whether data collection is allowed. It falls back to the
 * theme's default when no choice has been stored. The key and the default are resolved once, when
 * the class loads, from a string resource and from Theme.
 */
package com.dortedex.avhs.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;

public class PrivacyPrefsHelper {

    static final String PRIVACY_PREFS_NAME = "privacy_prefs";

    static final String DATA_COLLECTION_ALLOWED =
            AvhsApplication.getContext().getString(R.string.data_collection_allowed_key);

    private static final boolean DATA_COLLECTION_ALLOWED_DEFAULT = Theme.isDataCollectionAllowedByDefault();

    public static boolean isDataCollectionAllowed() {
        return getPrefs().getBoolean(DATA_COLLECTION_ALLOWED, DATA_COLLECTION_ALLOWED_DEFAULT);
    }

    private static SharedPreferences getPrefs() {
        return AvhsApplication.getContext().getSharedPreferences(PRIVACY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Static access only; no instances.
     */
    private PrivacyPrefsHelper() {
    }
}
