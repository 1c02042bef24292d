/*
 * Runs a talk-back session that captures microphone audio and sends it to a device, either
 * straight to a VAPIX device or through a proxy URL fetched from the server. Both start methods
 * require IDLE, switch to STARTING, set up the shared AudioPipeClient with a microphone source and
 * a transmitting sink, and switch to ACTIVE once the pipe has started, unless stop() reset the
 * state to IDLE in the meantime. Every state change is pushed to Observable observers. Errors from
 * the remote start chain and from the pipe's onPipeError callback go through notifyErrorAndStop,
 * which tells the listener, logs analytics and calls stop().
 */
package com.dortedex.avhs.video.clients;

import android.support.annotation.VisibleForTesting;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.audio.AudioPipeClient;
import com.dortedex.avhs.audio.sink.AvhsAudioTransmitter;
import com.dortedex.avhs.audio.sink.VapixAudioTransmitClient;
import com.dortedex.avhs.audio.source.CaptureMicAudioClient;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.data.Device;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

public class LiveViewAudioTransmitter extends Observable implements AudioPipeClient.ErrorListener {

    public interface ErrorListener {

        /**
         * NOT_AUTHENTICATED is reported only when the session keep-alive fails with that API
         * error, and NOT_CONNECTED only when the device is offline or disabled. Other failures in
         * the remote chain and pipe errors use PIPE_ERROR.
         */
        enum Reason {
            NOT_AUTHENTICATED, NOT_CONNECTED, PIPE_ERROR
        }

        void onLiveViewAudioTransmissionError(Reason reason);
    }

    private final ServerSessionKeeper sessionKeeper;
    private final DeviceAsyncClient deviceAsyncClient;
    private final AudioPipeClient audioPipeClient;

    /**
     * Continuations and stop() read and write this, so volatile keeps reads current across
     * threads.
     */
    private volatile LiveViewAudioTransmitterState state = LiveViewAudioTransmitterState.IDLE;
    /**
     * stop() clears this, so once one error has been reported, later errors from the same chain
     * find null and produce no second callback.
     */
    private ErrorListener listener;
    /**
     * Created lazily, and only by the remote start path. stop() cancels it and resets it to null,
     * so the next remote start gets a fresh token.
     */
    private CancellationTokenSource cts;

    /**
     * Passed to the analytics success and failure logs to tell direct sessions from remote ones.
     */
    private volatile boolean remoteSession;

    /**
     * Set only while notifyErrorAndStop calls stop(), so that stop() skips the success log for a
     * session that ended in error.
     */
    private volatile boolean stoppingOnError;

    @VisibleForTesting
    LiveViewAudioTransmitter(ServerSessionKeeper sessionKeeper,
                             DeviceAsyncClient deviceAsyncClient,
                             AudioPipeClient audioPipeClient) {
        this.sessionKeeper = sessionKeeper;
        this.deviceAsyncClient = deviceAsyncClient;
        this.audioPipeClient = audioPipeClient;
    }

    public LiveViewAudioTransmitter() {
        this(new ServerSessionKeeper(), new DeviceAsyncClient(), new AudioPipeClient());
    }

    @Override
    public void onPipeError() {
        // The pipe can call this because startAsync receives this object as its error listener.
        notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
    }

    public LiveViewAudioTransmitterState getState() {
        return state;
    }

    public void startDirectAsync(final VapixDevice device, ErrorListener listener) {
        // Calling a start method twice without stop() in between throws.
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException(
                    "Audio transmission already started. Only call start from idle state.");
        }

        AxisLog.d("Starting audio transmission directly via VAPIX");
        this.listener = listener;
        this.remoteSession = false;

