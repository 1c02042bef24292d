/*
 * Turns app enums, exceptions and flags into the short strings that AnalyticsAPI puts into event
 * parameters. Enums are mapped either by an explicit switch or by lower-casing the constant name
 * with Locale.US. In a switch, any constant not listed falls to the default: "undefined", or
 * "unknown" for network types. Of the methods taking objects, only getPtzCommandType accepts null;
 * a null in a switch or a name() call throws NullPointerException.
 */
package com.dortedex.avhs.analytics;

import android.support.annotation.Nullable;

import com.dortedex.avhs.URIType;
import com.dortedex.avhs.cameraoverview.AlarmZonesUpdater;
import com.dortedex.avhs.cameraoverview.SiteProvider;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.NetworkHelper;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.streaming.player.VideoPlayerError;

import java.util.Locale;

class AnalyticsApiHelper {

    /**
     * Example: an ApiErrorException yields its API error's constant name, while an IOException
     * yields "IOException".
     */
    static String getExceptionReason(Exception e) {
        if (e instanceof ApiErrorException) {
            return ((ApiErrorException)e).getApiError().name();
        }
        return e.getClass().getSimpleName();
    }

    static String getHelperEventReason(LoginHelper.HelperEvent event) {
        switch (event) {
            case OLD_SERVER_VERSION:
                return "old_server_version";
            case NEW_SERVER_VERSION:
                return "new_server_version";
            case NOT_AUTHENTICATED:
                return "not_authenticated";
            case USER_ACCOUNT_CLOSED:
                return "account_closed";
            case USER_ACCOUNT_LOCKED:
                return "account_locked";
            case USER_ACCOUNT_MIGRATING:
                return "account_migrating";
            case SSL_ERROR:
                return "ssl_error";
            case VERSION_RETRIEVAL_FAILED:
                return "version_retrieval_failed";
            case SERVER_ERROR:
                return "server_error";
            default:
                return "undefined";
        }
    }

    /**
     * A null type is counted as a preset move; types other than ZOOM and CENTER are reported as
     * "undefined".
     */
    static String getPtzCommandType(@Nullable PtzCommand.CommandType type) {
        if (type == null) {
            return "preset";
        }

        switch (type) {
            case ZOOM:
                return "zoom";
            case CENTER:
                return "center";
            default:
                return "undefined";
        }
    }

    static String getUriType(URIType uriType) {
        return uriType.name().toLowerCase(Locale.US);
    }

    /**
     * Example: isSite false and a setting whose constant name is AB_CD give "zone_ab_cd".
     */
    static String getArmDisarmSetting(boolean isSite, ArmSetting armSetting) {
        // Lower-cased setting name, prefixed with site/zone.
        return String.format("%s_%s", isSite ? "site" : "zone", armSetting.name().toLowerCase(Locale.US));
    }

    /**
     * NOT_CONNECTED is renamed to speaker_not_connected; any other unlisted reason becomes
     * "undefined".
     */
    static String getCallOutFailureReason(LiveViewAudioTransmitter.ErrorListener.Reason reason) {
        switch (reason) {
            case PIPE_ERROR:
                return "pipe_error";
            case NOT_AUTHENTICATED:
                return "not_authenticated";
            case NOT_CONNECTED:
                return "speaker_not_connected";
            default:
                return "undefined";
        }
    }

    static String getVideoMode(VideoMode mode) {
        return mode.name().toLowerCase(Locale.US);
    }

    static String getVideoPlayerError(VideoPlayerError videoPlayerError) {
        switch (videoPlayerError) {
            case STREAM_READ:
                return "stream_read";
            case FFMPEG_STREAM_OPEN:
                return "ffmpeg_stream_open";
            case RENDER_TIMEOUT:
                return "render_timeout";
            case STREAM_SETUP_TIMEOUT:
                return "stream_setup_timeout";
            case UNSUPPORTED_MEDIA:
                return "unsupported_media";
            default:
                return "undefined";
        }
    }

    /**
     * REFRESH_FAILED maps to "generic", matching UPDATE_FAILED in getUpdaterErrorEvent, so the two
     * failure kinds share one reason value.
     */
    static String getProviderErrorEvent(SiteProvider.ProviderErrorEvent providerErrorEvent) {
        switch (providerErrorEvent) {
            case REFRESH_FAILED:
                return "generic";
            case SITE_REMOVED:
                return "site_removed";
            case NOT_AUTHENTICATED:
                return "not_authenticated";
            case CONNECTIVITY_ERROR:
                return "connectivity_error";
            default:
                return "undefined";
        }
    }

    static String getUpdaterErrorEvent(AlarmZonesUpdater.ErrorEvent errorEvent) {
        switch (errorEvent) {
            case UPDATE_FAILED:
                return "generic";
            case NOT_AUTHENTICATED:
                return "not_authenticated";
            case CONNECTIVITY_ERROR:
                return "connectivity_error";
            default:
                return "undefined";
        }
    }

    /**
     * The mobile generations use uppercase labels such as "3G". The default here is "unknown", not
     * "undefined".
     */
    static String getNetworkType(NetworkHelper.NetworkType networkType) {
        switch (networkType) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2G";
            case MOBILE_3G:
                return "3G";
            case MOBILE_4G:
                return "4G";
            default:
                return "unknown";
        }
    }

    /**
     * true means the stream goes through the streaming server, reported as "remote".
     */
    static String getConnectionType(boolean isConnectedToStreamingServer) {
        return isConnectedToStreamingServer ? "remote" : "local";
    }

}
