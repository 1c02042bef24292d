// Stand-in for the maker's native RTSP client library (not to be had): the time base of a stream's timestamps.
package com.dortedex.mobileapps.rtspclient.lib;

/**
 * One timestamp unit lasts numerator/denominator seconds, e.g. 1/90000 for video.
 */
public class RtspStreamTimeInfo {
    private final int timebaseNumerator;
    private final int timebaseDenominator;

    RtspStreamTimeInfo(int timebaseNumerator, int timebaseDenominator) {
        this.timebaseNumerator = timebaseNumerator;
        this.timebaseDenominator = timebaseDenominator;
    }

    public int getTimebaseNumerator() {
        return timebaseNumerator;
    }

    public int getTimebaseDenominator() {
        return timebaseDenominator;
    }
}
