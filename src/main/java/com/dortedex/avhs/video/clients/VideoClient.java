/*
 * Fetches streaming info for one video source, either live or for playback of a recorded event,
 * and reports progress to observers as VideoClientEvent values. Each fetch first cancels and waits
 * for the previous one under currentTaskLock. It then keeps the server session alive, renews the
 * client IP if the network changed, and requests streaming info. When a direct connection is
 * tried, it checks the device by reading VAPIX parameters and repeats the request without direct
 * connection if that check fails. Results are kept in fields that the getters read, and all tasks
 * of one fetch share one CancellationTokenSource.
 */
package com.dortedex.avhs.video.clients;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.MediaAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.vapix3.ProxyUrlVapixDevice;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Observers receive a VideoClientEvent as the notification argument, on whichever thread finishes
 * the task, which is usually a background thread.
 */
public class VideoClient extends Observable {

    private static final String VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP = "root.System.HTTPAuthRTSPOverHTTP";
    private static final String VAPIX_PARAM_SERIAL_NUMBER = "properties.system.serialnumber";
    /**
     * Both parameters are read in one request during direct-connection checking: the serial number
     * confirms the right device was reached, and the HTTP-auth flag selects the stream
     * authentication method.
     */
    private static final List<String> VAPIX_PARAMETERS = Arrays.asList(
            VAPIX_PARAM_SERIAL_NUMBER,
            VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP);
    /**
     * Bounds the parameter request used for checking, in milliseconds; a faulted check makes the
     * caller repeat the streaming-info request without direct connection.
     */
    private static final int DIRECT_VERIFICATION_TIMEOUT_MILLIS = 2_000;
    /**
     * Compared against the lower-cased URL, so an upper-case scheme also matches.
     */
    private static final String RTSP_PREFIX = "rtsp";

    /**
     * Guards currentTask only; it is a separate monitor from the one cancel() and
     * getCancellationToken() synchronize on, so cancel() can be called while this lock is held.
     */
    private final Object currentTaskLock = new Object();
    /**
     * Non-null only after a direct device answered with a matching serial number;
     * directConnectionVerified() reports exactly this.
     */
    private final AtomicReference<VapixDevice> latestVapixDevice;
    private final AtomicBoolean isLoadingStream;
    /**
     * Set only by getPtzProxyVapixDeviceTask and kept across later fetches; it is used for PTZ
     * when no direct device is verified.
     */
    private final AtomicReference<VapixDevice> ptzProxyVapixDevice;
    private final VideoSource videoSource;

    /**
     * Volatile because background continuations write it and other threads read it through the
     * getter.
     */
    private volatile StreamAuthenticationMethod streamAuthenticationMethod;
    private volatile StreamingInfo latestStreamingInfo;
    /**
     * Shared by every task of the current fetch and guarded by this object's monitor; null after
     * cancel() until getCancellationToken() creates a new one.
     */
    private CancellationTokenSource cts;
    /**
     * Holds the whole chain of the latest fetch, including its final reporting continuation, so
     * waiting on it also waits for the outcome event.
     */
    private Task<Void> currentTask;

    private final MediaAsyncClient mediaAsyncClient;
    private final ParamClient paramClient;
    private final ServerSessionKeeper sessionKeeper;
    private final DeviceAsyncClient deviceAsyncClient;
    private final UserAsyncClient userAsyncClient;
    private final DirectConnectionHelper directConnectionHelper;

    /**
     * Builds the default collaborators; the package-private constructor lets them be supplied
     * instead.
     */
    public VideoClient(VideoSource videoSource) {
        this(videoSource,
                new ServerSessionKeeper(),
                new MediaAsyncClient(),
                new ParamClient(),
                new DeviceAsyncClient(),
                new UserAsyncClient(),
                new DirectConnectionHelper());
    }

    @VisibleForTesting
    VideoClient(VideoSource videoSource,
                       ServerSessionKeeper serverSessionKeeper,
                       MediaAsyncClient mediaAsyncClient,
                       ParamClient paramClient,
                       DeviceAsyncClient deviceAsyncClient,
                       UserAsyncClient userAsyncClient,
                       DirectConnectionHelper directConnectionHelper) {
        // HTTP stays in effect until a successful direct check decides otherwise.
        this.streamAuthenticationMethod = StreamAuthenticationMethod.HTTP;
        this.latestVapixDevice = new AtomicReference<>();
        this.isLoadingStream = new AtomicBoolean(false);
        this.ptzProxyVapixDevice = new AtomicReference<>();

        this.videoSource = videoSource;
        this.sessionKeeper = serverSessionKeeper;
        this.mediaAsyncClient = mediaAsyncClient;
        this.paramClient = paramClient;
        this.deviceAsyncClient = deviceAsyncClient;
        this.userAsyncClient = userAsyncClient;
        this.directConnectionHelper = directConnectionHelper;
    }

