package com.dortedex.lib.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Purpose: This is a utility class that bundles various functions related to resource management.
 */
public class ResourceUtils {

    /**
     * Returns the contents of a raw resource with a certain id.
     *
     * @param context the context
     * @param resId   the resource id
     * @return a byte array containing the resource contents, or {@code null} if the contents could not be read
     */
    public static byte[] getRawResourceData(Context context, int resId) {
        // The stream is closed in the finally block below, through the buffered wrapper.
        InputStream in = context.getResources().openRawResource(resId);
        if (in == null) {
            return null;
        }
        BufferedInputStream bin = new BufferedInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data;
        try {
            // Copies the resource in chunks of up to 1024 bytes until end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bin.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            // A read failure gives null rather than partial contents.
            data = null;
        } finally {
            try {
                // Failures while closing are ignored, because the data has already been copied.
                bin.close();
            } catch (IOException e) {
            }
            try {
                bos.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Returns the string contents of a raw resource with a certain id.
     *
     * @param context the context
     * @param resId   the resource id
     * @return a string containing the resource contents, decoded as UTF-8
     */
    public static String getRawResourceString(Context context, int resId) {
        // The null returned for an unreadable resource is passed straight on to ByteUtils.
        return ByteUtils.bytesToUtf8String(ResourceUtils.getRawResourceData(context, resId));
    }
}
