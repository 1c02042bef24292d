/*
 * Connects an audio source to an audio sink through an in-memory pipe. setUp must run first: it
 * stores both ends and picks a registered transcoder whose input encoding matches the source and
 * whose output encoding matches the sink. startAsync then works on a background task. It builds a
 * resampling and transcoding output stream for the source and a connected input stream for the
 * sink, and starts both ends on a shared cached thread pool. Errors from either end, or from
 * starting, go to handleError, which reports only the first one per run and stops both ends.
 */
package com.dortedex.avhs.audio;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.audio.exception.AudioException;
import com.dortedex.avhs.audio.sink.AudioSink;
import com.dortedex.avhs.audio.source.AudioSource;
import com.dortedex.avhs.audio.transcoder.AudioTranscoder;
import com.dortedex.avhs.audio.transcoder.PCMToMuLawEncoder;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles audio data from an AudioSource and transmits it to an AudioSink.
 * <p>
 * When the pipe fails, the error listener provided in startAsync will be invoked.
 */
public class AudioPipeClient implements AudioSource.ErrorListener, AudioSink.ErrorListener {

    /**
     * Searched in insertion order by pickTranscoder, so when two entries cover the same encoding
     * pair, the one added earlier is always chosen.
     */
    private static final List<AudioTranscoder> TRANSCODERS = new ArrayList<>();
    static {
        TRANSCODERS.add(new PCMToMuLawEncoder());
    }
    private static final Executor AUDIO_STREAM_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Lets handleError act on only the first error of a run; startAsync clears it.
     */
    private final AtomicBoolean hasError = new AtomicBoolean(false);
    /**
     * Guarded by audioTransmitLock; set by stop so that a background start running after stop does
     * nothing.
     */
    private boolean isAudioTransmitStopped = false;
    private final Object audioTransmitLock = new Object();

    private AudioSource audioSource;
    private AudioSink audioSink;
    private AudioTranscoder transcoder;
    private ErrorListener listener;

    public void setUp(AudioSource audioSource, AudioSink audioSink) {
        this.audioSource = audioSource;
        this.audioSink = audioSink;
        // Chosen only here, so a transcoder added afterwards is not seen until setUp runs again;
        // null when no pair matches, which startAsync reports.
        this.transcoder = pickTranscoder();
    }

    public static void addAudioTranscoder(AudioTranscoder audioTranscoder) {
        TRANSCODERS.add(audioTranscoder);
    }

    public Task<Void> startAsync(ErrorListener listener) {
        if (audioSource == null || audioSink == null) {
            AxisLog.e("AudioPipeClient not properly initialized. Call setUp before starting pipe.");
            listener.onPipeError();
            return Task.forError(new AudioException("AudioPipeClient not properly initialized. Call setUp before starting pipe."));
        }
        if (transcoder == null) {
            String errorMsg = String.format("No transcoder available for given input encoding: %s and output encoding: %s", audioSource.getEncoding(), audioSink.getExpectedEncoding());
            AxisLog.e(errorMsg);
            listener.onPipeError();
            return Task.forError(new AudioException(errorMsg));
        }

        // Resets per-run state under the lock, so each run starts with its own listener and a
        // cleared error flag.
        synchronized (audioTransmitLock) {
            AxisLog.d("Start capture and transmission of audio");
            this.listener = listener;
            hasError.set(false);
            isAudioTransmitStopped = false;
        }

        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws AudioException, IOException {
                // Holding the lock while both ends start means a concurrent stop waits until they
                // are running and then stops them; if stop took the lock first, the flag makes
                // this start skip.
                synchronized (audioTransmitLock) {
                    if(!isAudioTransmitStopped) {
                        // The source writes here; each write is resampled to the sink rate and
                        // transcoded before it reaches the sink's input stream.
                        PipedOutputStream pipedOutputStream = new AudioPipedOutputStream(audioSource.getEncoding(), audioSource.getSampleRate(), audioSink.getExpectedSampleRate(), transcoder);
                        PipedInputStream pipedInputStream = new PipedInputStream();
                        pipedOutputStream.connect(pipedInputStream);

                        // Both ends get this client as their error listener, so their failures
                        // reach handleError.
                        audioSource.startAsync(pipedOutputStream, AudioPipeClient.this, AUDIO_STREAM_EXECUTOR);
                        audioSink.startAsync(pipedInputStream, AudioPipeClient.this, AUDIO_STREAM_EXECUTOR);
                    } else {
                        AxisLog.d("Capture and transmission of audio cancelled during startAsync.");
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // A failure while building or starting the pipe is handled like a runtime error,
                // and the returned task still fails with the same error.
                if (task.isFaulted()) {
                    AxisLog.e("Starting capture and transmission of audio failed!");
                    handleError();
                    throw task.getError();
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Works before setUp or when called again, because null ends are skipped; clearing the
     * listener keeps later errors of this run from being reported.
     */
    public void stop() {
        synchronized (audioTransmitLock) {
            AxisLog.d("Stop capture and transmission of audio.");

            if(audioSink != null) {
                audioSink.stop();
            }
            if(audioSource != null) {
                audioSource.stop();
            }

            listener = null;
            isAudioTransmitStopped = true;
        }
    }

    @Override
    public void onAudioSourceError() {
        handleError();
    }

    @Override
    public void onAudioSinkError() {
        handleError();
    }

    private AudioTranscoder pickTranscoder() {
        for(AudioTranscoder audioTranscoder: TRANSCODERS) {
            if(audioTranscoder.getPreEncoding() == audioSource.getEncoding() && audioTranscoder.getPostEncoding() == audioSink.getExpectedEncoding()) {
                return audioTranscoder;
            }
        }

        return null;
    }

    private void handleError() {
        // getAndSet lets only the first of several concurrent error reports through until
        // startAsync clears the flag.
        if (!hasError.getAndSet(true)) {
            AxisLog.d("Report mic audio transmission error and stop the transmission.");
            // Copied to a local because stop, possibly on another thread, sets the field to null.
            ErrorListener currentListener = listener;
            if(currentListener != null) {
                currentListener.onPipeError();
            }
            stop();
        }
    }

    public interface ErrorListener {
        void onPipeError();
    }

}
