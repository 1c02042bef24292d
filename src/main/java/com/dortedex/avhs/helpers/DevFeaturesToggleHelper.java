package com.dortedex.avhs.helpers;

import com.dortedex.avhs.BuildConfig;

public class DevFeaturesToggleHelper {

    /**
     * Development-only checks and features are on only in builds made with dev features.
     */
    public static boolean isEnabled() {
        return BuildConfig.DEV_FEATURES_ON;
    }
}
