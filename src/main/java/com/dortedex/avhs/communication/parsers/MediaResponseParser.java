/*
 * Extracts stream URLs and the container id from a response's "media" object through two static
 * methods that share no state.
 */
package com.dortedex.avhs.communication.parsers;

import com.dortedex.avhs.data.StreamingInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaResponseParser {
	private static final String JSON_MEDIA = "media";
	private static final String JSON_URL = "url";
	private static final String JSON_HTTP = "http";
	private static final String JSON_RTSP = "rtsp";

	private MediaResponseParser() {

	}

	public static StreamingInfo parseStreamingInfo(final JSONObject json, final int defaultBufferTime)
			throws JSONException {
		final JSONObject mediaJson = json.getJSONObject(JSON_MEDIA);
		final JSONObject urlObject;

		// The "rtsp" object wins; "http" is used only when "rtsp" is missing or not an object, and
		// a missing "url" in the chosen object still throws.
		try {
			urlObject = mediaJson.getJSONObject(JSON_RTSP);
		} catch (JSONException e) {
			final JSONObject httpObject = mediaJson.getJSONObject(JSON_HTTP);
			return new StreamingInfo(httpObject.getString(JSON_URL), defaultBufferTime);
		}

		return new StreamingInfo(urlObject.getString(JSON_URL), defaultBufferTime);
	}

	public static String parseMediaContainerId(final JSONObject json) throws JSONException {
		// Returns the first key under "media" as the iterator yields it; an empty object throws.
		final Iterator<String> mediaIterator = json.getJSONObject(JSON_MEDIA).keys();
		if (mediaIterator.hasNext()) {
			return mediaIterator.next();
		} else {
			throw new JSONException("No container ID found");
		}
	}
}
