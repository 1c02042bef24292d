/*
 * Captures microphone audio on a background executor and streams it as PCM bytes into a
 * caller-supplied OutputStream until stopped or until a read or write fails. The constructor
 * prepares a MicReader. startAsync runs captureMicAudio as a Bolts task. stop only flags a
 * CancellationTokenSource, which the capture loop polls. Each exit path closes the stream and
 * releases the reader through cleanup. A faulted task is reported to the ErrorListener.
 */
package com.dortedex.avhs.audio.source;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.audio.ArrayData;
import com.dortedex.avhs.audio.exception.AudioException;
import com.dortedex.avhs.audio.exception.AudioReadException;
import com.dortedex.avhs.audio.transcoder.AudioEncoding;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class CaptureMicAudioClient implements AudioSource {

    /**
     * Replaced on every startAsync; stop acts on the most recent one, and null means capture was
     * never started.
     */
    private CancellationTokenSource cts;
    private final MicReader micReader = new MicReader();

    /**
     * Initialization happens only here and a failure is only logged, so start then throws
     * IllegalStateException inside the task, which ends faulted and reaches the listener.
     */
    public CaptureMicAudioClient() {
        try {
            micReader.init();
        } catch (AudioException e) {
            AxisLog.e("Could not initialize mic reader: " + e.getMessage());
        }
    }

    @Override
    public void startAsync(final OutputStream audioOutputStream, final ErrorListener listener, final Executor executor) {
        AxisLog.d("Start capturing audio from the microphone.");

        // The token is not passed to Task.call; cancellation works only because captureMicAudio
        // polls cts after each read.
        cts = new CancellationTokenSource();

        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws AudioReadException, IOException {
                captureMicAudio(audioOutputStream);
                return null;
            }
        }, executor).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // A null listener makes failures silent apart from the log; a normal cancelled
                // exit is not faulted and notifies nobody.
                if (task.isFaulted() && listener != null) {
                    AxisLog.w("Failed to capture mic audio");
                    listener.onAudioSourceError();
                }
                return null;
            }
        });
    }

    /**
     * Safe to call repeatedly: later calls only log. The capture notices the request after its
     * current blocking read returns.
     */
    @Override
    public void stop() {
        if (cts == null) {
            AxisLog.d("Stop called but audio capture is not started.");
            return;
        }

        if (!cts.isCancellationRequested()) {
            AxisLog.d("Stop capturing audio from the microphone by cancelling the task.");
            cts.cancel();
        } else {
            AxisLog.d("Tried to stop but the audio capture task is already cancelled.");
        }
    }

    @Override
    public AudioEncoding getEncoding() {
        return AudioEncoding.PCM;
    }

    @Override
    public int getSampleRate() {
        // Returns 16000 or 44100 depending on which rate the reader set up, or 0 if setup failed
        // at both.
        return micReader.getReadSampleRate();
    }

    /**
     * Runs on the executor thread. Every exit releases the reader through cleanup, so this
     * instance cannot capture again afterwards.
     */
    private void captureMicAudio(OutputStream audioOutputStream) throws AudioReadException, IOException {
        try {
            // A RuntimeException such as the IllegalStateException from an uninitialized reader
            // still closes the stream before it propagates.
            micReader.start();
        } catch (RuntimeException e) {
            cleanup(audioOutputStream);
            throw e;
        }
        // The buffer holds one minimum-size recorder buffer, for example 1280 bytes giving 640
        // samples, and is reused on every iteration.
        short[] audioBuffer = new short[micReader.getRecordingBufferSizeInShorts()];
        int readCount;

        while (true) {
            readCount = micReader.read(audioBuffer, 0, audioBuffer.length);
            AxisLog.v("Read " + readCount + " sample(s) of audio data.");
            if (readCount == MicReader.READ_FAILURE) {
                cleanup(audioOutputStream);
                throw new AudioReadException("Failed to read audio from the mic.");
            }

            // Checked after the read, so the block read just before cancellation is dropped rather
            // than written.
            if (cts.isCancellationRequested()) {
                AxisLog.d("Task has been cancelled - capture no more audio data.");
                cleanup(audioOutputStream);
                return;
            }

            // Only write the samples that were actually read into the buffer.
            short[] audioData = getAudioDataFromBuffer(audioBuffer, readCount);
            ArrayData buffer = new ArrayData(audioData);
            try {
                audioOutputStream.write(buffer.getBytes());
            } catch (IOException e) {
                AxisLog.e("Failed to write to output stream: " + e);
                cleanup(audioOutputStream);
                throw e;
            }
        }
    }

    private void cleanup(OutputStream audioOutputStream) throws IOException {
        AxisLog.d("Clean up the audio capturing. Close stream and stop/release the mic reader");
        audioOutputStream.close();
        micReader.stop();
    }

    /**
     * When the read filled the buffer, the shared buffer itself is returned; that is fine because
     * it is written out before the next read overwrites it. Example: 640-sample buffer, readCount
     * 320, gives a new 320-sample array.
     */
    private short[] getAudioDataFromBuffer(short[] buffer, int readCount) {
        if (readCount < buffer.length) {
            return Arrays.copyOf(buffer, readCount);
        }

        return buffer;
    }
}
