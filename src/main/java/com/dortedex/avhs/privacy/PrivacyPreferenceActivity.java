package com.dortedex.avhs.privacy;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.analytics.FirebaseAnalyticsHelper;

/**
 * The data-collection setting. It is stored in the file and under the key PrivacyPrefsHelper reads
 * at start-up, and a change takes effect at once.
 */
public class PrivacyPreferenceActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName(PrivacyPrefsHelper.PRIVACY_PREFS_NAME);

        SwitchPreference dataCollection = new SwitchPreference(this);
        dataCollection.setKey(PrivacyPrefsHelper.DATA_COLLECTION_ALLOWED);
        // Shown, and stored on first display, when no choice has been made yet.
        dataCollection.setDefaultValue(Theme.isDataCollectionAllowedByDefault());
        dataCollection.setTitle(R.string.privacy_data_collection_title);
        dataCollection.setSummary(R.string.privacy_data_collection_summary);
        dataCollection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                FirebaseAnalyticsHelper.setEnabled((Boolean) newValue);
                return true;
            }
        });

        PreferenceScreen preferenceScreen = preferenceManager.createPreferenceScreen(this);
        preferenceScreen.addPreference(dataCollection);
        setPreferenceScreen(preferenceScreen);
    }
}
