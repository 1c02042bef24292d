/*
 * Runs a camera video screen that switches between live view, recorded playback and clip export,
 * and onCreate wires a VideoPlayer, VideoClient, TimelineView, VideoPlayerController and
 * VideoViewModel around one video source. Toolbar clicks, video client events, audio transmitter
 * changes and controller notifications all end in invalidateToolbars, which swaps the bottom menu
 * when the mode changes and then refreshes each button from view model state. Overlay visibility
 * for the toolbars, timeline and controller is driven by OverlayRunnable objects posted to a
 * main-thread Handler, which taps and player state changes cancel and reschedule. Snapshot, clip
 * export and microphone actions go through runtime permission requests, and
 * onRequestPermissionsResult resumes the pending action. onDestroy detaches observers and
 * listeners and deletes stored timeboxes on a background thread.
 */
package com.dortedex.avhs.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import bolts.Capture;
import bolts.Task;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.Theme;
import com.dortedex.avhs.URIType;
import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.analytics.FirebaseAnalyticsHelper;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.VideoMode;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.ActivityVideoBinding;
import com.dortedex.avhs.helpers.MicPermissionPreferences;
import com.dortedex.avhs.helpers.PermissionHelper;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.timeline.FetchTimeboxAvhs;
import com.dortedex.avhs.video.clients.LiveViewAudioTransmitter;
import com.dortedex.avhs.video.clients.VideoClient;
import com.dortedex.avhs.video.datetimepicker.DateTimePicker;
import com.dortedex.avhs.video.export.ExportClipsActivity;
import com.dortedex.avhs.video.player.VideoPlayerController;
import com.dortedex.avhs.video.ptz.PtzAdapter;
import com.dortedex.avhs.video.streamprofilepicker.StreamProfileBottomMenuFragment;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.OnTapListener;
import com.dortedex.lib.streaming.ui.ZoomListener;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.OkDialogWithCheckboxFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;
import com.dortedex.lib.util.MediaHelper;
import com.dortedex.lib.util.NetworkConnectivityHelper;
import com.dortedex.lib.util.NotificationHelper;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

@SuppressWarnings("PMD.TooManyMethods")
public class VideoActivity extends BaseActivity implements OnTapListener {
    /**
     * Evaluated once when the class loads; saveSnapshotToFile uses it to pick the media directory
     * that snapshots are written into.
     */
    public static final String AVHS_MEDIA_DIRECTORY_NAME = Theme.getAppName();
    /**
     * Passed to bottomToolbar.show every time the bottom menu is refreshed.
     */
    private static final int MAX_TOOLBAR_ITEMS = 5;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int before widening; validateTimestamp
     * multiplies it by a day count from resources.
     */
    private static final long MS_PER_DAY = 1000 * 60 * 60 * 24;
    /**
     * Delay of 3000 ms before the overlays fade out while recorded video plays.
     */
    private static final long OVERLAY_ANIMATION_DELAY_MILLIS = 3 * 1000;
    /**
     * The three request codes let onRequestPermissionsResult tell which pending action to resume
     * once the user answers the permission prompt.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT = 2;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    /**
     * Appended to the snapshot name to build the file path that the gallery notification points to
     * through FileProvider.
     */
    private static final String IMAGE_EXTENSION_PNG = ".png";
    /**
     * The same id is passed for every snapshot notification.
     */
    private static final int SNAPSHOT_NOTIFICATION_ID = 0;
    /**
     * Used both as the fragment tag, to detect a presets panel that is already shown, and as the
     * back stack entry name that closePresetsFragment pops.
     */
    private static final String PTZ_PRESETS_FRAGMENT_TAG = "PTZ_PRESETS_FRAGMENT";

    /**
     * Created with the activity so the view model and the observer registered in onCreate share
     * one transmitter instance.
     */
    private final LiveViewAudioTransmitter audioTransmitter = new LiveViewAudioTransmitter();
    private ActivityVideoBinding binding;
    private VideoSource videoSource;
    private VideoClient videoClient;
    private TimelineView timeline;
    private VideoPlayerController videoController;
    private VideoPlayer videoPlayer;
    private VideoViewModel videoViewModel;
    private PtzAdapter ptzAdapter;
    private DynamicToolbar bottomToolbar;
    private Toolbar topToolbar;
    /**
     * Mode for which the bottom menu was last inflated; it starts null, so the first
     * pickMenuFromState call always clears and reinflates the menu, even though onCreate already
     * inflated the live menu.
     */
    private VideoMode storedToolbarState;
    private SettingsPrefsHelper settingsPrefsHelper;
    /**
     * Captured when the calendar opens, before playback is stopped, so that cancelling the picker
     * can resume playback only if it was running.
     */
    private boolean wasPlayingWhenOpeningCalendar;
    /**
     * Starts true because the overlays are visible at launch; OverlayRunnable compares against it
     * to skip redundant show or hide animations.
     */
    private boolean isOverlayVisible = true;
    /**
     * Only overlay runnables are posted here, because cancelOngoingOverlayAnimations removes every
     * callback and message from this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only when zoomListener last reported the current zoom equal to the minimum; it starts
     * false, so snapshots stay disabled until the video view reports a zoom.
     */
    private boolean minimumVideoZoom;
    /**
     * Stays null until setUpPtz succeeds, and showPtzPresetsFragment does nothing while it is
     * null.
     */
    private PtzPresetsFragment ptzPresetsFragment;

