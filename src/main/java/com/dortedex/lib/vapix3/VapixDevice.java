package com.dortedex.lib.vapix3;

/**
 * A camera reached directly over HTTP at address:port, authenticating with user name and password.
 */
public class VapixDevice {
    private final String address;
    private final int port;
    private final String username;
    private final String password;
    private final String serialNumber;

    public VapixDevice(String address, int port, String username, String password,
                       String serialNumber) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.serialNumber = serialNumber;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * True when requests go through a proxy URL instead of straight to the camera. Digest
     * authentication is only done straight against the camera.
     */
    public boolean usesProxyUrl() {
        return false;
    }

    /**
     * The URL that CGI paths are resolved against, ending with "/".
     */
    public String getBaseUrl() {
        return "http://" + address + ":" + port + "/";
    }

    @Override
    public String toString() {
        // The password is left out, as the device is logged.
        return getClass().getSimpleName() + "{" + getBaseUrl() + ", user='" + username
                + "', serial='" + serialNumber + "'}";
    }
}
