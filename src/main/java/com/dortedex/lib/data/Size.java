package com.dortedex.lib.data;

/**
 * Width and height of a view or surface in pixels.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Resolution toResolution() {
        return new Resolution(width, height);
    }
}
