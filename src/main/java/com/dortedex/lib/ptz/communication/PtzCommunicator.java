package com.dortedex.lib.ptz.communication;

import java.util.List;

/**
 * Sends PTZ commands to a camera. Every call blocks until the camera has answered, so callers run
 * it off the UI thread.
 */
public interface PtzCommunicator {

    /**
     * Runs a center or zoom command; switch on {@link PtzCommand#getCommandType()} to tell them
     * apart.
     */
    void executePtzCommand(PtzCommand command);

    List<PtzPreset> executePtzGetPresets();

    void executePtzGoToPresetCommand(PtzPreset ptzPreset);
}
