/*
 * Holds one session's details parsed from JSON by fromJson, the only way to build one since the
 * constructor is private. All fields are final, so an instance never changes after parsing.
 */
package com.dortedex.avhs.data;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    private final static String JSON_NAME_KEY = "name";
    private final static String JSON_ID_KEY = "id";
    private final static String JSON_USER_ID_KEY = "userid";
    private final static String JSON_IP_KEY = "ip";
    private final static String JSON_HOST_KEY = "host";
    private final static String JSON_VERSION_KEY = "version";

    private final String name;
    private final String id;
    private final String userId;
    private final String ip;
    private final String host;
    private final String version;

    private Session(String name, String id, String userId, String ip, String host, String version) {
        this.name = name;
        this.id = id;
        this.userId = userId;
        this.ip = ip;
        this.host = host;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public
    @Nullable
    String getIp() {
        return ip;
    }

    public
    @Nullable
    String getHost() {
        return host;
    }

    public
    @Nullable
    String getVersion() {
        return version;
    }

    /**
     * Name, id and userid are required: getString throws JSONException when any of them is
     * missing, so no Session is built. Ip, host and version are optional and stay null when their
     * key is absent, which is why their getters are marked Nullable.
     */
    public static Session fromJson(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString(JSON_NAME_KEY);
        String id = jsonObject.getString(JSON_ID_KEY);
        String userId = jsonObject.getString(JSON_USER_ID_KEY);
        String ip = jsonObject.optString(JSON_IP_KEY, null);
        String host = jsonObject.optString(JSON_HOST_KEY, null);
        String version = jsonObject.optString(JSON_VERSION_KEY, null);

        return new Session(name, id, userId, ip, host, version);
    }

    @Override
    public String toString() {
        // Includes every field; optional ones that were absent print as null.
        return "Session{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", ip='" + ip + '\'' +
                ", host='" + host + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
