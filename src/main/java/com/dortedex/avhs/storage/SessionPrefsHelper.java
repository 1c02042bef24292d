/*
 * Persists the signed-in session in one named SharedPreferences file through the encrypting base
 * helper: credentials and the session id go through putEncrypted/getEncrypted, while addresses,
 * server versions, rights, capability flags, per-source stream profile choices and the last
 * working streaming method are plain values. One lazily created instance serves callers through
 * getInstance. Writes use apply, so they are queued rather than awaited. getSessionCopy snapshots
 * every stored entry, and restoreSessionFromCopy wipes the file and writes such a snapshot back,
 * so callers can swap one session for another and return to it later.
 */
package com.dortedex.avhs.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.crypto.CryptoPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.streaming.StreamingMethod;

import java.util.Map;

public class SessionPrefsHelper extends CryptoPrefsHelper {
    // Prefs
    private static final String AUTH_PREFS_NAME = "account_prefs_file";

    // Settings keys
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * Marks that username and password were written through putEncrypted; when absent or false,
     * the getters read them as plain strings instead.
     */
    private static final String KEY_CREDENTIALS_STORED_ENCRYPTED = "storedEncrypted";
    private static final String KEY_AVHS_VERSION = "version";
    private static final String KEY_FRONTDOOR_VERSION = "frontdoorVersion";
    private static final String KEY_API_SID = "api_sid";
    private static final String KEY_SELECTED_SITE_NAME = "site";
    private static final String KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS = "userAlarmZoneRetrieveRights";
    private static final String KEY_USER_ALARM_ZONE_UPDATE_RIGHTS = "userAlarmZoneUpdateRights";
    private static final String KEY_LATEST_VIDEO_MODE = "latestVideoMode";
    private static final String KEY_HAS_VALID_EXPORT_SERVICE = "hasValidExportService";
    private static final String KEY_SUPPORTS_PTZ = "serverSupportsPtz";
    private static final String KEY_PROVIDER_ADDRESS = "address";
    private static final String KEY_API_ADDRESS = "api_address";
    private static final String KEY_SESSION_DIRTY = "sessionDirty";
    private static final String LAST_SUCCESSFUL_STREAMING_METHOD = "last_successful_stream_method";

    /**
     * Servers reporting version 3.0 or higher count as new-API servers in isNewAvhsVersion.
     */
    private static final Version MIN_AVHS_VERSION_NEW_API = new Version(3,0);

    /**
     * Returned by getSelectedStreamProfileId when no profile id has been stored for a video
     * source.
     */
    public static final int NO_STREAM_PROFILE = -1;

    /**
     * Private so that the only instance comes from the holder class; passes the prefs file name
     * and a string resource to the base helper.
     */
    private SessionPrefsHelper(Context context) {
        super(context, AUTH_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    /**
     * Writes both encrypted credentials and sets the encrypted flag in the same editor, so one
     * apply keeps the flag and the values consistent for getUsername and getPassword.
     */
    public void setActiveAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, KEY_USERNAME, account.getUsername());
        putEncrypted(editor, KEY_PASSWORD, account.getPassword());
        editor.putBoolean(KEY_CREDENTIALS_STORED_ENCRYPTED, true);
        editor.putString(KEY_PROVIDER_ADDRESS, account.getProviderAddress());
        editor.apply();
    }

    /**
     * The site name is read before clearing, because the clear removes it, and is then written
     * back so it is the only value that survives.
     */
    public void clearAllButSelectedSiteName() {
        String siteName = getSelectedSiteName();

        clearAsync();

        setSelectedSiteName(siteName);
    }

    /**
     * Rebuilds an Account from the stored provider address and credentials; plain fields that were
     * never set come back as empty strings.
     */
    public Account getActiveAccount() {
        return new Account(getProviderAddress(), getUsername(), getPassword());
    }

    /**
     * Builds a fresh Account from the stored fields and compares unique ids, not the objects
     * themselves.
     */
    public boolean isActiveAccount(@NonNull Account otherAccount) {
        return getActiveAccount().getUniqueId().equals(otherAccount.getUniqueId());
    }

    public void setFrontDoorVersion(String frontdoorVersion) {
        prefs.edit().putString(KEY_FRONTDOOR_VERSION, frontdoorVersion).apply();
    }

