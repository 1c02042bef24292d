/*
 * Toggles the data-collection preference from the preferences screen opened from the login menu.
 * After each change it checks the stored flag and how many lines the analytics path logs for one
 * login. The setting starts off, and before each count the analytics helper is initialized again,
 * as the next app start would do.
 */
package com.dortedex.avhs.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.FirebaseAnalyticsHelper;
import com.dortedex.avhs.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ActivityHost;

/** Job 7: the data-collection setting, as the analytics helper reads it back. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyJobsTest {
    /**
     * This class creates its own host instead of extending JobTestBase, because only the login
     * screen and its menu are needed.
     */
    private final ActivityHost host = new ActivityHost(RuntimeEnvironment.getApplication());

    @Test
    public void dataCollectionSwitchIsWhatTheAnalyticsHelperReadsBack() throws Exception {
        host.launch();
        shadowOf(host.waitFor(LoginActivity.class, 5000)).clickMenuItem(R.id.menu_preferences);
        PrivacyPreferenceActivity privacy = host.waitFor(PrivacyPreferenceActivity.class, 5000);
        assertFalse(PrivacyPrefsHelper.isDataCollectionAllowed());
        assertEquals(0, analyticsEventsAfterALogin());

        toggle(privacy);
        assertTrue(PrivacyPrefsHelper.isDataCollectionAllowed());
        assertEquals(1, analyticsEventsAfterALogin());

        toggle(privacy);
        assertFalse(PrivacyPrefsHelper.isDataCollectionAllowed());
        assertEquals(0, analyticsEventsAfterALogin());
    }

    private void toggle(PrivacyPreferenceActivity privacy) {
        ListView list = privacy.getListView();
        // Clicking row 0 flips the data-collection switch, as the following assertion checks.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.pump(10);
    }

    /** Starts the analytics helper as the next app start does, then counts what a login sends. */
    private static int analyticsEventsAfterALogin() {
        FirebaseAnalyticsHelper.initialize();
        // Clearing the log first means that only lines from this login are counted.
        ShadowLog.clear();
        AnalyticsAPI.startMeasuring(AnalyticsAPI.TIME_KEY_LOGIN);
        AnalyticsAPI.logLoginSuccess();
        // Counts log lines under the FirebaseAnalytics tag: 0 while collection is off and 1 while
        // it is on.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").size();
    }
}
