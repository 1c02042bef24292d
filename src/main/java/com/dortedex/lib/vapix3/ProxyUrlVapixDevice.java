package com.dortedex.lib.vapix3;

/**
 * A camera reached through a proxy URL given by the server. The path is everything from the host
 * onwards; the proxy authenticates the request itself, so no user name or password is kept.
 */
public class ProxyUrlVapixDevice extends VapixDevice {
    private final String scheme;
    private final String path;

    public ProxyUrlVapixDevice(String scheme, String path, String deviceId) {
        super(null, 0, null, null, deviceId);
        this.scheme = scheme;
        this.path = path;
    }

    @Override
    public boolean usesProxyUrl() {
        return true;
    }

    @Override
    public String getBaseUrl() {
        String base = scheme + "://" + path;
        return base.endsWith("/") ? base : base + "/";
    }
}
