/*
 * Checked exception that carries an ApiError so callers can branch on the failure kind; the
 * cause-only constructor tags it GENERIC.
 */
package com.dortedex.avhs.communication;

public class ApiErrorException extends Exception {

	private final ApiError apiError;

	public ApiErrorException(ApiError apiError) {
		this.apiError = apiError;
	}

	public ApiErrorException(Throwable cause) {
		this(ApiError.GENERIC, cause);
	}

	public ApiErrorException(ApiError apiError, Throwable cause){
		super(cause);
		this.apiError = apiError;
	}

	public ApiErrorException(ApiError apiError, String message) {
		super(message);
		this.apiError = apiError;
	}

	public ApiError getApiError() {
		return apiError;
	}

	@Override
	public String toString() {
		// Prints the cause's message rather than the cause itself, and prints null when there is
		// no cause.
		return "ApiErrorException: ApiError: " + apiError + ", cause: " + (getCause() != null ? getCause().getMessage() : null) + ", message: " + getMessage();
	}
}
