/*
 * Builds the list of stream profiles from a response's "stream_profiles" object, one StreamProfile
 * per value.
 */
package com.dortedex.avhs.communication.parsers;

import com.dortedex.avhs.data.StreamProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamProfileResponseParser {
	private static final String JSON_RETRIEVE_STREAM_PROFILES_RESPONSE_KEY = "stream_profiles";

	private StreamProfileResponseParser() {

	}

	public static List<StreamProfile> parseStreamProfiles(final JSONObject json) throws JSONException {
		final List<StreamProfile> streamProfiles = new ArrayList<>();
		// An absent or non-object section yields an empty list; the keys are discarded, and any
		// value that is not an object throws.
		final JSONObject streamProfilesJson = json.optJSONObject(JSON_RETRIEVE_STREAM_PROFILES_RESPONSE_KEY);
		if (streamProfilesJson != null) {
			final Iterator<String> keys = streamProfilesJson.keys();
			while (keys.hasNext()) {
				final JSONObject val = streamProfilesJson.getJSONObject(keys.next());
				streamProfiles.add(StreamProfile.fromJson(val));
			}
		}
		return streamProfiles;
	}
}
