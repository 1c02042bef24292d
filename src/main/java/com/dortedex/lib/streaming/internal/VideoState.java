/*
 * States of a VideoController; done() passes through DONE straight into STOPPING.
 */
package com.dortedex.lib.streaming.internal;

public enum VideoState {
    STARTING,
    PLAYING,
    STOPPING,
    DONE,
    STOPPED
}
