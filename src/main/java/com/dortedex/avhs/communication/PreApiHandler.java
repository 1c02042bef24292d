/*
 * Reads the error name the server puts at feedback.error[0].name in a parsed response and maps it
 * to an ApiError, where NONE means the call succeeded. ClientHelper runs this on every JSON
 * response and throws whenever the result is anything but NONE. Names are compared ignoring case
 * and tested in a fixed order, so the first match decides.
 */
package com.dortedex.avhs.communication;

import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PreApiHandler {

    private static final String JSON_FEEDBACK = "feedback";
    private static final String JSON_ERROR = "error";
    private static final String JSON_NAME = "name";

    private static final String ERR_NOT_AUTHENTICATED = "ERR_NOT_AUTHENTICATED";
    private static final String ERR_SESSION_EXPIRED = "ERR_SESSION_EXPIRED";
    private static final String ERR_UNAUTHORIZED = "ERR_UNAUTHORIZED";
    private static final String ERR_USER_ACCOUNT_CLOSED = "ERR_USER_ACCOUNT_CLOSED";
    private static final String ERR_USER_ACCOUNT_LOCKED = "ERR_USER_ACCOUNT_LOCKED";
    private static final String ERR_USER_ACCOUNT_MIGRATING = "ERR_USER_ACCOUNT_MIGRATING";
    private final static String ERR_INVALID_CONTROLLER = "ERR_INVALID_CONTROLLER";
    private final static String ERR_INVALID_ACTION = "ERR_INVALID_ACTION";
    private final static String ERR_NONE = "ERR_NONE";

    /**
     * Returns NONE only when the name equals ERR_NONE ignoring case. Any other unknown name gives
     * ERR_NONE_MISSING, and a missing or malformed feedback path gives JSON_EXCEPTION.
     */
    public ApiError preHandleApiResponse(JSONObject response) {
        String feedbackMsg;
        try {
            feedbackMsg = getFeedbackMessage(response);
        } catch (JSONException e) {
            // Any break in the path lands here, such as a response with no feedback object or an
            // empty error array.
            return ApiError.JSON_EXCEPTION;
        }

        if (feedbackMsg == null) {
            AxisLog.d("Feedback message is null.");
            return ApiError.FEEDBACK_MESSAGE_NULL;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_NOT_AUTHENTICATED)) {
            AxisLog.d("Got " + ERR_NOT_AUTHENTICATED + ".");
            return ApiError.NOT_AUTHENTICATED;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_SESSION_EXPIRED)) {
            AxisLog.d("Got " + ERR_SESSION_EXPIRED + ".");
            return ApiError.SESSION_EXPIRED;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_USER_ACCOUNT_CLOSED)) {
            AxisLog.d("Got " + ERR_USER_ACCOUNT_CLOSED + ".");
            return ApiError.USER_ACCOUNT_CLOSED;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_USER_ACCOUNT_LOCKED)) {
            AxisLog.d("Got " + ERR_USER_ACCOUNT_LOCKED + ".");
            return ApiError.USER_ACCOUNT_LOCKED;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_UNAUTHORIZED)) {
            AxisLog.d("Got " + ERR_UNAUTHORIZED + ".");
            return ApiError.USER_ACCOUNT_LOCKED;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_USER_ACCOUNT_MIGRATING)) {
            AxisLog.d("Got " + ERR_USER_ACCOUNT_MIGRATING + ".");
            return ApiError.USER_ACCOUNT_MIGRATING;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_INVALID_CONTROLLER)) {
            AxisLog.d("Got " + ERR_INVALID_CONTROLLER);
            return ApiError.INVALID_CONTROLLER;

        } else if (feedbackMsg.equalsIgnoreCase(ERR_INVALID_ACTION)) {
            AxisLog.d("Got " + ERR_INVALID_ACTION);
            return ApiError.INVALID_ACTION;

        } else if (!feedbackMsg.equalsIgnoreCase(ERR_NONE)) {
            AxisLog.d(ERR_NONE + " is not found.");
            return ApiError.ERR_NONE_MISSING;
        }
        return ApiError.NONE;
    }

    /**
     * Walks feedback, then the error array, then its first element, then name. Only the first
     * error entry is ever read, and each step throws JSONException if its key or index is absent.
     */
    private String getFeedbackMessage(JSONObject response) throws JSONException {
        return response.getJSONObject(JSON_FEEDBACK)
            .getJSONArray(JSON_ERROR)
            .getJSONObject(0)
            .getString(JSON_NAME);
    }

}
