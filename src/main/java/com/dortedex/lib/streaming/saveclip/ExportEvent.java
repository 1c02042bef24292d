package com.dortedex.lib.streaming.saveclip;

import com.dortedex.lib.streaming.StreamingHelper;
import com.dortedex.lib.streaming.StreamingMethod;

import java.util.Map;

/**
 * One clip for DownloadClipsTask: the recording's stream and the part of it to save.
 */
public class ExportEvent {
    public String rtspUrl;
    /**
     * Used with the clip's start time to name the file.
     */
    public String name;
    public long startMillis;
    /**
     * Where the clip starts, counted from the start of the recording.
     */
    public long offsetMillis;
    public long lengthMillis;
    public StreamingMethod streamingMethod;
    public Map<String, String> additionalHeaders;

    @Override
    public String toString() {
        // The url can hold credentials, so they are hidden for the log.
        return "ExportEvent{url=" + (rtspUrl == null ? null : StreamingHelper.hideCredentials(rtspUrl))
                + ", name=" + name + ", startMillis=" + startMillis + ", offsetMillis=" + offsetMillis
                + ", lengthMillis=" + lengthMillis + ", streamingMethod=" + streamingMethod + "}";
    }
}
