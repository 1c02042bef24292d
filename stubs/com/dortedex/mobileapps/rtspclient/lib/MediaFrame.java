// Stand-in for the maker's native RTSP client library (not to be had): one frame read from a stream.
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * The status doubles as the decoder flags of the frame: 0 for a plain frame, 1 for a key frame.
 * Negative is a read error; the end of the stream is a frame of unknown type with status EOF.
 */
public class MediaFrame {
    public static final int MEDIATYPE_UNKNOWN = 0;
    public static final int MEDIATYPE_VIDEO = 1;
    public static final int MEDIATYPE_AUDIO = 2;
    public static final int MEDIASTATUS_MEDIASTATE_OK = 0;
    public static final int MEDIASTATUS_STREAM_EOF = 4;

    private final int mediaType;
    private final int mediaStatus;
    private final byte[] frameData;
    private final long timeStamp;

    MediaFrame(int mediaType, int mediaStatus, byte[] frameData, long timeStamp) {
        this.mediaType = mediaType;
        this.mediaStatus = mediaStatus;
        this.frameData = frameData;
        this.timeStamp = timeStamp;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    /**
     * Null for the end-of-stream and error frames.
     */
    public byte[] getFrameData() {
        return frameData;
    }

    /**
     * In units of the stream's time base (RtspStreamTimeInfo).
     */
    public long getTimeStamp() {
        return timeStamp;
    }
}
