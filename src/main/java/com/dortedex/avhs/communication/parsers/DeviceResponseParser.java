/*
 * Turns device-related JSON responses into model objects and lookup maps through independent
 * static methods that share no state. Most read a top-level "devices" object, walk its keys and
 * pass each value to a model's fromJson or read fields directly. Sections read with opt* yield
 * empty results when absent, while those read with get* throw JSONException.
 */
package com.dortedex.avhs.communication.parsers;

import com.dortedex.avhs.data.Capabilities;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceResponseParser {
	/**
	 * Three constants share the value "devices", so the video source, capability, URL and preset
	 * parsers all read the same key; parseSpeakerRelations expects an array under it instead.
	 */
	private static final String JSON_RETRIEVE_DEVICE_RESPONSE_KEY = "devices";
	private static final String JSON_RETRIEVE_VIDEO_SOURCES_RESPONSE_KEY = "devices";
	private static final String JSON_RETRIEVE_CAPABILITIES_RESPONSE_KEY = "devices";
	private static final String JSON_URL_KEY = "url";
	private static final String JSON_VIDEO_SOURCES_KEY = "videosources";
	private static final String JSON_VIDEO_SOURCE_KEY = "videosource";
	private static final String JSON_DEVICE_ID_KEY = "deviceid";
	private static final String JSON_PRESETS_KEY = "presets";
	private static final String JSON_NAME_KEY = "name";
	private static final String JSON_ID_KEY = "id";
	private static final String JSON_RELATED_SPEAKERS_KEY = "related_speakers";
	private static final String JSON_ZONES_KEY = "zones";

	private DeviceResponseParser() {

	}

	/**
	 * Reads "zones", not "sites" as SiteResponseParser does; an absent "zones" gives an empty
	 * list, but a value that is not an object throws.
	 */
	public static List<Site> parseSites(final JSONObject json) throws JSONException {
		final List<Site> sites = new ArrayList<>();
		final JSONObject sitesJson = json.optJSONObject(JSON_ZONES_KEY);
		if (sitesJson != null) {
			final Iterator<String> keys = sitesJson.keys();
			while (keys.hasNext()) {
				final JSONObject val = sitesJson.getJSONObject(keys.next());
				sites.add(Site.fromJson(val));
			}
		}
		return sites;
	}

	/**
	 * One Device per value under "devices"; the keys themselves are discarded.
	 */
	public static List<Device> parseDevices(final JSONObject json) throws JSONException {
		final List<Device> deviceList = new ArrayList<>();
		final JSONObject devices = json.optJSONObject(JSON_RETRIEVE_DEVICE_RESPONSE_KEY);
		if (devices != null) {
			final Iterator<String> devKeys = devices.keys();
			while (devKeys.hasNext()) {
				final JSONObject val = devices.getJSONObject(devKeys.next());
				deviceList.add(Device.fromJson(val));
			}
		}
		return deviceList;
	}

	/**
	 * A device entry that is not an object, or lacks a "videosources" object, gets no map entry,
	 * while an empty "videosources" maps to an empty list, so containsKey tells the two apart.
	 */
	public static Map<String, List<VideoSource>> parseVideoSources(final JSONObject json) throws JSONException {
		final Map<String, List<VideoSource>> containedDevices = new HashMap<>();
		final JSONObject devices = json.optJSONObject(JSON_RETRIEVE_VIDEO_SOURCES_RESPONSE_KEY);
		if (devices != null) {
			final Iterator<String> deviceIdIterator = devices.keys();
			while (deviceIdIterator.hasNext()) {
				final String deviceId = deviceIdIterator.next();
				final JSONObject containedDevice = devices.optJSONObject(deviceId);
				if (containedDevice != null) {
					final JSONObject sources = containedDevice.optJSONObject(JSON_VIDEO_SOURCES_KEY);
					if (sources != null) {
						final List<VideoSource> devSources = new ArrayList<>();
						final Iterator<String> keys = sources.keys();
						while (keys.hasNext()) {
							final JSONObject val = sources.getJSONObject(keys.next());
							devSources.add(VideoSource.fromJson(val));
						}
						containedDevices.put(deviceId, devSources);
					}
				}
			}
		}
		return containedDevices;
	}

	/**
	 * Same walk as parseDevices; the result keeps no device keys.
	 */
	public static List<Capabilities> parseCapabilities(final JSONObject json) throws JSONException {
		final List<Capabilities> capabilities = new ArrayList<>();
		final JSONObject devices = json.optJSONObject(JSON_RETRIEVE_CAPABILITIES_RESPONSE_KEY);
		if (devices != null) {
			final Iterator<String> deviceIterator = devices.keys();
			while (deviceIterator.hasNext()) {
				final JSONObject deviceJson = devices.getJSONObject(deviceIterator.next());
				capabilities.add(Capabilities.fromJson(deviceJson));
			}
		}
		return capabilities;
	}

	/**
	 * Only the device the key iterator yields first is used. A missing "devices" or "url", an
	 * empty device object, or a string java.net.URL rejects all surface as JSONException.
	 */
	public static URL parseAvhsUrl(final JSONObject json) throws JSONException {
		try {
			final JSONObject devices = json.getJSONObject(JSON_RETRIEVE_CAPABILITIES_RESPONSE_KEY);
			final Iterator<String> devIt = devices.keys();
			if (devIt.hasNext()) {
				return new URL(devices.getJSONObject(devIt.next()).getString(JSON_URL_KEY));
			} else {
				throw new JSONException("No container ID found");
			}
		} catch (MalformedURLException e) {
			throw new JSONException("URL malformed");
		}
	}


	/**
	 * Only the first device is read, and sources are keyed by their integer "videosource" field
	 * rather than the JSON key. A source without "presets" maps to an empty list; two sources with
	 * the same number leave the one iterated last.
	 */
	public static Map<Integer, List<PtzPreset>> parsePtzPresets(final JSONObject json) throws JSONException {
		final Map<Integer, List<PtzPreset>> presetMap = new HashMap<>();
		final JSONObject devices = json.getJSONObject(JSON_RETRIEVE_VIDEO_SOURCES_RESPONSE_KEY);
		final Iterator<String> deviceIt = devices.keys();
		if (deviceIt.hasNext()) {
			final JSONObject videoSources = devices.getJSONObject(deviceIt.next()).getJSONObject(JSON_VIDEO_SOURCES_KEY);
			final Iterator<String> videoSourceIt = videoSources.keys();
			while (videoSourceIt.hasNext()) {
				final JSONObject sourceJson = videoSources.getJSONObject(videoSourceIt.next());
				final int videoSourceId = sourceJson.getInt(JSON_VIDEO_SOURCE_KEY);
				final List<PtzPreset> presets = new ArrayList<>();
				final JSONObject presetsJson = sourceJson.optJSONObject(JSON_PRESETS_KEY);
				if (presetsJson != null) {
					final Iterator<String> presetIt = presetsJson.keys();
					while (presetIt.hasNext()) {
						final JSONObject presetJson = presetsJson.getJSONObject(presetIt.next());
						presets.add(new PtzPreset(presetJson.getInt(JSON_ID_KEY), presetJson.getString(JSON_NAME_KEY)));
					}
				}
				presetMap.put(videoSourceId, presets);
			}
		} else {
			throw new JSONException("No container ID found");
		}

		return presetMap;
	}

	/**
	 * Every array element needs a string "id" and gets an entry, empty when "related_speakers" is
	 * absent; each related item must be an object with a "deviceid" string, and a repeated id
	 * replaces the earlier list.
	 */
	public static Map<String, List<String>> parseSpeakerRelations(JSONObject jsonObject) throws JSONException {
		final Map<String, List<String>> relationsMap = new HashMap<>();
		final JSONArray devices = jsonObject.getJSONArray("devices");

		for (int i = 0; i < devices.length(); i++) {
			final JSONObject deviceJson = devices.getJSONObject(i);
			final String deviceId = deviceJson.getString(JSON_ID_KEY);
			final List<String> relatedSpeakers = new ArrayList<>();

			final JSONArray relatedSpeakersJson = deviceJson.optJSONArray(JSON_RELATED_SPEAKERS_KEY);

			if (relatedSpeakersJson != null) {
				for (int j = 0; j < relatedSpeakersJson.length(); j++) {
					relatedSpeakers.add(relatedSpeakersJson.getJSONObject(j).getString(JSON_DEVICE_ID_KEY));
				}
			}

			relationsMap.put(deviceId, relatedSpeakers);
		}

		return relationsMap;
	}
}
