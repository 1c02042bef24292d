package com.dortedex.avhs.video.ptz;

import android.util.SparseArray;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends PTZ commands to the camera itself, or to the proxy URL the server gave for it, through
 * ptz.cgi. The video source's id is the camera channel. Every call blocks until the camera has
 * answered.
 */
public class DirectPtzCommunicator implements PtzCommunicator {

    /**
     * Relative zoom steps for a pinch that doubles the image (summed scale change 1.0). The camera
     * takes relative zoom in -9999..9999.
     */
    private static final int ZOOM_STEPS_PER_SCALE = 2500;
    private static final int MAX_RELATIVE_ZOOM = 9999;

    private final PtzClient ptzClient = new PtzClient();
    private final CancellationTokenSource cts = new CancellationTokenSource();
    private final VideoSource videoSource;
    private final VapixDevice device;

    public DirectPtzCommunicator(VideoSource videoSource, VapixDevice device) {
        this.videoSource = videoSource;
        this.device = device;
    }

    @Override
    public void executePtzCommand(PtzCommand command) {
        Task<?> task;
        switch (command.getCommandType()) {
            case CENTER:
                PtzCenterCommand centerCommand = (PtzCenterCommand) command;
                task = ptzClient.centerAsync(videoSource.getId(),
                        centerCommand.getPoint().getX(), centerCommand.getPoint().getY(),
                        centerCommand.getImageSize().getWidth(), centerCommand.getImageSize().getHeight(),
                        device, cts.getToken());
                break;
            case ZOOM:
                task = ptzClient.zoomRelativeAsync(videoSource.getId(),
                        getRelativeZoom(((PtzZoomCommand) command).getScaleFactor()), device, cts.getToken());
                break;
            default:
                return;
        }
        logResult(command.getCommandType(), waitFor(task));
    }

    /**
     * The camera's presets in number order. Empty when the camera has none or could not be asked.
     */
    @Override
    public List<PtzPreset> executePtzGetPresets() {
        List<PtzPreset> presets = new ArrayList<>();
        Task<SparseArray<String>> task = ptzClient.getPresetsAsync(videoSource.getId(), device, cts.getToken());
        Exception error = waitFor(task);
        if (error != null) {
            AxisLog.e("Failed to get PTZ presets: " + error);
        } else if (task.getResult() != null) {
            SparseArray<String> presetNames = task.getResult();
            for (int i = 0; i < presetNames.size(); i++) {
                presets.add(new PtzPreset(presetNames.keyAt(i), presetNames.valueAt(i)));
            }
        }
        return presets;
    }

    @Override
    public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
        // A null command type is what analytics reports as a preset.
        logResult(null, waitFor(ptzClient.goToServerPresetAsync(videoSource.getId(), ptzPreset.getNumber(), device, cts.getToken())));
    }

    private static int getRelativeZoom(float scaleFactor) {
        int zoom = Math.round(scaleFactor * ZOOM_STEPS_PER_SCALE);
        return Math.max(-MAX_RELATIVE_ZOOM, Math.min(zoom, MAX_RELATIVE_ZOOM));
    }

    /**
     * Returns the task's error, or null when it succeeded.
     */
    private static Exception waitFor(Task<?> task) {
        try {
            task.waitForCompletion();
            return task.getError();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return e;
        }
    }

    private static void logResult(PtzCommand.CommandType type, Exception error) {
        if (error == null) {
            AnalyticsAPI.logPtzSuccess(type);
        } else {
            AxisLog.e("PTZ command failed: " + error);
            AnalyticsAPI.logPtzFailed(type, error);
        }
    }
}
