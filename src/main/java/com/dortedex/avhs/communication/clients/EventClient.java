/*
 * Fetches timeline events for one video source over a time window from the event controller. It
 * posts the window, the source id and a result limit, then lets EventResponseParser turn the
 * checked response into EventDb entries. JSON errors become JSON_EXCEPTION.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.EventResponseParser;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.TimeboxDb;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventClient {
    private static final String ACTION_RETRIEVE = "retrieve";
    private static final String CONTROLLER_EVENT = "event";
    private static final String PARAM_START_TIME_KEY = "starttime";
    private static final String PARAM_STOP_TIME_KEY = "stoptime";
    private static final String PARAM_DEVICE_VIDEO_SOURCE_ARRAY_KEY = "device_videosource";
    private static final String PARAM_LIMIT_KEY = "limit";
    private static final String PARAM_LIMIT_VALUE = "1000";

    private final ClientHelper helper;

    public EventClient() {
        helper = new ClientHelper(CONTROLLER_EVENT);
    }

    /**
     * Only startTimeMs and stopTimeMs bound the request. The outer timestamps and the chunk are
     * not sent; they go to the parser along with the response.
     */
    public List<EventDb> retrieveEvents(VideoSource videoSource, long startTimeMs, long stopTimeMs, long outerLeftTimestamp, long outerRightTimestamp,
        TimeboxDb chunk, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
        try {
            JSONObject body = helper.getBasicJSONBody(ACTION_RETRIEVE);
            // Both times go out as JSON numbers in milliseconds, exactly as given.
            body.put(PARAM_START_TIME_KEY, startTimeMs);
            body.put(PARAM_STOP_TIME_KEY, stopTimeMs);

            // The request takes an array of video source ids, and this call always sends just this
            // source's unique id.
            JSONArray videoSourceArray = new JSONArray(Collections.singletonList(videoSource.getUniqueId()));
            body.put(PARAM_DEVICE_VIDEO_SOURCE_ARRAY_KEY, videoSourceArray);
            // Asks for at most 1000 events, with the limit sent as the string "1000" rather than a
            // number.
            body.put(PARAM_LIMIT_KEY, PARAM_LIMIT_VALUE);

            JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
            return EventResponseParser.parseEvents(response, outerLeftTimestamp, outerRightTimestamp, chunk);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }
}
