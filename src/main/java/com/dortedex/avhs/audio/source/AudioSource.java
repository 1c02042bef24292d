package com.dortedex.avhs.audio.source;

import com.dortedex.avhs.audio.transcoder.AudioEncoding;

import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * getEncoding and getSampleRate describe the data written to the stream, so a consumer can pick a
 * transcoder whose pre-encoding matches.
 */
public interface AudioSource {

    interface ErrorListener {
        void onAudioSourceError();
    }

    /**
     * Starts the capture of audio and writes the data to the output stream.
     * This method will be run asynchronously on the Executor.
     */
    void startAsync(OutputStream audioOutputStream, ErrorListener listener, Executor executor);

    void stop();

    AudioEncoding getEncoding();

    int getSampleRate();
}
