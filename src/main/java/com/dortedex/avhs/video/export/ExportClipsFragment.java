/*
 * Shows export progress through a data-bound ExportClipsViewModel and starts the export once. The
 * fragment is retained, so the view model and the export survive activity recreation while only
 * the view is rebuilt. While a view exists, the fragment observes the view model's client. On a
 * NOT_AUTHENTICATED event it shows a dialog that logs the user out and opens the accounts screen.
 */
package com.dortedex.avhs.video.export;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.avhs.R;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.databinding.FragmentExportClipBinding;
import com.dortedex.avhs.login.LoginHelper;
import com.dortedex.avhs.navigation.NavigationHelper;
import com.dortedex.avhs.video.VideoActivity;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Observable;
import java.util.Observer;

public class ExportClipsFragment extends Fragment {
    static final String FRAGMENT_TAG = "EXPORT_CLIPS_FRAGMENT";

    private ExportClipsViewModel viewModel;
    private boolean hasExportedOnce;

    private final Observer clientObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // This observer ignores every other event.
            if (arg == ExportClipsClient.ClipsClientEvent.NOT_AUTHENTICATED) {
                showNotAuthenticatedDialog();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps viewModel and hasExportedOnce across recreation, which stops
        // onCreateView from starting a second export.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Reads the source and time range that ExportClipsActivity.createFragment puts into the
        // arguments.
        VideoSource videoSource = (VideoSource) args.get("video_source");
        long start = args.getLong(ExportClipsActivity.START_TIME_KEY);
        long stop = args.getLong(ExportClipsActivity.STOP_TIME_KEY);
        viewModel = new ExportClipsViewModel(videoSource, start, stop);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentExportClipBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_export_clip, container, false);
        binding.setViewModel(viewModel);

        // Observing starts with each new view and is paired with the removal in onDestroyView, so
        // registrations do not pile up on a retained fragment.
        viewModel.getClient().addObserver(clientObserver);

        // onCreateView runs again for each new view, so this flag limits the export to one start
        // per fragment instance.
        if (!hasExportedOnce) {
            hasExportedOnce = true;
            AxisLog.d("Exporting clips...");
            viewModel.exportClips();
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        viewModel.getClient().deleteObserver(clientObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Because the instance is retained, this runs only when the fragment is finally removed,
        // not on rotation.
        viewModel.cleanup();
        super.onDestroy();
    }

    ExportClipsViewModel getViewModel() {
        return viewModel;
    }

    private void showNotAuthenticatedDialog() {
        OkDialogFragment.showDialog(
                getString(R.string.app_default_error_title),
                getString(R.string.app_d_background_login_failed_message),
                VideoActivity.class.getSimpleName(),
                getActivity().getFragmentManager(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK ends the session and opens the accounts route as a new task.
                        LoginHelper.logOutFromSession();
                        NavigationHelper.startActivity(getActivity(),
                                NavigationHelper.ROUTE_ACCOUNTS_NEW_TASK);
                    }
                }
        );
    }
}
