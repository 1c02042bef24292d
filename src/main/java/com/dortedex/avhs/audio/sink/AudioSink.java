/*
 * Contract for the receiving end of the pipe: it reads audio from the given stream on the
 * executor, reports failures to its listener, and declares the encoding and rate it expects.
 */
package com.dortedex.avhs.audio.sink;

import com.dortedex.avhs.audio.transcoder.AudioEncoding;

import java.io.InputStream;
import java.util.concurrent.Executor;

public interface AudioSink {

    void startAsync(InputStream inputStream, ErrorListener listener, Executor executor);

    void stop();

    AudioEncoding getExpectedEncoding();

    int getExpectedSampleRate();

    interface ErrorListener {
        void onAudioSinkError();
    }

}
