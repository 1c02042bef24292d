// Stand-in for the maker's native RTSP client library (not to be had): the audio facts of a stream.
package com.dortedex.mobileapps.rtspclient.lib;

public class AudioParameters {
    /**
     * Codec id in the numbering of the native decoder library, e.g. 0x15002 for AAC; 0 if unknown.
     */
    public int codecId;
    public int sampleRate;
    public int channels;
    public int bitRate;
}
