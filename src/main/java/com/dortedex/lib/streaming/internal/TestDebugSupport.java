/*
 * Lazily created singleton. When a marker file exists in external storage, it turns on logging and
 * mirrors a stream's controller state, play offset, URL with credentials hidden and protocol as
 * JSON into a VideoView's tag and content description. Without the file every method returns early
 * or reports inactive.
 */
package com.dortedex.lib.streaming.internal;

import android.os.Environment;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.StreamRequest;
import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.ui.SurfaceProvider;
import com.dortedex.lib.streaming.ui.VideoView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to aid in debugging and enable support for appium tests.
 * Is only activated when the file axis-enable-appium-test exists in external storage.
 */
class TestDebugSupport {
    private static TestDebugSupport instance;
    private static final int STREAMING_MANAGER_KEY = 3452;
    private String lastJsonTag = "";
    private VideoView lastVideoView; // The last view which the last json tag belongs to
    private boolean activate = false;

    private TestDebugSupport() {
        // The check runs once, when getInstance first builds the instance; creating the file
        // afterwards does not change the existing instance.
        File externalStorage = Environment.getExternalStorageDirectory();
        File enableTest = new File(externalStorage, "axis-enable-appium-test");
        if (enableTest.exists()) {
            activate = true;
            AxisLog.enable();
            AxisLog.d("TestDebugSupport is enabled");
        }
    }

    public static TestDebugSupport getInstance() {
        if (instance == null) {
            instance = new TestDebugSupport();
        }
        return instance;
    }

    public boolean isActivated() {
        return activate;
    }

    public void updateViewTag(SurfaceProvider surfaceProvider, VideoController videoController, StreamRequest streamRequest) {
        if (!activate) {
            return;
        }

        // Only VideoView providers carry the tag; other providers are ignored.
        if (!(surfaceProvider instanceof VideoView)) {
            return;
        }

        VideoView videoView = (VideoView) surfaceProvider;

        synchronized (videoView.tagLock) {
            AxisLog.d("updateViewTag for StreamingManager");
            if (videoController == null) {
                return;
            }

            // The same JSONObject is reused and its keys are overwritten on each update.
            if (videoView.getTag() == null) {
                videoView.setTag(new JSONObject());
            }

            JSONObject tag = (JSONObject) videoView.getTag();

            try {
                tag.put("videoViewState", videoController.getState().name());
                tag.put("isRenderingStarted", videoController.isRenderingStarted());
                // Microseconds to whole seconds, truncating: 2,500,000 becomes 2.5f and then 2.
                tag.put("videoViewPlayOffsetInSecond", (int) (videoController.getPlayOffsetInMicros() / 1e6f));
                tag.put("rtspUrl", StreamingHelper.hideCredentials(streamRequest.getUrl()));
                tag.put("protocol", streamRequest.getStreamingMethod().toString());

                String jsonTag = tag.toString();

                // The content description is rewritten only when the view changed or the JSON
                // differs; lastJsonTag starts empty, so the first update always writes.
                if (lastVideoView != videoView || !lastJsonTag.equals(jsonTag)) {
                    videoView.setContentDescription(tag.toString());
                    AxisLog.d("set libstreaming view content description " + lastJsonTag);
                    lastVideoView = videoView;
                    lastJsonTag = jsonTag;
                }
            } catch (JSONException e) {
                // A failed put leaves earlier keys in place and the description unchanged.
                AxisLog.w("JSONException");
            }
        }
    }
}
