/*
 * Holds an NVR's NTP settings, parsed by the Simple XML framework from a non-strict
 * GetNtpConfigSuccess element. Server addresses appear as repeated NTPAddress elements directly
 * under the root and are collected into a list. UseNTP and NTPAddressDHCP are required yes/no
 * texts that are read as booleans on demand.
 */
package com.dortedex.lib.vapix3.nvr.network;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GetNtpConfigSuccess", strict = false)
public class NvrNtpConfigurationResponse {

    /**
     * Inline means the entries are not wrapped in a parent element; with required=false, none need
     * appear.
     */
    @ElementList(entry = "NTPAddress", inline = true, required = false)
    private final List<String> ntpAddresses;

    @Element(name = "UseNTP")
    private final String useNtp;

    @Element(name = "NTPAddressDHCP")
    private final String ntpAddressDhcp;

    public NvrNtpConfigurationResponse(
            @Element(name = "UseNTP") String useNtp,
            @ElementList(entry = "NTPAddress", inline = true, required = false) List<String> ntpAddresses,
            @Element(name = "NTPAddressDHCP") String ntpAddressDhcp) {
        // An absent address list arrives as null and is replaced by an immutable empty list, so
        // getNtpAddresses does not return null for objects built through this constructor.
        if (ntpAddresses == null) {
            ntpAddresses = Collections.emptyList();
        }
        this.ntpAddresses = ntpAddresses;
        this.useNtp = useNtp;
        this.ntpAddressDhcp = ntpAddressDhcp;
    }

    public boolean useNtp() {
        // Only the exact text "yes" gives true, and a null field gives false.
        return useNtp != null && useNtp.equals("yes");
    }

    public List<String> getNtpAddresses() {
        return ntpAddresses;
    }

    public boolean useDhcpNtpAddress() {
        return ntpAddressDhcp != null && ntpAddressDhcp.equals("yes");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NvrNtpConfigurationResponse nvrConfiguredNtpResponse = (NvrNtpConfigurationResponse) o;

        // useNtp and ntpAddressDhcp are compared without null checks, relying on both being
        // required elements.
        if (!useNtp.equals(nvrConfiguredNtpResponse.useNtp)) {
            return false;
        }
        if (ntpAddresses != null ? !ntpAddresses.equals(nvrConfiguredNtpResponse.ntpAddresses) : nvrConfiguredNtpResponse.ntpAddresses != null) {
            return false;
        }
        return ntpAddressDhcp.equals(nvrConfiguredNtpResponse.ntpAddressDhcp);

    }

    @Override
    public int hashCode() {
        int result = useNtp.hashCode();
        result = 31 * result + (ntpAddresses != null ? ntpAddresses.hashCode() : 0);
        result = 31 * result + ntpAddressDhcp.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NvrConfiguredNtpResponse{" +
                "useNtp='" + useNtp + '\'' +
                ", ntpAddresses='" + ntpAddresses + '\'' +
                ", ntpAddressDhcp='" + ntpAddressDhcp + '\'' +
                '}';
    }

}
