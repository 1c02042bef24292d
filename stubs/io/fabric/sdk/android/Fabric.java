// Stand-in for the crash-reporting kit's Fabric entry point (its repository is not reachable): starts nothing, only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static final String TAG = "Fabric";

    /**
     * No crash reports are sent: the kits are only named in the log.
     */
    public static void with(Context context, Crashlytics... kits) {
        Log.i(TAG, "Crash reporting not available, " + kits.length + " kit(s) not started for " + context.getPackageName());
    }
}
