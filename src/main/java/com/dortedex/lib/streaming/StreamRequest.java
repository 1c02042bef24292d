/*
 * Holds the settings needed to start displaying one stream: URL, streaming method, authentication,
 * resolution, timing, audio type, frame rate and optional extra headers. Instances come only from
 * the nested Builder. Its setters check each value as it is given, and build checks that the
 * mandatory values are present before it calls the private constructor. Every field set at build
 * time is final except enableNativeDebug. The video controller is attached later through its
 * setter and is null until then.
 */
package com.dortedex.lib.streaming;

import com.dortedex.lib.data.Resolution;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.streaming.audio.AudioStreamType;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.internal.VideoController;

import java.util.Map;

/**
 * Specifies the external view of a particular stream to display, containing all the necessary
 * information to successfully display it to the user.
 */
public class StreamRequest {
    /**
     * Builder's default render timeout in milliseconds, i.e. 30 seconds.
     */
    public static final int DEFAULT_RENDER_TIMEOUT = 30000;

    private final StreamingMethod streamingMethod;
    private final AudioStreamType audioStreamType;
    /**
     * Holds -1 when the builder never set it; the setter rejects negative values, so -1 can only
     * mean that no target time was given.
     */
    private final long targetTimeInMillis;
    private final long eventStartTimeInMillis;
    private final Resolution resolution;
    private final boolean useFrameDrop;

    /**
     * Builder's default when no firmware version is given.
     */
    private static final Version VERSION_UNKNOWN = Version.ZERO_VERSION;
    private final Version cameraFirmwareVersion;
    private final int renderTimeoutInMillis;
    /**
     * Not set by the builder; it stays null until setVideoController is called.
     */
    private VideoController videoController;
    private final int frameRate;
    private final String url;
    private final StreamAuthenticationMethod streamAuthenticationMethod;
    private boolean enableNativeDebug;
    /**
     * May be null when the builder never received headers.
     */
    private final Map<String, String> additionalHeaders;

    /**
     * Each setter throws IllegalArgumentException right away on a null or negative value, so a bad
     * value is reported at the call that passes it instead of at build.
     */
    public static class Builder {
        /**
         * Marks a numeric setting that no setter has given a value to.
         */
        private static final int NO_VALUE_SET = -1;

        private String url;
        private StreamingMethod streamingMethod;
        /**
         * Defaults to STREAM_MUSIC; unlike most setters, audioStreamType accepts null.
         */
        private AudioStreamType audioStreamType = AudioStreamType.STREAM_MUSIC;
        private long targetTimeInMillis = NO_VALUE_SET;
        /**
         * Defaults to 0 when not set.
         */
        private long eventStartTimeInMillis;
        private Resolution resolution;
        private boolean useFrameDrop = true;
        private Version cameraFirmwareVersion = VERSION_UNKNOWN;
        private int renderTimeoutInMillis = DEFAULT_RENDER_TIMEOUT;
        private int frameRate = StreamingHelper.DEFAULT_FRAME_RATE;
        private StreamAuthenticationMethod streamAuthenticationMethod;
        private boolean enableNativeDebug = false;
        private Map<String, String> additionalHeaders;

        public Builder url(String url) {
            if (url != null) {
                this.url = url;
            } else {
                throw new IllegalArgumentException("url must not be null");
            }
            return this;
        }

        public Builder streamingMethod(StreamingMethod streamingMethod) {
            if (streamingMethod == null) {
                throw new IllegalArgumentException("streamingMethod must not be null");
            }
            this.streamingMethod = streamingMethod;
            return this;
        }

        public Builder audioStreamType(AudioStreamType audioStreamType) {
            this.audioStreamType = audioStreamType;
            return this;
        }

        /**
         * Zero is accepted; only negative values throw.
         */
        public Builder targetTimeInMillis(long targetTimeInMillis) {
            if (targetTimeInMillis < 0) {
                throw new IllegalArgumentException("targetTimeInMillis must not be less than 0.");
            }
            this.targetTimeInMillis = targetTimeInMillis;
            return this;
        }

        public Builder eventStartTimeInMillis(long eventStartTimeInMillis) {
            if (eventStartTimeInMillis < 0) {
                throw new IllegalArgumentException("eventStartTimeInMillis must not be less than 0.");
            }
            this.eventStartTimeInMillis = eventStartTimeInMillis;
            return this;
        }

        public Builder resolution(Resolution resolution) {
            if (resolution != null) {
                this.resolution = resolution;
            } else {
                throw new IllegalArgumentException("resolution must not be null");
            }
            return this;
        }

        public Builder useFrameDrop(boolean useFrameDrop) {
            this.useFrameDrop = useFrameDrop;
            return this;
        }

        public Builder cameraFirmwareVersion(Version cameraFirmwareVersion) {
            if (cameraFirmwareVersion == null) {
                throw new IllegalArgumentException("cameraFirmwareVersion must not be null");
            }
            this.cameraFirmwareVersion = cameraFirmwareVersion;
            return this;
        }

