package com.dortedex.lib.ptz.communication;

/**
 * Size in pixels of the area that a PtzPoint lies in, i.e. the shown video.
 */
public class PtzSize {
    private final int width;
    private final int height;

    public PtzSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
