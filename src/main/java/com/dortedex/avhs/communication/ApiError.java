/*
 * Lists the failure kinds the API layer reports, and reduces any caught exception to one of them.
 */
package com.dortedex.avhs.communication;

import bolts.AggregateException;

import com.dortedex.lib.log.AxisLog;

public enum ApiError {

	FEEDBACK_MESSAGE_NULL,
	NOT_AUTHENTICATED,
	ERR_NONE_MISSING,
	JSON_EXCEPTION,
	SSL_EXCEPTION,
	API_VERSION_NULL,
	INVALID_SERVER_VERSION,
	NONE,
	GENERIC,
	NO_DEVICES,
	SITE_REMOVED,
	SESSION_EXPIRED,
	CANCELLED,
	USER_ACCOUNT_CLOSED,
	USER_ACCOUNT_LOCKED,
	USER_ACCOUNT_MIGRATING,
	HTTP_ERROR,
	INVALID_CONTROLLER,
	INVALID_ACTION,
	CONNECTIVITY_ERROR;

	/**
	 * Logs the exception and picks its ApiError. An ApiErrorException gives its own value. For a
	 * bolts AggregateException, all inner throwables are logged first, then the first inner
	 * ApiErrorException wins. Anything else gives GENERIC. Example: an aggregate of an IOException
	 * and an ApiErrorException(SESSION_EXPIRED) returns SESSION_EXPIRED.
	 */
	public static ApiError logAndGetSuitableApiError(Exception exception) {
		AxisLog.w("Error: ", exception.toString());

		ApiError apiError = GENERIC;
		if (exception instanceof ApiErrorException) {
			apiError = ((ApiErrorException) exception).getApiError();

		} else if (exception instanceof AggregateException) {
			AggregateException aggregateException = (AggregateException) exception;
			for (Throwable throwable : aggregateException.getInnerThrowables()) {
				AxisLog.w("Error: ", throwable.toString());
			}
			for (Throwable throwable : aggregateException.getInnerThrowables()) {
				if (throwable instanceof ApiErrorException) {
					apiError = ((ApiErrorException)throwable).getApiError();
					break;
				}
			}
		}

		return apiError;
	}
}
