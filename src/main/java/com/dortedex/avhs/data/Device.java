/*
 * Models one device from a device-list JSON response. fromJson parses the identity, connection and
 * configuration fields; capabilities, video sources, associated speaker ids and PTZ presets are
 * attached afterwards through package-level setters. getType, supportsPtz, isNas and
 * removeUnsupportedStreamProfiles read capabilities, so setCapabilities must run before them.
 * Equality is split: parentEquals compares everything except the video sources, and equals adds
 * the video-source map.
 */
package com.dortedex.avhs.data;

import android.text.TextUtils;

import com.dortedex.lib.ptz.communication.PtzPreset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements Serializable {

	private static final String JSON_ID_KEY = "id";
	private static final String JSON_NAME_KEY = "name";
	private static final String JSON_CONNECTED_KEY = "connected";
	private static final String JSON_VERSION_KEY = "version";
	private static final String JSON_WAN_IP_KEY = "wan_ip";
	private static final String JSON_ALARM_ZONE_ID = "alarmzoneid";
	private static final String JSON_VIDEO_SOURCES = "videosources";
	private static final String JSON_MODEL_KEY = "model";
	private static final String JSON_ENABLED_KEY = "enabled";
	private static final String JSON_DIGITAL_PTZ_ENABLED = "ptz_digital_enabled";

	private static final long serialVersionUID = -1038122521663332103L;

	/**
	 * Keyed by each VideoSource's own id, so getVideoSource finds sources by that id, not by
	 * position.
	 */
	private final Map<Integer, VideoSource> videoSources = new HashMap<>();
	private final List<String> associatedSpeakerIds = new ArrayList<>();

	private final String id;
	private final String name;
	private final boolean connected;
	private final String version;
	private final boolean enabled;
	private final String wanIp;
	private final String alarmZoneId;
	private final boolean digitalPtzEnabled;
	private final String model;

	private Capabilities capabilities;
	/**
	 * Starts true on every new device and changes only through setTryDirectConnection.
	 */
	private boolean tryDirectConnection = true;
	/**
	 * Set from the JSON count at parse time, then replaced by the map size each time
	 * updateVideoSources runs.
	 */
	private int numberOfVideoSources;

	private Device(String id, String name, boolean connected, String version, boolean enabled,
				   String wanIp, String alarmZoneId, boolean digitalPtzEnabled, int numberOfVideoSources, String model) {
		this.id = id;
		this.name = name;
		this.connected = connected;
		this.version = version;
		this.enabled = enabled;
		this.wanIp = wanIp;
		this.alarmZoneId = alarmZoneId;
		this.digitalPtzEnabled = digitalPtzEnabled;
		this.numberOfVideoSources = numberOfVideoSources;
		this.model = model;
	}

	public VideoSource getVideoSource(int videoSourceId) {
		return videoSources.get(videoSourceId);
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getVersion() {
		return version;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getWanIp() {
		return wanIp;
	}

	public Capabilities getCapabilities() {
		return capabilities;
	}

	public DeviceType getType() {
		return capabilities.getType();
	}

	/**
	 * Mechanical PTZ capability alone is enough. Digital PTZ counts only when it is reported and
	 * the ptz_digital_enabled flag is also true, so a device with only digital support and the
	 * flag off gives false.
	 */
	public boolean supportsPtz(int videoSourceId) {
		return capabilities.supportsMechanicalPtz(videoSourceId) || (capabilities.supportsDigitalPtz(videoSourceId) && digitalPtzEnabled);
	}

	public void setTryDirectConnection(boolean tryDirectConnection) {
		this.tryDirectConnection = tryDirectConnection;
	}

	public boolean shouldTryDirectConnection() {
		return this.tryDirectConnection;
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this device, including its
	 * equality and hash.
	 */
	public List<String> getAssociatedSpeakerIds() {
		return associatedSpeakerIds;
	}

	public boolean hasAssociatedSpeakers() {
		return !associatedSpeakerIds.isEmpty();
	}

	public String getModel() {
		return model;
	}

	/**
	 * Compares this devices fields to another device, checking all fields except videoSources.
	 *
	 * @param device the device to compare against
	 * @return true if the devices parent data match, else false
	 */
	boolean parentEquals(Device device) {
		if (device == null) return false;

		// Reference fields use a null-safe equals. Capabilities does not override equals, so two
		// devices match here only when they share the same Capabilities instance or both have
		// none.
		return connected == device.connected
				&& enabled == device.enabled
				&& digitalPtzEnabled == device.digitalPtzEnabled
				&& tryDirectConnection == device.tryDirectConnection
				&& (id != null ? id.equals(device.id) : device.id == null)
				&& (name != null ? name.equals(device.name) : device.name == null)
				&& (version != null ? version.equals(device.version) : device.version == null)
				&& (wanIp != null ? wanIp.equals(device.wanIp) : device.wanIp == null)
				&& (alarmZoneId != null ? alarmZoneId.equals(device.alarmZoneId) : device.alarmZoneId == null)
				&& (associatedSpeakerIds.equals(device.associatedSpeakerIds))
				&& (model != null ? model.equals(device.model) : device.model == null)
				&& (capabilities != null ? capabilities.equals(device.capabilities) : device.capabilities == null);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Device device = (Device) o;

		return parentEquals(device)
				&& videoSources.equals(device.videoSources);
	}

	@Override
	public int hashCode() {
		// Uses the multiply-by-31 scheme over the same fields as equals. tryDirectConnection is
		// included and can change after construction, so setting that flag changes the device's
		// hash.
		int result = (id != null ? id.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (version != null ? version.hashCode() : 0);
		result = 31 * result + (wanIp != null ? wanIp.hashCode() : 0);
		result = 31 * result + (alarmZoneId != null ? alarmZoneId.hashCode() : 0);
		result = 31 * result + videoSources.hashCode();
		result = 31 * result + associatedSpeakerIds.hashCode();
		result = 31 * result + (connected ? 1 : 0);
		result = 31 * result + (enabled ? 1 : 0);
		result = 31 * result + (digitalPtzEnabled ? 1 : 0);
		result = 31 * result + (model != null ? model.hashCode() : 0);
		result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
		result = 31 * result + (tryDirectConnection ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Device{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", version='" + version + '\'' +
				", wanIp='" + wanIp + '\'' +
				", alarmZoneId='" + alarmZoneId + '\'' +
				", videoSources=" + videoSources +
				", associatedSpeakerIds=" + associatedSpeakerIds +
				", connected=" + connected +
				", enabled=" + enabled +
				", digitalPtzEnabled=" + digitalPtzEnabled +
				", model='" + model + '\'' +
				", capabilities=" + capabilities +
				", tryDirectConnection=" + tryDirectConnection +
				'}';
	}

	/**
	 * Only id and connected are required. Missing optional keys fall back to defaults: version,
	 * name and model to an empty string, wanIp to null, and enabled and the digital PTZ flag to
	 * false.
	 */
	public static Device fromJson(JSONObject json) throws JSONException {

		String version = json.optString(JSON_VERSION_KEY);
		String id = json.getString(JSON_ID_KEY);
		boolean connected = json.getBoolean(JSON_CONNECTED_KEY);
		String model = json.optString(JSON_MODEL_KEY, "");
		String name = json.optString(JSON_NAME_KEY);
		boolean enabled = json.optBoolean(JSON_ENABLED_KEY);
		String wanIp = json.optString(JSON_WAN_IP_KEY, null);
		boolean digitalPtzEnabled = json.optBoolean(JSON_DIGITAL_PTZ_ENABLED);
		int videoSourceNumber = json.optInt(JSON_VIDEO_SOURCES, 0);
		// A negative source count from the server is clamped, so -2 is stored as 0.
		if (videoSourceNumber < 0) videoSourceNumber = 0;

		String alarmZoneId = json.optString(JSON_ALARM_ZONE_ID);
		// An absent or empty alarmzoneid is stored as null, so getAlarmZoneId never returns an
		// empty string.
		if (TextUtils.isEmpty(alarmZoneId)){
			alarmZoneId = null;
		}
		return new Device(id, name, connected, version, enabled, wanIp, alarmZoneId, digitalPtzEnabled, videoSourceNumber, model);
	}

	/* helpers */
	void setCapabilities(Capabilities capabilities) {
		this.capabilities = capabilities;
	}

	void updateVideoSources(List<VideoSource> videoSources) {
		// Replaces all sources. A later source with the same id overwrites an earlier one, so a
		// list with ids 0, 1, 1 leaves two entries and a count of 2.
		this.videoSources.clear();
		for (VideoSource videoSource : videoSources) {
			this.videoSources.put(videoSource.getId(), videoSource);
		}
		numberOfVideoSources = this.videoSources.size();
	}

	void updateAssociatedSpeakers(List<String> speakerIds) {
		associatedSpeakerIds.clear();
		associatedSpeakerIds.addAll(speakerIds);
	}

	/**
	 * Presets for a source id the device does not hold are dropped, so updateVideoSources must run
	 * first for presets to be stored.
	 */
	void updatePtzPresets(Map<Integer, List<PtzPreset>> videoSourcePtzPresetsMap) {
		for (Map.Entry<Integer, List<PtzPreset>> entry : videoSourcePtzPresetsMap.entrySet()) {
			VideoSource videoSource = videoSources.get(entry.getKey());
			if (videoSource != null) {
				videoSource.updatePtzPresets(entry.getValue());
			}
		}
	}

	/**
	 * Returns the map's live values view, not a copy.
	 */
	Collection<VideoSource> getVideoSources() {
		return videoSources.values();
	}

	boolean isNas() {
		return DeviceType.NAS.equals(capabilities.getType());
	}

	/**
	 * Hands the device's capabilities to each source, which filters its own profiles; capabilities
	 * must already be set.
	 */
	void removeUnsupportedStreamProfiles() {
		for (VideoSource videoSource : videoSources.values()) {
			videoSource.removeUnsupportedStreamProfiles(capabilities);
		}
	}

	void clearStreamProfiles() {
		for (VideoSource videoSource : videoSources.values()) {
			videoSource.clearStreamProfiles();
		}
	}

	String getAlarmZoneId() {
		return alarmZoneId;
	}

	int getNumberOfVideoSources() {
		return numberOfVideoSources;
	}

}
