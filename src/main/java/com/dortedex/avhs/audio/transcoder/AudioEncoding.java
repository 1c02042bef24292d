/*
 * Lists the supported audio encodings, each with a fixed chunk size: mu-law one, PCM two.
 */
package com.dortedex.avhs.audio.transcoder;

public enum AudioEncoding {
    MU_LAW(1),
    PCM(2);

    private final int chunkSize;

    AudioEncoding(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

}
