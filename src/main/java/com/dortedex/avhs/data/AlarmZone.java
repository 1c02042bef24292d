/*
 * Represents one alarm zone parsed from a JSON object: its id, owning site, name, description,
 * armed state, arm setting, schedule and device ids. fromJSON reads required keys through
 * getValueOrThrow and optional ones through getValueOrNull, and maps the arm setting through
 * ArmSetting. Equality and hashing use only the zone id, while natural ordering uses the name.
 */
package com.dortedex.avhs.data;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmZone implements Comparable<AlarmZone> {
	private static final String JSON_ALARM_ZONE_ID_KEY = "alarmzoneid";
	private static final String JSON_SITE_ID_KEY = "siteid";
	private static final String JSON_NAME_KEY = "name";
	private static final String JSON_DESCRIPTION_KEY = "description";
	private static final String JSON_ARMED_KEY = "armed";
	private static final String JSON_ARM_SETTING_KEY = "arm_setting";
	private static final String JSON_SCHEDULE_KEY = "schedule";
	private static final String JSON_DEVICES_KEY = "devices";
	private final String alarmZoneId;
	private final int siteId;
	private final String name;
	private final String description;
	/**
	 * Boxed so that a null or absent armed value stays null instead of defaulting to false.
	 */
	private final Boolean armed;
	private final ArmSetting armSetting;
	private final String schedule;
	private final List<String> deviceIds;

	@VisibleForTesting
	public AlarmZone(String alarmZoneId, int siteId, String name, String description, Boolean armed, ArmSetting armSetting,
			 String schedule, List<String> deviceIds) {
		this.alarmZoneId = alarmZoneId;
		this.siteId = siteId;
		this.name = name;
		this.description = description;
		this.armed = armed;
		this.armSetting = armSetting;
		this.schedule = schedule;
		this.deviceIds = deviceIds;
	}

	public String getAlarmZoneId() {
		return alarmZoneId;
	}

	public int getSiteId() {
		return siteId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getArmed() {
		return armed;
	}

	public ArmSetting getArmSetting() {
		return armSetting;
	}

	public String getSchedule() {
		return schedule;
	}

	/**
	 * Wraps this zone's list in a read-only view; the constructor stores the list it is given
	 * without copying it.
	 */
	public List<String> getDeviceIds() {
		return Collections.unmodifiableList(deviceIds);
	}

	public static AlarmZone fromJSON(JSONObject json) throws JSONException {
		// Required values are cast straight to the expected type, so the JSON must carry siteid as
		// an integer and the text fields as strings.
		String alarmZoneId = (String) AlarmZone.getValueOrThrow(JSON_ALARM_ZONE_ID_KEY, json);
		int siteId = (Integer) AlarmZone.getValueOrThrow(JSON_SITE_ID_KEY, json);
		String name = (String) AlarmZone.getValueOrThrow(JSON_NAME_KEY, json);
		String description = (String) AlarmZone.getValueOrThrow(JSON_DESCRIPTION_KEY, json);
		Boolean armed = (Boolean) AlarmZone.getValueOrNull(JSON_ARMED_KEY, json);
		ArmSetting armSetting;
		// A missing or JSON-null arm_setting becomes UNKNOWN. Any other string goes through
		// ArmSetting.fromString, which also returns UNKNOWN for unrecognised text such as
		// "partial".
		if (json.isNull(JSON_ARM_SETTING_KEY)) {
			armSetting = ArmSetting.UNKNOWN;
		} else {
			armSetting = ArmSetting.fromString(json.getString(JSON_ARM_SETTING_KEY));
		}
		String schedule = (String) AlarmZone.getValueOrNull(JSON_SCHEDULE_KEY, json);
		JSONArray devices = (JSONArray) AlarmZone.getValueOrThrow(JSON_DEVICES_KEY, json);
		List<String> deviceIds = new ArrayList<>();
		for (int i = 0; i < devices.length(); i++) {
			deviceIds.add(devices.getString(i));
		}
		return new AlarmZone(alarmZoneId, siteId, name, description, armed, armSetting, schedule, deviceIds);
	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, so either case returns
	 * null here.
	 */
	private static Object getValueOrNull(String key, JSONObject json) throws JSONException {
		return json.isNull(key) ? null : json.get(key);
	}

	/**
	 * Throws for the same two cases, with a message naming the key, for example "Value for key:
	 * name must not be null".
	 */
	private static Object getValueOrThrow(String key, JSONObject json) throws JSONException {
		if (json.isNull(key)) {
			throw new JSONException("Value for key: " + key + " must not be null");
		}
		return json.get(key);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AlarmZone alarmZone = (AlarmZone) o;
		return alarmZoneId.equals(alarmZone.alarmZoneId);
	}

	@Override
	public int hashCode() {
		return alarmZoneId.hashCode();
	}

	/**
	 * Orders by name alone, so two zones with different ids but the same name compare as 0 even
	 * though equals returns false.
	 */
	@Override
	public int compareTo(@NonNull AlarmZone another) {
		return name.compareTo(another.name);
	}
}
