/*
 * Exposes branding flags and strings from the app's resources. The Resources object is captured
 * once, when the class loads, so AvhsApplication.getContext() must already return a context on
 * first use.
 */
package com.dortedex.avhs;

import android.content.res.Resources;

public class Theme {
    private final static Resources RESOURCES = AvhsApplication.getContext().getResources();

    public static boolean shouldHideProvider() {
        return RESOURCES.getBoolean(R.bool.theme_hide_provider);
    }

    public static String getProvider() {
        return RESOURCES.getString(R.string.theme_provider);
    }

    public static boolean isDataCollectionAllowedByDefault() {
        return RESOURCES.getBoolean(R.bool.data_collection_allowed_default);
    }

    public static String getAppName() {
        return RESOURCES.getString(R.string.app_name);
    }

    private Theme() { } // Not used
}
