/*
 * Switches debug logging on or off, both in the app's logger and in the native RTSP client, when a
 * broadcast carries the expected key extra and one of two action strings.
 */
package com.dortedex.avhs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.mobileapps.rtspclient.lib.NativeRtspClient;

public class DebugReceiver extends BroadcastReceiver {

    private static final String ACTION_DEBUG_ON = "com.dortedex.avhs.action.DEBUG_ON";
    private static final String ACTION_DEBUG_OFF = "com.dortedex.avhs.action.DEBUG_OFF";
    private static final String DEBUG_KEY = "com.dortedex.avhs.debug_key";
    private static final String DEBUG_PASSWORD = "DEBUG_PASSWORD_PLACEHOLDER";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which never equals the constant, so such broadcasts are
        // ignored.
        if (!DEBUG_PASSWORD.equals(intent.getStringExtra(DEBUG_KEY))) {
            return;
        }

        // Any other action with a correct key does nothing.
        if (ACTION_DEBUG_ON.equals(intent.getAction())) {
            AxisLog.enable();
            NativeRtspClient.nativeEnableDebug();
        } else if (ACTION_DEBUG_OFF.equals(intent.getAction())) {
            AxisLog.disable();
            NativeRtspClient.nativeDisableDebug();
        }
    }
}
