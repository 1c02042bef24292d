/*
 * Sends requests for one server controller and returns the responses as checked JSON, a byte
 * stream or a raw body. A POST path builds a body from the action plus the session id, sends it
 * through the Retrofit service for the chosen ServiceType, and then runs executeCall. executeCall
 * hooks up the optional cancellation token, runs the call synchronously on the calling thread, and
 * maps transport and HTTP failures to ApiError values. JSON paths also pass the parsed body
 * through PreApiHandler and throw unless it reports NONE.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;
import bolts.CancellationTokenRegistration;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.PreApiHandler;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

final class ClientHelper {

    /**
     * Key for the action name in both POST bodies and GET parameters; it is package-visible so
     * sibling clients share it.
     */
    static final String CONTROLLER_ACTION_KEY = "a";
    private static final String SID_KEY = "sid";

    /**
     * Controller name filled into the {controller}.php path of every request this helper sends.
     */
    private final String controller;
    private final PreApiHandler preApiHandler = new PreApiHandler();

    ClientHelper(String controller) {
        this.controller = controller;
    }

    JSONObject sendBasicPostRequestForJson(String action, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {
        JSONObject body = getBasicJSONBody(action);
        return sendPostRequestForJson(body, cancellationToken);
    }

    JSONObject sendPostRequestForJson(JSONObject body, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {
        return sendPostRequestForJson(RetrofitServiceHelper.ServiceType.API, body, cancellationToken);
    }

    /**
     * Reads the whole body as a string, parses it and checks it with PreApiHandler. A server error
     * name becomes an ApiErrorException with that ApiError, unparsable text becomes
     * JSON_EXCEPTION, and a read failure becomes GENERIC through the cause-only constructor.
     */
    JSONObject sendPostRequestForJson(RetrofitServiceHelper.ServiceType serviceType, JSONObject body, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {
        ResponseBody response = sendPostRequestForRawResponse(serviceType, body, cancellationToken);

        try {
            JSONObject responseJson = new JSONObject(response.string());
            AxisLog.d("Response JSON body: " + responseJson.toString());

            final ApiError apiError = preApiHandler.preHandleApiResponse(responseJson);
            if (apiError != ApiError.NONE) {
                throw new ApiErrorException(apiError);
            }
            return responseJson;

        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        } catch (IOException e) {
            throw new ApiErrorException(e);
        }
    }

    ResponseBody sendPostRequestForRawResponse(JSONObject body, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {
        return sendPostRequestForRawResponse(RetrofitServiceHelper.ServiceType.API, body, cancellationToken);
    }

    /**
     * Uses the streaming GET endpoint with the parameters sent as a query string. The returned
     * stream is not JSON-checked, and closing it is left to the caller.
     */
    InputStream sendGetRequestForStream(RetrofitServiceHelper.ServiceType serviceType, Map<String, String> parameters, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {
        DefaultApiService service = RetrofitServiceHelper.getInstance(serviceType);
        Call<ResponseBody> call = service.controllerApiGetStreamCall(controller, parameters);
        ResponseBody response = executeCall(call, cancellationToken);
        return response.byteStream();
    }

    /**
     * Starts every POST body with the action and the current session id; callers add their own
     * keys to the returned object.
     */
    JSONObject getBasicJSONBody(String action) throws ApiErrorException {
        try {
            JSONObject json = new JSONObject();
            json.put(CONTROLLER_ACTION_KEY, action);
            json.put(SID_KEY, ServerSessionKeeper.getSessionId());
            return json;

        } catch (JSONException e) {
            AxisLog.e("Couldn't create basic JSON body for API request");
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Holds the same two entries as getBasicJSONBody, as string query parameters for GET requests.
     */
    Map<String, String> getBasicParametersMap(String action) {
        Map<String, String> map = new HashMap<>();
        map.put(CONTROLLER_ACTION_KEY, action);
        map.put(SID_KEY, ServerSessionKeeper.getSessionId());
        return map;
    }

    /**
     * Logs the body without its session id and sends it as application/json. It returns the body
     * of any successful response without looking at its content.
     */
    private ResponseBody sendPostRequestForRawResponse(RetrofitServiceHelper.ServiceType serviceType, JSONObject body, @Nullable CancellationToken cancellationToken)
        throws ApiErrorException {

        DefaultApiService service = RetrofitServiceHelper.getInstance(serviceType);
        AxisLog.d("Request body: " + toLoggableString(body));
        RequestBody requestBody = createRequestBody(body);
        Call<ResponseBody> call = service.controllerApiPostCall(controller, requestBody);
        return executeCall(call, cancellationToken);
    }

    // Leaves out the session id so it never ends up in the log
    private static String toLoggableString(JSONObject body) {
        // A LinkedHashMap keeps the keys in the order the body yields them, so the logged text
        // follows the request.
        Map<String, Object> loggable = new LinkedHashMap<>();
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!SID_KEY.equals(key)) {
                loggable.put(key, body.opt(key));
            }
        }
        return new JSONObject(loggable).toString();
    }

    private RequestBody createRequestBody(JSONObject body) {
        return RequestBody.create(MediaType.parse("application/json"), body.toString());
    }

    /**
     * Runs the call and maps its outcome. SSL errors become SSL_EXCEPTION. Other I/O errors become
     * CANCELLED if the call was cancelled, or CONNECTIVITY_ERROR otherwise. Any non-2xx status
     * becomes HTTP_ERROR.
     */
    private ResponseBody executeCall(Call<ResponseBody> call, @Nullable CancellationToken cancellationToken) throws ApiErrorException {
        AxisLog.d(call.request().toString());

        CancellationTokenRegistration registration = null;
        if (cancellationToken != null) {
            final AtomicReference<Call<ResponseBody>> callRef = new AtomicReference<>(call);
            // The callback lets a cancellation from another thread abort the blocking execute
            // below.
            registration = cancellationToken.register(new Runnable() {
                @Override
                public void run() {
                    Call<ResponseBody> call = callRef.get();
                    if (call != null) {
                        call.cancel();
                    }
                }
            });
        }

        Response<ResponseBody> response;
        try {
            response = call.execute();

        } catch (SSLException e) {
            throw new ApiErrorException(ApiError.SSL_EXCEPTION, e);
        } catch (IOException e) {
            // Cancelling the call makes execute throw an IOException, so the cancelled flag is
            // what separates a cancellation from a network failure.
            if (call.isCanceled()) {
                throw new ApiErrorException(ApiError.CANCELLED);
            } else {
                throw new ApiErrorException(ApiError.CONNECTIVITY_ERROR, e);
            }
        } finally {
            // The registration is closed on every outcome, so the token stops holding a callback
            // for a call that has finished.
            if (registration != null) {
                registration.close();
            }
        }

        if (!response.isSuccessful()) {
            // Example: status 404 with message "Not Found" throws HTTP_ERROR carrying "Code: 404,
            // Message: Not Found".
            String errorString = String.format(Locale.getDefault(), "Code: %d, Message: %s", response.code(), response.message());
            AxisLog.w("Request returned with an error. " + errorString);
            throw new ApiErrorException(ApiError.HTTP_ERROR, errorString);
        }

        return response.body();
    }
}
