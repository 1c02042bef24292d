package com.dortedex.avhs.helpers;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.lib.util.PrefsHelper;

public class SettingsPrefsHelper extends PrefsHelper {

    /**
     * Created when the class loads, so the application context must already be available.
     */
    private static final SettingsPrefsHelper INSTANCE = new SettingsPrefsHelper();

    private static final String SETTINGS_PREFS_NAME = "settings_prefs";
    private static final String NEVER_SHOW_PTZ_DIALOG_AGAIN = "never_show_ptz_dialog_again";
    private static final String SESSION_SETTING_CLIENT_IP = "session_setting_client_ip";
    private static final String NETWORK_CHANGED_SINCE_IP_RENEWAL = "network_changed_since_ip_renewal";

    public static SettingsPrefsHelper getInstance() {
        return INSTANCE;
    }

    private SettingsPrefsHelper() {
        super(AvhsApplication.getContext(), SETTINGS_PREFS_NAME);
    }

    /**
     * Stores the client IP and clears the network changed flag.
     *
     * @param ip IP address.
     */
    public void setClientIpAddress(String ip) {
        // One edit, so the new IP and the cleared network-changed flag are applied together.
        prefs.edit()
                .putString(SESSION_SETTING_CLIENT_IP, ip)
                .putBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, false)
                .apply();
    }

    /**
     * Null until an IP has been stored.
     */
    public String getClientIpAddress() {
        return prefs.getString(SESSION_SETTING_CLIENT_IP, null);
    }

    /**
     * Marks that the network has changed since the client IP was last stored.
     */
    public void setNetworkChanged() {
        prefs.edit().putBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, true).apply();
    }

    /**
     * False until setNetworkChanged is called. Storing a client IP resets it to false.
     */
    public boolean hasNetworkChangedSinceIpRenewal() {
        return prefs.getBoolean(NETWORK_CHANGED_SINCE_IP_RENEWAL, false);
    }

    /**
     * Setting this value as true will hide the alert dialog showing the capability of
     * controlling PTZ.
     *
     * @param enable The user has chosen to never see the dialog again.
     */
    public void setNeverShowPtzDialogAgain(boolean enable) {
        prefs.edit().putBoolean(NEVER_SHOW_PTZ_DIALOG_AGAIN, enable).apply();
    }

    public boolean getNeverShowPtzDialogAgain() {
        return prefs.getBoolean(NEVER_SHOW_PTZ_DIALOG_AGAIN, false);
    }
}
