package com.dortedex.lib.streaming.ui;

/**
 * Zoom listener interface used for listening to zoom/pan events.
 */
public interface ZoomListener {

    /**
     * Zoom and pan callback, called when zoom or pan change.
     */
    void onZoom(float zoomFactor, float panFactor);
}
