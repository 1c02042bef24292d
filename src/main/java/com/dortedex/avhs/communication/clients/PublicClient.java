/*
 * Sends the public controller's version and password-reset requests. Unlike the other clients, the
 * bodies are plain JSONObjects with the action under key "a" instead of the helper's basic body.
 * Each call names its service type explicitly, so the same version query can target either the
 * provider or the API host.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.data.ServerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicClient {
    private static final String CONTROLLER_PUBLIC = "public";
    private final ClientHelper helper = new ClientHelper(CONTROLLER_PUBLIC);

    private static final String API_KEY = "api";

    private static final String JSON_VALUE = "json";

    private static final String ACTION_VERSION = "version";
    private static final String ACTION_RESET_PASSWORD = "reset_password";

    private static final String LOGIN_KEY = "login";
    private static final String EMAIL_KEY = "email";

    public ServerInfo retrieveProviderVersion(@Nullable CancellationToken token)
            throws ApiErrorException {
        return retrieveVersion(token, RetrofitServiceHelper.ServiceType.PROVIDER);
    }

    public ServerInfo retrieveApiVersion(@Nullable CancellationToken token)
            throws ApiErrorException {
        return retrieveVersion(token, RetrofitServiceHelper.ServiceType.API);
    }

    /**
     * Goes to the provider service and adds "api":"json" to the body. The reply is ignored, so
     * success means only that no exception was thrown.
     */
    public void resetPassword(String login, String email, @Nullable CancellationToken token)
            throws ApiErrorException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", ACTION_RESET_PASSWORD);
            jsonObject.put(LOGIN_KEY, login);
            jsonObject.put(EMAIL_KEY, email);
            jsonObject.put(API_KEY, JSON_VALUE);

            helper.sendPostRequestForJson(RetrofitServiceHelper.ServiceType.PROVIDER, jsonObject,
                    token);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }

    }

    /**
     * Shared by both version getters, which differ only in service type. ServerInfo.fromJson turns
     * the reply into a ServerInfo, and JSON errors are wrapped as JSON_EXCEPTION.
     */
    private ServerInfo retrieveVersion(@Nullable CancellationToken token,
            RetrofitServiceHelper.ServiceType serviceType) throws ApiErrorException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", ACTION_VERSION);
            JSONObject response = helper.sendPostRequestForJson(serviceType, jsonObject, token);
            return ServerInfo.fromJson(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }
}