    public void setApiAddress(String address) {
        prefs.edit().putString(KEY_API_ADDRESS, address).apply();
    }

    public String getProviderAddress() {
        return prefs.getString(KEY_PROVIDER_ADDRESS, "");
    }

    public String getApiAddress() {
        return prefs.getString(KEY_API_ADDRESS, "");
    }

    public String getFrontDoorVersion() {
        return prefs.getString(KEY_FRONTDOOR_VERSION, "");
    }

    public String getUsername() {
        // The flag set by setActiveAccount picks the read path; without it the value is read as a
        // plain string.
        if (prefs.getBoolean(KEY_CREDENTIALS_STORED_ENCRYPTED, false)) {
            return getEncrypted(KEY_USERNAME);
        } else {
            return prefs.getString(KEY_USERNAME, "");
        }
    }

    public String getPassword() {
        // Same flag-driven choice as getUsername, so both credentials are always read the same
        // way.
        if (prefs.getBoolean(KEY_CREDENTIALS_STORED_ENCRYPTED, false)) {
            return getEncrypted(KEY_PASSWORD);
        } else {
            return prefs.getString(KEY_PASSWORD, "");
        }
    }

    public String getSelectedSiteName() {
        return prefs.getString(KEY_SELECTED_SITE_NAME, "");
    }

    public void setSelectedSiteName(String siteName) {
        prefs.edit().putString(KEY_SELECTED_SITE_NAME, siteName).apply();
    }

    public void removeSelectedSiteName() {
        removeAsync(KEY_SELECTED_SITE_NAME);
    }

    public void setAvhsVersion(String avhsVersion) {
        prefs.edit().putString(KEY_AVHS_VERSION, avhsVersion).apply();
    }

    public String getAvhsVersion() {
        return prefs.getString(KEY_AVHS_VERSION, "");
    }

    public boolean isNewAvhsVersion() {
        String versionString = prefs.getString(KEY_AVHS_VERSION, "");
        Version version = Version.fromStringAllowUnknownVersion(versionString);

        // Example: a stored "3.2" passes the 3.0 check and returns true, "2.9" returns false, and
        // a string the parser turns into UNKNOWN_VERSION returns false before any comparison.
        return version != Version.UNKNOWN_VERSION && version.isGreaterThanOrEqual(MIN_AVHS_VERSION_NEW_API);
    }

