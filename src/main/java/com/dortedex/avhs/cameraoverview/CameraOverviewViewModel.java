/*
 * Drives the camera overview screen. init connects a fragment binding to a list adapter and a
 * swipe-to-refresh control, and subscribes to the site, snapshot and alarm-zone providers. Their
 * notifications recompute the bindable visibility values through notifyChange. Every visibility
 * rule depends on whether the site is fully populated, whether it has video sources and whether it
 * is refreshing. init must run before update, because update uses the adapter that init creates.
 * cleanup and destroy detach the providers' observers.
 */
package com.dortedex.avhs.cameraoverview;

import android.databinding.Bindable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.InfoViewViewModel;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.FragmentCameraOverviewBinding;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationViewModel;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.util.SnapshotFileHandler;

import java.util.Observable;
import java.util.Observer;

public class CameraOverviewViewModel extends NavigationViewModel implements InfoViewViewModel {

    private final SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(AvhsApplication.getContext());
    private final Site site;
    private final AlarmZonesUpdater alarmZonesUpdater;
    private final SiteProvider siteProvider;
    private CameraOverviewListViewAdapter listViewAdapter;
    private final SnapshotProvider snapshotProvider;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The grid adapter's item is cast to VideoSource, and a direct connection is requested on its
     * parent device. All pending provider tasks are then cancelled before the navigation data is
     * set.
     */
    private final AdapterView.OnItemClickListener onGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            VideoSource videoSource = (VideoSource) adapterView.getAdapter().getItem(position);

            videoSource.getParentDevice().setTryDirectConnection(true);

