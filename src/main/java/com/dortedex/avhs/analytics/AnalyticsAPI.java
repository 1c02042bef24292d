/*
 * Builds analytics events for logins, PTZ moves, deep links, arm/disarm, call-outs, stream loads
 * and refreshes, and passes them with their parameter bundles to FirebaseAnalyticsHelper.logEvent.
 * Timed events need a fixed order of calls: a caller first runs startMeasuring with one of the
 * public time keys, and the matching log method later removes that start time and records the
 * elapsed milliseconds. The start times live in one static map shared by all threads. A success
 * event and a failure event that share a key compete for the same entry. Click, PTZ and arm/disarm
 * events need no timing.
 */
package com.dortedex.avhs.analytics;

import android.os.Bundle;

import com.dortedex.avhs.URIType;
import com.dortedex.avhs.cameraoverview.AlarmZonesUpdater;
import com.dortedex.avhs.cameraoverview.SiteProvider;
import com.dortedex.avhs.communication.NetworkHelper;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.storage.AccountsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsAPI {

    /**
     * Private so the class is used only through its static methods.
     */
    private AnalyticsAPI() {
    }

    // === EVENTS ============================================================================================

    private static final String KEY_EVENT_AVHS_LOGIN_SUCCESS = "avhs_login_success";
    private static final String KEY_EVENT_AVHS_LOGIN_FAILED = "avhs_login_failed";

    /**
     * Each event name must stay within the 1 to 40 characters that
     * FirebaseAnalyticsHelper.logEvent checks when developer features are on; the longest here,
     * avhs_stream_load_url_success, has 28.
     */
    private static final String KEY_EVENT_AVHS_CLICK_PLAY_PAUSE = "avhs_click_play_pause";
    private static final String KEY_EVENT_AVHS_CLICK_JUMP_TO_NEXT = "avhs_click_jump_to_next";
    private static final String KEY_EVENT_AVHS_CLICK_JUMP_TO_PREVIOUS = "avhs_click_jump_to_previous";
    private static final String KEY_EVENT_AVHS_CLICK_SNAPSHOT = "avhs_click_snapshot";
    private static final String KEY_EVENT_AVHS_CLICK_CALENDAR = "avhs_click_calendar";
    private static final String KEY_EVENT_AVHS_CLICK_EXPORT_MODE = "avhs_click_export";
    private static final String KEY_EVENT_AVHS_CLICK_QUALITY = "avhs_click_quality";

    private static final String KEY_EVENT_AVHS_PTZ_SUCCESS = "avhs_ptz_success";
    private static final String KEY_EVENT_AVHS_PTZ_FAILED = "avhs_ptz_failed";

    private static final String KEY_EVENT_AVHS_DEEP_LINK = "avhs_deep_link";

    private static final String KEY_EVENT_AVHS_REFRESH_SUCCESS = "avhs_refresh_success";
    private static final String KEY_EVENT_AVHS_REFRESH_FAILURE = "avhs_refresh_failure";

    private static final String KEY_EVENT_AVHS_ARM_DISARM_SUCCESS = "avhs_arm_disarm_success";
    private static final String KEY_EVENT_AVHS_ARM_DISARM_FAILED = "avhs_arm_disarm_failed";

    private static final String KEY_EVENT_AVHS_CALL_OUT_SUCCESS = "avhs_call_out_success";
    private static final String KEY_EVENT_AVHS_CALL_OUT_FAILED = "avhs_call_out_failed";

    private static final String KEY_EVENT_AVHS_STREAM_LOAD_SUCCESS = "avhs_stream_load_success";
    private static final String KEY_EVENT_AVHS_STREAM_LOAD_FAILED = "avhs_stream_load_failed";

    private static final String KEY_EVENT_AVHS_STREAM_LOAD_URL_SUCCESS = "avhs_stream_load_url_success";

    // === PARAMETERS ========================================================================================

    private static final String KEY_PARAM_TIME = "time";
    private static final String KEY_PARAM_MULTIPLE_ACCOUNTS = "multiple_accounts";
    private static final String KEY_PARAM_SERVER_VERSION = "server_version";
    private static final String KEY_PARAM_NBR_ACCOUNTS = "number_of_accounts";
    private static final String KEY_PARAM_REASON = "reason";
    private static final String KEY_PARAM_NBR_VIDEO_SOURCES = "nbr_video_sources";
    /**
     * The type parameter is reused across events: it holds the PTZ command, URI type, site/zone
     * arm setting or video mode, depending on which event is logged.
     */
    private static final String KEY_PARAM_TYPE = "type";
    private static final String KEY_PARAM_STORAGE_TYPE = "storage_type";
    private static final String KEY_PARAM_NETWORK_TYPE = "network_type";
    private static final String KEY_PARAM_FIRST_I_FRAME_LOST = "first_i_frame_lost";
    private static final String KEY_PARAM_HAS_AUDIO = "has_audio";
    private static final String KEY_PARAM_DEVICE_MODEL = "device_model";
    private static final String KEY_PARAM_STREAM_PROTOCOL = "stream_protocol";
    private static final String KEY_PARAM_CONNECTION_TYPE = "connection_type";

    // === TIME KEYS =========================================================================================

    public static final String TIME_KEY_LOGIN = "time_key_login";
    /**
     * Public so callers can pass these keys to startMeasuring. The login key is consumed by both
     * login events, and the refresh key by both refresh events. The stream-load key is consumed by
     * both stream-load events and the call-out key by both call-out events, while the deep-link
     * and stream-URL keys each feed one event.
     */
    public static final String TIME_KEY_DEEP_LINK = "time_key_deep_link";
    public static final String TIME_KEY_REFRESH = "time_key_refresh";
    public static final String TIME_KEY_STREAM_LOAD_URL = "time_key_stream_url_fetch";
    public static final String TIME_KEY_STREAM_LOAD = "time_key_stream_load";
    public static final String TIME_KEY_CALL_OUT_SESSION = "time_key_call_out_session";

    /**
     * Start times in wall-clock milliseconds, keyed by time key. It is a concurrent map, so starts
     * and logs from different threads can touch it at once. There is only one entry per key, so
     * calling startMeasuring twice before a log keeps only the later start.
     */
    private static ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();

    /**
     * Overwrites any earlier start for the same key, so the measured time always runs from the
     * last call.
     */
    public static void startMeasuring(String timeKey) {
        timestamps.put(timeKey, System.currentTimeMillis());
    }

    public static void logLoginSuccess() {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_LOGIN);
        // Null means no login start is pending, for example because logLoginFailed already
        // consumed it. The event is then dropped with only a warning.
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_LOGIN));
            return;
        }

        // With 1 stored account this sends multiple_accounts "no" and number_of_accounts 1; with 3
        // accounts it sends "yes" and 3.
        int numAccounts = AccountsPrefsHelper.getInstance().getAccounts().size();

        bundle.putString(KEY_PARAM_SERVER_VERSION, SessionPrefsHelper.getInstance().getAvhsVersion());
        bundle.putString(KEY_PARAM_MULTIPLE_ACCOUNTS, numAccounts > 1 ? "yes" : "no");
        bundle.putInt(KEY_PARAM_NBR_ACCOUNTS, numAccounts);

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_LOGIN_SUCCESS, bundle);
    }

    public static void logLoginFailed(LoginHelper.HelperEvent event) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_LOGIN);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_LOGIN));
            return;
        }

        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getHelperEventReason(event));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_LOGIN_FAILED, bundle);
    }

    /**
     * Untimed: builds a fresh bundle and never reads or removes a start time.
     */
    public static void logPtzSuccess(PtzCommand.CommandType type) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getPtzCommandType(type));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_PTZ_SUCCESS, bundle);
    }

    public static void logPtzFailed(PtzCommand.CommandType type, Exception e) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getPtzCommandType(type));
        // For an ApiErrorException the reason is the API error constant name; for any other
        // exception it is the simple class name.
        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getExceptionReason(e));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_PTZ_FAILED, bundle);
    }

    public static void logDeepLink(URIType uriType) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_DEEP_LINK);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_DEEP_LINK));
            return;
        }

        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getUriType(uriType));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_DEEP_LINK, bundle);
    }

    public static void logArmDisarmSuccess(boolean isSite, ArmSetting armSetting) {
        Bundle bundle = new Bundle();
        // The type value combines the scope flag and the setting, such as a zone setting prefixed
        // with "zone_".
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getArmDisarmSetting(isSite, armSetting));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_ARM_DISARM_SUCCESS, bundle);
    }

    public static void logArmDisarmFailed(boolean isSite, ArmSetting armSetting, AlarmZonesUpdater.ErrorEvent errorEvent) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getArmDisarmSetting(isSite, armSetting));
        // UPDATE_FAILED is reported as "generic"; unlisted error events become "undefined".
        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getUpdaterErrorEvent(errorEvent));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_ARM_DISARM_FAILED, bundle);
    }

    public static void logCallOutSuccess(boolean isConnectedToStreamingServer) {
        // Success and failure share TIME_KEY_CALL_OUT_SESSION, so whichever is logged first
        // consumes the start time. A second report for the same session then finds nothing and is
        // dropped.
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_CALL_OUT_SESSION);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_CALL_OUT_SESSION));
            return;
        }

        // "remote" when connected through the streaming server, otherwise "local".
        bundle.putString(KEY_PARAM_CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(isConnectedToStreamingServer));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CALL_OUT_SUCCESS, bundle);
    }

    public static void logCallOutFailed(boolean isConnectedToStreamingServer, LiveViewAudioTransmitter.ErrorListener.Reason reason) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_CALL_OUT_SESSION);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_CALL_OUT_SESSION));
            return;
        }

        bundle.putString(KEY_PARAM_CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(isConnectedToStreamingServer));
        // NOT_CONNECTED is reported as "speaker_not_connected".
        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getCallOutFailureReason(reason));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CALL_OUT_FAILED, bundle);
    }

    public static void logStreamLoadSuccess(boolean isConnectedToStreamingServer, VideoMode mode, boolean hasAudio, NetworkHelper.NetworkType networkType, StorageType storageType, String deviceModel, StreamingMethod streamingMethod, boolean isFirstIFrameLost) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_STREAM_LOAD);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_STREAM_LOAD));
            return;
        }

        addStreamParameters(bundle, isConnectedToStreamingServer, mode, hasAudio, networkType, storageType, deviceModel, streamingMethod);
        // Sent as the text "true" or "false" rather than as a boolean parameter.
        bundle.putString(KEY_PARAM_FIRST_I_FRAME_LOST, String.valueOf(isFirstIFrameLost));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_STREAM_LOAD_SUCCESS, bundle);
    }

    public static void logStreamLoadFailed(boolean isConnectedToStreamingServer, VideoMode mode, boolean hasAudio, NetworkHelper.NetworkType networkType, StorageType storageType, String deviceModel, StreamingMethod streamingMethod, VideoPlayerError videoPlayerError) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_STREAM_LOAD);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_STREAM_LOAD));
            return;
        }

        // The same common stream parameters as the success event, so both outcomes can be compared
        // on identical keys.
        addStreamParameters(bundle, isConnectedToStreamingServer, mode, hasAudio, networkType, storageType, deviceModel, streamingMethod);
        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getVideoPlayerError(videoPlayerError));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_STREAM_LOAD_FAILED, bundle);
    }

    public static void logRefreshSuccess(int nbrOfCameraViews) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_REFRESH);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_REFRESH));
            return;
        }

        // The caller's count is sent unchanged as an int, including zero.
        bundle.putInt(KEY_PARAM_NBR_VIDEO_SOURCES, nbrOfCameraViews);

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_REFRESH_SUCCESS, bundle);
    }

    public static void logRefreshFailure(SiteProvider.ProviderErrorEvent providerErrorEvent) {
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_REFRESH);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_REFRESH));
            return;
        }

        // REFRESH_FAILED is reported as "generic".
        bundle.putString(KEY_PARAM_REASON, AnalyticsApiHelper.getProviderErrorEvent(providerErrorEvent));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_REFRESH_FAILURE, bundle);
    }

    /**
     * Click events carry no bundle and no timing; they go out only while collection is enabled.
     */
    public static void logClickPlayPause() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_PLAY_PAUSE);
    }

    public static void logClickJumpToNext() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_JUMP_TO_NEXT);
    }

    public static void logClickJumpToPrevious() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_JUMP_TO_PREVIOUS);
    }

    public static void logClickSnapshot() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_SNAPSHOT);
    }

    public static void logClickCalendar() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_CALENDAR);
    }

    public static void logClickExportMode() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_EXPORT_MODE);
    }

    public static void logClickQuality() {
        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_CLICK_QUALITY);
    }

    public static void logStreamLoadUrlSuccess(VideoMode mode, StorageType storageType, NetworkHelper.NetworkType networkType) {
        // Consumes the stream-URL start time, which is separate from the stream-load key, so both
        // can be measured for the same stream.
        Bundle bundle = getTimeMeasurePopulatedBundle(TIME_KEY_STREAM_LOAD_URL);
        if (bundle == null) {
            AxisLog.w(String.format("No measured time for analytics log with key %s could be found", TIME_KEY_STREAM_LOAD_URL));
            return;
        }

        // A lighter parameter set than addStreamParameters: there is no connection type, audio
        // flag, device model, protocol or server version.
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getVideoMode(mode));
        bundle.putString(KEY_PARAM_NETWORK_TYPE, AnalyticsApiHelper.getNetworkType(networkType));
        // Locale.US keeps the lower-casing independent of the device language; a Turkish locale,
        // for example, would turn "I" into a dotless "ı".
        bundle.putString(KEY_PARAM_STORAGE_TYPE, storageType.name().toLowerCase(Locale.US));

        FirebaseAnalyticsHelper.logEvent(KEY_EVENT_AVHS_STREAM_LOAD_URL_SUCCESS, bundle);
    }

    /**
     * Removes the start time atomically, so each measurement feeds at most one event, even if two
     * threads log at once. It returns null when no start is pending.
     */
    private static Bundle getTimeMeasurePopulatedBundle(String timeKey) {
        Long start = timestamps.remove(timeKey);
        if (start == null) {
            return null;
        }
        long stop = System.currentTimeMillis();

        Bundle bundle = new Bundle();
        // Example: a start at 1000 and a call at 1350 give time 350. The int holds up to
        // 2147483647 ms, about 24.8 days.
        bundle.putInt(KEY_PARAM_TIME, (int) (stop - start));

        return bundle;
    }

    /**
     * Fills the parameters shared by both stream-load events. The device model is stored as given.
     * storageType and streamingMethod must be non-null, because name() and toString() are called
     * on them. The server version is read from session prefs at log time.
     */
    private static void addStreamParameters(Bundle bundle, boolean isConnectedToStreamingServer, VideoMode mode, boolean hasAudio, NetworkHelper.NetworkType networkType, StorageType storageType, String deviceModel, StreamingMethod streamingMethod) {
        bundle.putString(KEY_PARAM_CONNECTION_TYPE, AnalyticsApiHelper.getConnectionType(isConnectedToStreamingServer));
        bundle.putString(KEY_PARAM_TYPE, AnalyticsApiHelper.getVideoMode(mode));
        bundle.putString(KEY_PARAM_NETWORK_TYPE, AnalyticsApiHelper.getNetworkType(networkType));
        bundle.putString(KEY_PARAM_HAS_AUDIO, Boolean.toString(hasAudio));
        bundle.putString(KEY_PARAM_STORAGE_TYPE, storageType.name().toLowerCase(Locale.US));
        bundle.putString(KEY_PARAM_DEVICE_MODEL, deviceModel);
        bundle.putString(KEY_PARAM_STREAM_PROTOCOL, streamingMethod.toString());
        bundle.putString(KEY_PARAM_SERVER_VERSION, SessionPrefsHelper.getInstance().getAvhsVersion());
    }

}
