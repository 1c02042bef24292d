/*
 * Sink that streams the piped audio to a VapixDevice through AudioClient and asks for mu-law at
 * 16000 Hz. A start creates a cancellation source and begins the transmission. When that task
 * ends, whatever the outcome, its continuation closes the input stream and tells the listener only
 * on a fault. stop cancels the token at most once and keeps the source, so later stops just log
 * that it is already cancelled.
 */
package com.dortedex.avhs.audio.sink;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.audio.transcoder.AudioEncoding;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.audio.AudioClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public class VapixAudioTransmitClient implements AudioSink {

    private static final int AUDIO_STREAMING_CONTENT_SIZE = Integer.MAX_VALUE;

    private final AudioClient audioClient;
    private final VapixDevice device;

    private CancellationTokenSource cts;

    public VapixAudioTransmitClient(VapixDevice device) {
        audioClient = new AudioClient();
        this.device = device;
    }

    @Override
    public void startAsync(final InputStream audioDataInputStream, final ErrorListener listener, Executor executor) {
        AxisLog.d("Start transmitting audio to device: " + device);
        cts = new CancellationTokenSource();
        // The content type is fixed here, apart from the values that getExpectedEncoding and
        // getExpectedSampleRate return, so a change to one means checking the others.
        audioClient.transmitAudioDataAsync(audioDataInputStream, AUDIO_STREAMING_CONTENT_SIZE, "audio/axis-mulaw-128", device, cts.getToken()).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Runs on every outcome; once the reader side of a pipe is closed, further writes
                // by the source fail with an IOException.
                closeStream(audioDataInputStream);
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
        // A stop before any start only logs.
        if(cts == null) {
            AxisLog.d("Stop called but audio transmission is not started.");
            return;
        }

        if(!cts.isCancellationRequested()) {
            AxisLog.d("Stop audio transmission to the VAPIX device by cancelling the task.");
            // Cancelling the task ends the transmission; its continuation then closes the
            // audio input stream.
            cts.cancel();
        } else {
            AxisLog.d("Tried to stop but the audio transmission task is already cancelled.");
        }
    }

    @Override
    public AudioEncoding getExpectedEncoding() {
        return AudioEncoding.MU_LAW;
    }

    private void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                AxisLog.d("Close audio data input stream");
                inputStream.close();
            } catch (IOException e) {
                AxisLog.e("Failed to close input stream: " + e);
            }
        }
    }

    @Override
    public int getExpectedSampleRate() {
        // Fixed rate that the pipe resamples the source audio to before transcoding.
        return 16000;
    }


}
