package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzCommand;

/**
 * Zooms relative to the current zoom. The amount is the summed change of a pinch's scale factor:
 * positive zooms in, negative zooms out, 0 leaves the zoom as it is.
 */
public class PtzZoomCommand extends PtzCommand {
    private final float scaleFactor;

    public PtzZoomCommand(float scaleFactor) {
        super(CommandType.ZOOM);
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public String toString() {
        return "PtzZoomCommand{" + scaleFactor + "}";
    }
}
