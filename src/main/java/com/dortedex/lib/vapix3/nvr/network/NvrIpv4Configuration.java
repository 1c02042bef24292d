/*
 * Holds an NVR's IPv4 settings, parsed by the Simple XML framework from a GetIpv4ConfigSuccess
 * element that is read non-strictly, so unknown child elements are ignored. The annotated
 * constructor lets the framework fill the final fields: Enabled and Dhcp are required, while the
 * address fields may be absent and then stay null. The two flags are kept as raw text and turned
 * into booleans only when read, and equals, hashCode and toString cover all five fields.
 */
package com.dortedex.lib.vapix3.nvr.network;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetIpv4ConfigSuccess", strict = false)
public class NvrIpv4Configuration {

    /**
     * Only this exact lower-case text counts as true, so "YES" or "true" read as false.
     */
    private static final String XML_VALUE_YES = "yes";

    @Element(name = "Enabled")
    private final String ipv4Enabled;

    @Element(name = "Dhcp")
    private final String dhcpEnabled;

    @Element(name = "IpAddress", required = false)
    private final String ipAddress;

    @Element(name = "SubnetMask", required = false)
    private final String subnetMask;

    @Element(name = "DefaultRouter", required = false)
    private final String defaultRouter;

    /**
     * The parameter annotations must match the field annotations so the framework can bind each
     * element by name to its final field.
     */
    public NvrIpv4Configuration(
            @Element(name = "Enabled") String ipv4Enabled,
            @Element(name = "Dhcp") String dhcpEnabled,
            @Element(name = "IpAddress", required = false) String ipAddress,
            @Element(name = "SubnetMask", required = false) String subnetMask,
            @Element(name = "DefaultRouter", required = false) String defaultRouter) {
        this.ipv4Enabled = ipv4Enabled;
        this.dhcpEnabled = dhcpEnabled;
        this.ipAddress = ipAddress;
        this.subnetMask = subnetMask;
        this.defaultRouter = defaultRouter;
    }

    public boolean isIpv4Enabled() {
        // TextUtils.equals treats a null field as not equal to "yes", so a missing value reads as
        // false.
        return TextUtils.equals(XML_VALUE_YES, ipv4Enabled);
    }

    public boolean isDhcpEnabled() {
        return TextUtils.equals(XML_VALUE_YES, dhcpEnabled);
    }

    public String getIpv4Address() {
        return ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public String getDefaultRouterAddress() {
        return defaultRouter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NvrIpv4Configuration that = (NvrIpv4Configuration) o;

        // The two required fields are compared without null checks, unlike the optional address
        // fields below.
        if (!ipv4Enabled.equals(that.ipv4Enabled)) {
            return false;
        }
        if (!dhcpEnabled.equals(that.dhcpEnabled)) {
            return false;
        }
        if (ipAddress != null ? !ipAddress.equals(that.ipAddress) : that.ipAddress != null) {
            return false;
        }
        if (subnetMask != null ? !subnetMask.equals(that.subnetMask) : that.subnetMask != null) {
            return false;
        }
        return defaultRouter != null ? defaultRouter.equals(that.defaultRouter) : that.defaultRouter == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier; an absent
        // optional field adds 0.
        int result = ipv4Enabled.hashCode();
        result = 31 * result + dhcpEnabled.hashCode();
        result = 31 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
        result = 31 * result + (subnetMask != null ? subnetMask.hashCode() : 0);
        result = 31 * result + (defaultRouter != null ? defaultRouter.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrIpv4Configuration{" +
                "ipv4Enabled='" + ipv4Enabled + '\'' +
                ", dhcpEnabled='" + dhcpEnabled + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", defaultRouter='" + defaultRouter + '\'' +
                '}';
    }
}
