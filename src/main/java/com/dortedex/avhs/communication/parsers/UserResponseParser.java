/*
 * Parses login and user lookup responses: one unwraps the "session" object, the other picks the
 * current user's entry out of the "users" object.
 */
package com.dortedex.avhs.communication.parsers;

import com.dortedex.avhs.data.Session;
import com.dortedex.avhs.data.User;
import com.dortedex.lib.log.AxisLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserResponseParser {
	private static final String JSON_LOGIN_RESPONSE_KEY = "session";
	private static final String JSON_RETRIEVE_USER_RESPONSE_KEY = "users";

	private UserResponseParser() {

	}

	public static User parseUserRetrieveResponse(String currentUsername, final JSONObject json) throws JSONException {
		final User result;
		final JSONObject usersJson = json.getJSONObject(JSON_RETRIEVE_USER_RESPONSE_KEY);

		// The returned object is keyed by username, whose letter case may differ from the stored one.
		// Match the key case-insensitively.
		final JSONArray names = usersJson.names();
		// names() is null for an empty object, so that case falls through to the exception; the
		// first key matching ignoring case wins, and a null currentUsername never matches.
		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
				String receivedUsername = names.getString(i);
				AxisLog.d("Comparing received key: " + receivedUsername + ", with stored username: " + currentUsername);
				if (receivedUsername.equalsIgnoreCase(currentUsername)) {
					result = User.fromJSON(usersJson.getJSONObject(receivedUsername));
					return result;
				}
			}
		}

		throw new JSONException("Username key missing from wrapper object");

	}

	public static Session parseLoginResponse(final JSONObject json) throws JSONException {
		// A missing or non-object "session" throws JSONException.
		return Session.fromJson(json.getJSONObject(JSON_LOGIN_RESPONSE_KEY));
	}
}
