package com.dortedex.lib.ptz.communication;

/**
 * A point in pixels, with the origin in the top left corner of the shown video.
 */
public class PtzPoint {
    private final int x;
    private final int y;

    public PtzPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
