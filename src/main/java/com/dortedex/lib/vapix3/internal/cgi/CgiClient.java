/*
 * Sends CGI requests to a VapixDevice. Each method builds a request object for its kind (form or
 * raw POST, multipart or audio stream POST, GET, SOAP POST), wraps it in a MakeRequestCallable
 * with a parser for the response, and runs it either as a bolts Task on a shared cached thread
 * pool or, for SOAP, directly on the caller's thread. Overloads without a timeout, data or content
 * type fill in defaults and delegate to a fuller overload. A URL that cannot be built comes back
 * as a failed Task from the async methods and propagates as MalformedURLException from the SOAP
 * methods.
 */
package com.dortedex.lib.vapix3.internal.cgi;

import android.support.annotation.NonNull;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CgiClient {
    /**
     * A cached pool reuses idle threads and creates new ones on demand, so concurrent requests do
     * not queue behind one another.
     */
    private static final Executor CUSTOM_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Public default of 30 seconds, the same value as AbstractVapixRequest's connect timeout.
     */
    public static final int STANDARD_TIMEOUT_MILLIS = 30000;

    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  CancellationToken cancellationToken) {
        // No data, so the body is just the encoded parameters sent as a form.
        return postAsync(device, cgi, parameters, null, cancellationToken);
    }

    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  int connectionTimeoutMillis, CancellationToken cancellationToken) {
        // Same as above but with a caller-chosen connect timeout instead of the 30 second default.
        return postAsync(device, cgi, parameters, null, connectionTimeoutMillis, cancellationToken);
    }

    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  byte[] data, CancellationToken cancellationToken) {
        // Content type defaults to form encoding even when raw data follows the parameters.
        return postAsync(device, cgi, parameters, data, "application/x-www-form-urlencoded",
                cancellationToken);
    }

    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  byte[] data, int connectionTimeoutMillis,
                                  CancellationToken cancellationToken) {
        return postAsync(device, cgi, parameters, data, "application/x-www-form-urlencoded",
                connectionTimeoutMillis, cancellationToken);
    }

    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  byte[] data, String contentType,
                                  CancellationToken cancellationToken) {
        HttpPostDataVapixRequest postDataRequest;
        try {
            // Only URL building can fail here; the error is returned as an already-failed Task so
            // callers see it the same way as a network failure.
            postDataRequest =
                    new HttpPostDataVapixRequest(device, cgi, parameters, data, contentType,
                            cancellationToken);
        } catch (MalformedURLException exception) {
            return Task.forError(exception);
        }

        // Passing the token to Task.call lets bolts skip the request if cancellation was requested
        // before it starts; the response is decoded as UTF-8 text.
        return Task.call(
                new MakeRequestCallable<String>(device, postDataRequest,
                        StringResponseParser.forEncoding("UTF-8"), cancellationToken),
                CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Identical to the overload above except that the request carries the given connect timeout.
     */
    public Task<String> postAsync(VapixDevice device, String cgi, Map<String, String> parameters,
                                  byte[] data, String contentType, int connectionTimeoutMillis,
                                  CancellationToken cancellationToken) {
        HttpPostDataVapixRequest postDataRequest;
        try {
            postDataRequest =
                    new HttpPostDataVapixRequest(device, cgi, parameters, data, contentType,
                            connectionTimeoutMillis, cancellationToken);
        } catch (MalformedURLException e) {
            return Task.forError(e);
        }
        return Task.call(
                new MakeRequestCallable<String>(device, postDataRequest,
                        StringResponseParser.forEncoding("UTF-8"), cancellationToken),
                CUSTOM_EXECUTOR, cancellationToken);
    }

    /**
     * Uploads the stream as multipart form data; postStreamRequestAsync closes the stream when the
     * request ends, whether it succeeded, failed or was cancelled.
     */
    public Task<String> postMultipartFormDataStreamAsync(VapixDevice device, String cgi,
                                                         Map<String, String> parameters,
                                                         InputStream inputStream,
                                                         int connectionTimeoutMillis,
                                                         CancellationToken cancellationToken) {
        HttpPostMultipartVapixRequest request;
        try {
            request =
                    new HttpPostMultipartVapixRequest(device, cgi, parameters,
                            inputStream, connectionTimeoutMillis, cancellationToken);
        } catch (MalformedURLException e) {
            // Returning here skips postStreamRequestAsync, so the stream stays open and remains
            // the caller's to close.
            return Task.forError(e);
        }
        return postStreamRequestAsync(device, inputStream, cancellationToken, request);
    }

    /**
     * Adds an explicit read timeout to the overload above.
     */
    public Task<String> postMultipartFormDataStreamAsync(VapixDevice device, String cgi,
                                                         Map<String, String> parameters,
                                                         InputStream inputStream,
                                                         int connectionTimeoutMillis,
                                                         int readTimeoutMillis,
                                                         CancellationToken cancellationToken) {
        HttpPostMultipartVapixRequest request;
        try {
            request =
                    new HttpPostMultipartVapixRequest(device, cgi, parameters,
                            inputStream, connectionTimeoutMillis, readTimeoutMillis,
                            cancellationToken);
        } catch (MalformedURLException e) {
            return Task.forError(e);
        }
        return postStreamRequestAsync(device, inputStream, cancellationToken, request);
    }

    /**
     * Streams audio with the given content type; the stream is closed under the same rules as the
     * multipart uploads.
     */
    public Task<String> postAudioStreamAsync(VapixDevice device, String cgi,
                                             Map<String, String> parameters,
                                             InputStream inputStream, int connectionTimeoutMillis,
                                             String contentType,
                                             CancellationToken cancellationToken) {
        HttpPostAudioStreamVapixRequest request;
        try {
            request = new HttpPostAudioStreamVapixRequest(device, cgi, parameters,
                    connectionTimeoutMillis, contentType, inputStream, cancellationToken);
        } catch (MalformedURLException e) {
            return Task.forError(e);
        }
        return postStreamRequestAsync(device, inputStream, cancellationToken, request);
    }

    /**
     * Variant with an explicit read timeout.
     */
    public Task<String> postAudioStreamAsync(VapixDevice device, String cgi,
                                             Map<String, String> parameters,
                                             InputStream inputStream, int connectionTimeoutMillis,
                                             String contentType, int readTimeoutMillis,
                                             CancellationToken cancellationToken) {
        HttpPostAudioStreamVapixRequest request;
        try {
            request = new HttpPostAudioStreamVapixRequest(device, cgi, parameters,
                    connectionTimeoutMillis, contentType, inputStream, readTimeoutMillis,
                    cancellationToken);
        } catch (MalformedURLException e) {
            return Task.forError(e);
        }
        return postStreamRequestAsync(device, inputStream, cancellationToken, request);
    }

    /**
     * Fetches a path with GET and returns the raw response bytes, unlike the POST methods, which
     * decode text.
     */
    public Task<byte[]> getDataAsync(VapixDevice device, String path,
                                     Map<String, String> parameters,
                                     CancellationToken cancellationToken) {
        HttpGetVapixRequest getRequest;
        try {
            getRequest = new HttpGetVapixRequest(device, path, parameters, cancellationToken);
        } catch (MalformedURLException exception) {
            return Task.forError(exception);
        }
        return Task.call(
                new MakeRequestCallable<byte[]>(device, getRequest,
                        ByteArrayResponseParser.INSTANCE, cancellationToken), CUSTOM_EXECUTOR,
                cancellationToken);
    }

    /**
     * Same GET with a caller-chosen connect timeout.
     */
    public Task<byte[]> getDataAsync(VapixDevice device, String path,
                                     Map<String, String> parameters,
                                     int connectionTimeoutMillis,
                                     CancellationToken cancellationToken) {
        HttpGetVapixRequest getRequest;
        try {
            getRequest = new HttpGetVapixRequest(device, path, parameters, connectionTimeoutMillis,
                    cancellationToken);
        } catch (MalformedURLException exception) {
            return Task.forError(exception);
        }
        return Task.call(
                new MakeRequestCallable<byte[]>(device, getRequest,
                        ByteArrayResponseParser.INSTANCE, cancellationToken), CUSTOM_EXECUTOR,
                cancellationToken);
    }

    /**
     * Runs the SOAP POST synchronously on the calling thread; failures arrive as thrown
     * VapixException subtypes rather than a failed Task, and a cancellation surfaces as the
     * exception thrown by the token.
     */
    public byte[] postSoap(@NonNull VapixDevice device, @NonNull String cgi,
                           @NonNull String xml, @NonNull byte[] data,
                           CancellationToken cancellationToken)
            throws MalformedURLException, VapixException {
        // The request object is built first, so a MalformedURLException is thrown before the
        // request counter moves or any connection opens.
        String result =
                new MakeRequestCallable<String>(device,
                        new HttpPostSoapVapixRequest(device, cgi, xml, data, cancellationToken),
                        StringResponseParser.forEncoding("UTF-8"), cancellationToken).call();
        return result.getBytes();
    }

    /**
     * Same SOAP call with a caller-chosen connect timeout.
     */
    public byte[] postSoap(@NonNull VapixDevice device, @NonNull String cgi,
                           @NonNull String xml, @NonNull byte[] data, int connectionTimeoutMillis,
                           CancellationToken cancellationToken)
            throws MalformedURLException, VapixException {
        String result =
                new MakeRequestCallable<String>(device,
                        new HttpPostSoapVapixRequest(device, cgi, xml, data,
                                connectionTimeoutMillis, cancellationToken),
                        StringResponseParser.forEncoding("UTF-8"), cancellationToken).call();
        return result.getBytes();
    }

    /**
     * Runs the stream request like any other POST, then closes the input stream in a continuation
     * that runs whatever the outcome.
     */
    private Task<String> postStreamRequestAsync(VapixDevice device, final InputStream inputStream,
                                                CancellationToken cancellationToken,
                                                VapixRequest request) {
        return Task.call(
                new MakeRequestCallable<String>(device, request,
                        StringResponseParser.forEncoding("UTF-8"), cancellationToken),
                CUSTOM_EXECUTOR, cancellationToken).continueWithTask(
                new Continuation<String, Task<String>>() {
                    @Override
                    public Task<String> then(Task<String> task) throws Exception {
                        // A close failure is only logged, so it never replaces the request's own
                        // result.
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            AxisLog.w("Failed to close input stream, message: " + e.getMessage());
                        }
                        // Returning the original task passes its result, error or cancellation
                        // through unchanged.
                        return task;
                    }
                });
    }
}
