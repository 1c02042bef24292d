/*
 * Retained fragment that creates the camera overview view model for the selected site and turns
 * events from the site provider, snapshot provider and alarm zone updater into dialogs and
 * navigation. Each of those three java.util.Observables is watched by an observer that posts to
 * the UI thread before calling its @UiThread handler. onCreate builds the view model once and
 * starts either a snapshot fetch or a full site refresh. onCreateView binds the layout, handles
 * any pending deep link and registers the observers. Navigation requests from the view model
 * arrive through a lifecycle-aware observer owned by this fragment.
 */
package com.dortedex.avhs.cameraoverview;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.LinkSessionHandler;
import com.dortedex.avhs.R;
import com.dortedex.avhs.URIType;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.FragmentCameraOverviewBinding;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationBundle;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Observable;
import java.util.Observer;

public class CameraOverviewFragment extends Fragment {
    public static final String FRAGMENT_TAG = "CAMERA_OVERVIEW_FRAGMENT";

    private CameraOverviewViewModel cameraOverviewViewModel;
    private SiteProvider siteProvider;

    /**
     * Notifications may arrive off the UI thread, so handling is posted with runOnUiThread.
     */
    private final Observer snapshotProviderObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSnapshotProviderErrorEvent((SnapshotProvider.ProviderEvent) data);
                }
            });
        }
    };

    private final Observer alarmZoneUpdaterObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleAlarmZoneUpdaterErrorEvent((AlarmZonesUpdater.ErrorEvent) data);
                }
            });
        }
    };

    private final Observer siteProviderObserver = new Observer() {
        @Override
        public void update(Observable observable, final Object data) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSiteProviderErrorEvent((SiteProvider.ProviderErrorEvent) data);
                }
            });
        }
    };

    /**
     * Used where the overview has nothing useful to show: it opens the site list and finishes the
     * host activity.
     */
    private final DialogInterface.OnClickListener backToSitesListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NavigationHelper.startActivity(getActivity(), NavigationHelper.ROUTE_SITES_CLEAR_TOP);
            getActivity().finish();
        }
    };

    /**
     * Forwards each navigation bundle from the view model to NavigationHelper. It is observed with
     * this fragment as lifecycle owner.
     */
    private final android.arch.lifecycle.Observer<NavigationBundle> navigationObserver = new android.arch.lifecycle.Observer<NavigationBundle>() {
        @Override
        public void onChanged(@Nullable NavigationBundle navigationBundle) {
            NavigationHelper.startActivity(getActivity(), navigationBundle);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetch the AvhsApplication sites collection in order to get the site that we have
        // saved in shared preferences.
        String siteName = SessionPrefsHelper.getInstance().getSelectedSiteName();
        Site site = Site.findSite(siteName, AvhsApplication.getSites());
        if (site == null) {
            // Placeholder site, so that null checks aren't needed everywhere.
            site = new Site(-1, "");
        }
        siteProvider = new SiteProvider();
        cameraOverviewViewModel = new CameraOverviewViewModel(site, siteProvider);
        cameraOverviewViewModel.getNavigationData().observe(this, navigationObserver);

        // Keeps this instance across activity recreation, so onCreate runs once while onCreateView
        // and onDestroyView run for each new view.
        setRetainInstance(true);

        // A completely populated site only needs snapshots; otherwise the whole site is refreshed
        // first.
        if (site.isCompletelyPopulated()) {
            AxisLog.d("Site pre-populated, performing snapshot retrieval");
            cameraOverviewViewModel.getSnapshotsAsync();
        } else {
            AxisLog.d("Site not completely populated, performing refresh");
            cameraOverviewViewModel.refreshSiteAsync();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentCameraOverviewBinding fragmentCameraOverviewLayoutBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_camera_overview, container, false);
        // Runs for every new view, binding the fresh layout to the existing view model.
        cameraOverviewViewModel.init(fragmentCameraOverviewLayoutBinding);

        // Runs each time the view is created, so a pending deep link is acted on as the view comes
        // up.
        handleDeepLinkBehaviour(cameraOverviewViewModel.getSite());

        siteProvider.addObserver(siteProviderObserver);
        cameraOverviewViewModel.getSnapshotProvider().addObserver(snapshotProviderObserver);
        cameraOverviewViewModel.getAlarmZonesUpdater().addObserver(alarmZoneUpdaterObserver);
        return fragmentCameraOverviewLayoutBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only on first display.
        cameraOverviewViewModel.update();
    }

    @Override
    public void onDestroyView() {
        cameraOverviewViewModel.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cameraOverviewViewModel.destroy();
        super.onDestroy();
    }

    CameraOverviewViewModel getViewModel() {
        return cameraOverviewViewModel;
    }

    @UiThread
    private void handleSiteProviderErrorEvent(SiteProvider.ProviderErrorEvent event) {
        AxisLog.d("SiteProvider.ProviderErrorEvent: " + event);

        // If the site never finished loading, dismissing the error returns to the site list.
        // Otherwise the listener stays null and the dialog just closes.
        DialogInterface.OnClickListener okButtonListener = null;
        if (!cameraOverviewViewModel.getSite().isCompletelyPopulated()) {
            okButtonListener = backToSitesListener;
        }

        switch (event) {
            // A removed site always leads back to the site list, whether or not it was populated.
            case SITE_REMOVED:
                showOkDialog(null,
                        getString(R.string.camera_overview_refresh_site_do_not_exist),
                        backToSitesListener);
                break;
            case NOT_AUTHENTICATED:
                showNotAuthenticatedDialog();
                break;
            case REFRESH_FAILED:
                showOkDialog(null,
                        getString(R.string.camera_overview_refresh_error),
                        okButtonListener);
                break;
            case CONNECTIVITY_ERROR:
                showOkDialog(getString(R.string.app_d_no_connection_title),
                        getString(R.string.app_d_no_connection_message),
                        okButtonListener);
                break;
            default:
                break;
        }
    }

    @UiThread
    private void handleSnapshotProviderErrorEvent(SnapshotProvider.ProviderEvent event) {
        AxisLog.d("SnapshotProvider.ProviderErrorEvent: " + event);
        switch (event) {
            case NOT_AUTHENTICATED:
                showNotAuthenticatedDialog();
                break;
            case SNAPSHOT_RETRIEVAL_FAILED:
                showOkDialog(null,
                        getString(R.string.camera_overview_refresh_error),
                        null);
                break;
            case CONNECTIVITY_ERROR:
                showOkDialog(getString(R.string.app_d_no_connection_title),
                        getString(R.string.app_d_no_connection_message),
                        null);
                break;
            default:
                break;
        }
    }

    @UiThread
    private void handleAlarmZoneUpdaterErrorEvent(AlarmZonesUpdater.ErrorEvent event) {
        AxisLog.d("AlarmZonesUpdater.ErrorEvent: " + event);
        switch (event) {
            case NOT_AUTHENTICATED:
                showNotAuthenticatedDialog();
                break;
            case UPDATE_FAILED:
                showOkDialog(null,
                        getString(R.string.camera_overview_update_zones_error),
                        null);
                break;
            case CONNECTIVITY_ERROR:
                showOkDialog(getString(R.string.app_d_no_connection_title),
                        getString(R.string.app_d_no_connection_message),
                        null);
                break;
            default:
                break;
        }
    }

    @UiThread
    private void showOkDialog(String title, String body, DialogInterface.OnClickListener onClickListener) {
        // The dialog is tagged with OkDialogFragment's simple name and shown through the
        // activity's framework FragmentManager, not the support one.
        OkDialogFragment.showDialog(title, body, OkDialogFragment.class.getSimpleName(),
                getActivity().getFragmentManager(), onClickListener);
    }

    @UiThread
    private void showNotAuthenticatedDialog() {
        // Tagged with the activity's simple name, unlike showOkDialog. Pressing OK ends the
        // session and starts the accounts screen in a new task.
        OkDialogFragment.showDialog(
                getString(R.string.app_default_error_title),
                getString(R.string.app_d_background_login_failed_message),
                CameraOverviewActivity.class.getSimpleName(),
                getActivity().getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginHelper.logOutFromSession();
                        NavigationHelper.startActivity(getActivity(), NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
                    }
                }
        );
    }

    @UiThread
    private void handleDeepLinkBehaviour(Site site) {
        LinkSessionHandler linkSessionHandler = LinkSessionHandler.currentInstance();
        if (linkSessionHandler == null) {
            return;
        }
        URIType type = linkSessionHandler.getType();
        if (type != URIType.LIVEVIEW && type != URIType.PLAYBACK) {
            return;
        }
        String uid = linkSessionHandler.getDeviceId();
        int videoSourceId = linkSessionHandler.getVideoSourceId();

        Device device = site.getDevice(uid);
        VideoSource videoSource = null;
        if (device != null) {
            videoSource = device.getVideoSource(videoSourceId);
        }

        if (device == null || videoSource == null) {
            LinkSessionHandler.destroy(false);
            showOkDialog(getString(R.string.app_default_error_title),
                    getString(R.string.deep_link_video_source_not_found), null);
        } else {
            NavigationHelper.startActivity(getActivity(),
                    cameraOverviewViewModel.createVideoNavigationBundle(videoSource));
        }
    }
}
