package com.dortedex.lib.streaming.internal;

/**
 * Told by a VideoController of each rendered frame's presentation timestamp.
 */
public interface OnTimeChangedListener {

    void onTimeChanged(long presentationTimestampMicros);
}
