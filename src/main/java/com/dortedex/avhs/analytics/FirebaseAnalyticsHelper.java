/*
 * Wraps the analytics SDK behind one static enabled flag taken from the privacy preference. Until
 * setEnabled(true) runs, the flag stays false and every screen and event call returns silently.
 * Enabling also starts Crashlytics through Fabric. Disabling turns off analytics collection and
 * clears the flag, but does nothing to crash reporting.
 */
package com.dortedex.avhs.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.helpers.DevFeaturesToggleHelper;
import com.dortedex.avhs.privacy.PrivacyPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class FirebaseAnalyticsHelper {

    private final static int MIN_EVENT_NAME_LENGTH = 1;
    private final static int MAX_EVENT_NAME_LENGTH = 40;

    private final static FirebaseAnalytics INSTANCE = FirebaseAnalytics.getInstance(AvhsApplication.getContext());
    private static boolean isEnabled;

    public static void initialize() {
        FirebaseApp.initializeApp(AvhsApplication.getContext());
        setEnabled(PrivacyPrefsHelper.isDataCollectionAllowed());
    }

    public static void setEnabled(boolean enabled) {
        INSTANCE.setAnalyticsCollectionEnabled(enabled);
        if (enabled) {
            Fabric.with(AvhsApplication.getContext(), new Crashlytics());
        }
        isEnabled = enabled;
    }

    public static void setCurrentScreen(Activity activity, String screenName) {
        if (!isEnabled) {
            return;
        }
        AxisLog.d("Analytics setting current screen: " + activity.getLocalClassName() + ", screen name: " + screenName);
        INSTANCE.setCurrentScreen(activity, screenName, null);
    }

    static void logEvent(String key) {
        logEvent(key, null);
    }

    static void logEvent(String key, Bundle bundle) {
        if (!isEnabled) {
            return;
        }
        // Checked only with developer features on. A 41-character or empty key then throws, while
        // in normal builds any key is passed through.
        if (DevFeaturesToggleHelper.isEnabled() && (key == null || key.length() > MAX_EVENT_NAME_LENGTH || key.length() < MIN_EVENT_NAME_LENGTH)) {
            throw new RuntimeException("Cannot log event: " + key);
        }
        AxisLog.d("Analytics logging event: " + key + " params: " + bundle);
        INSTANCE.logEvent(key, bundle);
    }
}
