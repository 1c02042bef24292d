/*
 * Wraps an Android AudioRecord for mono 16-bit PCM voice capture. init tries 16 kHz and falls back
 * to 44.1 kHz, sizing the buffer from the platform minimum and attaching an acoustic echo canceler
 * when the device offers one. start, read and stop require init to have succeeded. stop releases
 * both recorder and canceler, after which the object has to be initialized again before reuse.
 */
package com.dortedex.avhs.audio.source;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.dortedex.avhs.audio.exception.AudioException;
import com.dortedex.avhs.audio.exception.AudioReadException;
import com.dortedex.lib.log.AxisLog;

class MicReader {

    // Android's MediaRecorder.AudioSource.VOICE_COMMUNICATION
    private static final int AUDIO_SOURCE = 7;
    /**
     * Tried first; FALLBACK_READ_SAMPLE_RATE is used only when this rate fails.
     */
    private static final int OPTIMAL_READ_SAMPLE_RATE = 16000;
    private static final int FALLBACK_READ_SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The single negative value read reports; any negative AudioRecord result is mapped to it.
     */
    static final int READ_FAILURE = -1;

    private AudioRecord audioRecorder;
    /**
     * In bytes, as AudioRecord.getMinBufferSize returns; set before the recorder is built, so a
     * failed attempt leaves the last tried rate's size here.
     */
    private int bufferSize;
    /**
     * Assigned only after a recorder initializes successfully, so it stays 0 if both rates fail.
     */
    private int readSampleRate;
    /**
     * Kept even if enabling fails so that releaseEchoCanceler still frees it.
     */
    private AcousticEchoCanceler echoCanceler;

    void init() throws AudioException {
        setupAudioRecorder();
    }

    void start() {
        AxisLog.d("Start record audio from the mic.");

        if (audioRecorder == null) {
            throw new IllegalStateException("init() must be called before start()");
        }

        audioRecorder.startRecording();
    }

    /**
     * Idempotent: a second call finds audioRecorder null and only logs. The canceler is released
     * before the recorder whose session it is bound to.
     */
    void stop() {
        AxisLog.d("Stop record audio from the mic.");

        if (audioRecorder == null) {
            AxisLog.d("Audio recorder already shut down.");
            return;
        }

        releaseEchoCanceler();
        audioRecorder.release();
        audioRecorder = null;
    }

    int read(short[] buffer, int offsetInShorts, int sizeInShorts) {
        if (audioRecorder == null) {
            throw new IllegalStateException("Audio recorder not initialized. " +
                    "Can't call read before start");
        }

        // Returns the number of shorts read. Every error code (ERROR_BAD_VALUE,
        // ERROR_INVALID_OPERATION, ERROR_DEAD_OBJECT...) is folded into READ_FAILURE.
        int result = audioRecorder.read(buffer, offsetInShorts, sizeInShorts);
        if (result < 0) {
            AxisLog.e("Failed to read from audio recorder with error code: " + result);
            return READ_FAILURE;
        }
        return result;
    }

    /**
     * Divides by two because each 16-bit sample takes two bytes; 1280 bytes gives 640 shorts.
     */
    public int getRecordingBufferSizeInShorts() {
        return bufferSize / 2;
    }

    public int getReadSampleRate() {
        return readSampleRate;
    }

    /**
     * The AudioRecord constructor throws IllegalArgumentException for unsupported parameters, so
     * it is caught at the first rate too. At the fallback rate only AudioReadException is caught
     * and rethrown after logging.
     */
    private void setupAudioRecorder() throws AudioReadException {

        try {
            setupAudioRecorder(OPTIMAL_READ_SAMPLE_RATE);
        } catch (AudioReadException | IllegalArgumentException e) {
            try {
                setupAudioRecorder(FALLBACK_READ_SAMPLE_RATE);
            } catch (AudioReadException e1) {
                AxisLog.w("AudioRecord could not be initialized correctly with the specified parameters.");
                throw e1;
            }
        }
    }

    /**
     * readSampleRate is set last so that it only ever names a rate whose recorder initialized.
     */
    private void setupAudioRecorder(int sampleRate) throws AudioReadException {
        bufferSize = calculateRecordingBufferSize(sampleRate);
        initializeAudioRecorder(bufferSize, sampleRate);
        readSampleRate = sampleRate;
    }

    private void initializeAudioRecorder(int bufferSize, int sampleRate) throws AudioReadException {
        audioRecorder = new AudioRecord(
                AUDIO_SOURCE,
                sampleRate,
                CHANNEL_CONFIGURATION,
                AUDIO_FORMAT,
                bufferSize);

        // Attached before the state check; if the check fails, the canceler is released along with
        // the recorder.
        tryEnableEchoCancellation(audioRecorder.getAudioSessionId());

        // The constructor can return a recorder that is not usable, so state must be checked here
        // and the object discarded rather than left for start.
        if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseEchoCanceler();
            audioRecorder.release();
            audioRecorder = null;
            throw new AudioReadException("Failed to initialize mic audio recording");
        }
    }

    private void tryEnableEchoCancellation(int sessionId) {
        if (!AcousticEchoCanceler.isAvailable()) {
            AxisLog.w("Echo cancellation not available");
            return;
        }

        AcousticEchoCanceler canceler = AcousticEchoCanceler.create(sessionId);

        // create returns null when the effect cannot be made for this session even though
        // isAvailable reported support.
        if (canceler == null) {
            AxisLog.d("Device does not implement AcousticEchoCanceler");
            return;
        }
        echoCanceler = canceler;

        // Skips setEnabled when the effect already came up enabled for this session.
        if (canceler.getEnabled()) {
            AxisLog.d("Echo cancellation already enabled");
            return;
        }

        int error = canceler.setEnabled(true);
        if (error != AudioEffect.SUCCESS) {
            AxisLog.e("Failed to enable echo cancellation, error: " + error);
            return;
        }

        AxisLog.d("Echo cancellation enabled successfully");
    }

    private void releaseEchoCanceler() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
    }

    private int calculateRecordingBufferSize(int sampleRate) throws AudioReadException {
        int minimumBufferSize = AudioRecord.getMinBufferSize(
                sampleRate,
                CHANNEL_CONFIGURATION,
                AUDIO_FORMAT);

        // getMinBufferSize reports unsupported parameters with ERROR_BAD_VALUE and a failed
        // hardware query with ERROR; either makes the caller try the fallback rate.
        if (minimumBufferSize == AudioRecord.ERROR_BAD_VALUE || minimumBufferSize == AudioRecord.ERROR) {
            throw new AudioReadException(
                    "Failed to determine minimum audio recorder buffer size with error code: " +
                            minimumBufferSize);
        }

        return minimumBufferSize;
    }
}
