// Stand-in for the maker's native RTSP client library (not to be had): progress of a clip export.
package com.dortedex.mobileapps.rtspclient.lib;

public interface ProgressChangedListener {
    /**
     * completedProgress runs from 0 to 1 over the clip being exported.
     */
    void onProgressChanged(double completedProgress);
}
