/*
 * Stands for a version that is not known. VERSION is a shared instance, and its compareTo ranks it
 * equal to any other UnknownVersion and after every other kind of Version. It writes nothing to a
 * Parcel, so CREATOR just builds a fresh instance.
 */
package com.dortedex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

class UnknownVersion extends Version {

    static final Version VERSION = new UnknownVersion();

    public static final Parcelable.Creator<UnknownVersion> CREATOR = new Parcelable.Creator<UnknownVersion>() {
        @Override
        public UnknownVersion createFromParcel(Parcel parcel) {
            return new UnknownVersion();
        }

        @Override
        public UnknownVersion[] newArray(int i) {
            return new UnknownVersion[i];
        }
    };


    private UnknownVersion() {
        // All three components are set to Integer.MAX_VALUE, the largest int.
        super(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }


    @Override
    public int compareTo(Version another) {
        // A null argument throws instead of being given a sort position.
        if (another == null) throw new NullPointerException("Can't compare to null!");

        if (getClass() == another.getClass()) {
            return 0;
        }
        return 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String getAsString() {
        return "Unknown version";
    }


    @Override
    public String toString() {
        return "Version{Unknown}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

}
