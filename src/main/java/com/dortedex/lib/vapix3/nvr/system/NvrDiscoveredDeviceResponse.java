/*
 * Models one discovered device read from a Simple XML "Device" element. Values arrive through the
 * annotated constructor instead of field injection, so every field can stay final. Because the
 * root is not strict, unknown child elements are ignored. The MAC is normalized once at
 * construction, so the getter, equals, hashCode and toString all see the same colon-free
 * upper-case form.
 */
package com.dortedex.lib.vapix3.nvr.system;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Device", strict = false)
public class NvrDiscoveredDeviceResponse {
    @Element(name = "Name")
    private final String name;

    @Element(name = "Type")
    private final String type;

    @Element(name = "Ip")
    private final String ip;

    @Element(name = "Interface")
    private final String interfaceType;

    @Element(name = "Mac")
    private final String mac;

    /**
     * Simple XML matches each constructor parameter to a field by element name, so the name on a
     * parameter annotation must equal the name on its field annotation.
     */
    public NvrDiscoveredDeviceResponse(
            @Element(name = "Name") String name,
            @Element(name = "Type") String type,
            @Element(name = "Ip") String ip,
            @Element(name = "Interface") String interfaceType,
            @Element(name = "Mac") String macAddress) {
        this.name = name;
        this.type = type;
        this.ip = ip;
        this.interfaceType = interfaceType;
        this.mac = trimMacAddress(macAddress);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getInterface() {
        return interfaceType;
    }

    public String getMacAddress() {
        return mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so this check also covers a null argument.
        if (!(o instanceof NvrDiscoveredDeviceResponse)) return false;

        NvrDiscoveredDeviceResponse that = (NvrDiscoveredDeviceResponse) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
        if (interfaceType != null ? !interfaceType.equals(that.interfaceType) : that.interfaceType != null)
            return false;
        // The comparison uses the normalized MAC, so "0a:1b:2c:3d:4e:5f" and "0A1B2C3D4E5F" are
        // equal when the other fields match.
        return mac != null ? mac.equals(that.mac) : that.mac == null;

    }

    @Override
    public int hashCode() {
        // Uses exactly the five fields that equals compares, with 0 for null, so equal objects
        // always produce equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (interfaceType != null ? interfaceType.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrDiscoveredDeviceResponse{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", ip='" + ip + '\'' +
                ", interfaceType='" + interfaceType + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    /**
     * Requires a non-null address, for example "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F". The
     * fixed US locale makes the upper-casing independent of the device's default locale.
     */
    private String trimMacAddress(String address) {
        return address.replaceAll(":", "")
                .toUpperCase(Locale.US);
    }
}