            cancelAllTasks();
            navigationData.setValue(createVideoNavigationBundle(videoSource));
        }
    };
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshSiteAsync();
        }
    };
    /**
     * siteProvider and snapshotProvider both use this observer, so the event may come from either
     * one. Failed alarm zones are reset only when the event is NO_ERROR and the site is no longer
     * refreshing. For example, a snapshot update that arrives during a site refresh leaves them
     * untouched.
     */
    private final Observer providerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            updateSwipeRefreshLayout();

            if (event == SiteProvider.ProviderErrorEvent.NO_ERROR) {
                if (!siteProvider.isRefreshing()) {
                    alarmZonesUpdater.resetFailedAlarmZones();
                }
            }

            notifyChange();
        }
    };
    /**
     * Alarm zone updates only re-evaluate the bindings; the swipe indicator is not touched here.
     */
    private final Observer updateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object event) {
            notifyChange();
        }
    };

    /**
     * Builds a snapshot provider for this site and a fresh updater; the other constructor lets
     * tests inject both.
     */
    CameraOverviewViewModel(Site site, SiteProvider siteProvider) {
        this(site, siteProvider, new SnapshotProvider(site), new AlarmZonesUpdater());
    }

    @VisibleForTesting
    CameraOverviewViewModel(Site site, SiteProvider siteProvider, SnapshotProvider snapshotProvider, AlarmZonesUpdater alarmZonesUpdater) {
        this.site = site;
        this.siteProvider = siteProvider;
        this.snapshotProvider = snapshotProvider;
        this.alarmZonesUpdater = alarmZonesUpdater;
    }

    @Bindable
    public int getListViewVisibility() {
        return getVisibility(isListViewVisible());
    }

    @Bindable
    public int getProgressWheelVisibility() {
        return getVisibility(isProgressWheelVisible());
    }

    @Override
    @Bindable
    public int getInfoViewVisibility() {
        return getVisibility(isNoCamerasInfoViewVisible());
    }

    @Bindable
    @Override
    public int getInfoViewIconVisibility() {
        return View.VISIBLE;
    }

    @Bindable
    @Override
    public int getInfoViewRetryButtonVisibility() {
        return View.GONE;
    }

    @Bindable
    @Override
    public String getInfoViewText() {
        return AvhsApplication.getContext().getResources().getString(R.string.camera_overview_no_cameras);
    }

    @Bindable
    @Override
    public int getInfoViewTintColor() {
        return AvhsApplication.getContext().getResources().getColor(R.color.theme_background_label);
    }

    @Bindable
    public String getCameraGridContentDescription() {
        // Returns fixed, unlocalized strings that change with the refresh state.
        return siteProvider.isRefreshing() ? "test_camera_overview_refresh_ongoing" : "test_camera_overview_refresh_completed";
    }

    @Bindable
    public boolean isSwipeRefreshLayoutEnabled() {
        // Pull-to-refresh stays disabled while any alarm zone is updating.
        return !alarmZonesUpdater.isAnyAlarmZoneUpdating();
    }

    boolean isArmDisarmSiteButtonEnabled() {
        // Unlike pull-to-refresh, arming also waits for the site refresh to finish.
        return !alarmZonesUpdater.isAnyAlarmZoneUpdating() && !siteProvider.isRefreshing();
    }

    Site getSite() {
        return site;
    }

    SnapshotProvider getSnapshotProvider() {
        return snapshotProvider;
    }

    AlarmZonesUpdater getAlarmZonesUpdater() {
        return alarmZonesUpdater;
    }

    /**
     * Observers are registered before the adapter is built. The adapter's constructor also calls
     * updateAlarmZones, so the list is filled as soon as it is created.
     */
    void init(FragmentCameraOverviewBinding binding) {
        siteProvider.addObserver(providerObserver);
        snapshotProvider.addObserver(providerObserver);
        alarmZonesUpdater.addObserver(updateObserver);

        listViewAdapter = new CameraOverviewListViewAdapter(site, siteProvider, snapshotProvider, alarmZonesUpdater, onGridItemClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(binding.getRoot().getContext());
        binding.cameraOverviewListView.setLayoutManager(linearLayoutManager);
        binding.cameraOverviewListView.setAdapter(listViewAdapter);

        swipeRefreshLayout = binding.swipeRefreshLayout;
        initSwipeRefreshLayout();

        binding.setViewModel(this);
    }

    void refreshSiteAsync() {
        final SnapshotProvider snapshotProvider = this.snapshotProvider;

        // onSuccessTask runs the snapshot retrieval only when the site refresh succeeds. A failed
        // or cancelled refresh skips it.
        siteProvider.refreshSiteAsync(site).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> task) {
                // Retrieve any new snapshots once the site has been refreshed.
                return snapshotProvider.retrieveSnapshotsAsync();
            }
        });
    }

    void getSnapshotsAsync() {
        snapshotProvider.retrieveSnapshotsAsync();
    }

    /**
     * Needs init to have run first, because listViewAdapter is null until then.
     */
    void update() {
        listViewAdapter.updateAlarmZones();
        notifyChange();
    }

    /**
     * deleteObservers removes every observer on each provider. That includes the one the list
     * adapter registered on siteProvider, not only this view model's.
     */
    void cleanup() {
        siteProvider.deleteObservers();
        snapshotProvider.deleteObservers();
        alarmZonesUpdater.deleteObservers();
    }

    /**
     * Goes further than cleanup: it also cancels pending provider tasks and resets the snapshot
     * file handler.
     */
    void destroy() {
        cleanup();
        cancelAllTasks();
        snapshotFileHandler.reset();
    }

    /**
     * Each menu option gets a listener that requests the matching site-wide arm setting through
     * alarmZonesUpdater.
     */
    void openBottomMenu(FragmentManager fragmentManager) {
        CameraOverviewBottomMenuFragment.show(fragmentManager,
                createArmSettingOnClickListener(ArmSetting.SCHEDULE),
                createArmSettingOnClickListener(ArmSetting.ARMED),
                createArmSettingOnClickListener(ArmSetting.DISARMED));
    }

    /**
     * Packs the video source as a serializable extra under the key video_source and targets
     * VideoActivity.
     */
    NavigationBundle createVideoNavigationBundle(VideoSource videoSource) {
        return new NavigationBundle.Builder()
                .setClass(VideoActivity.class)
                .addSerializableExtra("video_source", videoSource)
                .build();
    }

    private void cancelAllTasks() {
        siteProvider.cancel();
        snapshotProvider.cancel();
        alarmZonesUpdater.cancel();
    }

    /**
     * The closing updateSwipeRefreshLayout call shows the spinner at once if a refresh began
     * before init.
     */
    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(swipeRefreshLayout.getResources().getColor(R.color.theme_progress_bar));
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        updateSwipeRefreshLayout();
    }

    /**
     * The null check covers notifications that arrive before init assigns the layout.
     * setRefreshing runs in a posted Runnable, so the state is read when the Runnable runs, not at
     * notification time.
     */
    private void updateSwipeRefreshLayout() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(isSwipeRefreshLayoutVisible());
                }
            });
        }
    }

    private boolean isSwipeRefreshLayoutVisible() {
        // The spinner shows only over a visible list; when the list is hidden, the progress wheel
        // covers refreshing instead. Example: a populated site with cameras that is loading
        // snapshots gives true. An unpopulated site that is refreshing gives false here and true
        // for isProgressWheelVisible.
        return isListViewVisible() && (siteProvider.isRefreshing() || snapshotProvider.isRetrievingSnapshots());
    }

    private boolean isNoCamerasInfoViewVisible() {
        // The message needs a site that has finished refreshing, is fully populated and has no
        // video sources. A site without cameras shows the progress wheel mid-refresh, not this
        // message.
        return !siteProvider.isRefreshing() && site.isCompletelyPopulated() && !site.hasVideoSources();
    }

    private boolean isListViewVisible() {
        return site.isCompletelyPopulated() && site.hasVideoSources();
    }

    private boolean isProgressWheelVisible() {
        return !isListViewVisible() && siteProvider.isRefreshing();
    }

    private View.OnClickListener createArmSettingOnClickListener(final ArmSetting armSetting) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmZonesUpdater.updateSiteArmSettingAsync(site, armSetting);
            }
        };
    }

    /**
     * Hidden views use GONE, so they take up no layout space.
     */
    private int getVisibility(boolean shouldBeVisible) {
        return shouldBeVisible ? View.VISIBLE : View.GONE;
    }
}
