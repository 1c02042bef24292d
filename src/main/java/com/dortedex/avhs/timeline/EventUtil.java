/*
 * Maps event type codes to UI priorities and to the storage that holds an event's recording, and
 * from that storage chooses how to stream the event.
 */
package com.dortedex.avhs.timeline;

import android.support.annotation.Nullable;

import com.dortedex.avhs.data.StorageType;
import com.dortedex.lib.streaming.StreamingMethod;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.UiEventType;

public class EventUtil {
    private static final String TYPE_A = "a";
    private static final String TYPE_AX = "ax";
    private static final String TYPE_CR = "cr";
    private static final String TYPE_CX = "cx";
    private static final String TYPE_EA = "ea";
    private static final String TYPE_EC = "ec";
    private static final String TYPE_EM = "em";
    private static final String TYPE_MR = "mr";
    private static final String TYPE_MX = "mx";

    /**
     * Decided from the id's storage code: true for every storage type other than CLOUD, including
     * UNKNOWN.
     */
    public static boolean isSuitableForDirectConnection(EventDb eventDb) {
        return parseStorageType(eventDb) != StorageType.CLOUD;
    }

    /**
     * Codes not listed below, including null, fall through to PRIO_1.
     */
    public static UiEventType parseUiEventType(String type) {
        if (TYPE_A.equals(type) || TYPE_AX.equals(type) || TYPE_EA.equals(type)) {
            return UiEventType.PRIO_2;
        }

        if (TYPE_CR.equals(type) || TYPE_MR.equals(type) ||
                TYPE_CX.equals(type) || TYPE_MX.equals(type) ||
                TYPE_EC.equals(type) || TYPE_EM.equals(type)) {
            return UiEventType.PRIO_3;
        }

        return UiEventType.PRIO_1;
    }

    @Nullable
    public static StreamingMethod getStreamingMethod(EventDb eventDb) {
        // EDGE plays over RTSP via HTTP, while CLOUD and EXTERNAL use progressive download;
        // UNKNOWN matches no case and returns null.
        switch (parseStorageType(eventDb)) {
            case EDGE:
                return StreamingMethod.RTSP_OVER_HTTP;
            case CLOUD:
            case EXTERNAL:
                return StreamingMethod.HTTP_PROGRESSIVE_DOWNLOAD;
        }

        return null;
    }

    /**
     * The storage code is the third dash-separated field, so "p-q-ea-r" gives EDGE; an id with
     * fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    public static StorageType parseStorageType(String id) {
        String[] split = id.split("-");
        String identifier = split[2];

        if (TYPE_A.equals(identifier) || TYPE_CR.equals(identifier) || TYPE_MR.equals(identifier)) {
            return StorageType.CLOUD;
        }

        if (TYPE_AX.equals(identifier) || TYPE_CX.equals(identifier) || TYPE_MX.equals(identifier)) {
            return StorageType.EXTERNAL;
        }

        if (TYPE_EA.equals(identifier) || TYPE_EC.equals(identifier) || TYPE_EM.equals(identifier)) {
            return StorageType.EDGE;
        }

        return StorageType.UNKNOWN;
    }

    public static StorageType parseStorageType(EventDb eventDb) {
        return parseStorageType(eventDb.getId());
    }
}