    @Nullable
    public StreamingInfo getLatestStreamingInfo() {
        // Set from each media response before any direct check, so after a fallback it holds the
        // second, non-direct response; null before the first response.
        return latestStreamingInfo;
    }

    public boolean directConnectionVerified() {
        // Cleared at the start of every direct check and on each non-direct live result, so true
        // means the latest check succeeded.
        return latestVapixDevice.get() != null;
    }

    @Nullable
    public VapixDevice getLatestVapixDevice() {
        return latestVapixDevice.get();
    }

    @Nullable
    public VapixDevice getLatestPtzVapixDevice() {
        // Prefers the verified direct device; otherwise the PTZ proxy device. Either may be null.
        return (directConnectionVerified()) ? latestVapixDevice.get() : ptzProxyVapixDevice.get();
    }

    @NonNull
    public StreamAuthenticationMethod getLatestStreamingAuthenticationMethod() {
        return streamAuthenticationMethod;
    }

    public boolean isLoadingStream() {
        // True from the start of a fetch until its final continuation runs, which happens on
        // success, failure and cancellation alike.
        return isLoadingStream.get();
    }

    /**
     * The new fetch is only created after the previous one has been cancelled and has completed,
     * so its token comes from a new source. It is built on a background thread even when the cancel
     * task is already done: its success starts the stream, which must not run inside the caller's
     * synchronized play().
     */
    public Task<Void> getLiveStreamingInfoAsync(final int streamProfileId, final int timeoutInSec) {
        // getCancelTask cancels and waits in the background, and the lock is taken again here
        // because another call may have started a fetch between the two steps.
        return getCancelTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws InterruptedException {
                synchronized (currentTaskLock) {
                    if (currentTask != null) {
                        cancel();
                        // Blocks only this background thread. The old chain ends with its
                        // reporting continuation, so its CANCELLED event is sent before the new
                        // STARTED event.
                        currentTask.waitForCompletion();
                    }
                    // cancel() above cleared the token source, so the new chain gets a fresh,
                    // uncancelled token.
                    currentTask = getLiveStreamingInfoTask(streamProfileId, timeoutInSec);
                    return currentTask;
                }
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    public Task<Void> getPlaybackStreamingInfoAsync(@NonNull final EventDb event,
                                                    final int timeoutInSec,
                                                    final long offsetInSec) {
        // Same two-step cancel-then-start sequence as the live path, for a recorded event.
        return getCancelTask().continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) throws InterruptedException {
                synchronized (currentTaskLock) {
                    if (currentTask != null) {
                        cancel();
                        currentTask.waitForCompletion();
                    }
                    currentTask = getPlaybackStreamingInfoTask(event, timeoutInSec, offsetInSec);
                    return currentTask;
                }
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Does not wait for tasks to end; tasks that already hold the old token see the cancellation,
     * and clearing cts makes the next fetch get a new source.
     */
    public synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    private Task<Void> getCancelTask() {
        // Runs in the background because waitForCompletion blocks, which must not happen on the
        // caller's thread.
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                synchronized (currentTaskLock) {
                    if (currentTask != null) {
                        cancel();
                        currentTask.waitForCompletion();
                    }
                }
                return null;
            }
        });
    }