    /**
     * The session id is always stored encrypted and getSessionId has no plain-text fallback.
     */
    public void setSessionId(String sessionId) {
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, KEY_API_SID, sessionId);
        editor.apply();
    }

    public String getSessionId() {
        return getEncrypted(KEY_API_SID);
    }

    public void setUserRetrieveAlarmZoneRights(boolean rights) {
        prefs.edit().putBoolean(KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS, rights).apply();
    }

    public void setUserUpdateAlarmZoneRights(boolean rights) {
        prefs.edit().putBoolean(KEY_USER_ALARM_ZONE_UPDATE_RIGHTS, rights).apply();
    }

    public boolean userHasRetrieveAlarmZoneRights() {
        return prefs.getBoolean(KEY_USER_ALARM_ZONE_RETRIEVE_RIGHTS, false);
    }

    public boolean userHasUpdateAlarmZoneRights() {
        return prefs.getBoolean(KEY_USER_ALARM_ZONE_UPDATE_RIGHTS, false);
    }

    public void setLatestVideoMode(@NonNull VideoMode videoMode) {
        // Stored as the enum ordinal, so reordering the VideoMode constants changes which mode a
        // saved value maps back to.
        prefs.edit().putInt(KEY_LATEST_VIDEO_MODE, videoMode.ordinal()).apply();
    }

    public VideoMode getLatestVideoMode() {
        // With nothing stored, the default 0 yields the first VideoMode constant.
        return VideoMode.values()[prefs.getInt(KEY_LATEST_VIDEO_MODE, 0)];
    }

    /**
     * There is no way to set this to false here; only clearing the prefs resets it.
     */
    public void setHasValidExportService() {
        prefs.edit().putBoolean(KEY_HAS_VALID_EXPORT_SERVICE, true).apply();
    }

    public boolean hasValidExportService() {
        return prefs.getBoolean(KEY_HAS_VALID_EXPORT_SERVICE, false);
    }

    public void setSupportsPtz(boolean supports) {
        prefs.edit().putBoolean(KEY_SUPPORTS_PTZ, supports).apply();
    }

    public boolean serverSupportsPtz() {
        return prefs.getBoolean(KEY_SUPPORTS_PTZ, false);
    }

    public void setSessionDirty() {
        prefs.edit().putBoolean(KEY_SESSION_DIRTY, true).apply();
    }

    public boolean isSessionDirty() {
        return prefs.getBoolean(KEY_SESSION_DIRTY, false);
    }

    public void storeSelectedStreamProfileId(@NonNull VideoSource videoSource, @NonNull StreamProfile streamProfile) {
        // The source's unique id is used directly as the key, so each source keeps its own profile
        // id in the same file as the fixed keys.
        prefs.edit().putInt(videoSource.getUniqueId(), streamProfile.getId()).apply();
    }

    public int getSelectedStreamProfileId(@NonNull VideoSource videoSource) {
        return prefs.getInt(videoSource.getUniqueId(), NO_STREAM_PROFILE);
    }

    public void setLastSuccessfulStreamingMethod(@NonNull StreamingMethod streamingMethod) {
        prefs.edit().putString(LAST_SUCCESSFUL_STREAMING_METHOD, streamingMethod.name()).apply();
    }

    public StreamingMethod getLastSuccessfulStreamingMethod() {
        // Defaults to RTSP_OVER_HTTPS; any stored name other than the TCP or HTTP one, including
        // other StreamingMethod names, also maps to HTTPS.
        String streamingMethodName = prefs.getString(LAST_SUCCESSFUL_STREAMING_METHOD, StreamingMethod.RTSP_OVER_HTTPS.name());

        if (StreamingMethod.RTSP_OVER_TCP.name().equals(streamingMethodName)) {
            return StreamingMethod.RTSP_OVER_TCP;
        } else if (StreamingMethod.RTSP_OVER_HTTP.name().equals(streamingMethodName)) {
            return StreamingMethod.RTSP_OVER_HTTP;
        } else {
            return StreamingMethod.RTSP_OVER_HTTPS;
        }
    }

    public void resetLastSuccessfulStreamingMethod() {
        prefs.edit().remove(LAST_SUCCESSFUL_STREAMING_METHOD).apply();
    }

    public PrefsSession getSessionCopy() {
        // Wraps all current entries, the encrypted ones in their stored form, in a PrefsSession.
        return new PrefsSession(prefs.getAll());
    }

    public void restoreSessionFromCopy(PrefsSession copy) {
        // The file is cleared even when copy is null, so passing null leaves an empty session.
        clearAsync();

        if (copy == null) {
            return;
        }

        Map<String, ?> prefsMap = copy.getSession();

        // The encrypted flag is written first in its own apply, defaulting to false when the
        // snapshot lacks it.
        Object obj = prefsMap.get(KEY_CREDENTIALS_STORED_ENCRYPTED);

        boolean credentialsEncrypted = false;

        if (obj != null) {
            credentialsEncrypted = (boolean) obj;
        }

        prefs.edit().putBoolean(KEY_CREDENTIALS_STORED_ENCRYPTED, credentialsEncrypted).apply();

        SharedPreferences.Editor editor = prefs.edit();

        // Each non-null entry is written back by its runtime type; values of any type other than
        // the five handled below are not restored.
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            Object val = entry.getValue();

            if (val == null) {
                continue;
            }

            String key = entry.getKey();

            if (val instanceof String) {
                editor.putString(key, (String) val);
            } else if (val instanceof Integer) {
                editor.putInt(key, (int) val);
            } else if (val instanceof Long) {
                editor.putLong(key, (long) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (float) val);
            } else if (val instanceof Boolean) {
                editor.putBoolean(key, (boolean) val);
            }
        }

        editor.apply();
    }

    /**
     * INSTANCE is created when this class is first accessed, that is on the first getInstance
     * call, and class initialization makes that creation happen once across threads.
     */
    private static class LazyPrefsHelperHolder {
        private static final SessionPrefsHelper INSTANCE = new SessionPrefsHelper(AvhsApplication.getContext());
    }

    public static SessionPrefsHelper getInstance() {
        return LazyPrefsHelperHolder.INSTANCE;
    }
}