        AnalyticsAPI.startMeasuring("time_key_call_out_session");
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);
        audioPipeClient.setUp(new CaptureMicAudioClient(), new VapixAudioTransmitClient(device));
        audioPipeClient.startAsync(this).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // stop() may have run while the pipe was starting. Setting ACTIVE here would
                // overwrite its IDLE.
                if (state == LiveViewAudioTransmitterState.IDLE) {
                    AxisLog.d("Stopped while the pipe was starting. Don't update state.");
                } else {
                    updateStateAndNotifyObservers(LiveViewAudioTransmitterState.ACTIVE);
                }
                return null;
            }
        });
    }

    public void startRemoteAsync(final String deviceId, ErrorListener listener) {
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException(
                    "Audio transmission already started. Only call start from idle state.");
        }

        AxisLog.d("Starting audio transmission remotely via AVHS proxy URL");
        this.listener = listener;
        this.remoteSession = true;

        AnalyticsAPI.startMeasuring("time_key_call_out_session");
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);
        // The same token goes to every network step, so a single stop() cancels whichever step is
        // running.
        final CancellationToken token = getCancellationToken();
        sessionKeeper.keepAlive(token)
                .continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        if(task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            ErrorListener.Reason reason = apiError == ApiError.NOT_AUTHENTICATED?
                                    ErrorListener.Reason.NOT_AUTHENTICATED : ErrorListener.Reason.PIPE_ERROR;
                            notifyErrorAndStop(reason);
                            // A faulted task makes the following onSuccessTask skip. The
                            // continueWith below then sees the fault and calls notifyErrorAndStop
                            // again, but the listener is already null and stop() returns early on
                            // IDLE, so nothing is reported twice.
                            return Task.forError(task.getError());
                        } else {
                            return getConnectedTask(deviceId, token);
                        }
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<URL>>() {
                    @Override
                    public Task<URL> then(Task<Void> task) throws Exception {
                        return deviceAsyncClient.retrieveAudioTransmitUrl(deviceId, token);
                    }
                })
                .continueWith(new Continuation<URL, URL>() {
                    @Override
                    public URL then(Task<URL> task) throws Exception {
                        // Faults from the keep-alive, the device check or the URL lookup all
                        // arrive here.
                        if(task.isFaulted()) {
                            ApiError.logAndGetSuitableApiError(task.getError());
                            notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
                            throw task.getError();
                        } else if(token.isCancellationRequested()) {
                            AxisLog.d("Cancelled by stop(), which has already set IDLE.");
                            throw new ApiErrorException(ApiError.CANCELLED);
                        } else {
                            return task.getResult();
                        }
                    }
                }).onSuccessTask(new Continuation<URL, Task<Void>>() {
            @Override
            public Task<Void> then(Task<URL> task) throws Exception {
                // Returns an error rather than starting the pipe when stop() ran after the URL was
                // fetched.
                if(state != LiveViewAudioTransmitterState.STARTING) {
                    return Task.forError(new Exception("Unexpected state."));
                }
                // The pipe is set up with the proxy URL that the previous step fetched.
                audioPipeClient.setUp(new CaptureMicAudioClient(), new AvhsAudioTransmitter(task.getResult()));
                return audioPipeClient.startAsync(LiveViewAudioTransmitter.this);
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // The same guard as in the direct path. A stop() during the pipe start leaves the
                // state IDLE.
                if (state == LiveViewAudioTransmitterState.IDLE) {
                    AxisLog.d("Stopped while transmitAudioAsync was executing. Don't update state.");
                } else {
                    updateStateAndNotifyObservers(LiveViewAudioTransmitterState.ACTIVE);
                }
                return null;
            }
        });
    }

    public synchronized void stop() {
        // Returns at once when already IDLE, so stop() can be called repeatedly, including from
        // notifyErrorAndStop.
        if (state == LiveViewAudioTransmitterState.IDLE) {
            return;
        }

        if (!stoppingOnError) {
            AnalyticsAPI.logCallOutSuccess(remoteSession);
        }

        // The pipe is stopped and the listener dropped before the state changes, so observers see
        // IDLE only after transmission has ended.
        audioPipeClient.stop();
        listener = null;

        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }

        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.IDLE);
    }

    public enum LiveViewAudioTransmitterState {
        IDLE, STARTING, ACTIVE
    }

    /**
     * Looks up the single device by id and fails the chain, with a notification, if the lookup
     * faults or the device is not both connected and enabled.
     */
    private Task<Void> getConnectedTask(final String deviceId, CancellationToken token) {
        return deviceAsyncClient
                .retrieveDevices(Collections.singletonList(deviceId), token)
                .continueWith(new Continuation<List<Device>, Void>() {
                    @Override
                    public Void then(Task<List<Device>> task) throws ApiErrorException {
                        if(task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            notifyErrorAndStop(ErrorListener.Reason.PIPE_ERROR);
                            throw new ApiErrorException(apiError);
                        } else {
                            // The request holds one id, so the first result is taken as that
                            // device.
                            Device device = task.getResult().get(0);
                            if (!device.isConnected() || !device.isEnabled()) {
                                AxisLog.d("Device not connected.");
                                notifyErrorAndStop(ErrorListener.Reason.NOT_CONNECTED);
                                throw new ApiErrorException(ApiError.GENERIC, "Device not connected");
                            }
                            return null;
                        }
                    }
                });
    }

    /**
     * Reports the error at most once per session, then shuts the session down through stop().
     */
    private void notifyErrorAndStop(ErrorListener.Reason reason) {
        // The field is copied to a local because stop() sets it to null.
        ErrorListener currentListener = listener;
        if(currentListener != null) {
            currentListener.onLiveViewAudioTransmissionError(reason);
            AnalyticsAPI.logCallOutFailed(remoteSession, reason);
        }
        // The flag is reset after stop() returns, so a later manual stop() logs success again.
        stoppingOnError = true;
        stop();
        stoppingOnError = false;
    }

    /**
     * Synchronized like stop(), so creating and clearing the source cannot interleave.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    private void updateStateAndNotifyObservers(LiveViewAudioTransmitterState state) {
        this.state = state;
        // Observable.notifyObservers notifies only when the changed flag is set, so setChanged
        // must come first.
        setChanged();
        notifyObservers();
    }

}
