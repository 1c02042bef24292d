package com.dortedex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference helpers: holds the private SharedPreferences file with the given name.
 */
public class PrefsHelper {

    protected final SharedPreferences prefs;

    protected PrefsHelper(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
