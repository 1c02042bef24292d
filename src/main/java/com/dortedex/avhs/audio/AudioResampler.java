/*
 * Changes sample rate by repeating or dropping whole samples, with no interpolation or filtering;
 * the short and byte versions run the same loop. When the rates are equal, the input array itself
 * is returned and count is ignored.
 */
package com.dortedex.avhs.audio;

class AudioResampler {

    private static final int SAMPLE_RATE_RATIO_MATCH = 1;

    static short[] resample(short[] buffer, int count, double sourceSampleRate, double sinkSampleRate) {
        if (sinkSampleRate == sourceSampleRate) {
            return buffer;
        }

        double sampleRateRatio = sinkSampleRate / sourceSampleRate;
        // Output length is count times the rate ratio, truncated: 320 samples going from 8000 to
        // 16000 Hz give 640.
        short[] resampledBuffer = new short[(int)(count * sampleRateRatio)];

        // Convert sample rate
        float ratioSum = 0;
        int bufferIndex = 0;

        for (int i=0; i<count; i++) {
            ratioSum += sampleRateRatio;

            // ratioSum builds up the output samples each input sample earns, and each whole unit
            // writes one copy: with ratio 2 every input is written twice, and with ratio 0.5 only
            // inputs 1, 3, 5 and so on are written.
            while(ratioSum >= SAMPLE_RATE_RATIO_MATCH && bufferIndex < resampledBuffer.length) {
                resampledBuffer[bufferIndex] = buffer[i];
                ratioSum -= SAMPLE_RATE_RATIO_MATCH; // remove used ratio
                bufferIndex++;
            }
        }

        return resampledBuffer;
    }

    static byte[] resample(byte[] buffer, int count, double sourceSampleRate, double sinkSampleRate) {
        if (sinkSampleRate == sourceSampleRate) {
            return buffer;
        }

        double sampleRateRatio = sinkSampleRate / sourceSampleRate;
        byte[] resampledBuffer = new byte[(int)(count * sampleRateRatio)];

        // Convert sample rate
        float ratioSum = 0;
        int bufferIndex = 0;

        for (int i=0; i<count; i++) {
            ratioSum += sampleRateRatio;

            while(ratioSum >= SAMPLE_RATE_RATIO_MATCH && bufferIndex < resampledBuffer.length) {
                resampledBuffer[bufferIndex] = buffer[i];
                ratioSum -= SAMPLE_RATE_RATIO_MATCH; // remove used ratio
                bufferIndex++;
            }
        }

        return resampledBuffer;
    }

}
