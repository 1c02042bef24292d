/*
 * Parses site and alarm zone lists from responses, handing each element to its model's factory.
 */
package com.dortedex.avhs.communication.parsers;

import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Site;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteResponseParser {
	private static final String JSON_RETRIEVE_SITES_RESPONSE_KEY = "sites";
	private static final String JSON_RETRIEVE_ALARM_ZONES_RESPONSE_KEY = "alarm_zones";

	private SiteResponseParser() {

	}

	/**
	 * A missing or non-object "sites" yields an empty list, whereas a value inside it that is not
	 * an object throws.
	 */
	public static List<Site> parseSites(final JSONObject json) throws JSONException {
		final List<Site> sites = new ArrayList<>();
		final JSONObject sitesJson = json.optJSONObject(JSON_RETRIEVE_SITES_RESPONSE_KEY);
		if (sitesJson != null) {
			final Iterator<String> keys = sitesJson.keys();
			while (keys.hasNext()) {
				final JSONObject val = sitesJson.getJSONObject(keys.next());
				sites.add(Site.fromJson(val));
			}
		}
		return sites;
	}

	public static List<AlarmZone> parseAlarmZones(final JSONObject json) throws JSONException {
		final List<AlarmZone> alarmZones = new ArrayList<>();
		// Unlike parseSites, the "alarm_zones" array is required and its absence throws
		// JSONException; zones keep array order, and each element must be an object.
		final JSONArray alarmZonesJson = json.getJSONArray(JSON_RETRIEVE_ALARM_ZONES_RESPONSE_KEY);

		for (int i = 0; i < alarmZonesJson.length(); i++) {
			alarmZones.add(AlarmZone.fromJSON(alarmZonesJson.getJSONObject(i)));
		}

		return alarmZones;
	}
}
