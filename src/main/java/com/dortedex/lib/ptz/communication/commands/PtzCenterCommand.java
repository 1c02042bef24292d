package com.dortedex.lib.ptz.communication.commands;

import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzSize;

/**
 * Turns the camera so that the point becomes the middle of the image. The point is given in an
 * image of the given size; the camera scales it to its own resolution.
 */
public class PtzCenterCommand extends PtzCommand {
    private final PtzPoint point;
    private final PtzSize imageSize;

    public PtzCenterCommand(PtzPoint point, PtzSize imageSize) {
        super(CommandType.CENTER);
        this.point = point;
        this.imageSize = imageSize;
    }

    public PtzPoint getPoint() {
        return point;
    }

    public PtzSize getImageSize() {
        return imageSize;
    }

    @Override
    public String toString() {
        return "PtzCenterCommand{" + point.getX() + "," + point.getY() + " in "
                + imageSize.getWidth() + "x" + imageSize.getHeight() + "}";
    }
}
