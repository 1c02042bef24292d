/*
 * Wraps the media controller's requests: live and playback stream lookups, plus a three-step
 * export. In that export, createMediaContainer returns a container id, addMediaToContainer
 * attaches time spans to it, and finalizeMediaContainer downloads the result. Each call starts
 * from the helper's basic body for its action, adds string-valued parameters and posts it, turning
 * JSONException into ApiErrorException with JSON_EXCEPTION. The streaming lookups pass the JSON
 * reply and the requested timeout to MediaResponseParser. Finalizing is the only GET here, and it
 * uses the export service type instead of the default.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.MediaResponseParser;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.VideoSource;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaClient {

    private static final String CONTROLLER_MEDIA = "media";
    /**
     * The helper is bound to the media controller, so every body it builds and every request it
     * sends here targets that controller.
     */
    private final ClientHelper helper = new ClientHelper(CONTROLLER_MEDIA);

    // Actions
    private static final String ACTION_MEDIA_GET_PLAYBACK = "get_playback";
    private static final String ACTION_MEDIA_GET_LIVE = "get_live";
    private static final String ACTION_CONTAINER_CREATE = "container_create";
    private static final String ACTION_CONTAINER_ADD_VIDEOSOURCE = "container_add_videosource";
    private static final String ACTION_CONTAINER_FINALIZE = "container_finalize";

    // Keys
    private static final String PARAM_DEVICE_ID_KEY = "deviceid";
    private static final String KEY_EVENT_ID = "eventid";
    private static final String KEY_STREAMPROFILE_ID = "streamprofileid";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_DIRECT_CONNECTION = "direct";
    private static final String KEY_PROTOCOL_ARRAY = "protocol";
    private static final String PARAM_CONTAINER_ID_KEY = "containerid";
    private static final String PARAM_VIDEO_SOURCE_KEY = "videosource";
    private static final String PARAM_START_TIME_KEY = "starttime";
    private static final String PARAM_STOP_TIME_KEY = "stoptime";

    // Values
    private static final String VALUE_PROTOCOL_RTSP = "rtsp";
    private static final String VALUE_PROTOCOL_HTTP = "http";

    /**
     * Numbers and the flag are sent as strings: profile 3, timeout 10 and direct true become "3",
     * "10" and "true".
     */
    public StreamingInfo retrieveLiveStreamingInfo(int streamProfileId, int timeoutMinutes,
            boolean direct, @Nullable CancellationToken token) throws ApiErrorException {
        try {
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_MEDIA_GET_LIVE);
            jsonObject.put(KEY_STREAMPROFILE_ID, Integer.toString(streamProfileId));
            jsonObject.put(KEY_TIMEOUT, Integer.toString(timeoutMinutes));
            jsonObject.put(KEY_DIRECT_CONNECTION, Boolean.toString(direct));
            // Live requests always ask for RTSP only, as a one-element JSON array.
            jsonObject.put(KEY_PROTOCOL_ARRAY, new JSONArray(
                    Collections.singletonList(VALUE_PROTOCOL_RTSP)));

            JSONObject response = helper.sendPostRequestForJson(jsonObject, token);
            // The timeout is handed to the parser as well as sent, so the parser receives the same
            // minutes the server was asked for.
            return MediaResponseParser.parseStreamingInfo(response, timeoutMinutes);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Same request shape as the live lookup, but keyed by event id instead of stream profile. It
     * adds an offset sent as a decimal string (5000 becomes "5000") and picks the protocol from
     * where the recording is stored.
     */
    public StreamingInfo retrievePlaybackStreamingInfo(String eventId, int timeoutMinutes, boolean direct, long offset,
                                                       StorageType storageType,
                                                       @Nullable CancellationToken token) throws ApiErrorException {
        try {
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_MEDIA_GET_PLAYBACK);
            jsonObject.put(KEY_EVENT_ID, eventId);
            jsonObject.put(KEY_TIMEOUT, Integer.toString(timeoutMinutes));
            jsonObject.put(KEY_DIRECT_CONNECTION, Boolean.toString(direct));
            jsonObject.put(KEY_PROTOCOL_ARRAY,
                    new JSONArray(Collections.singletonList(getProtocol(storageType))));
            jsonObject.put(KEY_OFFSET, Long.toString(offset));

            JSONObject response = helper.sendPostRequestForJson(jsonObject, token);
            return MediaResponseParser.parseStreamingInfo(response, timeoutMinutes);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * EDGE storage maps to "rtsp"; every other value, including null, maps to "http".
     */
    private String getProtocol(StorageType storageType) {
        return storageType == StorageType.EDGE ? VALUE_PROTOCOL_RTSP : VALUE_PROTOCOL_HTTP;
    }

    public String createMediaContainer(@Nullable CancellationToken token)
            throws ApiErrorException {
        // The request sits outside the try because it throws no JSONException; only reading the
        // container id from the reply can, and that is wrapped.
        JSONObject response = helper.sendBasicPostRequestForJson(ACTION_CONTAINER_CREATE, token);
        try {
            return MediaResponseParser.parseMediaContainerId(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Adds one video source's time span to a container made by createMediaContainer. The device id
     * comes from the source's parent device, and both times are sent as decimal strings, so 1500
     * ms becomes "1500". Nothing checks that start precedes stop.
     */
    public void addMediaToContainer(String containerId, VideoSource videoSource, long startTimeMs,
            long stopTimeMs, @Nullable CancellationToken token) throws ApiErrorException {
        try {
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_CONTAINER_ADD_VIDEOSOURCE);
            jsonObject.put(PARAM_CONTAINER_ID_KEY, containerId);
            jsonObject.put(PARAM_DEVICE_ID_KEY, videoSource.getParentDevice().getId());
            jsonObject.put(PARAM_VIDEO_SOURCE_KEY, String.valueOf(videoSource.getId()));
            jsonObject.put(PARAM_START_TIME_KEY, String.valueOf(startTimeMs));
            jsonObject.put(PARAM_STOP_TIME_KEY, String.valueOf(stopTimeMs));

            // The reply is discarded; success is signalled only by no exception being thrown.
            helper.sendPostRequestForJson(jsonObject, token);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Last export step: sends a GET carrying the container id and hands the response body to the
     * caller as a stream.
     */
    public InputStream finalizeMediaContainer(String containerId,
            @Nullable CancellationToken token) throws ApiErrorException {
        Map<String, String> parameters = helper.getBasicParametersMap(ACTION_CONTAINER_FINALIZE);
        parameters.put(PARAM_CONTAINER_ID_KEY, containerId);

        // API_EXPORT selects the client with 1800-second timeouts from RetrofitServiceHelper, so a
        // long download is not cut off at the 30-second default.
        return helper.sendGetRequestForStream(RetrofitServiceHelper.ServiceType.API_EXPORT,
                parameters, token);
    }

}
