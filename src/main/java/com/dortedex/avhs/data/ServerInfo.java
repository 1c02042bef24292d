/*
 * Parses the server's version and product from JSON. Static checks place a Version against fixed
 * thresholds for overall compatibility, HTTPS streaming and PTZ support.
 */
package com.dortedex.avhs.data;

import com.dortedex.lib.data.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfo {
	private static final String JSON_KEY_VERSION = "version";
	private static final String JSON_KEY_PRODUCT = "product";
	private static final String JSON_VALUE_FRONT_DOOR = "avhs-frontdoor";

	private static final Version MIN_AVHS_VERSION = new Version(2, 24);
	private static final Version MAX_AVHS_VERSION = new Version(4, 0, 34, 5);
	private static final Version MIN_HTTPS_STREAMING_SUPPORTED_VERSION = new Version(3, 1, 1);
	private static final Version MIN_PTZ_SUPPORTED_VERSION = new Version(3, 15, 10, 4);

	private final String version;
	private final String product;

	private ServerInfo(String version, String product) {
		this.version = version;
		this.product = product;
	}

	/**
	 * Requires an exact match on the product string; a missing product is stored as null and gives
	 * false.
	 */
	public boolean isFrontDoor() {
		return JSON_VALUE_FRONT_DOOR.equals(product);
	}

	public String getVersion() {
		return version;
	}

	public static ServerInfo fromJson(JSONObject json) throws JSONException {
		String version = json.getString(JSON_KEY_VERSION);
		String product = json.optString(JSON_KEY_PRODUCT, null);

		return new ServerInfo(version, product);
	}

	public static boolean isServerVersionTooOld(Version version) {
		return version.compareTo(MIN_AVHS_VERSION) < 0;
	}

	public static boolean isServerVersionTooNew(Version version) {
		return version.compareTo(MAX_AVHS_VERSION) > 0;
	}

	public static boolean doesServerSupportHttpsStreaming(Version version) {
		return version.isGreaterThanOrEqual(MIN_HTTPS_STREAMING_SUPPORTED_VERSION);
	}

	public static boolean doesServerSupportPtz(Version version){ return version.isGreaterThanOrEqual(MIN_PTZ_SUPPORTED_VERSION);}
}