    /**
     * Shared by the top and bottom toolbars, so it handles ids from every bottom menu variant; it
     * always returns true, marking each click as consumed.
     */
    private final Toolbar.OnMenuItemClickListener toolbarClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.video_calendar_button:
                    AnalyticsAPI.logClickCalendar();
                    // Read before stopAll, because afterwards isPlaying would no longer reflect
                    // whether the user was watching.
                    wasPlayingWhenOpeningCalendar = videoController.isPlaying();
                    videoViewModel.stopAll();
                    showDateTimePicker();

                    break;
                case R.id.video_export_clip_action_button:
                    AnalyticsAPI.logClickExportMode();
                    // Entering export stops video, enables punch-in/out marks on the timeline,
                    // switches the mode and refreshes the toolbars (which inflates the export
                    // menu), then searches for exportable events that enable the download button.
                    videoViewModel.stopAll();
                    timeline.enablePunchInOutMode();
                    videoViewModel.setVideoMode(VideoMode.EXPORT);
                    invalidateToolbars();
                    videoController.findEventsToExportAsync();
                    break;
                case R.id.video_snapshot_action_button:
                    AnalyticsAPI.logClickSnapshot();
                    trySaveSnapshot();
                    break;
                case R.id.export_clip_start_time_image_button:
                    // Moving either mark changes the export range, so the exportable events are
                    // searched again to keep the download button's state current.
                    timeline.setPunchInTime();
                    videoController.findEventsToExportAsync();
                    break;
                case R.id.export_clip_end_time_image_button:
                    timeline.setPunchOutTime();
                    videoController.findEventsToExportAsync();
                    break;
                case R.id.export_clip_download_image_button:
                    // Export starts only once the player is STOPPED; the one-shot listener is
                    // registered before stopAll so the STOPPED transition that stopAll causes is
                    // not missed, and it removes itself before exporting.
                    if (videoPlayer.getState() != VideoPlayerState.STOPPED) {
                        final ThreadLocal<VideoPlayer.StateChangedListener> listener = new ThreadLocal<>();
                        listener.set(new VideoPlayer.StateChangedListener() {
                            @Override
                            public void onStateChanged(VideoPlayerState state) {
                                if (state == VideoPlayerState.STOPPED) {
                                    videoPlayer
                                        .removeStateChangedListener(listener.get());
                                    tryExportClip();
                                }
                            }
                        });

                        videoPlayer.addStateChangedListener(listener.get());
                        videoViewModel.stopAll();
                    } else {
                        // The player is already stopped, so no listener is needed.
                        tryExportClip();
                    }
                    break;
                case R.id.video_toggle_mode_action_button:
                    toggleLiveViewPlayback();
                    break;
                case R.id.video_ptz_action_button:
                    // The view model toggles PTZ mode first; only when that leaves the user in PTZ
                    // mode is the zoom reset so pan/tilt works on the unzoomed picture.
                    videoViewModel.onPtzButtonPressed();
                    if (videoViewModel.isUserInPtzMode()) {
                        prepareLiveViewForPtz();
                    }
                    invalidateToolbars();
                    break;
                case R.id.video_ptz_presets_action_button:
                    showPtzPresetsFragment();
                    break;
                case R.id.video_mic_button:
                    tryStartMicTransmission();
                    break;
                case R.id.video_high_resolution_action_button:
                    AnalyticsAPI.logClickQuality();
                    showStreamProfilePicker();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Reloads the stream only when a different profile is chosen; picking the already selected
     * profile leaves playback untouched.
     */
    private final AdapterView.OnItemClickListener onStreamProfileSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StreamProfile selectedProfile = (StreamProfile) parent.getAdapter().getItem(position);
            if (!selectedProfile.equals(videoController.getSelectedLiveStreamProfile())) {
                videoController.setSelectedLiveStreamProfile(selectedProfile);
                videoController.reload();
            }
        }
    };

    private final View.OnClickListener navigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private final ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void onZoom(float zoom, float minZoom) {
            // Exact float equality against the minimum reported by the view; any zoom above it
            // disables the snapshot button on the next toolbar refresh.
            minimumVideoZoom = zoom == minZoom;
            invalidateToolbars();
        }
    };

    /**
     * Observable notifications may arrive off the main thread, so event handling and toolbar
     * updates are moved onto the UI thread before they touch views.
     */
    private final Observer videoClientObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object arg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleClientEvent((VideoClient.VideoClientEvent) arg);
                    invalidateToolbars();
                }
            });
        }
    };
    /**
     * Any transmitter change reruns updateVideoPlayerAudioState, which mutes the player while the
     * microphone is transmitting and unmutes it once idle.
     */
    private final Observer audioTransmitterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVideoPlayerAudioState();
                    invalidateToolbars();
                }
            });
        }
    };

    /**
     * Errors are moved to the UI thread because handleAudioTransmissionError shows dialogs.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener = new LiveViewAudioTransmitter.ErrorListener() {
        @Override
        public void onLiveViewAudioTransmissionError(final LiveViewAudioTransmitter.ErrorListener.Reason reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAudioTransmissionError(reason);
                }
            });
        }
    };

    private final DateTimePicker.DateTimePickerListener dateTimePickerListener = new DateTimePicker.DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
            // Calendar.getInstance starts at the current moment and set() replaces only year to
            // minute, so the seconds and milliseconds of the present moment carry over into the
            // picked time; month is the zero-based Calendar month.
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, hour, minute);
            long time = cal.getTimeInMillis();

            long nowTime = System.currentTimeMillis();
            // Clamps future picks to now: choosing a time ten minutes ahead centers the timeline
            // on the current moment instead.
            if (time >= nowTime) {
                time = nowTime;
            }

            // The timeline is recentered before events are invalidated and timeboxes refreshed, so
            // the reload that follows fetches video around the newly chosen time.
            timeline.setCenterTime(time);
            videoController.invalidateEvents();
            timeline.updateUiTimeboxes(true);
            videoController.reload();
        }

        @Override
        public void onCancel() {
            // Undoes the stopAll done when the calendar opened, but only if video was playing at
            // that point.
            if (wasPlayingWhenOpeningCalendar) {
                videoController.start();
            }
        }
    };

    /**
     * Posted to mainHandler to show or hide all overlays; the flag for animating the video
     * controller lets taps switch it instantly while the delayed fade-out animates it.
     */
    private class OverlayRunnable implements Runnable {
        private final boolean show;
        private final boolean animateVideoControllers;

        OverlayRunnable(boolean show, boolean animateVideoControllers) {
            this.show = show;
            this.animateVideoControllers = animateVideoControllers;
        }

        @Override
        public void run() {
            // Does nothing when the overlays are already in the requested state, and never hides
            // or shows them in export mode, where the punch-in/out controls must stay reachable.
            if (isOverlayVisible == show || videoViewModel.isExport()) {
                return;
            }

            if (show) {
                showOverlays(true, animateVideoControllers);
            } else {
                hideOverlays(animateVideoControllers);
            }
        }
    }

    private final PtzPresetsFragment.PtzPresetsFragmentListener ptzPresetListener = new PtzPresetsFragment.PtzPresetsFragmentListener() {
        @Override
        public void onHide() {
            closePresetsFragment();
        }
    };

    /**
     * Attached to the hide animation of the bottom container: if the PTZ view is visible when it
     * ends, the overlays slide back in, so they do not stay hidden in PTZ mode.
     */
    private final Animation.AnimationListener showOverLaysAtEndIfPTZModeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (videoViewModel.getPtzViewVisibility() == View.VISIBLE) {
                showOverlays(true, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Controller notifications carry no data here; they only trigger a toolbar refresh, for
     * example after exportable events are found.
     */
    private final Observer videoControllerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            invalidateToolbars();
        }
    };

    /**
     * On each player state change, any pending overlay runnable is dropped; overlays are shown
     * again when playback stops, and a new fade-out is queued, which scheduleDelayedOverlayFadeout
     * only does while recorded video is playing.
     */
    private final VideoPlayer.StateChangedListener videoPlayerStateChangedListener = new VideoPlayer.StateChangedListener() {
        @Override
        public void onStateChanged(VideoPlayerState state) {
            cancelOngoingOverlayAnimations();

            if (state == VideoPlayerState.STOPPED) {
                postOverlayRunnableAnimated(true);
            }

            scheduleDelayedOverlayFadeout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the root activity of an empty task, i.e. we have launched straight into this
        // activity from the OS.
        if (getPreviousActivityName() == null) {
            // Leaves before any field is set, which is why onDestroy null-checks the view model,
            // controller, client, PTZ adapter and player.
            NavigationHelper.startActivity(this, NavigationHelper.ROUTE_RESTART_NEW_TASK);
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_video);

        // The intent must carry a VideoSource under "video_source"; its display name is read a few
        // lines below for the toolbar title.
        videoSource = (VideoSource) getIntent().getSerializableExtra("video_source");
        settingsPrefsHelper = SettingsPrefsHelper.getInstance();

        binding.videoView.setOnTapListener(VideoActivity.this);
        binding.videoView.setZoomListener(zoomListener);

        topToolbar = (Toolbar) findViewById(R.id.top_toolbar);
        topToolbar.setNavigationIcon(R.drawable.ic_back);
        topToolbar.setTitle(videoSource.getDisplayName());
        topToolbar.inflateMenu(R.menu.menu_video);
        topToolbar.setOnMenuItemClickListener(toolbarClickListener);
        topToolbar.setNavigationOnClickListener(navigationOnClickListener);

        bottomToolbar = (DynamicToolbar) findViewById(R.id.bottom_toolbar);
        bottomToolbar.inflateMenu(R.menu.menu_bottom_live);
        // Shows up to MAX_TOOLBAR_ITEMS items of the live menu inflated above.
        bottomToolbar.show(MAX_TOOLBAR_ITEMS);
        bottomToolbar.setOnMenuItemClickListener(toolbarClickListener);

        // Construction order matters: the controller needs the player, timeline and client, and
        // the view model needs all of them plus the audio transmitter and its error listener.
        videoPlayer = new VideoPlayer(binding.videoView);
        videoPlayer.addStateChangedListener(videoPlayerStateChangedListener);
        audioTransmitter.addObserver(audioTransmitterObserver);

        videoClient = new VideoClient(videoSource);

        timeline = (TimelineView) findViewById(R.id.video_timeline);
        timeline.setFetchTimeboxFromServer(new FetchTimeboxAvhs(videoSource));
        timeline.setWeekDayModeEnabled(true);

        videoController = new VideoPlayerController(videoSource, videoPlayer, timeline, videoClient);
        videoController.addObserver(videoControllerObserver);

        videoViewModel = new VideoViewModel(videoPlayer, videoClient, videoSource, videoController,
                timeline, audioTransmitter, audioTransmissionErrorListener);

        binding.setViewModel(videoViewModel);

        ptzAdapter = new PtzAdapter(videoPlayer, binding.videoView, binding.ptzView);

        // A pending deep link can preset the mode: a playback link with a timestamp inside the
        // timeline window turns on auto-play at that time, an out-of-range one is discarded with
        // an error dialog, and a live link forces live mode.
        LinkSessionHandler link = LinkSessionHandler.currentInstance();
        if (link != null) {
            URIType uriType = link.getType();
            if (uriType == URIType.PLAYBACK) {
                videoViewModel.setVideoMode(VideoMode.PLAYBACK);
                long timestamp = link.getTimestamp();
                if (validateTimestamp(timestamp)) {
                    videoController.setAutoPlay(timestamp);
                } else {
                    LinkSessionHandler.destroy(false);
                    showOkDialog(
                        getString(R.string.app_default_error_title),
                        getString(R.string.deep_link_timestamp_invalid),
                        null
                    );
                }
            } else if (uriType == URIType.LIVEVIEW) {
                videoViewModel.setVideoMode(VideoMode.LIVE);
            }
        }

        // Playback views are set up only if the mode is no longer live, whether a deep link or the
        // view model's initial mode made it so.
        if (!videoViewModel.isLive()) {
            initPlaybackViews();
        }
        // The link has been consumed at this point whether or not it was valid, so the session is
        // destroyed in every case.
        LinkSessionHandler.destroy(true);

        // The client observer is registered last, once the view model and PTZ views exist, because
        // handleClientEvent can call setUpPtz, which uses them.
        videoClient.addObserver(videoClientObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateToolbars();

        // Only live view starts by itself on resume; playback waits for the user or for the
        // auto-play time set by a deep link.
        if (videoViewModel.isLive()) {
            videoController.start();
        }

        logCurrentScreenForAnalytics();
    }

    @Override
    protected void onPause() {
        // Stops playback and any transmission, and saves the timeline's center and width when the
        // screen leaves the foreground.
        videoViewModel.stopAll();
        timeline.saveCenterTimeAndWidth();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoViewModel != null) {
            videoViewModel.cleanup();
        }
        if (videoController != null) {
            videoController.deleteObserver(videoControllerObserver);
            videoController.cleanup();
        }
        if (videoClient != null) {
            videoClient.deleteObserver(videoClientObserver);
        }
        if (ptzAdapter != null) {
            ptzAdapter.cleanup();
        }
        if (videoPlayer != null) {
            videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener);
        }

        // Runs after the guarded cleanup so stored timeboxes for this source are removed off the
        // main thread.
        invalidateNewTimeBoxesAsync();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxisLog.d("Configuration Changed");
        // Recomputes overlay heights from resources, which can differ by orientation, and restarts
        // the fade-out timer.
        setupOverlayViews();
    }

    @Override
    public void onBackPressed() {
        // Back leaves export mode for playback and keeps the screen open; in any other mode it
        // stops everything and finishes.
        if (videoViewModel.isExport()) {
            closeExportView();
        } else {
            videoViewModel.stopAll();
            finish();
        }
    }

    @Override
    public void onTap() {
        // A tap cancels the pending fade-out and flips overlay visibility, except in export mode
        // where only the fade-out is rescheduled (and OverlayRunnable ignores it there anyway).
        cancelOngoingOverlayAnimations();
        if (!videoViewModel.isExport()) {
            postOverlayRunnableAnimated(!isOverlayVisible);
        }

        scheduleDelayedOverlayFadeout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP:
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    exportClip();
                } else {
                    final String message = getString(R.string.error_clip_permission_denied);
                    showOkDialog(null, message, null);
                }
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT:
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    saveSnapshotToFile();
                } else {
                    final String message = getString(R.string.error_snapshot_permission_denied);
                    showOkDialog(null, message, null);
                }
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // Records that the user answered the microphone prompt whether or not it was
                // granted, so later presses can take the rationale path; only a grant toggles the
                // microphone.
                MicPermissionPreferences.setPermissionDecisionMade(true);
                if (PermissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    videoViewModel.onMicButtonPressed();
                }
                break;
            default:
                break;
        }
    }

    public void onRetryButtonClicked(View view) {
        // With no network a dialog explains the problem; otherwise the controller is restarted.
        if (!NetworkConnectivityHelper.isConnectedToNetwork(this)) {
            showOkDialog(
                    getString(R.string.app_d_no_connection_title),
                    getString(R.string.app_d_no_connection_message),
                    null
            );
        } else {
            videoController.start();
        }
    }

    private void showVideoController(boolean show, boolean animate) {
        // Live view has no video controller, so the container is hidden regardless of the
        // arguments.
        if (videoViewModel.isLive()) {
            binding.videoControllerContainer.setVisibility(View.GONE);
        } else {
            if (animate) {
                binding.videoControllerContainer.startAnimation(AnimationUtils.loadAnimation(this,
                        show ? R.anim.fade_in : R.anim.fade_out));
            }
            binding.videoControllerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void closeExportView() {
        videoViewModel.stopAll();
        videoViewModel.setVideoMode(VideoMode.PLAYBACK);
        timeline.disablePunchInOutMode();
        invalidateToolbars();
    }

    /**
     * Wrapped in runOnUiThread so any thread can call it; every update helper checks for null
     * because each bottom menu variant contains only some of the items.
     */
    private void invalidateToolbars() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pickMenuFromState();

                // Toolbar
                MenuItem toggle = topToolbar.getMenu().findItem(R.id.video_toggle_mode_action_button);
                updateToggleModeButton(toggle);
                // The drawable is mutated before tinting so that the color filter does not change
                // other users of the same drawable resource.
                Drawable navigationIcon = getDrawable(
                        videoViewModel.isExport() ? R.drawable.ic_action_cancel : R.drawable.ic_back);

                navigationIcon.mutate()
                        .setColorFilter(ContextCompat.getColor(VideoActivity.this, R.color.video_toolbar_menu_item),
                        PorterDuff.Mode.SRC_IN);
                topToolbar.setNavigationIcon(navigationIcon);

                // Dynamic toolbar
                Menu bottomToolbarMenu = bottomToolbar.getMenu();
                MenuItem mic = bottomToolbarMenu.findItem(R.id.video_mic_button);
                updateMicActionButton(mic);

                MenuItem resolution = bottomToolbarMenu.findItem(R.id.video_high_resolution_action_button);
                updateResolutionActionButton(resolution);

                MenuItem snapshot = bottomToolbarMenu.findItem(R.id.video_snapshot_action_button);
                updateSnapshotActionButton(snapshot);

                MenuItem download = bottomToolbarMenu.findItem(R.id.export_clip_download_image_button);
                updateExportDownloadButton(download);

                MenuItem ptz = bottomToolbarMenu.findItem(R.id.video_ptz_action_button);
                MenuItem ptzPresets = bottomToolbarMenu.findItem(R.id.video_ptz_presets_action_button);
                updatePtzActionButtons(ptz, ptzPresets);

                // Shows the refreshed items after visibility changes, so hidden items do not take
                // up slots.
                bottomToolbar.show(MAX_TOOLBAR_ITEMS);
            }
        });
    }

    @UiThread
    private void pickMenuFromState() {
        // The bottom menu is cleared and reinflated only when the mode differs from the last
        // inflated one, so ordinary refreshes keep the existing item objects.
        VideoMode videoMode = videoViewModel.getVideoMode();
        if (videoMode != storedToolbarState) {
            bottomToolbar.getMenu().clear();
            int menuToInflate;
            if (videoViewModel.isExport()) {
                menuToInflate = R.menu.menu_bottom_export;
            } else if (videoViewModel.isLive()) {
                menuToInflate = R.menu.menu_bottom_live;
            } else {
                menuToInflate = R.menu.menu_bottom_playback;
            }
            bottomToolbar.inflateMenu(menuToInflate);
        }
        storedToolbarState = videoMode;
    }

    private void handleClientEvent(VideoClient.VideoClientEvent event) {
        AxisLog.d("Got video client event: " + event);
        switch (event) {
            case STREAMING_INFO_FETCH_SUCCESS:
                // PTZ setup waits for streaming info and happens only in live view for sources
                // that support PTZ.
                if (videoSource.supportsPtz() && videoViewModel.isLive()) {
                    setUpPtz();
                }
                break;
            case NOT_AUTHENTICATED:
                showNotAuthenticatedDialog();
                break;
            default:
                break;
        }
    }

    private void handleAudioTransmissionError(LiveViewAudioTransmitter.ErrorListener.Reason reason) {
        switch (reason) {
            case NOT_AUTHENTICATED:
                showNotAuthenticatedDialog();
                break;
            case NOT_CONNECTED:
                showOkDialog(
                    getString(R.string.app_d_no_connection_title),
                    getString(R.string.live_d_speaker_disconnected_error_message),
                    null
                );
                break;
            case PIPE_ERROR:
                showOkDialog(
                    getString(R.string.app_default_error_title),
                    getString(R.string.live_d_two_way_audio_error_message),
                    null
                );
                break;
            default:
                // Any reason without a case here is rejected with an exception instead of being
                // ignored.
                throw new IllegalArgumentException("Unsupported state");
        }
    }

    private void showNotAuthenticatedDialog() {
        showOkDialog(
            getString(R.string.app_default_error_title),
            getString(R.string.app_d_background_login_failed_message),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginHelper.logOutFromSession();
                    NavigationHelper.startActivity(VideoActivity.this, NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
                }
            }
        );
    }

    private boolean validateTimestamp(long timestamp) {
        // The int from resources is widened by multiplying with the long constant; with a 7-day
        // timeline, 7 * 86,400,000 = 604,800,000 ms, so only timestamps between now minus seven
        // days and now pass.
        long timelineLengthInMillis = getResources().getInteger(R.integer.timelineLengthInDays) * MS_PER_DAY;
        long currentTimeMillis = System.currentTimeMillis();
        return timestamp >= (currentTimeMillis - timelineLengthInMillis)
                && timestamp <= currentTimeMillis;
    }

    private void updateToggleModeButton(MenuItem toggleItem) {
        // The top menu item may be absent, in which case nothing is updated.
        if (toggleItem == null) return;

        toggleItem.setVisible(!videoViewModel.isExport());
        toggleItem.setIcon(videoViewModel.getToggleButtonIcon());
        toggleItem.setTitle(videoViewModel.getToggleButtonTitle());
    }

    private void updateResolutionActionButton(MenuItem resolutionItem) {
        if(resolutionItem == null) return;

        resolutionItem.setEnabled(videoViewModel.isResolutionButtonEnabled());
        setMenuItemColor(resolutionItem, videoViewModel.getToolbarIconColor(
                videoViewModel.isResolutionButtonEnabled()));
    }

    private void updateSnapshotActionButton(MenuItem snapshotItem) {
        if (snapshotItem == null) return;

        boolean canTakeSnapshot = canTakeSnapshot();
        snapshotItem.setEnabled(canTakeSnapshot);
        setMenuItemColor(snapshotItem, videoViewModel.getToolbarIconColor(canTakeSnapshot));
    }

    private void updateMicActionButton(MenuItem micItem) {
        if (micItem == null) return;

        micItem.setVisible(videoViewModel.isMicButtonVisible());
        micItem.setEnabled(videoViewModel.isMicButtonEnabled());
        micItem.setIcon(videoViewModel.getMicIcon());
        micItem.setChecked(videoViewModel.isMicButtonChecked());
        setMenuItemColor(micItem, videoViewModel.getMicButtonColor());
    }

    private void updateExportDownloadButton(MenuItem downloadItem) {
        if (downloadItem == null) return;

        // The download button is enabled only when the last search found at least one event in the
        // punch-in/out range.
        boolean eventsExist = !videoController.getExportEvents().isEmpty();
        downloadItem.setEnabled(eventsExist);
        setMenuItemColor(downloadItem, videoViewModel.getToolbarIconColor(eventsExist));
    }

    private void updatePtzActionButtons(MenuItem ptz, MenuItem ptzPresets) {
        if (ptz != null) {
            ptz.setVisible(videoViewModel.isPtzActionButtonVisible());
            ptz.setEnabled(videoViewModel.arePtzButtonsEnabled());
            setMenuItemColor(ptz, videoViewModel.getPtzActionButtonColor());
        }

        if (ptzPresets != null) {
            ptzPresets.setVisible(videoViewModel.isPtzPresetsButtonVisible());
            ptzPresets.setEnabled(videoViewModel.arePtzButtonsEnabled());
            setMenuItemColor(ptzPresets, videoViewModel.getPtzPresetsButtonColor());
        }
    }

    private void setMenuItemColor(MenuItem item, int color) {
        item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void setupOverlayViews() {
        if (bottomToolbar != null) {
            // The layout height is re-read from resources so a configuration change picks up the
            // dimension for the new orientation.
            bottomToolbar.getLayoutParams().height =
                    getResources().getDimensionPixelSize(R.dimen.bottom_toolbar_height);
        }

        if (!videoViewModel.isLive() && timeline != null) {
            timeline.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.timeline_height);
        }

        // Reschedule fade-out animations on orientation change.
        cancelOngoingOverlayAnimations();
        scheduleDelayedOverlayFadeout();
    }

    private void showOverlays(boolean slideInToolbars, boolean animateVideoControllers) {
        // The flag controls only the top toolbar's slide-in; the bottom container is always
        // animated, and the timeline is made visible only outside live view.
        if (slideInToolbars) {
            topToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_and_slide_in_top));
        }

        topToolbar.setVisibility(View.VISIBLE);
        binding.bottomContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_and_slide_in_bottom));
        binding.bottomContainer.setVisibility(View.VISIBLE);

        if (!videoViewModel.isLive()) {
            timeline.setVisibility(View.VISIBLE);
        }
        showVideoController(true, animateVideoControllers);

        isOverlayVisible = true;
    }

    private void hideOverlays(boolean animateVideoControllers) {
        topToolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_and_slide_out_top));
        topToolbar.setVisibility(View.GONE);

        // The hide animation carries the PTZ listener, which can bring the overlays straight back
        // once it finishes.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_and_slide_out_bottom);
        animation.setAnimationListener(showOverLaysAtEndIfPTZModeListener);
        binding.bottomContainer.startAnimation(animation);
        binding.bottomContainer.setVisibility(View.GONE);

        showVideoController(false, animateVideoControllers);

        isOverlayVisible = false;
    }

    private void toggleLiveViewPlayback() {
        videoViewModel.stopAll();
        // Direct connection is asked for again before the controller reloads in the new mode.
        videoSource.getParentDevice().setTryDirectConnection(true);

        if (videoViewModel.isLive()) {
            AxisLog.d("Switching to Playback.");
            videoViewModel.setVideoMode(VideoMode.PLAYBACK);
            initPlaybackViews();
        } else {
            AxisLog.d("Switching to Live View.");
            videoViewModel.setVideoMode(VideoMode.LIVE);
            // Leaving playback cancels timebox loading, clears stored timeboxes in the background
            // and hides the timeline and controller, which live view does not use.
            timeline.cancelTimeboxes();
            invalidateNewTimeBoxesAsync();
            timeline.setVisibility(View.GONE);
            binding.videoControllerContainer.setVisibility(View.GONE);
        }

        // Reload happens after the mode change so the controller restarts in the newly selected
        // mode.
        videoController.reload();
        invalidateToolbars();
        logCurrentScreenForAnalytics();
    }

    private void updateVideoPlayerAudioState() {
        // The player's audio is on while the transmitter is IDLE and off while it is ACTIVE; any
        // other state leaves the player's audio setting unchanged.
        switch (audioTransmitter.getState()) {
            case IDLE:
                AxisLog.d("Enabling audio");
                videoPlayer.setAudioOn(true);
                break;
            case ACTIVE:
                AxisLog.d("Disabling audio");
                videoPlayer.setAudioOn(false);
                break;
            default:
                break;
        }
    }

    private void initPlaybackViews() {
        // Sizes the overlays and restarts the fade-out timer before the timeline end time and
        // timeboxes are refreshed.
        setupOverlayViews();
        // Always show overlays in the beginning.
        showOverlays(false, false);
        timeline.updateEndTime();

        timeline.updateUiTimeboxes(true);
    }

    private void tryExportClip() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP);
        } else {
            exportClip();
        }
    }

    private void exportClip() {
        // Both punch times are multiplied by 1000 before being passed, so a mark at 1,500 ms is
        // sent as 1,500,000.
        ExportClipsActivity.startNoTransition(this, timeline.getPunchInTimeInMillis() * 1000L, timeline.getPunchOutTimeInMillis() * 1000L, videoSource);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean canTakeSnapshot() {
        // Snapshots need a visible video view at minimum zoom; both checks feed the snapshot
        // button's enabled state as well as trySaveSnapshot.
        return videoViewModel.isVideoViewVisible() && minimumVideoZoom;
    }

    private void trySaveSnapshot() {
        if (canTakeSnapshot()) {
            // Without storage permission the request is made and saveSnapshotToFile runs later
            // from onRequestPermissionsResult if it is granted.
            if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT);
            } else {
                saveSnapshotToFile();
            }
        }
    }

    private void saveSnapshotToFile() {
        long timestamp;
        // Live snapshots are stamped with the device clock, playback snapshots with the player's
        // current position, and the stamp becomes part of the file name.
        if (videoViewModel.isLive()) {
            timestamp = System.currentTimeMillis();
        } else {
            timestamp = videoPlayer.getCurrentTimestampMillis();
        }

        String imageName = MediaHelper.getFilename(videoSource.getDisplayName(), timestamp);
        File imageFile = MediaHelper.getMediaDir(AVHS_MEDIA_DIRECTORY_NAME);

        binding.videoView.takeSnapshot(imageFile.getAbsolutePath(), imageName);

        File imagePath = new File(imageFile, imageName + IMAGE_EXTENSION_PNG);

        // FileProvider requires the authority to match the provider declared for this package,
        // here the package name plus ".fileprovider".
        Uri contentUri = FileProvider.getUriForFile(
                this, getApplicationContext().getPackageName() + ".fileprovider", imagePath);

        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.showGalleryNotification(this, contentUri, R.drawable.ic_status_bar_notification,
                getString(R.string.video_snapshot_notification_title),
                getString(R.string.video_snapshot_notification_text), Intent.ACTION_VIEW,
                SNAPSHOT_NOTIFICATION_ID, "notification_channel_gallery");
    }

    private void tryStartMicTransmission() {
       // Three paths: ask for the permission, show a dialog that sends the user to app settings,
       // or toggle the microphone in the view model when the permission is in place.
       if (videoViewModel.shouldRequestMicPermission(this)) {
           PermissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO);
       } else if (videoViewModel.shouldShowMicPermissionRationaleDialog(this)) {
           showRequestForMicPermissionDialog();
       } else {
           videoViewModel.onMicButtonPressed();
       }
    }

    private void showRequestForMicPermissionDialog() {

        TwoButtonsDialogFragment.showDialog(
                getString(R.string.live_view_request_for_mic_permission_title),
                getString(R.string.live_view_request_for_mic_permission_message),
                getString(R.string.live_view_request_for_mic_permission_action_positive),
                getString(android.R.string.cancel),
                VideoActivity.class.getSimpleName(),
                this.getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startApplicationSettings();
                    }
                },
                null
        );
    }

    private void startApplicationSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI so the settings screen opens on this app's details page.
        Uri uri = Uri.parse(String.format(Locale.US, "package:%s", getPackageName()));
        intent.setData(uri);
        startActivity(intent);
    }

    private void showDateTimePicker() {
        // The picker starts at the timeline's current center and is bounded by the same day count
        // validateTimestamp uses.
        new DateTimePicker(
                this.getFragmentManager(),
                dateTimePickerListener,
                timeline.getCenterTime(),
                getResources().getInteger(R.integer.timelineLengthInDays)
        ).show();
    }

    private void setUpPtz() {
        PtzCommunicator ptzCommunicator = videoViewModel.getPtzCommunicator();

        // A missing communicator means PTZ cannot be driven, so only an error dialog is shown and
        // the presets fragment is never created.
        if (ptzCommunicator != null) {
            binding.ptzView.setPtzCommunicator(ptzCommunicator);
            prepareLiveViewForPtz();
            showPtzInfoDialogIfApplicable();
            ptzPresetsFragment = PtzPresetsFragment.newInstance(ptzCommunicator);
            ptzPresetsFragment.setPtzPresetListener(ptzPresetListener);
        } else {
            showOkDialog(
                getString(R.string.app_default_error_title),
                getString(R.string.live_view_ptz_error_dialog_message),
                null
            );
        }
    }

    private void showPtzPresetsFragment() {
        // Nothing happens before PTZ setup or while the presets panel is already attached, so
        // repeated presses never add a second copy.
        if (ptzPresetsFragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();

        if (fm.findFragmentByTag(PTZ_PRESETS_FRAGMENT_TAG) != null) {
            return;
        }

        // The same slide animations serve entering, leaving and back-stack pops, and adding to the
        // back stack lets Back close the panel.
        fm.beginTransaction()
            .setCustomAnimations(R.anim.fade_and_slide_in_bottom, R.anim.fade_and_slide_out_bottom,
                R.anim.fade_and_slide_in_bottom, R.anim.fade_and_slide_out_bottom)
            .add(R.id.ptz_presets_fragment_container, ptzPresetsFragment, PTZ_PRESETS_FRAGMENT_TAG)
            .addToBackStack(PTZ_PRESETS_FRAGMENT_TAG)
            .commit();
    }

    private void closePresetsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // POP_BACK_STACK_INCLUSIVE also removes the entry named by the tag, detaching the presets
        // panel.
        fm.popBackStack(PTZ_PRESETS_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showPtzInfoDialogIfApplicable() {
        if (!videoViewModel.shouldShowPtzDialog()) {
            return;
        }

        // Capture holds the checkbox state because the anonymous listeners cannot reassign a
        // local; it starts false, and only the OK click writes it to settings.
        final Capture<Boolean> neverShowAgainCapture = new Capture<>(false);

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                neverShowAgainCapture.set(isChecked);
            }
        };

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                settingsPrefsHelper.setNeverShowPtzDialogAgain(neverShowAgainCapture.get());
            }
        };

        OkDialogWithCheckboxFragment.showDialog(
                getString(R.string.live_view_ptz_dialog_information_title),
                getPtzDialogMessage(),
                getString(R.string.live_view_ptz_dialog_checkbox_do_not_show_again),
                OkDialogWithCheckboxFragment.class.getSimpleName(),
                getFragmentManager(),
                clickListener,
                checkedListener
        );

        // The dialog counts as seen for this session as soon as it is shown, whatever the user
        // answers.
        videoViewModel.setHasSeenPtzDialogThisSession();
    }

    private String getPtzDialogMessage() {
        return getString(R.string.live_view_ptz_dialog_tap_message) + "\n\n"
                + getString(R.string.live_view_ptz_dialog_zoom_message);
    }

    private void prepareLiveViewForPtz() {
        // The zoom reset happens only while video is playing.
        if (videoPlayer.getState() == VideoPlayerState.PLAYING) {
            binding.videoView.resetZoomLevel();
        }
    }

    private void showOkDialog(String title, String message, DialogInterface.OnClickListener listener)
    {
        OkDialogFragment.showDialog(
            title,
            message,
            OkDialogFragment.class.getSimpleName(),
            getFragmentManager(),
            listener
        );
    }

    private void showStreamProfilePicker() {
        final StreamProfile selectedStreamProfile = videoController.getSelectedLiveStreamProfile();
        final List<StreamProfile> supportedStreamProfiles = videoViewModel.getSupportedLiveStreamProfiles();
        StreamProfileBottomMenuFragment.show(
            getSupportFragmentManager(),
            supportedStreamProfiles,
            selectedStreamProfile,
            onStreamProfileSelectedListener
        );
    }

    private void logCurrentScreenForAnalytics() {
        VideoMode videoMode = videoViewModel.getVideoMode();

        // Log export mode as playback since it's within the same view
        videoMode = videoMode == VideoMode.EXPORT ? VideoMode.PLAYBACK : videoMode;

        // For example, VideoMode.LIVE is reported as "live" and EXPORT, mapped above, as
        // "playback".
        String currentScreenName = videoMode.name().toLowerCase(Locale.US);
        FirebaseAnalyticsHelper.setCurrentScreen(this, currentScreenName);
    }

    private void postOverlayRunnableAnimated(boolean show) {
        // Immediate posts never animate the video controller; only the delayed fade-out does.
        mainHandler.post(new OverlayRunnable(show, false));
    }

    private void cancelOngoingOverlayAnimations() {
        // Passing null removes every pending callback and message on mainHandler, including a
        // queued fade-out.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleDelayedOverlayFadeout() {
        // The fade-out is queued only while recorded video is playing, so overlays stay up in live
        // view and while playback is paused or stopped.
        if (videoPlayer.getState() == VideoPlayerState.PLAYING &&
                videoViewModel.getVideoMode() == VideoMode.PLAYBACK) {
            mainHandler.postDelayed(new OverlayRunnable(false, true),
                    OVERLAY_ANIMATION_DELAY_MILLIS);
        }
    }

    private void invalidateNewTimeBoxesAsync() {
        // The delete runs on a background thread from bolts Task, and the returned task is not
        // awaited.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll(timeline.getEndTime(),
                        videoSource.getParentDevice().getId(),
                        videoSource.getId());
                return null;
            }
        });
    }
}
