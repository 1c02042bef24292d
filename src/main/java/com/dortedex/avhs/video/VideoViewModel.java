/*
 * Turns the state of a video player, a video client, a timeline and a player controller into the
 * values a data-bound video screen shows for live view, playback and export: visibilities, colors,
 * icons, texts and enabled flags. The constructor registers six listeners and observers, and
 * cleanup removes the same six. Each callback updates the shared error and manual-pause fields and
 * then calls notifyChange, so every bindable getter is recomputed from current state rather than
 * cached. The PTZ mode and PTZ dialog flags are static and shared by every instance in the
 * process.
 */
package com.dortedex.avhs.video;

import android.app.Activity;
import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.helpers.PermissionHelper;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.avhs.video.player.VideoPlayerController;
import com.dortedex.avhs.video.ptz.DirectPtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoViewModel extends BaseObservable implements InfoViewViewModel {

    /**
     * Permission names passed to PermissionHelper by the two microphone permission checks below.
     */
    static final String MIC_PERMISSION = "android.permission.RECORD_AUDIO";
    static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Static, so a toggle made in one instance carries over to later instances; it starts true,
     * onPtzButtonPressed flips it and disablePtzIfNeeded can force it false.
     */
    private static boolean isUserInPtzMode = true;
    /**
     * Static and only ever set to true here, so once the PTZ dialog is marked as seen it stays
     * seen for the rest of the process.
     */
    private static boolean hasSeenPtzDialogThisSession;

    private final VideoPlayer videoPlayer;
    private final VideoClient videoClient;
    private final VideoSource videoSource;
    private final TimelineView timeline;
    private final VideoPlayerController videoController;
    private final LiveViewAudioTransmitter audioTransmitter;
    private final LiveViewAudioTransmitter.ErrorListener audioTransmitterErrorListener;

    /**
     * Restored from session prefs in the constructor and changed only through setVideoMode.
     */
    private VideoMode videoMode;
    /**
     * True only after the user pauses playback; while set in playback mode it keeps the cover view
     * hidden.
     */
    private boolean hasPausedManually;
    /**
     * A string resource id for the current error, or 0 when there is none; getInfoViewText falls
     * back to a generic message when it is 0.
     */
    private int errorTextResId;

    // Clears the error when the player starts and the manual pause flag once it plays.
    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            // STARTING clears any old error and PLAYING clears the manual-pause flag; every state
            // change, including ones not listed, still triggers notifyChange.
            switch (state) {
                case STARTING:
                    errorTextResId = 0;
                    break;
                case PLAYING:
                    hasPausedManually = false;
            }
            notifyChange();
        }
    };

    private final VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {
        @Override
        public void onError(VideoPlayerError event) {
            // Clearing the pause flag lets isCoverViewVisible cover the video again, so the error
            // text can appear.
            hasPausedManually = false;
            errorTextResId = getMessageId(event);
            notifyChange();
        }
    };

    private final Observer videoClientObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Assumes every notification from the video client carries a VideoClientEvent as its
            // data.
            VideoClient.VideoClientEvent event = (VideoClient.VideoClientEvent) data;
            if (event == VideoClient.VideoClientEvent.STREAMING_INFO_FETCH_FAILED) {
                errorTextResId = R.string.live_view_start_stream_no_contact;
            }
            // Runs for every client event, but it only acts on a successful streaming info fetch.
            disablePtzIfNeeded(event);
            notifyChange();
        }
    };

    private final CurrentTimeboxStatusChangedListener currentTimeboxStatusChangedListener = new CurrentTimeboxStatusChangedListener() {
        @Override
        public void onCurrentTimeboxStatusChanged(TimeboxStatus status) {
            // Only ERROR sets a message; other statuses leave any existing error as it is and send
            // no notification.
            if (status == TimeboxStatus.ERROR) {
                errorTextResId = R.string.playback_unable_to_fetch_recordings;
                notifyChange();
            }
        }
    };

    private final TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            // A new user interaction on the timeline hides the previous error and manual pause
            // until the player reports again.
            errorTextResId = 0;
            hasPausedManually = false;
            notifyChange();
        }

        @Override
        public void onTimelineStopped() {
            // Rechecks the timebox status when the timeline stops, so an error that remains after
            // the interaction is shown again.
            if (timeline.getCurrentTimeboxStatus() == TimeboxStatus.ERROR) {
                errorTextResId = R.string.playback_unable_to_fetch_recordings;
                notifyChange();
            }
        }

        @Override
        public void onTimelineClick(long msSinceEpoch, long playbackPositionMs) {

        }
    };

    /**
     * Any controller change can affect play, jump and progress state, so all bindings are
     * refreshed.
     */
    private final Observer controllerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            notifyChange();
        }
    };

    VideoViewModel(VideoPlayer videoPlayer, VideoClient videoClient,
                   VideoSource videoSource, VideoPlayerController videoController,
                   TimelineView timeline, LiveViewAudioTransmitter audioTransmitter,
                   LiveViewAudioTransmitter.ErrorListener audioTransmitterErrorListener) {
        this.videoPlayer = videoPlayer;
        this.videoClient = videoClient;
        this.videoSource = videoSource;
        this.timeline = timeline;
        this.videoController = videoController;
        this.audioTransmitter = audioTransmitter;
        this.audioTransmitterErrorListener = audioTransmitterErrorListener;

        // These registrations hold references to this object until cleanup removes them, so
        // cleanup must be called when the screen is done.
        this.videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        this.videoPlayer.addErrorListener(errorListener);
        this.timeline.addCurrentTimeboxStatusChangedLister(currentTimeboxStatusChangedListener);
        this.timeline.addTimelineUserInteractionListener(timelineUserInteractionListener);
        this.videoClient.addObserver(videoClientObserver);
        this.videoController.addObserver(controllerObserver);

        // EXPORT is never saved by setVideoMode, so the restored mode is the last live or playback
        // mode.
        videoMode = SessionPrefsHelper.getInstance().getLatestVideoMode();
    }

    @Bindable
    public int getProgressWheelVisibility() {
        // getVisibility maps false to GONE, not INVISIBLE.
        return getVisibility(isProgressWheelVisible());
    }

    @Bindable
    public int getCoverViewVisibility() {
        return getVisibility(isCoverViewVisible());
    }

    @Bindable
    @Override
    public int getInfoViewVisibility() {
        return getVisibility(isInfoViewVisible());
    }

    @Bindable
    @Override
    public int getInfoViewIconVisibility() {
        // The icon is shown only for live setup errors: a source that is not fully connected, or
        // no selected stream profile.
        return getVisibility(isLiveSetupError());
    }

    @Bindable
    @Override
    public int getInfoViewRetryButtonVisibility() {
        // Retry is offered in live view unless the problem is a setup error, and in playback only
        // when play can be pressed; for example, live with a disconnected source hides it.
        boolean visible = (isLive() && !isLiveSetupError()) || (!isLive() && isPlayButtonEnabled());
        return getVisibility(visible);
    }

    @Bindable
    @Override
    public int getInfoViewTintColor() {
        return AvhsApplication.getContext().getResources().getColor(R.color.video_background_label);
    }

    @Bindable
    @Override
    public String getInfoViewText() {
        // Live setup errors take priority over errorTextResId; for example, live, connected, with
        // a profile selected and errorTextResId 0 gives the connection-lost message.
        int resId = 0;
        if (isLive()) {
            if (!videoSource.isCompletelyConnected()) {
                resId = R.string.live_view_device_disconnected;
            } else if (videoController.getSelectedLiveStreamProfile() == null) {
                resId = R.string.live_view_no_valid_stream_profile;
            }
        }

        if (resId == 0) {
            if (errorTextResId > 0) {
                resId = errorTextResId;
            } else {
                resId = R.string.video_connection_lost_message;
            }
        }

        return AvhsApplication.getContext().getResources().getString(resId);
    }

    @Bindable
    public int getPtzViewVisibility() {
        // All three conditions are required, and isUserInPtzMode is the static toggle shared
        // across instances.
        return getVisibility(videoSource.supportsPtz() && isUserInPtzMode && isLive());
    }

    @Bindable
    public int getPlayButtonIcon() {
        return videoController.isPlaying() ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
    }

    @Bindable
    public boolean isPlayButtonEnabled() {
        return videoController.canPressPlayPause();
    }

    @Bindable
    public int getPlayButtonColor() {
        return getToolbarIconColor(isPlayButtonEnabled());
    }

    @Bindable
    public int getPlayButtonVisibility() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden in
        // live view or during loading or errors.
        return isLive() || isProgressWheelVisible() || isInfoViewVisible() ? View.INVISIBLE : View.VISIBLE;
    }

    public void onPlayButtonClicked(View view) {
        AnalyticsAPI.logClickPlayPause();

        // Read before stopping, because stopAll changes isPlaying; pausing sets the flag and
        // starting clears it.
        hasPausedManually = videoController.isPlaying();

        if (videoController.isPlaying()) {
            // Stops the controller and also cancels the client and the audio transmitter through
            // stopTasks.
            stopAll();
        } else {
            videoController.invalidateAndStart();
        }
    }

    @Bindable
    public boolean isJumpToPreviousButtonEnabled() {
        return videoController.isJumpToPreviousEventButtonEnabled();
    }

    @Bindable
    public int getJumpToPreviousButtonColor() {
        return getToolbarIconColor(isJumpToPreviousButtonEnabled());
    }

    @Bindable
    public int getJumpButtonsVisibility() {
        // Jump buttons exist only in playback or export and are hidden while the info view shows
        // an error.
        return getVisibility(!isLive() && !isInfoViewVisible());
    }

    public void onJumpToPreviousButtonClicked(View view) {
        AnalyticsAPI.logClickJumpToPrevious();
        videoController.jumpToPreviousEvent();
    }

    @Bindable
    public boolean isJumpToNextButtonEnabled() {
        return videoController.isJumpToNextEventButtonEnabled();
    }

    @Bindable
    public int getJumpToNextButtonColor() {
        return getToolbarIconColor(isJumpToNextButtonEnabled());
    }

    public void onJumpToNextButtonClicked(View view) {
        AnalyticsAPI.logClickJumpToNext();
        videoController.jumpToNextEvent();
    }

    @Bindable
    public String getPlayButtonTitle() {
        Context ctx = AvhsApplication.getContext();
        return ctx.getString(videoController.isPlaying() ? R.string.playback_action_pause : R.string.playback_action_play);
    }

    boolean isUserInPtzMode() {
        return isUserInPtzMode;
    }

    boolean isVideoViewVisible() {
        return !isCoverViewVisible();
    }

    void cleanup() {
        videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        videoPlayer.removeErrorListener(errorListener);
        timeline.removeCurrentTimeboxStatusChangedLister(currentTimeboxStatusChangedListener);
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        videoClient.deleteObserver(videoClientObserver);
        videoController.deleteObserver(controllerObserver);
    }

    void stopAll() {
        videoController.stop();
        stopTasks();
    }

    boolean isLive() {
        return videoMode == VideoMode.LIVE;
    }

    boolean isExport() {
        return videoMode == VideoMode.EXPORT;
    }

    VideoMode getVideoMode() {
        return videoMode;
    }

    void setVideoMode(VideoMode videoMode) {
        // The mode is stored before the controller is told, and the error is cleared so a message
        // from the old mode is not shown in the new one.
        this.videoMode = videoMode;
        // EXPORT is not persisted, so a later instance restores the last live or playback mode
        // instead.
        if (videoMode != VideoMode.EXPORT) {
            SessionPrefsHelper.getInstance().setLatestVideoMode(videoMode);
        }
        this.errorTextResId = 0;

        videoController.setVideoMode(videoMode);
        notifyChange();
    }

    boolean isPtzActionButtonVisible() {
        return videoSource.supportsPtz();
    }

    boolean isPtzPresetsButtonVisible() {
        return isPtzActionButtonVisible() && !videoSource.getPtzPresets().isEmpty();
    }

    int getPtzActionButtonColor() {
        // Disabled wins over active: even in PTZ mode the button is greyed out unless the video is
        // playing and a PTZ device is known.
        if (!arePtzButtonsEnabled()) {
            return getColor(R.color.video_toolbar_menu_item_disabled);
        } else if (isUserInPtzMode) {
            return getColor(R.color.video_toolbar_menu_item_active);
        } else {
            return getColor(R.color.video_toolbar_menu_item);
        }
    }

    int getPtzPresetsButtonColor() {
        return getToolbarIconColor(arePtzButtonsEnabled());
    }

    boolean arePtzButtonsEnabled() {
        // Needs both a playing stream and a PTZ device from the client; getPtzCommunicator returns
        // null when the device is missing.
        return videoPlayer.getState() == VideoPlayerState.PLAYING &&
                videoClient.getLatestPtzVapixDevice() != null;
    }

    void onPtzButtonPressed() {
        // Flips the static field, so the change affects every instance and the PTZ view visibility
        // recomputed by notifyChange.
        isUserInPtzMode = !isUserInPtzMode;
        notifyChange();
    }

    int getToggleButtonIcon() {
        return isLive() ? R.drawable.ic_action_playback : R.drawable.ic_action_live_view;
    }

    int getToggleButtonTitle() {
        return isLive() ? R.string.live_view_action_playback : R.string.playback_action_live;
    }

    int getToolbarIconColor(boolean buttonEnabled) {
        int resColor = buttonEnabled ? R.color.video_toolbar_menu_item : R.color.video_toolbar_menu_item_disabled;
        return getColor(resColor);
    }

    int getMicButtonColor() {
        final LiveViewAudioTransmitter.LiveViewAudioTransmitterState state = audioTransmitter.getState();
        // An active transmission always shows the active color, whatever the enabled state.
        return state == LiveViewAudioTransmitter.LiveViewAudioTransmitterState.ACTIVE ?
                getColor(R.color.video_toolbar_menu_item_active)
                : getToolbarIconColor(isMicButtonEnabled());
    }

    boolean isMicButtonEnabled() {
        // Disabled while the transmitter is STARTING so repeated presses cannot start it twice;
        // also disabled whenever the player is not PLAYING.
        return videoPlayer.getState() == VideoPlayerState.PLAYING &&
                audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.STARTING;
    }

    int getMicIcon() {
        return isMicButtonChecked() ? R.drawable.ic_action_mic_on : R.drawable.ic_action_mic_off;
    }

    boolean isMicButtonChecked() {
        // Any non-IDLE state, including STARTING, counts as checked and shows the mic-on icon.
        return audioTransmitter.getState() != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE;
    }

    boolean isMicButtonVisible() {
        return videoSource.getParentDevice().hasAssociatedSpeakers();
    }

    boolean isResolutionButtonEnabled() {
        return !isLiveSetupError();
    }

    boolean shouldRequestMicPermission(Activity activity) {
        // Ask the system when permission is missing and either no decision has been recorded yet
        // or the system still reports that a rationale should be shown.
        return !PermissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                (!MicPermissionPreferences.isPermissionDecisionMade() ||
                        PermissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION));
    }

    boolean shouldShowMicPermissionRationaleDialog(Activity activity) {
        // The other case when permission is missing: a decision was recorded and no rationale is
        // reported, so the app shows its own dialog instead of asking again.
        return !PermissionHelper.hasPermission(activity, MIC_PERMISSION) &&
                MicPermissionPreferences.isPermissionDecisionMade() &&
                !PermissionHelper.shouldShowRequestPermissionRationale(activity, MIC_PERMISSION);
    }

    void onMicButtonPressed() {
        final LiveViewAudioTransmitter.LiveViewAudioTransmitterState state = audioTransmitter.getState();
        Device parentDevice = videoSource.getParentDevice();

        // Pressing in any non-IDLE state, including STARTING, stops the transmitter.
        if (state != LiveViewAudioTransmitter.LiveViewAudioTransmitterState.IDLE) {
            audioTransmitter.stop();
        } else if (parentDevice.hasAssociatedSpeakers()) {
            // Only the first associated speaker is used.
            String associatedSpeakerId = parentDevice.getAssociatedSpeakerIds().get(0);
            // Direct transmission is chosen only when that speaker is the camera's own device and
            // the client has verified a direct connection; otherwise the remote path is used.
            boolean directAvailable = parentDevice.getId().equals(associatedSpeakerId) && videoClient.directConnectionVerified();
            if (directAvailable) {
                audioTransmitter.startDirectAsync(videoClient.getLatestVapixDevice(), audioTransmitterErrorListener);
            } else {
                audioTransmitter.startRemoteAsync(associatedSpeakerId, audioTransmitterErrorListener);
            }
        } else {
            // With no associated speakers, nothing is started and the error listener receives
            // NOT_CONNECTED.
            audioTransmitterErrorListener.onLiveViewAudioTransmissionError(LiveViewAudioTransmitter.ErrorListener.Reason.NOT_CONNECTED);
        }
    }

    @Nullable
    PtzCommunicator getPtzCommunicator() {
        PtzCommunicator communicator;

        // A new communicator is built on each call from the latest PTZ device.
        VapixDevice vd = videoClient.getLatestPtzVapixDevice();
        if (vd != null) {
            communicator = new DirectPtzCommunicator(videoSource, vd);
        } else {
            communicator = null;
        }

        return communicator;
    }

    boolean shouldShowPtzDialog() {
        // Shown only if it has not been seen in this process and the user has not turned it off in
        // settings.
        return !hasSeenPtzDialogThisSession && !SettingsPrefsHelper.getInstance().getNeverShowPtzDialogAgain();
    }

    void setHasSeenPtzDialogThisSession() {
        hasSeenPtzDialogThisSession = true;
    }

    List<StreamProfile> getSupportedLiveStreamProfiles() {
        final List<StreamProfile> streamProfiles = videoSource.getLiveStreamProfiles();
        // Collections.sort reorders the list returned by the video source in place, and that same
        // list is returned.
        Collections.sort(streamProfiles, new Comparator<StreamProfile>() {
            @Override
            public int compare(StreamProfile lhs, StreamProfile rhs) {
                // Comparing rhs to lhs gives descending width; for example, widths 640, 1920 and
                // 1280 become 1920, 1280 and 640.
                return Integer.compare(rhs.getResolutionWidth(), lhs.getResolutionWidth());
            }
        });
        return streamProfiles;
    }

    private void stopTasks() {
        // Cancels the client's stream work and any audio transmission, then refreshes the
        // bindings.
        videoClient.cancel();
        audioTransmitter.stop();
        notifyChange();
    }

    private boolean isProgressWheelVisible() {
        // Any one source of loading is enough: the player starting, the client loading a stream,
        // or the controller preparing a request.
        return videoPlayer.getState() == VideoPlayerState.STARTING
                || videoClient.isLoadingStream()
                || videoController.isPreparingStreamRequest();
    }

    private boolean isCoverViewVisible() {
        // In playback a manual pause keeps the cover hidden, so the paused video stays in view
        // instead of being covered.
        if (!isLive() && hasPausedManually) {
            return false;
        } else if (videoPlayer.getState() != VideoPlayerState.PLAYING) {
            return true;
        }

        return false;
    }

    private boolean isInfoViewVisible() {
        // The info view appears only over the cover, never during loading, and only when there is
        // an error id or a live setup error.
        return isCoverViewVisible()
                && !isProgressWheelVisible()
                && (errorTextResId > 0 || isLiveSetupError());
    }

    private void disablePtzIfNeeded(VideoClient.VideoClientEvent event) {
        // The result is true only when stream info was fetched successfully, the source supports
        // PTZ, the mode is live and the client has no PTZ device; in that case PTZ mode is
        // switched off.
        boolean enablePtz = event == VideoClient.VideoClientEvent.STREAMING_INFO_FETCH_SUCCESS;
        enablePtz = enablePtz && videoSource.supportsPtz();
        enablePtz = enablePtz && isLive();
        enablePtz = enablePtz && videoClient.getLatestPtzVapixDevice() == null;
        if (enablePtz) {
            isUserInPtzMode = false;
        }
    }

    private int getMessageId(VideoPlayerError event) {
        int id;
        // Both stream-open and setup-timeout failures map to the no-contact message, and any other
        // error maps to connection lost.
        switch (event) {
            case FFMPEG_STREAM_OPEN:
            case STREAM_SETUP_TIMEOUT:
                id = R.string.live_view_start_stream_no_contact;
                break;

            case UNSUPPORTED_MEDIA:
                id = R.string.video_unsupported_video_resolution;
                break;

            default:
                id = R.string.video_connection_lost_message;
                break;
        }
        return id;
    }

    private boolean isLiveSetupError() {
        // Always false outside live mode, so playback never reports a setup error.
        return isLive() && (!videoSource.isCompletelyConnected() ||
                videoController.getSelectedLiveStreamProfile() == null);
    }

    private int getColor(int resId) {
        return AvhsApplication.getContext().getResources().getColor(resId);
    }

    private int getVisibility(boolean isVisible) {
        // Hidden views use GONE and do not take layout space.
        return isVisible ? View.VISIBLE : View.GONE;
    }
}
