/*
 * Coordinates a video player, a timeline view and a video client for one video source, switching
 * between live view and recorded event playback. Every start goes through play(), which picks a
 * live or playback setup strategy and then either asks the video client to fetch streaming info or
 * builds a StreamRequest and starts the player. When the fetch succeeds, the client observer calls
 * start() again, so a start often takes two passes. Player, timeline, client and event provider
 * callbacks update shared flags (isPlaying, isJumping, linkAutoPlay, isFirstIFrameLost) and notify
 * this object's observers. The constructor registers every listener, and cleanup() must be called
 * to remove them and drop any pending delayed start.
 */
package com.dortedex.avhs.video.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.communication.NetworkHelper;
import com.dortedex.avhs.data.StorageType;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.StreamingInfo;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.DirectConnectionHelper;
import com.dortedex.avhs.helpers.URLHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.timeline.EventUtil;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.lib.data.Resolution;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.player.VideoPlayerWarning;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observers are notified with no argument, so they must read the public getters (isPlaying,
 * isPreparingStreamRequest, the button checks) to learn what changed.
 */
public class VideoPlayerController extends Observable {

    /**
     * Runs on the main looper and is used only for delayed starts after a jump;
     * invalidateAndStart, stop and cleanup clear its queue.
     */
    private final Handler jumpStartHandler = new Handler(Looper.getMainLooper());
    private final TimelineView timeline;
    private final VideoPlayer videoPlayer;
    private final VideoClient videoClient;
    private final DirectConnectionHelper connectionHelper = new DirectConnectionHelper();
    private final NetworkHelper networkHelper = new NetworkHelper();
    private final VideoSource videoSource;
    private final EventProvider eventProvider;
    private final StreamingMethodHelper streamingMethodHelper;
    private final StreamTimeoutHelper streamTimeoutHelper;
    /**
     * Read once when the controller is built; setVideoMode changes it afterwards.
     */
    private VideoMode videoMode = SessionPrefsHelper.getInstance().getLatestVideoMode();
    /**
     * Set by setAutoPlay so that the next current-event change counts as a play request; cleared
     * once the player reaches PLAYING.
     */
    private boolean linkAutoPlay;
    /**
     * Cached between calls so that start() can reuse it; play() discards it when asked to
     * invalidate, and refetches it when it is null or its URL is no longer valid.
     */
    private StreamingInfo streamingInfo;
    /**
     * Assigned only in play(), just before the player is started, so the state, error and logging
     * code always read the request for the stream started most recently.
     */
    private StreamRequest streamRequest;
    private boolean isPlaying;
    /**
     * True from a successful streaming-info fetch until the player's next state change.
     */
    private boolean isPreparingStreamRequest;
    /**
     * Reset on each STARTING state, then latched by the warning listener, and reported with the
     * success log.
     */
    private boolean isFirstIFrameLost;
    /**
     * Set by the jump methods; while it is set, starts are delayed and the timeline animates to
     * the new event's start. Cleared after the next current-event change.
     */
    private boolean isJumping = false;

    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(final VideoPlayerState state) {
            // Any player state change means the pending request has been handed to the player, so
            // the preparing flag is cleared first.
            isPreparingStreamRequest = false;
            switch (state) {
                case PLAYING:
                    streamingMethodHelper.enableRetry(); // Resetting retry mechanism.
                    linkAutoPlay = false;

                    if (StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD != streamRequest.getStreamingMethod()) {
                        // Only keep the latest streaming method for live view if it is NOT progressive download.
                        SessionPrefsHelper.getInstance().setLastSuccessfulStreamingMethod(streamRequest.getStreamingMethod());
                    }

                    logStreamLoadResult(true, null);
                    break;
                case STOPPED:
                    // Only a natural end of stream moves on to the next event; a stop requested
                    // through pause() gives a different reason and is ignored. In live mode,
                    // reaching the end also restarts with freshly fetched streaming info.
                    if (videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED) {
                        eventProvider.findNextEventAsync();

                        if (videoMode == VideoMode.LIVE) {
                            invalidateAndStart();
                        }
                    }
                    break;
                case STARTING:
                    isFirstIFrameLost = false;
                    // A measurement named "time_key_stream_load" is started on each STARTING
                    // transition, before the PLAYING or error callbacks log the result.
                    AnalyticsAPI.startMeasuring("time_key_stream_load");
                    break;
                default:
                    // Don't care about other cases.
                    break;
            }

            setChangedAndNotifyObservers();
        }
    };

    private final VideoPlayer.ErrorListener videoPlayerErrorListener = new VideoPlayer.ErrorListener() {
        @Override
        public void onError(final VideoPlayerError error) {
            // An error near the end of an event is treated as the event running out, so the
            // controller advances to the next event and logs no failure.
            if (eventProvider.isCloseToEndOfEvent()) {
                eventProvider.findNextEventAsync();
            } else {
                logStreamLoadResult(false, error);

                // When the helper chooses a fallback, start() retries with the cached streaming
                // info (no invalidation), and only the streaming method changes.
                if (streamingMethodHelper.fallbackIfApplicable(error, streamRequest)) {
                    start();
                } else {
                    AxisLog.d("Video player error: " + error);
                    isPlaying = false;
                    setChangedAndNotifyObservers();
                }
            }
        }
    };

    private final VideoPlayer.WarningListener videoPlayerWarningListener = new VideoPlayer.WarningListener() {
        @Override
        public void onWarning(final VideoPlayerWarning error) {
            // Compound OR keeps the flag set once a lost first I-frame is seen; only the STARTING
            // state clears it.
            isFirstIFrameLost |= VideoPlayerWarning.FIRST_I_FRAME_LOST == error;
        }
    };

    private final ControllerTimeChangedListener videoPlayerTimeChangedListener = new ControllerTimeChangedListener();

    private final TimeChangedListener timelineTimeChangedListener = new TimeChangedListener() {

        @Override
        public void onTimeChanged(long seconds) {
            EventDb event = eventProvider.getCurrentEvent();

            // Acts only while the player is PLAYING, an event is current and the user is not
            // dragging the timeline.
            if (timeline.isUserInteractionOngoing() || event == null || videoPlayer.getState() != VideoPlayerState.PLAYING) {
                return;
            }

            // Once the reported time reaches the event's original end, the timeline is pinned to
            // that end and its play animation stops, so it does not run past the recording.
            if (seconds >= event.getOriginalEndTimeMillis()) {
                timeline.setCenterTime(event.getOriginalEndTimeMillis());
                timeline.stopPlayAnimation();
            }
        }

        @Override
        public void onEndTimeReached() {
            // Uses stop() rather than pause() so that isPlaying is cleared and no pending delayed
            // start survives.
            stop();
        }
    };

    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            // Dragging cancels any streaming-info fetch in progress and stops the stream but
            // leaves isPlaying alone, so the event change that follows resumes playback if it was
            // playing.
            videoClient.cancel();
            pause();
        }

        @Override
        public void onTimelineStopped() {
        }

        @Override
        public void onTimelineClick(long clickedTimeMillis, long centerTimeMillis) {
        }
    };

    private final EventProvider.EventProviderListener eventProviderListener = new EventProvider.EventProviderListener() {
        @Override
        public void onCurrentEventChanged(EventDb event) {
            // No current event means nothing can play, so both the play and jump flags are
            // cleared.
            if (event == null) {
                isPlaying = false;
                isJumping = false;
            }

            // An auto-play request from setAutoPlay counts as play, even after a null event;
            // play() then finds no event and resets isPlaying.
            isPlaying = isPlaying || linkAutoPlay;

            // Live mode ignores event changes for stream control; only playback mode restarts or
            // pauses here.
            if (videoMode != VideoMode.LIVE) {
                if (isJumping) {
                    timeline.animateCenterTime(event.getStartTimeMillis());
                }

                // Invalidating is needed because any cached streaming info belongs to the previous
                // event.
                if (isPlaying) {
                    invalidateAndStart();
                } else {
                    pause();
                }
            }

            isJumping = false;
            setChangedAndNotifyObservers();
        }

        @Override
        public void onJumpPlaylistUpdated() {
            setChangedAndNotifyObservers();
        }

        @Override
        public void onEventsToExportUpdated() {
            setChangedAndNotifyObservers();
        }
    };

    /**
     * Posted with a delay by invalidateAndStart while jumping; it discards the cached streaming
     * info when it runs.
     */
    private final Runnable invalidateStartRunnable = new Runnable() {
        @Override
        public void run() {
            start(true);
        }
    };

    private final Observer videoClientObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Assumes the video client always notifies with a VideoClientEvent as the argument.
            VideoClient.VideoClientEvent state = (VideoClient.VideoClientEvent) data;

            switch (state) {
                case STREAMING_INFO_FETCH_STARTED:
                    AnalyticsAPI.startMeasuring("time_key_stream_url_fetch");
                    break;
                case STREAMING_INFO_FETCH_SUCCESS:
                    // Second pass of the fetch loop begun by fallbackForInvalidStreamingInfo. The
                    // fetched info is cached and start() runs without invalidation, so play()
                    // builds the request from it. If its URL is already invalid, play() fetches
                    // again.
                    isPreparingStreamRequest = true;
                    streamingInfo = videoClient.getLatestStreamingInfo();
                    logStreamLoadUrlSuccess();
                    start();
                    break;
                case STREAMING_INFO_FETCH_FAILED:
                    isPlaying = false;
                    setChangedAndNotifyObservers();
                    break;
                default:
                    // Don't care about theses cases.
                    break;
            }
        }
    };

    /**
     * A new instance is made on each play() call and captures the event current at that moment, so
     * one start uses a single event throughout.
     */
    private class PlaybackStreamSetupStrategy implements StreamSetupStrategy {

        private final EventDb currentEvent;

        public PlaybackStreamSetupStrategy() {
            currentEvent = eventProvider.getCurrentEvent();
        }

        @Override
        public boolean initialConditionsMet() {
            return currentEvent != null;
        }

        @Override
        public void fallbackForInvalidStreamingInfo() {
            long playbackOffsetMillis = getPlaybackOffsetMillis();
            // An offset of zero means the center was at or before the event's original start,
            // because getPlaybackOffsetMillis clamps at zero. The timeline is then moved to the
            // event start.
            if (playbackOffsetMillis == 0) {
                timeline.animateCenterTime(currentEvent.getStartTimeMillis()); // Set center time to start time before fetching new info
            }
            // Milliseconds become microseconds here; for example, an offset of 2500 ms gives 2500
            // × 1e3 = 2,500,000 after rounding.
            videoClient.getPlaybackStreamingInfoAsync(currentEvent, MEDIA_URL_TIMEOUT_SECONDS, Math.round(playbackOffsetMillis * 1e3)); // Fetch playback with offset in microseconds
        }

        @Override
        public StreamRequest buildStreamRequest() {
            StreamingMethod streamingMethod = streamingMethodHelper.getPlaybackStreamingMethod(currentEvent);
            String url = streamingInfo.getUrl();

            // Only the two RTSP-over-HTTP methods get an HTTP-style URL; other playback methods
            // use the fetched URL as it is.
            if (streamingMethod == StreamingMethod.RTSP_OVER_HTTP || streamingMethod == StreamingMethod.RTSP_OVER_HTTPS) {
                url = new URLHelper().createHttpUrlWithPortIfNeeded(url, streamingMethodHelper.shouldUseHttpsStreaming());
            }

            // Progressive download always starts at 0. Other methods start at the timeline offset
            // only when a direct connection is attempted, and at 0 otherwise.
            long streamTargetTimeMillis = streamingMethod == StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD ? 0 : getPlaybackOffsetMillisBasedOnConnectionType();

            // Frame drop is turned off only for events whose id parses to external storage.
            return new StreamRequest.Builder()
                    .url(url)
                    .streamingMethod(streamingMethod)
                    .streamAuthenticationMethod(videoClient.getLatestStreamingAuthenticationMethod())
                    .targetTimeInMillis(streamTargetTimeMillis)
                    .resolution(new Resolution(currentEvent.getWidth(), currentEvent.getHeight()))
                    .renderTimeoutInMillis(streamTimeoutHelper.getRenderingTimeoutMillis(currentEvent.getFrameRate()))
                    .cameraFirmwareVersion(videoSource.getDeviceFirmwareVersion())
                    .useFrameDrop(StorageType.EXTERNAL != EventUtil.parseStorageType(currentEvent.getId()))
                    .build();
        }

        private long getPlaybackOffsetMillisBasedOnConnectionType() {
            return connectionHelper.shouldAttemptDirectConnection(videoSource) ? getPlaybackOffsetMillis() : 0;
        }

        private long getPlaybackOffsetMillis() {
            // Example: a center of 10:00:05 and an original start of 10:00:00 give 5000 ms. A
            // center before the start gives a negative value, which is clamped to 0.
            long offsetMillis = timeline.getCenterTime() - currentEvent.getOriginalStartTimeMillis();
            return Math.max(offsetMillis, 0);
        }
    }
    /**
     * Resolves the selected live profile once, at construction, with the same saved-then-default
     * lookup as getSelectedLiveStreamProfile.
     */
    private class LiveStreamSetupStrategy implements StreamSetupStrategy {

        private final StreamProfile liveStreamProfile;

        public LiveStreamSetupStrategy() {
            this.liveStreamProfile = getSelectedLiveStreamProfile();
        }

        @Override
        public boolean initialConditionsMet() {
            // Both conditions must hold; without a profile there is no id to fetch info for and no
            // resolution or frame rate to request.
            return videoSource.isCompletelyConnected() && liveStreamProfile != null;
        }

        @Override
        public void fallbackForInvalidStreamingInfo() {
            videoClient.getLiveStreamingInfoAsync(liveStreamProfile.getId(), MEDIA_URL_TIMEOUT_SECONDS);
        }

        @Override
        public StreamRequest buildStreamRequest() {
            StreamingMethod currentStreamingMethod = streamingMethodHelper.getLiveViewStreamingMethod();
            String liveViewUrl = streamingInfo.getUrl();

            // Every live method except RTSP over TCP gets the HTTP-style URL, with HTTPS used when
            // the helper says so.
            if (StreamingMethod.RTSP_OVER_TCP != currentStreamingMethod) {
                liveViewUrl = new URLHelper().createHttpUrlWithPortIfNeeded(liveViewUrl, streamingMethodHelper.shouldUseHttpsStreaming());
            }

            // Live streams always start at time 0 and always allow frame drop.
            return new StreamRequest.Builder()
                    .url(liveViewUrl)
                    .streamingMethod(currentStreamingMethod)
                    .streamAuthenticationMethod(videoClient.getLatestStreamingAuthenticationMethod())
                    .targetTimeInMillis(0)
                    .resolution(StreamProfile.getStreamProfileResolution(liveStreamProfile))
                    .renderTimeoutInMillis(streamTimeoutHelper.getRenderingTimeoutMillis(liveStreamProfile.getFramerate()))
                    .cameraFirmwareVersion(videoSource.getDeviceFirmwareVersion())
                    .useFrameDrop(true)
                    .build();
        }
    }
    /**
     * Both jump buttons are disabled while the user is dragging the timeline.
     */
    public boolean isJumpToNextEventButtonEnabled() {
        return eventProvider.forwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    public boolean isJumpToPreviousEventButtonEnabled() {
        return eventProvider.backwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    public VideoPlayerController(VideoSource videoSource, VideoPlayer videoPlayer, TimelineView timeline, final VideoClient videoClient) {
        // The public constructor builds its own event provider, which filters out PRIO_3 events
        // through CONTINUOUS_FILTER, plus the method and timeout helpers.
        this(videoSource, videoPlayer, timeline, videoClient, new EventProvider(videoSource.getParentDevice().getId(), videoSource.getId(), timeline, null, null, CONTINUOUS_FILTER), new StreamingMethodHelper(videoSource), new StreamTimeoutHelper(videoPlayer));
    }

    /**
     * Accepts every collaborator, so tests can inject them. It registers each listener, and
     * cleanup() removes each one again.
     */
    @VisibleForTesting
    VideoPlayerController(VideoSource videoSource, VideoPlayer videoPlayer, TimelineView timeline, final VideoClient videoClient, EventProvider eventProvider, StreamingMethodHelper streamingMethodHelper, StreamTimeoutHelper streamTimeoutHelper) {
        this.videoSource = videoSource;
        this.videoPlayer = videoPlayer;
        this.timeline = timeline;
        this.videoClient = videoClient;
        this.eventProvider = eventProvider;
        this.streamingMethodHelper = streamingMethodHelper;
        this.streamTimeoutHelper = streamTimeoutHelper;

        this.eventProvider.addEventProviderListener(eventProviderListener);
        this.videoPlayer.addErrorListener(videoPlayerErrorListener);
        this.videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        this.videoPlayer.addTimeChangedListener(videoPlayerTimeChangedListener);
        this.videoPlayer.addWarningListener(videoPlayerWarningListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.timeline.addTimeChangedListener(timelineTimeChangedListener);
        this.videoClient.addObserver(videoClientObserver);
    }

    public void cleanup() {
        videoPlayer.removeTimeChangedListener(videoPlayerTimeChangedListener);
        videoPlayer.removeErrorListener(videoPlayerErrorListener);
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.removeWarningListener(videoPlayerWarningListener);

        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timelineTimeChangedListener);

        videoClient.deleteObserver(videoClientObserver);
        // Drops any delayed jump start so that no stream is started after cleanup.
        jumpStartHandler.removeCallbacksAndMessages(null);
        streamTimeoutHelper.cleanup();

        eventProvider.removeEventProviderListener(eventProviderListener);
        eventProvider.cleanup();
    }

    public void invalidateAndStart() {
        // Clears earlier pending starts first, so repeated calls collapse into one start.
        jumpStartHandler.removeCallbacksAndMessages(null);

        if (isJumping) {
            // While jumping, the start waits JUMP_START_DELAY_MILLIS (200 ms), so quick successive
            // jumps lead to a single start.
            jumpStartHandler.postDelayed(invalidateStartRunnable, JUMP_START_DELAY_MILLIS);
        } else {
            start(true);
        }
    }

    public void start() {
        // Reuses the cached streaming info when its URL is still valid, avoiding a new fetch.
        start(false);
    }

    public void jumpToNextEvent() {
        // The current stream is stopped first, and isJumping is set before the provider call so
        // the event listener sees it when the new event is reported.
        pause();
        isJumping = true;
        eventProvider.jumpToNextEvent();
    }

    public void jumpToPreviousEvent() {
        pause();
        isJumping = true;
        eventProvider.jumpToPreviousEvent();
    }

    public void invalidateEvents() {
        eventProvider.invalidateEvents();
    }

    public void stop() {
        // Unlike pause(), this clears isPlaying and any delayed start, so an event change that
        // follows will not resume playback.
        isPlaying = false;
        jumpStartHandler.removeCallbacksAndMessages(null);
        pause();
    }

    public void reload() {
        // Live mode restarts with fresh info. Playback mode asks the provider for the next event
        // and refreshed jump lists, and the event listener then decides whether to start.
        pause();

        if (videoMode == VideoMode.LIVE) {
            invalidateAndStart();
        } else {
            eventProvider.findNextEventAsync();
            eventProvider.updateJumpPlaylistsAsync();
        }
    }

    public void setSelectedLiveStreamProfile(StreamProfile streamProfile) {
        SessionPrefsHelper.getInstance().storeSelectedStreamProfileId(videoSource, streamProfile);
    }

    @Nullable
    public StreamProfile getSelectedLiveStreamProfile() {
        StreamProfile streamProfile;
        int savedId = SessionPrefsHelper.getInstance().getSelectedStreamProfileId(videoSource);
        // NO_STREAM_PROFILE means no profile was saved. A saved id that no longer matches a profile
        // falls back to the default. The result may still be null.
        if (savedId != SessionPrefsHelper.NO_STREAM_PROFILE) {
            streamProfile = videoSource.getStreamProfile(savedId);
            if (streamProfile != null) {
                return streamProfile;
            }
        }
        return videoSource.getDefaultLiveStreamProfile();
    }

    public void setVideoMode(VideoMode videoMode) {
        // Only records the mode and notifies observers; nothing is restarted until the next start
        // call.
        this.videoMode = videoMode;
        setChangedAndNotifyObservers();
    }

    public void setAutoPlay(long centerTime) {
        // The flag makes the next onCurrentEventChanged treat playback as requested after the
        // center time moves.
        linkAutoPlay = true;
        timeline.setCenterTime(centerTime);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isPreparingStreamRequest() {
        return isPreparingStreamRequest;
    }

    public boolean canPressPlayPause() {
        // Play/pause is allowed only with a current event, the timeline not at its end and no drag
        // in progress.
        return !timeline.isAtEndTime() && !timeline.isUserInteractionOngoing() && eventProvider.getCurrentEvent() != null;
    }

    private void start(boolean invalidateStreamingInfo) {
        // Observers are notified after play() has had its chance to change isPlaying.
        play(invalidateStreamingInfo);
        setChangedAndNotifyObservers();
    }

    private void pause() {
        // The stream stop is asynchronous and isPlaying is not changed, so a later event change
        // can resume.
        videoPlayer.stopStreamAsync();
        setChangedAndNotifyObservers();
    }

    /**
     * Synchronized because it reads and replaces the shared streaming info and stream request.
     */
    private synchronized void play(boolean invalidateStreamingInfo) {
        final StreamSetupStrategy streamSetupStrategy = videoMode == VideoMode.LIVE ? new LiveStreamSetupStrategy() : new PlaybackStreamSetupStrategy();

        if (!streamSetupStrategy.initialConditionsMet()) {
            isPlaying = false;
            return;
        }

        // Live mode leaves isPlaying as it was; only playback mode marks itself playing here.
        if (videoMode != VideoMode.LIVE) {
            isPlaying = true;
        }

        if (invalidateStreamingInfo) {
            streamingInfo = null;
        }

        // A missing or invalid URL starts an asynchronous fetch instead. The client observer
        // re-enters start() on success, which returns here with the new info.
        if (streamingInfo == null || !streamingInfo.isUrlValid()) {
            AxisLog.d("Streaming info: " + streamingInfo + ", no longer valid.");
            streamSetupStrategy.fallbackForInvalidStreamingInfo();
        } else {
            streamRequest = streamSetupStrategy.buildStreamRequest();
            // Resets the time listener so the first timestamp of the new stream becomes its zero
            // point.
            videoPlayerTimeChangedListener.reset();
            videoPlayer.startStreamAsync(streamRequest);
        }
    }

    private void setChangedAndNotifyObservers() {
        setChanged();
        notifyObservers();
    }

    private void logStreamLoadResult(boolean success, VideoPlayerError error) {
        StreamProfile streamProfile = null;

        if (videoMode == VideoMode.LIVE) {
            streamProfile = getSelectedLiveStreamProfile();
        }

        // A stream counts as relayed whenever no direct connection is attempted.
        boolean relayed = !connectionHelper.shouldAttemptDirectConnection(videoSource);
        boolean hasAudio = streamProfile != null && streamProfile.hasAudio();
        EventDb currentEvent = eventProvider.getCurrentEvent();
        // Without a current event, for example in live view, the storage type is logged as
        // UNKNOWN.
        StorageType storageType = currentEvent != null ? EventUtil.parseStorageType(currentEvent) : StorageType.UNKNOWN;

        if (success) {
            AnalyticsAPI.logStreamLoadSuccess(relayed, videoMode, hasAudio, networkHelper.getNetworkType(), storageType, videoSource.getParentDevice().getModel(), streamRequest.getStreamingMethod(), isFirstIFrameLost);
        } else {
            AnalyticsAPI.logStreamLoadFailed(relayed, videoMode, hasAudio, networkHelper.getNetworkType(), storageType, videoSource.getParentDevice().getModel(), streamRequest.getStreamingMethod(), error);
        }
    }

    private void logStreamLoadUrlSuccess() {
        EventDb currentEvent = eventProvider.getCurrentEvent();
        StorageType storageType = currentEvent != null ? EventUtil.parseStorageType(currentEvent) : StorageType.UNKNOWN;
        AnalyticsAPI.logStreamLoadUrlSuccess(videoMode, storageType, networkHelper.getNetworkType());
    }

    /*
     * Filter out Prio 3 events
     */
    private static final HashSet<UiEventType> CONTINUOUS_FILTER = new HashSet<>();

    static {
        // PRIO_3 is the only type in the filter that the public constructor passes to the event
        // provider.
        CONTINUOUS_FILTER.add(UiEventType.PRIO_3);
    }

    /**
     * Passed to both streaming-info fetches.
     */
    private static final int MEDIA_URL_TIMEOUT_SECONDS = 60;
    /**
     * Delay for starts requested while a jump is in progress.
     */
    private static final long JUMP_START_DELAY_MILLIS = 200;

    public void findEventsToExportAsync() {
        eventProvider.findEventsToExportAsync();
    }

    public List<EventDb> getExportEvents() {
        return eventProvider.getExportEvents();
    }

    /**
     * Converts the player's presentation timestamps into times relative to the first timestamp of
     * the current stream and drives the timeline with them in playback mode.
     */
    @VisibleForTesting
    class ControllerTimeChangedListener implements VideoPlayer.TimeChangedListener {
        private long firstTimestamp;
        boolean isFirstTimestamp = true;

        @Override
        public void onPresentationTimestampChanged(long micro) {
            if (videoMode == VideoMode.LIVE) {
                return;
            }

            // Example: 5,000,000 µs becomes 5000 ms by integer division. If that is the first
            // timestamp, a later 7,500,000 µs gives 7500 − 5000 = 2500.
            long milli = micro / 1000;

            if (isFirstTimestamp) {
                isFirstTimestamp = false;
                firstTimestamp = milli;
            }

            // The timeline receives the time elapsed since the stream's first frame, not an
            // absolute time.
            timeline.setCenterTimeSyncronizedAnimation(milli - firstTimestamp);
        }

        @VisibleForTesting
        void reset() {
            // Called by play() before each new stream starts, so no offset carries over between
            // streams.
            isFirstTimestamp = true;
            firstTimestamp = 0;
        }
    }

}
