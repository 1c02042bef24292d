/*
 * Sends the user controller's login, keep-alive and user lookup requests. Login builds its own
 * body with the action under "a" and the credentials under "u" and "p", and can target the
 * provider or the API host through the service type. The other calls use the helper's basic body
 * on the default service. Replies go to UserResponseParser, and JSON errors become
 * ApiErrorException with JSON_EXCEPTION.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.UserResponseParser;
import com.dortedex.avhs.data.Session;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.storage.SessionPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClient {

    private static final String CONTROLLER_USER = "user";
    private final ClientHelper helper = new ClientHelper(CONTROLLER_USER);

    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_SESSION_KEEP_ALIVE = "session_keepalive";
    private static final String ACTION_RETRIEVE = "retrieve";

    private static final String USERNAME_KEY = "u";
    private static final String PASSWORD_KEY = "p";

    /**
     * The username is not taken from the reply but read from SessionPrefsHelper, so it reflects
     * whatever was last stored there.
     */
    public User retrieveUser(@Nullable CancellationToken token) throws ApiErrorException {
        try {
            JSONObject response = helper.sendBasicPostRequestForJson(ACTION_RETRIEVE, token);
            String username = SessionPrefsHelper.getInstance().getUsername();
            return UserResponseParser.parseUserRetrieveResponse(username, response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Sends the action alone and discards the reply; no try is needed because nothing here parses
     * JSON.
     */
    public void keepSessionAlive(@Nullable CancellationToken token) throws ApiErrorException {
        helper.sendBasicPostRequestForJson(ACTION_SESSION_KEEP_ALIVE, token);
    }

    public Session login(String username, String password, @Nullable CancellationToken token)
            throws ApiErrorException {
        return login(RetrofitServiceHelper.ServiceType.PROVIDER, username, password, token);
    }

    public Session loginApi(String username, String password, @Nullable CancellationToken token)
            throws ApiErrorException {
        return login(RetrofitServiceHelper.ServiceType.API, username, password, token);
    }

    /**
     * Both public login methods end here and differ only in service type; parseLoginResponse turns
     * the reply into a Session.
     */
    private Session login(RetrofitServiceHelper.ServiceType serviceType, String username,
            String password, @Nullable CancellationToken token) throws ApiErrorException {
        try {
            // Prepare the request
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", ACTION_LOGIN);
            jsonObject.put(USERNAME_KEY, username);
            jsonObject.put(PASSWORD_KEY, password);

            JSONObject response = helper.sendPostRequestForJson(serviceType, jsonObject, token);
            return UserResponseParser.parseLoginResponse(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

}
