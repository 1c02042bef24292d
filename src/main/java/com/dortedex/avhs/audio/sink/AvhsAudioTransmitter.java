/*
 * Sink that sends the piped stream to a URL through AudioAsyncClient and asks for mu-law audio at
 * 16000 Hz. Each start creates a new cancellation source and passes its token to the send. stop
 * cancels that source and then drops it, so a second stop does nothing.
 */
package com.dortedex.avhs.audio.sink;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.audio.transcoder.AudioEncoding;
import com.dortedex.avhs.communication.clients.async.AudioAsyncClient;
import com.dortedex.lib.log.AxisLog;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

public class AvhsAudioTransmitter implements AudioSink {

    private static final int SAMPLE_RATE = 16000;
    private static final AudioEncoding AUDIO_ENCODING = AudioEncoding.MU_LAW;

    private final URL url;
    private final AudioAsyncClient client;
    private CancellationTokenSource cts;

    public AvhsAudioTransmitter(URL url) {
        client = new AudioAsyncClient();
        this.url = url;
    }

    @Override
    public void startAsync(final InputStream inputStream, final ErrorListener listener, Executor executor) {
        // Replaces any earlier source without cancelling it, so stop reaches only the token from
        // the latest start.
        cts = new CancellationTokenSource();
        client.sendAudioStreamAsync(url, inputStream, cts.getToken(), executor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Only faults are reported, while a send that ends by cancellation or success ends
                // quietly; with a null listener the fault is not logged either.
                if(task.isFaulted()) {
                    if(listener != null) {
                        AxisLog.e("Failed to transmit audio: " + task.getError());
                        listener.onAudioSinkError();
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void stop() {
        if(cts != null) {
            cts.cancel();
            cts = null;
        }
    }

    @Override
    public AudioEncoding getExpectedEncoding() {
        return AUDIO_ENCODING;
    }

    @Override
    public int getExpectedSampleRate() {
        return SAMPLE_RATE;
    }

}
