package com.dortedex.lib.streaming.ui;

/**
 * Told of a single tap on the VideoView.
 */
public interface OnTapListener {

    void onTap();
}