    private Task<Void> getLiveStreamingInfoTask(final int streamProfileId, final int timeoutInSec) {
        // Taken before any work so every step, and the final reporting continuation, checks the
        // same token.
        final CancellationToken token = getCancellationToken();

        // Set before notifying, so observers handling STARTED already see isLoadingStream() as
        // true.
        isLoadingStream.set(true);
        setChangedAndNotifyObservers(VideoClientEvent.STREAMING_INFO_FETCH_STARTED);

        // Steps: session keep-alive, optional IP renewal, streaming info, optional PTZ proxy
        // lookup. Each onSuccessTask is skipped once a step faults or is cancelled, so only the
        // final continueWith always runs.
        return sessionKeeper.keepAlive(token)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        SettingsPrefsHelper prefsHelper = SettingsPrefsHelper.getInstance();
                        // Renewal re-enables direct connection on the parent device before the
                        // next step decides whether to try it.
                        if (prefsHelper.hasNetworkChangedSinceIpRenewal()) {
                            return renewIPTask(token);
                        }
                        return Task.forResult(null);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Void> task) {
                        boolean useDirectConnection = directConnectionHelper
                                .shouldAttemptDirectConnection(videoSource);
                        return getLiveInfoVerifyWhenNeededAsync(streamProfileId,
                                timeoutInSec,
                                useDirectConnection,
                                token);
                    }
                })
                .onSuccessTask(new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> task) {
                        // The Boolean is true only when the direct connection was verified, so the
                        // PTZ proxy URL is looked up only for non-direct streams; a faulted lookup
                        // does not fail the fetch.
                        if (videoSource.supportsPtz() && !task.getResult()) {
                            return getPtzProxyVapixDeviceTask(token);
                        }
                        return Task.forResult(null);
                    }
                }).continueWith(getStreamInfoContinuation(token));
    }

    private Task<Void> getPlaybackStreamingInfoTask(@NonNull final EventDb event,
                                                    final int timeoutInSec,
                                                    final long offsetInSec) {
        final CancellationToken token = getCancellationToken();

        isLoadingStream.set(true);
        setChangedAndNotifyObservers(VideoClientEvent.STREAMING_INFO_FETCH_STARTED);

        return sessionKeeper.keepAlive(token)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        SettingsPrefsHelper prefsHelper = SettingsPrefsHelper.getInstance();
                        if (prefsHelper.hasNetworkChangedSinceIpRenewal()) {
                            return renewIPTask(token);
                        }
                        return Task.forResult(null);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Direct connection is tried only when both the event and the helper allow
                        // it.
                        boolean useDirectConnection = EventUtil.isSuitableForDirectConnection(event)
                                && directConnectionHelper
                                .shouldAttemptDirectConnection(videoSource);
                        // The storage type parsed from the event is passed with every request,
                        // including the non-direct retry.
                        StorageType storageType = EventUtil.parseStorageType(event);
                        return getPlaybackInfoVerifyWhenNeededAsync(event.getId(),
                                timeoutInSec,
                                useDirectConnection,
                                offsetInSec,
                                storageType,
                                token);
                    }
                }).continueWith(getStreamInfoContinuation(token));
    }

    /**
     * Completes with true when the direct connection was verified and false when non-direct info
     * is used. Recursion is at most one level deep because the retry always passes false.
     */
    private Task<Boolean> getLiveInfoVerifyWhenNeededAsync(final int streamProfileId,
                                                           final int timeoutInSec,
                                                           final boolean directConnection,
                                                           final CancellationToken token) {
        return mediaAsyncClient.retrieveLiveStreamingInfoAsync(streamProfileId,
                timeoutInSec,
                directConnection,
                token)
                .onSuccessTask(new Continuation<StreamingInfo, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<StreamingInfo> task) {
                        // Stored before checking, so a retry that follows a failed check
                        // overwrites it.
                        latestStreamingInfo = task.getResult();

                        if (directConnection) {
                            VapixDevice vapixDevice = tryCreateVapixDevice(latestStreamingInfo
                                    .getUrl());
                            if (vapixDevice == null) {
                                // No VapixDevice could be created from the direct connect URL,
                                // so the device is made not direct connect enabled.
                                videoSource.getParentDevice().setTryDirectConnection(false);
                                return getLiveInfoVerifyWhenNeededAsync(streamProfileId,
                                        timeoutInSec,
                                        false,
                                        token);
                            } else {
                                return verifyDirectConnectionAsync(vapixDevice)
                                        .continueWithTask(new Continuation<Void, Task<Boolean>>() {
                                            @Override
                                            public Task<Boolean> then(Task<Void> innerTask) {
                                                // A fault comes either from the parameter request or
                                                // from a serial mismatch. In both cases the parent
                                                // device stops trying direct connection, and the
                                                // request is repeated without it.
                                                if (innerTask.isFaulted()) {
                                                    videoSource.getParentDevice()
                                                            .setTryDirectConnection(false);
                                                    return getLiveInfoVerifyWhenNeededAsync(
                                                            streamProfileId,
                                                            timeoutInSec,
                                                            false,
                                                            token);
                                                }
                                                return Task.forResult(true);
                                            }
                                        });
                            }
                        }
                        // Non-direct result: clears any device verified by an earlier fetch and
                        // returns to HTTP, so the getters do not report stale direct state.
                        latestVapixDevice.set(null);
                        streamAuthenticationMethod = StreamAuthenticationMethod.HTTP;
                        return Task.forResult(false);
                    }
                });
    }

    /**
     * Playback counterpart of the live check; it completes with Void because no PTZ step follows,
     * and on a non-direct result it leaves latestVapixDevice and streamAuthenticationMethod as
     * they are.
     */
    private Task<Void> getPlaybackInfoVerifyWhenNeededAsync(final String eventId,
                                                            final int timeoutInSec,
                                                            final boolean directConnection,
                                                            final long offsetInSec,
                                                            final StorageType storageType,
                                                            final CancellationToken token) {
        return mediaAsyncClient.retrievePlaybackStreamingInfoAsync(eventId,
                timeoutInSec,
                directConnection,
                offsetInSec,
                storageType,
                token)
                .onSuccessTask(new Continuation<StreamingInfo, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<StreamingInfo> task) {
                        latestStreamingInfo = task.getResult();

                        if (directConnection) {
                            VapixDevice vapixDevice = tryCreateVapixDevice(latestStreamingInfo
                                    .getUrl());
                            if (vapixDevice == null) {
                                videoSource.getParentDevice().setTryDirectConnection(false);
                                return getPlaybackInfoVerifyWhenNeededAsync(eventId,
                                        timeoutInSec,
                                        false,
                                        offsetInSec,
                                        storageType,
                                        token);
                            } else {
                                return verifyDirectConnectionAsync(vapixDevice)
                                        .continueWithTask(new Continuation<Void, Task<Void>>() {
                                            @Override
                                            public Task<Void> then(Task<Void> innerTask) {
                                                if (innerTask.isFaulted()) {
                                                    videoSource.getParentDevice()
                                                            .setTryDirectConnection(false);
                                                    return getPlaybackInfoVerifyWhenNeededAsync(
                                                            eventId,
                                                            timeoutInSec,
                                                            false,
                                                            offsetInSec,
                                                            storageType,
                                                            token);
                                                }
                                                return Task.forResult(null);
                                            }
                                        });
                            }
                        }
                        return Task.forResult(null);
                    }
                });
    }

    private Task<Void> verifyDirectConnectionAsync(final VapixDevice device) {
        // Comes from the shared source, so within a fetch it is the caller's token unless cancel()
        // ran in between.
        final CancellationToken token = getCancellationToken();

        // Cleared first so directConnectionVerified() is false while checking and stays false if
        // the check fails.
        latestVapixDevice.set(null);
        return paramClient.getParametersAsync(device,
                token,
                VAPIX_PARAMETERS,
                DIRECT_VERIFICATION_TIMEOUT_MILLIS)
                .continueWithTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) {
                        // Checked before the fault, so a cancelled fetch yields a cancelled task
                        // rather than an error.
                        if (token.isCancellationRequested()) {
                            return Task.cancelled();
                        }
                        if (task.isFaulted()) {
                            return Task.forError(task.getError());
                        }
                        Map<String, String> result = task.getResult();
                        String serialNumber = result.get(VAPIX_PARAM_SERIAL_NUMBER);
                        // A missing serial parameter gives null, which does not match, so it fails
                        // like a wrong device.
                        if (device.getSerialNumber().equals(serialNumber)) {
                            streamAuthenticationMethod = decideStreamAuthenticationMethod(
                                    result.get(VAPIX_PARAM_HTTP_AUTH_RTSP_OVER_HTTP));
                            latestVapixDevice.set(device);
                            return Task.forResult(null);
                        }
                        // A mismatch means the direct address reached a different device; this
                        // error makes the caller fall back to a non-direct request.
                        return Task.forError(new ApiErrorException(ApiError.GENERIC));
                    }
                });
    }

    private Task<Void> getPtzProxyVapixDeviceTask(final CancellationToken token) {
        // The parent device id is used both for the PTZ URL request and as the proxy device's id.
        final String deviceId = videoSource.getParentDevice().getId();
        return deviceAsyncClient.retrievePtzUrl(deviceId, token).continueWith(new Continuation<URL, Void>() {
            @Override
            public Void then(Task<URL> task) {
                if (!task.isFaulted()) {
                    URL url = task.getResult();
                    String scheme = url.getProtocol();
                    String str = url.toString();
                    // Everything from the host onwards, without the scheme part
                    String path = str.substring(str.indexOf(url.getHost()));
                    // Replaces any earlier proxy device for this client.
                    ptzProxyVapixDevice.set(new ProxyUrlVapixDevice(scheme, path, deviceId));
                }
                return null;
            }
        });
    }

    private Task<Void> renewIPTask(final CancellationToken token) {
        // onSuccess runs only if the user request succeeds; a failure propagates and fails the
        // whole fetch.
        return userAsyncClient.retrieveUser(token).onSuccess(new Continuation<User, Void>() {
            @Override
            public Void then(Task<User> task) {
                SettingsPrefsHelper prefsHelper = SettingsPrefsHelper.getInstance();
                String ipAddress = task.getResult().getIp();
                prefsHelper.setClientIpAddress(ipAddress);

                // Undoes any setTryDirectConnection(false) left by an earlier failed check, so
                // direct connection is tried again on the new network.
                videoSource.getParentDevice().setTryDirectConnection(true);

                return null;
            }
        });
    }

    /**
     * Final step of every fetch. Cancellation is tested first, so a cancelled fetch reports
     * CANCELLED even if it also faulted; isLoadingStream is cleared before observers are told.
     */
    private Continuation<Void, Void> getStreamInfoContinuation(final CancellationToken t) {
        return new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                VideoClientEvent e;
                if (t.isCancellationRequested()) {
                    e = VideoClientEvent.CANCELLED;
                } else if (task.isFaulted()) {
                    // Of all errors, only NOT_AUTHENTICATED gets its own event; every other error
                    // becomes STREAMING_INFO_FETCH_FAILED.
                    ApiError error = ApiError.logAndGetSuitableApiError(task.getError());
                    boolean notAuthenticated = error == ApiError.NOT_AUTHENTICATED;
                    e = (notAuthenticated) ? VideoClientEvent.NOT_AUTHENTICATED :
                            VideoClientEvent.STREAMING_INFO_FETCH_FAILED;
                } else {
                    e = VideoClientEvent.STREAMING_INFO_FETCH_SUCCESS;
                }
                isLoadingStream.set(false);
                setChangedAndNotifyObservers(e);
                return null;
            }
        };
    }

    /**
     * Returns null when parsing yields no tokens or the URL is not RTSP. The address and
     * credentials come from the parsed tokens, the port is always DEFAULT_PORT, and the id is the
     * parent device's.
     */
    private VapixDevice tryCreateVapixDevice(String rtspUrl) {
        SparseArray<String> tokens = DirectConnectionHelper.parseUrl(rtspUrl);
        // Locale.US keeps the lower-casing independent of the device locale.
        if (tokens.size() != 0 && rtspUrl.toLowerCase(Locale.US).startsWith(RTSP_PREFIX)) {
            String address = tokens.get(DirectConnectionHelper.ADDRESS_KEY);
            String username = tokens.get(DirectConnectionHelper.USERNAME_KEY);
            String password = tokens.get(DirectConnectionHelper.PASSWORD_KEY);
            return new VapixDevice(address, DirectConnectionHelper.DEFAULT_PORT, username, password,
                    videoSource.getParentDevice().getId());
        }
        return null;
    }

    /**
     * Example: null gives HTTP, "true" or "TRUE" gives HTTP, and "false" or any other text gives
     * RTSP, because Boolean.valueOf is true only for "true" ignoring case.
     */
    private StreamAuthenticationMethod decideStreamAuthenticationMethod(String httpAuthRtspOverHttp) {
        if (httpAuthRtspOverHttp == null) {
            return StreamAuthenticationMethod.HTTP;
        }
        return Boolean.valueOf(httpAuthRtspOverHttp) ? StreamAuthenticationMethod.HTTP :
                StreamAuthenticationMethod.RTSP;
    }

    /**
     * Synchronized on the same monitor as cancel(), so a token is never taken from a source while
     * it is being cleared; the source is created lazily.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    /**
     * Observable.notifyObservers does nothing unless setChanged() was called first; notifying
     * clears the flag again.
     */
    private void setChangedAndNotifyObservers(VideoClientEvent event) {
        setChanged();
        notifyObservers(event);
    }

    /**
     * Each fetch sends STARTED, then one of the other four values when its final continuation
     * runs.
     */
    public enum VideoClientEvent {
        STREAMING_INFO_FETCH_STARTED,
        STREAMING_INFO_FETCH_SUCCESS,
        STREAMING_INFO_FETCH_FAILED,
        NOT_AUTHENTICATED,
        CANCELLED
    }
}
