/*
 * Decides whether a video source's device should be reached directly, and splits a stream URL into
 * an address and, for RTSP URLs with credentials, a username and password. The direct-connection
 * check compares against the client IP stored by SettingsPrefsHelper, so it returns false until
 * that IP has been saved.
 */
package com.dortedex.avhs.helpers;

import android.net.Uri;
import android.util.SparseArray;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.util.NetworkConnectivityHelper;

import java.util.Locale;

public class DirectConnectionHelper {
    private static final String RTSP_PREFIX = "rtsp";

    public static final int ADDRESS_KEY = 3;
    public static final int USERNAME_KEY = 1;
    public static final int PASSWORD_KEY = 2;

    public static final int DEFAULT_PORT = 80;

    /**
     * Returns true only on Wi-Fi, only when the device allows direct tries, and only when the
     * stored client IP equals the device's WAN IP. A null IP on either side gives false.
     */
    public boolean shouldAttemptDirectConnection(VideoSource videoSource) {
        if (!NetworkConnectivityHelper.isConnectedToWifi(AvhsApplication.getContext())) {
            return false;
        }

        if (!videoSource.getParentDevice().shouldTryDirectConnection()) {
            return false;
        }

        SettingsPrefsHelper prefs = SettingsPrefsHelper.getInstance();
        String clientIp = prefs.getClientIpAddress();
        String deviceIp = videoSource.getParentDevice().getWanIp();

        AxisLog.d("clientIp=" + clientIp + ", wanIp=" + deviceIp);

        return clientIp != null && deviceIp != null && clientIp.equals(deviceIp);
    }

    /**
     * Results are keyed by ADDRESS_KEY, USERNAME_KEY and PASSWORD_KEY, and an absent key means
     * that part was not found. The rtsp test ignores case.
     */
    public static SparseArray<String> parseUrl(String url) {
        SparseArray<String> parsed = new SparseArray<>();
        if (url.toLowerCase(Locale.US).startsWith(RTSP_PREFIX)) {
            Uri uri = Uri.parse(url);
            if (uri.getUserInfo() == null) {
                parsed.put(ADDRESS_KEY, uri.getHost());
                return parsed;
            }
            // Splits the username, password and address out of the longer format.
            String[] parts = url.split("://|:|@|/");
            if (parts.length < 4) {
                return parsed;
            }
            parsed.put(USERNAME_KEY, parts[1]);
            parsed.put(PASSWORD_KEY, parts[2]);
            parsed.put(ADDRESS_KEY, parts[3]);
        } else {
            String address = Uri.parse(url).getHost();
            parsed.put(ADDRESS_KEY, address);
        }
        return parsed;
    }
}
