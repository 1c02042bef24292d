/*
 * Parses a deep-link URI into login credentials and a camera target, then classifies it as a
 * credentials, live view, playback or unknown link. newInstance replaces the one static instance,
 * parses the URI and starts an analytics timer. Other code reads the instance through
 * currentInstance and calls destroy once the link is handled; destroy logs the link type only for
 * valid links and always clears the instance. Missing or unparseable numeric fields hold
 * UNDEFINED, while a timestamp that is present but unusable holds INVALID.
 */
package com.dortedex.avhs;

import android.net.Uri;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.storage.Account;

public class LinkSessionHandler {
    private static final String PARAM_SITE_ID = "siteid";
    private static final String PARAM_USERNAME = "u";
    private static final String PARAM_PASSWORD = "p";
    private static final String PARAM_DEVICE_ID = "deviceid";
    private static final String PARAM_VIDEO_SOURCE_ID = "videosourceid";
    private static final String PARAM_TIMESTAMP = "timestamp";
    /**
     * UNDEFINED (Integer.MIN_VALUE, widened when stored in the long timestamp) marks an absent
     * value and INVALID (Long.MIN_VALUE) a timestamp that was given but unusable; the two never
     * compare equal.
     */
    static final int UNDEFINED = Integer.MIN_VALUE;
    static final long INVALID = Long.MIN_VALUE;

    /**
     * The only live link: newInstance replaces it and destroy sets it to null.
     */
    private static LinkSessionHandler instance;

    private String loginUrl;
    private String username;
    private String password;
    private int siteId;
    private String deviceId;
    private int videoSourceId;
    private long timestamp;
    private URIType type;

    /**
     * Every field starts as absent and the type as UNKNOWN, which setType may leave unchanged.
     */
    private LinkSessionHandler() {
        siteId = UNDEFINED;
        videoSourceId = UNDEFINED;
        timestamp = UNDEFINED;
        type = URIType.UNKNOWN;
    }

    /**
     * Any earlier instance is dropped here without destroy, so its type is never logged.
     */
    static LinkSessionHandler newInstance(Uri uri) {
        instance = new LinkSessionHandler();
        instance.parseLink(uri);
        AnalyticsAPI.startMeasuring("time_key_deep_link");
        return instance;
    }

    /**
     * Returns current instance. To create a new one use
     * {@link LinkSessionHandler#newInstance(Uri)}, which will override the current instance.
     *
     * @return {@link LinkSessionHandler}
     */
    public static LinkSessionHandler currentInstance() {
        return instance;
    }

    /**
     * Destroys this, ready for garbage collection.
     * Do not call this until the link has been processed!
     *
     * @param isValidLink Pass true if this is a valid link.
     *                    False if the link was faulty or some other error occurred.
     */
    public static void destroy(boolean isValidLink) {
        if (instance != null && isValidLink) {
            AnalyticsAPI.logDeepLink(instance.type);
        }
        instance = null;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getVideoSourceId() {
        return videoSourceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProviderUrl() {
        return loginUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public URIType getType() {
        return type;
    }

    public Account getAccount() {
        // A missing host, username or password becomes an empty string, so Account is always built
        // from non-null values.
        String accountUrl = loginUrl != null ? loginUrl : "";
        String accountUsername = username != null ? username : "";
        String accountPassword = password != null ? password : "";
        return new Account(accountUrl, accountUsername, accountPassword);
    }

    private void parseLink(Uri uri) {
        // The URI host, not a query parameter, serves as the provider login address.
        loginUrl = uri.getHost();
        username = uri.getQueryParameter(PARAM_USERNAME);
        password = uri.getQueryParameter(PARAM_PASSWORD);
        parseSiteId(uri.getQueryParameter(PARAM_SITE_ID));
        deviceId = uri.getQueryParameter(PARAM_DEVICE_ID);
        parseVideoSourceId(uri.getQueryParameter(PARAM_VIDEO_SOURCE_ID));
        parseTimestamp(uri.getQueryParameter(PARAM_TIMESTAMP));

        // Must run last, since it reads every field parsed above.
        setType();
    }

    private void setType() {
        // If site id, device id, video source id and timestamp are all absent, the link is
        // CREDENTIALS, even when the username or password is missing.
        if (!containsAnyPlaybackParameters()) {
            type = URIType.CREDENTIALS;
        } else if (!containsAllLiveViewParameters()) {
            return;
        } else {
            // Trace: siteid=5, deviceid=d, videosourceid=2 and u=x with a host and no timestamp
            // give LIVEVIEW; adding timestamp=1500 gives PLAYBACK; timestamp=-1 or timestamp=abc
            // gives UNKNOWN.
            if (timestamp == INVALID) {
                type = URIType.UNKNOWN;
            } else if (timestamp == UNDEFINED) {
                type = URIType.LIVEVIEW;
            } else {
                type = URIType.PLAYBACK;
            }
        }
    }

    private boolean containsAnyPlaybackParameters() {
        return siteId != UNDEFINED ||
                deviceId != null ||
                videoSourceId != UNDEFINED ||
                timestamp != UNDEFINED;
    }

    private boolean containsAllLiveViewParameters() {
        return siteId != UNDEFINED &&
                deviceId != null &&
                videoSourceId != UNDEFINED &&
                username != null &&
                loginUrl != null;
    }

    private void parseSiteId(String siteId) {
        int parsedSiteId = UNDEFINED;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so a missing parameter and a bad one both end as UNDEFINED; parseVideoSourceId
            // below works the same way.
            parsedSiteId = Integer.parseInt(siteId);
        } catch (NumberFormatException e) {
            //non-existent or non-numeric site id, parsedSiteId remains UNDEFINED
        }
        this.siteId = parsedSiteId;
    }

    private void parseVideoSourceId(String sourceId) {
        int parsedSourceId = UNDEFINED;
        try {
            parsedSourceId = Integer.parseInt(sourceId);
        } catch (NumberFormatException e) {
            //non-existent or non-numeric source id, parsedSourceId remains UNDEFINED
        }
        this.videoSourceId = parsedSourceId;
    }

    private void parseTimestamp(String time) {
        // A missing timestamp keeps the constructor's UNDEFINED, which setType reads as live view
        // rather than as a faulty link.
        if (time == null)
            return;
        long parsedTime = INVALID;
        try {
            parsedTime = Long.parseLong(time);
            // A negative time is rejected like non-numeric text, so both reach setType as INVALID;
            // zero is accepted.
            if (parsedTime < 0) {
                parsedTime = INVALID;
            }
        } catch (NumberFormatException e) {
            // Time is not a number, link is faulty.
        }
        this.timestamp = parsedTime;
    }
}
