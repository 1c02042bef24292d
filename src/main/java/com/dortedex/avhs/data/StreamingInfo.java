package com.dortedex.avhs.data;

public class StreamingInfo {
    private final static int EXPECTED_NUMBER_OF_SECONDS_TO_START_STREAM = 1;

    private final static long MILLIS_FACTOR = 1000;

    private final String url;
    private final long expirationTimeMillis;

    public StreamingInfo(String url, int secondsToStartStream) {
        this.url = url;

        //The expected stream start time is subtracted from secondsToStartStream
        this.expirationTimeMillis = ((secondsToStartStream - EXPECTED_NUMBER_OF_SECONDS_TO_START_STREAM) * MILLIS_FACTOR) + System.currentTimeMillis();
    }

    /**
     * Returns the url that can be used to access the media streams.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns true if the streaming url is valid and false if the session has expired and the url
     * is no longer valid.
     */
    public boolean isUrlValid() {
        // The url still counts as valid at the exact expiry millisecond.
        return expirationTimeMillis >= System.currentTimeMillis();
    }
}
