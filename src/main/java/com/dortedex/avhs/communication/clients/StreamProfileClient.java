/*
 * Fetches the stream profile list by posting the stream_profile controller's retrieve action with
 * no extra parameters. The reply is parsed by StreamProfileResponseParser, and JSON errors are
 * wrapped as ApiErrorException with JSON_EXCEPTION.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.StreamProfileResponseParser;
import com.dortedex.avhs.data.StreamProfile;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamProfileClient {

    private static final String CONTROLLER_STREAM_PROFILE = "stream_profile";
    private final ClientHelper helper = new ClientHelper(CONTROLLER_STREAM_PROFILE);

    private static final String ACTION_RETRIEVE = "retrieve";

    public List<StreamProfile> retrieveStreamProfiles(@Nullable CancellationToken token)
            throws ApiErrorException {
        try {
            JSONObject response = helper.sendBasicPostRequestForJson(ACTION_RETRIEVE, token);
            return StreamProfileResponseParser.parseStreamProfiles(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }
}
