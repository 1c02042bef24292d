/*
 * Holds the capability figures from a Simple XML "GetCapabilitiesSuccess" element. Values are
 * injected through the annotated constructor so the fields stay final, and extra elements are
 * ignored because the root is not strict. The four numeric values pass through unchanged. The raw
 * Wifi text is turned into a boolean once at construction and exposed only through hasWifi, while
 * equals, hashCode and toString cover both the raw text and the derived flag.
 */
package com.dortedex.lib.vapix3.nvr.system;

import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "GetCapabilitiesSuccess", strict = false)
public class NvrSystemCapabilitiesResponse {
    @Element(name = "MaxDevices")
    private final int maxNbrOfDevices;

    @Element(name = "SwitchSpeed")
    private final int switchSpeed;

    @Element(name = "RecordingCapacity")
    private final int recordingCapacity;

    @Element(name = "PoeMax")
    private final int poeMax;

    @Element(name = "Wifi")
    private final String wifiString;

    /**
     * Has no annotation, so Simple XML neither reads nor writes it. Its value comes only from
     * wifiString in the constructor.
     */
    private final boolean hasWifi;

    /**
     * For Simple XML to pair each constructor argument with its field, every parameter annotation
     * must name the same element as the matching field annotation.
     */
    public NvrSystemCapabilitiesResponse(
            @Element(name = "MaxDevices") int maxNbrOfDevices,
            @Element(name = "SwitchSpeed") int switchSpeed,
            @Element(name = "RecordingCapacity") int recordingCapacity,
            @Element(name = "PoeMax") int poeMax,
            @Element(name = "Wifi") String wifiString) {
        this.maxNbrOfDevices = maxNbrOfDevices;
        this.switchSpeed = switchSpeed;
        this.recordingCapacity = recordingCapacity;
        this.poeMax = poeMax;
        this.wifiString = wifiString;
        // TextUtils.equals accepts null, so a missing Wifi value gives false. The match is exact
        // and case-sensitive: "yes" gives true, while "Yes" or "true" give false.
        this.hasWifi = TextUtils.equals("yes", wifiString);
    }

    public int getMaxNbrOfDevices() {
        return maxNbrOfDevices;
    }

    public int getSwitchSpeed() {
        return switchSpeed;
    }

    public int getRecordingCapacity() {
        return recordingCapacity;
    }

    public int getPoeMax() {
        return poeMax;
    }

    public boolean hasWifi() {
        return hasWifi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NvrSystemCapabilitiesResponse)) return false;

        NvrSystemCapabilitiesResponse that = (NvrSystemCapabilitiesResponse) o;

        if (maxNbrOfDevices != that.maxNbrOfDevices) return false;
        if (switchSpeed != that.switchSpeed) return false;
        if (recordingCapacity != that.recordingCapacity) return false;
        if (poeMax != that.poeMax) return false;
        // The cheap boolean check runs before the string comparison. Since the flag is derived
        // from the string, it can only end the comparison earlier and never changes the outcome.
        if (hasWifi != that.hasWifi) return false;
        return wifiString != null ? wifiString.equals(that.wifiString) : that.wifiString == null;
    }

    @Override
    public int hashCode() {
        // Starts from maxNbrOfDevices and folds in each later field with the multiplier 31, using
        // 0 for a null wifiString and 1 or 0 for the flag. It covers exactly the fields that
        // equals compares.
        int result = maxNbrOfDevices;
        result = 31 * result + switchSpeed;
        result = 31 * result + recordingCapacity;
        result = 31 * result + poeMax;
        result = 31 * result + (wifiString != null ? wifiString.hashCode() : 0);
        result = 31 * result + (hasWifi ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NvrSystemCapabilitiesResponse{" +
                "maxNbrOfDevices=" + maxNbrOfDevices +
                ", switchSpeed=" + switchSpeed +
                ", recordingCapacity=" + recordingCapacity +
                ", poeMax=" + poeMax +
                ", wifiString='" + wifiString + '\'' +
                ", hasWifi=" + hasWifi +
                '}';
    }
}
