package com.dortedex.lib.streaming.audio;

import android.media.AudioManager;

/**
 * The audio stream that decoded sound is played on, which decides the volume control it follows.
 */
public enum AudioStreamType {
    STREAM_MUSIC(AudioManager.STREAM_MUSIC);

    private final int value;

    AudioStreamType(int value) {
        this.value = value;
    }

    /**
     * @return the AudioManager stream type, as AudioTrack takes it.
     */
    public int getValue() {
        return value;
    }
}
