package com.dortedex.avhs.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortedex.avhs.AvhsApplication;

/**
 * Helper for storing whether a choice has been made previously regarding giving the app the microphone permission.
 */
public class MicPermissionPreferences {

    private static final String PERMISSION_DECISION_KEY = "permission_decision";
    private static final String SHARED_PREFERENCES_NAME = "com_dortedex_avhs_mic_permission_preferences";
    // Requires the application context to be available when this class is loaded
    private final static SharedPreferences prefs = AvhsApplication.getContext().
            getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);


    /**
     * apply() writes asynchronously. A read right after this call in the same process still sees
     * the new value.
     */
    public static void setPermissionDecisionMade(boolean madeADecision){

        prefs.edit().putBoolean(PERMISSION_DECISION_KEY, madeADecision).apply();

    }
    /**
     * False until a decision has been stored.
     */
    public static boolean isPermissionDecisionMade(){
        return prefs.getBoolean(PERMISSION_DECISION_KEY,false);
    }

    private MicPermissionPreferences(){

    }
}
