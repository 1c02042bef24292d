/*
 * Turns signed 16-bit PCM samples into one mu-law byte each, going from PCM to MU_LAW encoding.
 * Every possible sample is encoded once, in a static table, so transcode only performs lookups.
 */
package com.dortedex.avhs.audio.transcoder;

import com.dortedex.avhs.audio.ArrayData;

/**
 * Accepts PCM-16 signed audio data as input and returns mu-law encoded bytes.
 */
public class PCMToMuLawEncoder implements AudioTranscoder {

    private static final int BIAS = 0x84;
    private static final int MAX = 32635;

    private static final byte[] lookupTable;

    static {
        // Indexed by the sample's unsigned 16-bit pattern: -1 maps to 65535 and 0 to 0.
        lookupTable = new byte[65536];
        for (int i = Short.MIN_VALUE; i <= Short.MAX_VALUE; i++) {
            lookupTable[i & 0xffff] = pcmToMulaw(i);
        }
    }

    @Override
    public AudioEncoding getPreEncoding() {
        return AudioEncoding.PCM;
    }

    @Override
    public AudioEncoding getPostEncoding() {
        return AudioEncoding.MU_LAW;
    }

    @Override
    public ArrayData transcode(ArrayData pcmData) {
        byte[] encodedAudio = encode(pcmData.getShorts());
        return new ArrayData(encodedAudio);
    }

    private static byte[] encode(short[] pcmShorts) {
        byte[] mulawBytes = new byte[pcmShorts.length];
        for (int i = 0; i < pcmShorts.length; i++) {
            mulawBytes[i] = encode(pcmShorts[i]);
        }
        return mulawBytes;
    }

    private static byte encode(short pcm16) {
        return lookupTable[pcm16 & 0xffff];
    }

    /**
     * Sign becomes bit 7 (0x80 for negatives). The magnitude is clipped to MAX, then BIAS is
     * added, so the sum stays at or below 32767.
     */
    private static byte pcmToMulaw(int pcm16) {
        int sign = 0x8000 & pcm16;
        sign = sign >> 8;

        if (sign != 0) {
            pcm16 = -pcm16;
        }

        if (pcm16 > MAX) {
            pcm16 = MAX;
        }

        pcm16 = pcm16 + BIAS;

        return calculatePcmToMulaw(sign, pcm16);
    }

    private static byte calculatePcmToMulaw(int sign, int pcm16) {
        int exponent = 7;

        // Finds the highest set bit from 14 down to 7; BIAS sets bit 7, so the loop always stops
        // with exponent at least 0.
        for (int expMask = 0x4000; (pcm16 & expMask) == 0; exponent--, expMask >>= 1);

        // The next four bits below the leading bit form the mantissa. Example: sample 0 gives 132,
        // exponent 0, mantissa 0, byte 0x00, which is inverted to 0xFF.
        byte mantissa = (byte)(sign | (exponent << 4) | (pcm16 >> (exponent + 3)) & 0x0f);

        return (byte)~mantissa;
    }
}
