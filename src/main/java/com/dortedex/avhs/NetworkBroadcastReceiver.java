package com.dortedex.avhs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.lib.log.AxisLog;

/**
 * Receives connectivity changes. The client IP stored at login may belong to the previous network,
 * so the flag makes VideoClient fetch it again before it decides on a direct connection.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AxisLog.d("Network connectivity changed.");
        SettingsPrefsHelper.getInstance().setNetworkChanged();
    }
}
