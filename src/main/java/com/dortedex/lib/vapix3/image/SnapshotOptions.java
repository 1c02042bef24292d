/*
 * Immutable holder of a resolution and four overlay flags that RequestBuilder reads to build
 * snapshot CGI parameters; the shorter constructors chain into the full one, defaulting every
 * overlay to hidden and the resolution to null.
 */
package com.dortedex.lib.vapix3.image;

import com.dortedex.lib.data.Resolution;

/**
 * Options for the snapshot-cgi.
 * <p>
 * This is a simple interface for the options of the parameters provided to the snapshot-cgi.
 */
public class SnapshotOptions {
    private final boolean showTextInTextOverlay;
    private final boolean showDateInTextOverlay;
    private final boolean showClockInTextOverlay;
    private final boolean showImageInOverlay;
    /**
     * Null means RequestBuilder adds no resolution parameter.
     */
    private final Resolution resolution;

    public SnapshotOptions(Resolution resolution,
                           boolean showTextInTextOverlay,
                           boolean showDateInTextOverlay,
                           boolean showClockInTextOverlay,
                           boolean showImageInOverlay) {
        this.resolution = resolution;
        this.showTextInTextOverlay = showTextInTextOverlay;
        this.showDateInTextOverlay = showDateInTextOverlay;
        this.showClockInTextOverlay = showClockInTextOverlay;
        this.showImageInOverlay = showImageInOverlay;
    }

    public SnapshotOptions(Resolution resolution) {
        // All overlays off, so RequestBuilder sends "0" for clock, date, overlayimage and text.
        this(resolution, false, false, false, false);
    }

    public SnapshotOptions() {
        // No resolution parameter, and all four overlay flags sent as "0".
        this(null);
    }

    public Resolution getResolution() {
        return resolution;
    }

    /**
     * Read by RequestBuilder for the "text" parameter.
     */
    public boolean isTextShownInTextOverlay() {
        return showTextInTextOverlay;
    }

    public boolean isDateShownInTextOverlay() {
        return showDateInTextOverlay;
    }

    public boolean isClockShownInTextOverlay() {
        return showClockInTextOverlay;
    }

    public boolean isImageShownInOverlay() {
        return showImageInOverlay;
    }

}
