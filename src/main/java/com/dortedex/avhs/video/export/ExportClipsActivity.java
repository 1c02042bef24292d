/*
 * Hosts the clip export screen. startNoTransition packs the video source and the start and stop
 * times into the intent. onCreate copies them into the arguments of an ExportClipsFragment, whose
 * view model runs the export. Leaving the screen cancels the export: finish always does, and
 * onStop does only when the window has no focus.
 */
package com.dortedex.avhs.video.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortedex.avhs.BaseActivity;
import com.dortedex.avhs.R;
import com.dortedex.avhs.data.VideoSource;

public class ExportClipsActivity extends BaseActivity {
    static final String START_TIME_KEY = "START_TIME_KEY";
    static final String STOP_TIME_KEY = "STOP_TIME_KEY";

    public static void startNoTransition(Activity activity, long start, long stop,
                                         VideoSource currentVideoSource) {
        Intent intent = new Intent(activity, ExportClipsActivity.class);
        intent.putExtra("video_source", currentVideoSource);
        intent.putExtra(START_TIME_KEY, start);
        intent.putExtra(STOP_TIME_KEY, stop);
        activity.startActivity(intent);
        // Passing zero for both animations starts the screen with no transition.
        activity.overridePendingTransition(0, 0);
    }

    public void onButtonClicked(View v) {
        // Any button wired to this handler closes the screen, and the finish override below then
        // cancels a running export.
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!hasWindowFocus()) {
            // Cancel the export process when stopped without window focus
            ExportClipsViewModel exportClipsViewModel = getFragment().getViewModel();
            exportClipsViewModel.cancelExport();
        }
    }

    @Override
    public void finish() {
        // Runs on every call to finish, so closing the screen through it ends any export in
        // progress.
        getFragment().getViewModel().activelyCancelExport();
        super.finish();
        // The exit fades the screen out instead of using the default animation.
        overridePendingTransition(0, R.anim.fade_out_full_screen_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_base_layout);

        Intent data = getIntent();
        if (data != null) {
            VideoSource videoSource = (VideoSource) data.getSerializableExtra("video_source");
            long start = data.getLongExtra("START_TIME_KEY", 0);
            long stop = data.getLongExtra("STOP_TIME_KEY", 0);
            createFragment(videoSource, start, stop);
        }
    }

    private void createFragment(VideoSource videoSource, long start, long stop) {
        // A fragment is added only when none is registered under the tag. After recreation the
        // existing fragment is kept, so no second export begins.
        if (getFragment() == null) {
            ExportClipsFragment fragment = new ExportClipsFragment();
            Bundle args = new Bundle();
            args.putSerializable("video_source", videoSource);
            args.putLong(START_TIME_KEY, start);
            args.putLong(STOP_TIME_KEY, stop);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment,
                            ExportClipsFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private ExportClipsFragment getFragment() {
        return (ExportClipsFragment) getSupportFragmentManager()
                .findFragmentByTag(ExportClipsFragment.FRAGMENT_TAG);
    }
}
