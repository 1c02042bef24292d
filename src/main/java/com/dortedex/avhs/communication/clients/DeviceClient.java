/*
 * Client for the device controller. Each method starts from a body holding the action name and
 * session id, adds its own parameters, and sends it through one shared ClientHelper. The JSON
 * methods hand the checked response to DeviceResponseParser, while the snapshot call returns the
 * raw body as a stream. All methods block and report failures as ApiErrorException, turning any
 * JSONException from building the body or parsing the response into JSON_EXCEPTION.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.DeviceResponseParser;
import com.dortedex.avhs.data.Capabilities;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceClient {
	private static final String CONTROLLER_DEVICE = "device";
	private static final String ACTION_RETRIEVE_ZONES = "retrieve_zones";
	private static final String ACTION_RETRIEVE = "retrieve";
	private static final String ACTION_RETRIEVE_VIDEO_SOURCE = "retrieve_videosource";
	private static final String ACTION_CAPABILITIES = "capabilities";
	private static final String ACTION_GET_SNAPSHOT = "get_snapshot";
	private static final String ACTION_GET_PTZ_PRESETS = "get_ptz_presets";
	private static final String ACTION_GET_PTZ_URL = "get_ptz_url";
	private static final String ACTION_GET_RELATIONS = "get_relations";
	private static final String ACTION_GET_AUDIO_TRANSMIT_URL = "get_audio_transmit_url";

	private static final String PARAM_DEVICES_KEY = "devices";
	private static final String PARAM_DEVICE_ID_KEY = "deviceid";
	private static final String PARAM_API_VERSION_KEY = "v";
	private static final String PARAM_API_VERSION_TWO = "2";
	private static final String PARAM_STREAM_PROFILE_ID_KEY = "streamprofileid";
	private static final String PARAM_ID_KEY = "id";

	/**
	 * One helper bound to the device controller and reused by every call; neither it nor its
	 * PreApiHandler keeps per-request state.
	 */
	private final ClientHelper helper;

	public DeviceClient() {
		helper = new ClientHelper(CONTROLLER_DEVICE);
	}

	/**
	 * Sends only the action and session id, then parses the site list out of the checked response.
	 */
	public List<Site> retrieveSites(@Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject response = helper.sendBasicPostRequestForJson(ACTION_RETRIEVE_ZONES, cancellationToken);
			return DeviceResponseParser.parseSites(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Sends the ids as a JSON array under deviceid, so an empty list sends an empty array rather
	 * than omitting the key.
	 */
	public List<Device> retrieveDevices(List<String> deviceIds, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_RETRIEVE);
			JSONArray array = new JSONArray(deviceIds);
			body.put(PARAM_DEVICE_ID_KEY, array);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseDevices(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Same request shape as retrieveDevices with a different action. The parser returns lists of
	 * video sources grouped by string key.
	 */
	public Map<String, List<VideoSource>> retrieveVideoSources(List<String> deviceIds, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_RETRIEVE_VIDEO_SOURCE);
			JSONArray array = new JSONArray(deviceIds);
			body.put(PARAM_DEVICE_ID_KEY, array);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseVideoSources(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Same deviceid array shape again; the parser returns one Capabilities entry list for the
	 * response.
	 */
	public List<Capabilities> retrieveCapabilities(List<String> deviceIds, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_CAPABILITIES);
			JSONArray array = new JSONArray(deviceIds);
			body.put(PARAM_DEVICE_ID_KEY, array);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseCapabilities(response);

		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Sends the id as a decimal string under streamprofileid together with v=2. Example: id 7
	 * sends "streamprofileid":"7".
	 */
	public InputStream retrieveSnapshot(int videoSourceId, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_GET_SNAPSHOT);
			body.put(PARAM_STREAM_PROFILE_ID_KEY, Integer.toString(videoSourceId));
			body.put(PARAM_API_VERSION_KEY, PARAM_API_VERSION_TWO);

			// This is the raw path, so the body skips PreApiHandler and any 2xx response comes
			// back as the stream, which the caller must close.
			ResponseBody response = helper.sendPostRequestForRawResponse(body, cancellationToken);
			return response.byteStream();
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Unlike the retrieve calls, deviceid here is a single string rather than an array.
	 */
	public URL retrieveAudioTransmitUrl(String deviceId, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_GET_AUDIO_TRANSMIT_URL);
			body.put(PARAM_DEVICE_ID_KEY, deviceId);

			final JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseAvhsUrl(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Same body as retrieveAudioTransmitUrl plus v=2; both responses are read by parseAvhsUrl.
	 */
	public URL retrievePtzUrl(String deviceId, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_GET_PTZ_URL);
			body.put(PARAM_DEVICE_ID_KEY, deviceId);
			body.put(PARAM_API_VERSION_KEY, PARAM_API_VERSION_TWO);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseAvhsUrl(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * Sends a single deviceid; the parser returns the presets grouped under integer keys.
	 */
	public Map<Integer, List<PtzPreset>> retrievePtzPresets(String deviceId, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_GET_PTZ_PRESETS);
			body.put(PARAM_DEVICE_ID_KEY, deviceId);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parsePtzPresets(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

	/**
	 * This action takes a devices array of objects rather than plain ids. Example: ids ["a","b"]
	 * send "devices":[{"id":"a"},{"id":"b"}].
	 */
	public Map<String, List<String>> retrieveRelatedSpeakers(List<String> deviceIds, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
		try {
			JSONObject body = helper.getBasicJSONBody(ACTION_GET_RELATIONS);
			JSONArray array = new JSONArray();
			for (String deviceId : deviceIds) {
				JSONObject item = new JSONObject();
				item.put(PARAM_ID_KEY, deviceId);
				array.put(item);
			}
			body.put(PARAM_DEVICES_KEY, array);

			JSONObject response = helper.sendPostRequestForJson(body, cancellationToken);
			return DeviceResponseParser.parseSpeakerRelations(response);
		} catch (JSONException e) {
			throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
		}
	}

}
