/*
 * Holds a version as an array of integer parts, kept at the length it was built or parsed with.
 * Strings are checked against a dotted-digits pattern and then parsed part by part; a failure
 * yields null inside parse, which each public factory turns into its own fallback. Comparison pads
 * the shorter array with zeros, and equals and hashCode both follow it. Parcelling writes and
 * reads the raw array, so the part count survives.
 */
package com.dortedex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A dotted version number such as 3.15.10.4. Missing trailing parts count as 0, so 3.0 equals
 * 3.0.0.0.
 */
public class Version implements Comparable<Version>, Parcelable {

    /** Sorts after every other version; see {@link UnknownVersion}. */
    public static final Version UNKNOWN_VERSION = UnknownVersion.VERSION;
    /**
     * The fallback fromString returns for unparseable text, so callers always get a comparable
     * value.
     */
    public static final Version ZERO_VERSION = new Version(0, 0);

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel parcel) {
            return new Version(parcel.createIntArray());
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    private final int[] parts;

    public Version(int major, int minor) {
        this(new int[]{major, minor});
    }

    public Version(int major, int minor, int build) {
        this(new int[]{major, minor, build});
    }

    public Version(int major, int minor, int build, int revision) {
        this(new int[]{major, minor, build, revision});
    }

    private Version(int[] parts) {
        this.parts = parts;
    }

    /**
     * @return the version, or {@link #ZERO_VERSION} when the string is not a dotted number
     */
    public static Version fromString(String version) {
        Version parsed = parse(version);
        return parsed != null ? parsed : ZERO_VERSION;
    }

    /**
     * @return the version, or {@link #UNKNOWN_VERSION} when the string is not a dotted number
     */
    public static Version fromStringAllowUnknownVersion(String version) {
        Version parsed = parse(version);
        return parsed != null ? parsed : UNKNOWN_VERSION;
    }

    private static Version parse(String version) {
        // After trimming, only digits joined by single dots pass: "3.15" does, while "", "3." and
        // "v3" give null.
        if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
            return null;
        }
        String[] strings = version.trim().split("\\.");
        int[] parts = new int[strings.length];
        // A part matching the pattern can still overflow int, such as "99999999999", and that
        // gives null too.
        try {
            for (int i = 0; i < strings.length; i++) {
                parts[i] = Integer.parseInt(strings[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new Version(parts);
    }

    @Override
    public int compareTo(Version another) {
        // An UnknownVersion decides the comparison itself; negating its answer keeps both orders
        // consistent.
        if (another instanceof UnknownVersion) {
            return -another.compareTo(this);
        }
        for (int i = 0; i < Math.max(parts.length, another.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < another.parts.length ? another.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean isGreaterThanOrEqual(Version another) {
        return compareTo(another) >= 0;
    }

    public String getAsString() {
        StringBuilder sb = new StringBuilder();
        for (int part : parts) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // The class check keeps a plain Version from ever equaling a subclass instance, so equals
        // stays symmetric.
        return o instanceof Version && getClass() == o.getClass() && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.length;
        while (end > 0 && parts[end - 1] == 0) {
            end--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, end));
    }

    @Override
    public String toString() {
        return "Version{" + getAsString() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeIntArray(parts);
    }
}
