/*
 * Holds what a device reports it can do: its id and type, audio clip support, video codecs, and
 * for each video source the live resolutions, the live frame rate, and mechanical and digital PTZ
 * support. fromJson fills these in one pass: first the required scalars and codecs, then one entry
 * per object in the optional videosources map. Each entry is keyed by the videosource number found
 * inside it, not by its key in the map. isSupported then tests a StreamProfile against that data
 * for a given video source.
 */
package com.dortedex.avhs.data;

import android.support.annotation.VisibleForTesting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Capabilities implements Serializable {


	/* members */
	private final String deviceId;
	private final DeviceType type;

	private final List<String> codecs = new ArrayList<>();
	private final Map<Integer, List<String>> liveResolutionsForVideoSources = new HashMap<>();
	private final Map<Integer, Integer> liveFrameRateForVideoSources = new HashMap<>();
	private final boolean supportsAudio;
	private final Map<Integer, Boolean> mechanicalPtzSupportForVideoSources = new HashMap<>();
	private final Map<Integer, Boolean> digitalPtzSupportForVideoSources = new HashMap<>();

	//json keys
	private static final String JSON_ID_KEY = "id";
	private static final String JSON_TYPE_KEY = "type";

	private static final String JSON_VIDEO_KEY = "video";
	private static final String JSON_CODECS_KEY = "codecs";
	private static final String JSON_VIDEO_SOURCES_KEY = "videosources";
	private static final String JSON_VIDEO_SOURCE_KEY = "videosource";

	private static final String JSON_RESOLUTIONS_KEY = "resolutions";
	private static final String JSON_SYSTEM_KEY = "system";
	private static final String JSON_LIVE_KEY = "live";
	private static final String JSON_FRAME_RATE_KEY = "framerate";
	private static final String JSON_PTZ_KEY = "ptz";
	private static final String JSON_MECHANICAL_PTZ_KEY = "mechanical";
	private static final String JSON_DIGITAL_PTZ_KEY = "digital";

	private static final String JSON_AUDIO_KEY = "audio";
	private static final String JSON_CLIPS_KEY = "clips";

	private static final long serialVersionUID = -9012122205186918789L;


	private Capabilities(String deviceId, DeviceType type, boolean supportsAudio) {
		this.deviceId = deviceId;
		this.type = type;
		this.supportsAudio = supportsAudio;
	}

	public static Capabilities fromJson(JSONObject json) throws JSONException {

		String deviceId = json.getString(JSON_ID_KEY);
		String deviceType = json.getString(JSON_TYPE_KEY);

		DeviceType type;
		try {
			// Uppercasing with Locale.US keeps the result independent of the default locale. A
			// type string with no matching DeviceType constant, such as "doorbell", becomes
			// UNKNOWN instead of failing the parse.
			type = DeviceType.valueOf(deviceType.toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			type = DeviceType.UNKNOWN;
		}

		JSONObject audio = json.getJSONObject(JSON_AUDIO_KEY);
		// audio.clips is required and is the only audio field read.
		boolean supportsAudio = audio.getBoolean(JSON_CLIPS_KEY);

		Capabilities capabilities = new Capabilities(deviceId, type, supportsAudio);


		JSONObject video = json.getJSONObject(JSON_VIDEO_KEY);
		JSONArray codecs = video.getJSONArray(JSON_CODECS_KEY);
		for (int i = 0; i < codecs.length(); ++i) {
			capabilities.addCodec(codecs.getString(i));
		}

		JSONObject videoSources = video.optJSONObject(JSON_VIDEO_SOURCES_KEY);
		// Without a videosources object the result has codecs but empty per-source maps, so the
		// PTZ checks return false for every source id.
		if (videoSources == null) {
			return capabilities;
		}

		for (Iterator<String> keyIterator = videoSources.keys(); keyIterator.hasNext(); ) {
			String sourceIdentifier = keyIterator.next();

			JSONObject videoSourceJson = videoSources.getJSONObject(sourceIdentifier);
			// If two entries carry the same number, their resolutions merge into one list, and the
			// later frame rate and PTZ flags replace the earlier ones.
			int videoSourceId = videoSourceJson.getInt(JSON_VIDEO_SOURCE_KEY);

			// Only the system live resolutions and, below, the system live frame rate are read.
			// Both nested paths, like ptz, are required in every source entry.
			JSONArray liveResolutionJson = videoSourceJson.getJSONObject(JSON_RESOLUTIONS_KEY)
					.getJSONObject(JSON_SYSTEM_KEY)
					.getJSONArray(JSON_LIVE_KEY);

			for (int i = 0, n = liveResolutionJson.length(); i < n; ++i) {
				capabilities.addResolution(videoSourceId, liveResolutionJson.getString(i));
			}

			int framerate = videoSourceJson.getJSONObject(JSON_FRAME_RATE_KEY).getJSONObject(JSON_SYSTEM_KEY).getInt(JSON_LIVE_KEY);
			capabilities.setFramerate(videoSourceId, framerate);

			JSONObject ptz = videoSourceJson.getJSONObject(JSON_PTZ_KEY);
			boolean mechanicalPtzSupport = ptz.getBoolean(JSON_MECHANICAL_PTZ_KEY);
			boolean digitalPtzSupport = ptz.getBoolean(JSON_DIGITAL_PTZ_KEY);
			capabilities.setPtzSupport(videoSourceId, mechanicalPtzSupport, digitalPtzSupport);
		}

		return capabilities;
	}

	String getDeviceId() {
		return deviceId;
	}

	DeviceType getType() {
		return type;
	}

	boolean supportsAudio() {
		return supportsAudio;
	}

	/**
	 * A source id that was never parsed gives a null lookup, which is treated as no support.
	 */
	boolean supportsMechanicalPtz(int videoSourceId) {
		Boolean supportsMechanicalPtz = mechanicalPtzSupportForVideoSources.get(videoSourceId);
		return supportsMechanicalPtz != null && supportsMechanicalPtz;
	}

	boolean supportsDigitalPtz(int videoSourceId) {
		Boolean supportsDigitalPtz = digitalPtzSupportForVideoSources.get(videoSourceId);
		return supportsDigitalPtz != null && supportsDigitalPtz;
	}

	/**
	 * These test accessors copy only the outer collection; the resolution lists inside the
	 * returned map are still the ones this object holds.
	 */
	@VisibleForTesting
	List<String> getCodecs() {
		return new ArrayList<>(codecs);
	}

	@VisibleForTesting
	Map<Integer, List<String>> getLiveResolutionsForVideoSources() {
		return new HashMap<>(liveResolutionsForVideoSources);
	}

	@VisibleForTesting
	Map<Integer, Integer> getLiveFrameRateForVideoSources() {
		return new HashMap<>(liveFrameRateForVideoSources);
	}

	/**
	 * The codec check runs first and does not depend on the source. The resolution and frame-rate
	 * checks then look up videoSourceId in the per-source maps filled by fromJson.
	 */
	boolean isSupported(StreamProfile profile, int videoSourceId) {
		return isCodecSupported(profile)
				&& isResolutionSupported(profile, videoSourceId)
				&& isFramerateSupported(profile, videoSourceId);
	}

	/* helpers */
	private void addCodec(String codec) {
		codecs.add(codec);
	}

	/**
	 * Creates the list for a source on its first resolution, then appends, which keeps the JSON
	 * order.
	 */
	private void addResolution(int videoSourceId, String resolution) {
		if (!liveResolutionsForVideoSources.containsKey(videoSourceId)) {
			liveResolutionsForVideoSources.put(videoSourceId, new ArrayList<String>());
		}
		liveResolutionsForVideoSources.get(videoSourceId).add(resolution);
	}

	private void setFramerate(int videoSourceId, int framerate) {
		liveFrameRateForVideoSources.put(videoSourceId, framerate);
	}

	private void setPtzSupport(int videoSourceId, boolean mechanicalPtzSupport, boolean digitalPtzSupport) {
		mechanicalPtzSupportForVideoSources.put(videoSourceId, mechanicalPtzSupport);
		digitalPtzSupportForVideoSources.put(videoSourceId, digitalPtzSupport);
	}

	/* checkers */
	private boolean isFramerateSupported(StreamProfile profile, int videoSourceId) {
		// A profile passes when its frame rate is at most the source's live value; for example, a
		// profile at 15 passes against a reported 30.
		return liveFrameRateForVideoSources.get(videoSourceId) >= profile.getFramerate();
	}

	private boolean isCodecSupported(StreamProfile profile) {
		return codecs.contains(profile.getVideoCodec());
	}

	private boolean isResolutionSupported(StreamProfile profile, int videoSourceId) {
		// Matches the profile's resolution string exactly against the reported strings.
		return liveResolutionsForVideoSources.get(videoSourceId).contains(profile.getResolutionString());
	}
}
