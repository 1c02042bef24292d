/*
 * Lazily created single instance that, only when a marker file exists in the external storage root
 * at creation time, enables logging and mirrors the video zoom state into the VideoView. The state
 * from ScaleAndTranslationHandler is written into a JSONObject kept as the view's tag, and its
 * string form is copied to the content description so UI test tooling can read it. The file check
 * happens once, so creating the marker later has no effect until the process restarts.
 */
package com.dortedex.lib.streaming.ui;

import android.os.Environment;
import android.view.View;

import com.dortedex.lib.log.AxisLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class TestDebugSupport {

    private static final int VIDEO_VIEW_KEY = 4783;

    private boolean activate;
    private static TestDebugSupport instance;
    private String lastJsonTag;
    private View lastVideoView;

    private TestDebugSupport() {
        File sdCard = Environment.getExternalStorageDirectory();
        File file = new File(sdCard, "axis-enable-appium-test");
        if (file.exists()) {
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

    public void updateViewTag(VideoView videoView, ScaleAndTranslationHandler scaleAndTranslationHandler) {
        if (!activate) {
            return;
        }
        // The tag JSONObject is shared with other code that locks tagLock, so it is read and
        // updated only while holding it.
        synchronized (videoView.tagLock) {
            AxisLog.d("updateViewTag for VideoView");

            if (videoView.getTag() == null) {
                videoView.setTag(new JSONObject());
            }

            JSONObject json = (JSONObject) videoView.getTag();
            try {
                json.put("scaleFactor", scaleAndTranslationHandler.getScaleFactor());
                json.put("minScaleFactor", scaleAndTranslationHandler.getMinScaleFactor());
                json.put("mediaWidth", scaleAndTranslationHandler.getMediaWidth());
                json.put("mediaHeight", scaleAndTranslationHandler.getMediaHeight());

                String jsonString = json.toString();
                // The content description is only rewritten when the view or the JSON text
                // changed; on the first call lastVideoView is null, so lastJsonTag is never read
                // while null.
                if (lastVideoView != videoView || !lastJsonTag.equals(jsonString)) {
                    videoView.setContentDescription(jsonString);
                    lastJsonTag = jsonString;
                    lastVideoView = videoView;
                    AxisLog.d("set libstreaming UI view content description " + lastJsonTag);
                }
            } catch (JSONException e1) {
                AxisLog.w("JSONException");
            }
        }
    }
}
