/*
 * Parses a JSON permission response into four string sets (event configuration, recipient, device,
 * site), and answers the alarm-zone right checks from the site set only. fromJSON builds the sets
 * from arrays through toList. createEmptyACL yields an instance whose every set is empty, so both
 * right checks return false.
 */
package com.dortedex.avhs.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccessControlLists {
	private static final String JSON_EVENT_CONFIGURATION_KEY = "event_configuration";
	private static final String JSON_RECIPIENT_KEY = "recipient";
	private static final String JSON_DEVICE_KEY = "device";
	private static final String JSON_SITE_KEY = "site";
	private static final String RETRIEVE_ZONE_RIGHT = "retrieve_alarm_zone";
	private static final String UPDATE_ZONE_RIGHT = "update_arm_setting";

	private final HashSet<String> eventConfiguration;
	private final HashSet<String> recipient;
	private final HashSet<String> device;
	private final HashSet<String> site;

	/**
	 * Copies each collection into its own HashSet, so duplicate entries collapse and later changes
	 * to the caller's lists do not reach this object.
	 */
	private AccessControlLists(Collection<String> eventConfiguration, Collection<String> recipient,
							   Collection<String> device, Collection<String> site) {
		this.eventConfiguration = new HashSet<>(eventConfiguration);
		this.recipient = new HashSet<>(recipient);
		this.device = new HashSet<>(device);
		this.site = new HashSet<>(site);
	}

	/**
	 * True only when the site array held this exact string; the device and other sets are not
	 * consulted.
	 */
	boolean hasRetrieveAlarmZoneRights() {
		return site.contains(RETRIEVE_ZONE_RIGHT);
	}

	boolean hasUpdateAlarmZoneRights() {
		return site.contains(UPDATE_ZONE_RIGHT);
	}

	/**
	 * Returns a read-only view backed by the internal set rather than a copy.
	 */
	public Set<String> getEventConfiguration() {
		return Collections.unmodifiableSet(eventConfiguration);
	}

	public Set<String> getRecipient() {
		return Collections.unmodifiableSet(recipient);
	}

	public Set<String> getDevice() {
		return Collections.unmodifiableSet(device);
	}

	public Set<String> getSite() {
		return Collections.unmodifiableSet(site);
	}

	static AccessControlLists fromJSON(JSONObject json) throws JSONException {
		// These three arrays are required: getJSONArray throws JSONException when a key is absent
		// or not an array, and that aborts the whole parse.
		List<String> eventConfiguration = toList(json.getJSONArray(JSON_EVENT_CONFIGURATION_KEY));
		List<String> recipient = toList(json.getJSONArray(JSON_RECIPIENT_KEY));
		List<String> device = toList(json.getJSONArray(JSON_DEVICE_KEY));

		// site is optional in the response
		JSONArray maybeSite = json.optJSONArray(JSON_SITE_KEY);
		// A missing site key gives an empty set, which makes both alarm-zone right checks false.
		List<String> site = maybeSite == null ? Collections.<String>emptyList() : toList(maybeSite);
		return new AccessControlLists(eventConfiguration, recipient, device, site);
	}

	static AccessControlLists createEmptyACL() {
		return new AccessControlLists(Collections.<String>emptyList(),
				Collections.<String>emptyList(),
				Collections.<String>emptyList(),
				Collections.<String>emptyList());
	}

	private static List<String> toList(JSONArray array) throws JSONException {
		List<String> result = new ArrayList<>();

		for (int i = 0; i < array.length(); i++) {
			result.add(array.getString(i));
		}

		return result;
	}
}
