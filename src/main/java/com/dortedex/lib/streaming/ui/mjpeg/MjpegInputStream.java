package com.dortedex.lib.streaming.ui.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortedex.lib.data.Resolution;
import com.dortedex.lib.data.Size;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of single mjpeg images.
 */
public class MjpegInputStream extends DataInputStream {

    /**
     * Bytes read and scanned per attempt while looking for the start marker.
     */
    private static final int HEADER_MAX_LENGTH = 100;
    /**
     * Mark limit for probing the first frame. Its bounds decode must finish within this many
     * bytes, or reset fails.
     */
    private static final int FRAME_MAX_LENGTH = 300100;
    /**
     * JPEG start-of-image marker.
     */
    private static final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};

    private BitmapFactory.Options bitmapOptions;
    private Resolution preferredResolution;

    @Deprecated
    public MjpegInputStream(InputStream in, Size preferredSize) {
        // Buffered so that mark/reset works for the marker scan and the first-frame probe.
        super(new BufferedInputStream(in));
        this.preferredResolution = preferredSize.toResolution();
    }

    public MjpegInputStream(InputStream in, Resolution preferredResolution) {
        super(new BufferedInputStream(in));
        this.preferredResolution = preferredResolution;
    }

    /**
     * Parse an mjpeg frame from the underlying stream and return as bitmap.
     */
    public Bitmap readMjpegFrame() throws IOException {
        readToImageHeader();
        if (bitmapOptions == null) {
            // First frame only: its bounds are decoded, then the stream rewinds so the same frame
            // is decoded in full.
            mark(FRAME_MAX_LENGTH);
            setupBitmapOptions();
            reset();
        }
        return BitmapFactory.decodeStream(this, null, bitmapOptions);
    }

    /**
     * Read the mjpeg bitstream until we pass the header
     */
    private void readToImageHeader() throws IOException {
        byte[] marker = SOI_MARKER;
        byte[] buffer = new byte[HEADER_MAX_LENGTH];
        int headerIndex = 0;

        while (true) {
            // Mark the current position and read bytes into the buffer
            mark(HEADER_MAX_LENGTH);
            // Marked before reading so the stream can rewind to the buffer's start once the marker
            // is found.
            int bytesRead = read(buffer);
            if (bytesRead < 0) {
                throw new EOFException();
            }
            if (bytesRead == 0) {
                continue;
            }

            // Search for marker
            int endIndex = 0;
            for (int i = 0; i < bytesRead; i++, endIndex++) {
                if (buffer[i] == marker[headerIndex]) {
                    headerIndex++;
                    // A partial marker at the buffer's end is re-read. Example: FF D8 at buffer[10..11]
                    // gives endIndex 11, so skip(10) leaves the stream on FF.
                    if (headerIndex == marker.length) {
                        // Found the marker, reset the stream to the marked position
                        reset();

                        // Skip to the start of the marker to continue the decoding of the image.
                        skip(endIndex + 1 - marker.length);
                        return;
                    }
                } else {
                    headerIndex = 0;
                }
            }
            if (headerIndex > 0) {
                // The marker may continue in the next read, so rewind to its first byte.
                reset();
                skip(bytesRead - headerIndex);
                headerIndex = 0;
            }
        }
    }

    private void setupBitmapOptions() {
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        // Bounds-only decoding fills outWidth/outHeight without pixels but still consumes stream
        // bytes, hence the mark/reset around it.
        BitmapFactory.decodeStream(this, null, bitmapOptions);

        // Computed once from the first frame and applied to every later frame.
        bitmapOptions.inSampleSize = calculateInSampleSize(preferredResolution.getWidth(), preferredResolution.getHeight());
        bitmapOptions.inJustDecodeBounds = false;
    }

    /**
     * Find the down sample size for the requested size.
     *
     * @param reqWidth the width of the requested place.
     * @param reqHeight the height of the requested place.
     * @return an integer that indicates down sample size where value of 1 means full size, 2 means
     * half size.
     */
    private int calculateInSampleSize(int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = bitmapOptions.outHeight;
        final int width = bitmapOptions.outWidth;
        int inSampleSize = 1;

        // Example: 1920x1080 with 640x360 requested gives halves of 960x540, so the sample size is
        // 2 and frames decode at 960x540.
        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