        /**
         * Zero is accepted here, and the builder otherwise uses DEFAULT_RENDER_TIMEOUT.
         */
        public Builder renderTimeoutInMillis(int renderTimeoutInMillis) {
            if (renderTimeoutInMillis < 0) {
                throw new IllegalArgumentException("renderTimeoutInMillis must not be less than 0.");
            }
            this.renderTimeoutInMillis = renderTimeoutInMillis;
            return this;
        }

        /**
         * Zero is accepted; only negative values throw.
         */
        public Builder frameRate(int frameRate) {
            if (frameRate < 0) {
                throw new IllegalArgumentException("frameRate must not be less than 0.");
            }
            this.frameRate = frameRate;
            return this;
        }

        public Builder streamAuthenticationMethod(StreamAuthenticationMethod streamAuthenticationMethod) {
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("streamAuthenticationMethod must not be null");
            }
            this.streamAuthenticationMethod = streamAuthenticationMethod;
            return this;
        }

        /**
         * Accepts null and keeps the given map itself.
         */
        public Builder additionalHeaders(Map<String, String> additionalHeaders) {
            this.additionalHeaders = additionalHeaders;
            return this;
        }

        /**
         * Takes no argument, so once it is called native debugging can't be turned off on this
         * builder.
         */
        public Builder enableNativeDebug() {
            this.enableNativeDebug = true;
            return this;
        }

        /**
         * url, streamingMethod, resolution and streamAuthenticationMethod have no defaults and
         * must be set before build, or it throws; the checks run in this order, so the first
         * missing value is the one reported.
         */
        public StreamRequest build() {
            if (url == null) {
                throw new IllegalArgumentException("Mandatory parameter url missing");
            }
            if (streamingMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamingMethod missing");
            }
            if (renderTimeoutInMillis == NO_VALUE_SET) {
                throw new IllegalArgumentException("Mandatory parameter renderTimeoutInMillis missing");
            }
            if (resolution == null) {
                throw new IllegalArgumentException("Mandatory parameter resolution missing");
            }
            if (streamAuthenticationMethod == null) {
                throw new IllegalArgumentException("Mandatory parameter streamAuthenticationMethod missing");
            }

            // Arguments must follow the constructor's parameter order. Some neighbours share a
            // type: the two longs are the target and event start times, the two ints are the
            // render timeout and frame rate, and the two booleans are frame drop and native debug.
            // Swapping either member of a pair still compiles but mixes up the values.
            return new StreamRequest(url, streamingMethod, additionalHeaders, audioStreamType, streamAuthenticationMethod, targetTimeInMillis, eventStartTimeInMillis, resolution, renderTimeoutInMillis, cameraFirmwareVersion, frameRate, useFrameDrop, enableNativeDebug);
        }
    }

    /**
     * Private so that only the Builder, after its checks, can create instances.
     */
    private StreamRequest(String url, StreamingMethod streamingMethod, Map<String, String> additionalHeaders, AudioStreamType audioStreamType, StreamAuthenticationMethod streamAuthenticationMethod, long targetTimeInMillis, long eventStartTimeInMillis, Resolution resolution,
                          int renderTimeoutInMillis, Version cameraFirmwareVersion, int frameRate, boolean useFrameDrop, boolean enableNativeDebug) {
        this.url = url;
        this.streamingMethod = streamingMethod;
        this.additionalHeaders = additionalHeaders;
        this.audioStreamType = audioStreamType;
        this.streamAuthenticationMethod = streamAuthenticationMethod;
        this.targetTimeInMillis = targetTimeInMillis;
        this.eventStartTimeInMillis = eventStartTimeInMillis;
        this.resolution = resolution;
        this.renderTimeoutInMillis = renderTimeoutInMillis;
        this.cameraFirmwareVersion = cameraFirmwareVersion;
        this.frameRate = frameRate;
        this.useFrameDrop = useFrameDrop;
        this.enableNativeDebug = enableNativeDebug;
    }

    public String getUrl() {
        return this.url;
    }

    public StreamingMethod getStreamingMethod() {
        return streamingMethod;
    }

    public AudioStreamType getAudioStreamType() {
        return audioStreamType;
    }

    /**
     * Returns -1 when the builder was given no target time.
     */
    public long getTargetTimeInMillis() {
        return this.targetTimeInMillis;
    }

    public long getEventStartTimeInMillis() {
        return this.eventStartTimeInMillis;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public int getRenderTimeoutInMillis() {
        return this.renderTimeoutInMillis;
    }

    /**
     * The only way to attach a controller, since the builder has no such setting; it can be called
     * again to replace one.
     */
    public void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * @return A boolean indicating if we should use frame-drop for this stream.
     */
    public boolean useFrameDrop() {
        return useFrameDrop;
    }

    /**
     * @return The Firmware Version of the camera used to create the stream request.
     */
    public Version getCameraFirmwareVersion() {
        return cameraFirmwareVersion;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public StreamAuthenticationMethod getStreamAuthenticationMethod() {
        return streamAuthenticationMethod;
    }
    /**
     * Returns the map given to the builder, or null if none was given.
     */
    public Map<String, String> getAdditionalHeaders() { return additionalHeaders; }

    public boolean nativeDebugEnabled() {
        return enableNativeDebug;
    }
}
