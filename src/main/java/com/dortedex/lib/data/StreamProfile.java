/*
 * Holds one video stream profile: an id, a name, a codec, a frame rate, and a resolution stored
 * both as text and as width and height integers. It can travel through Java serialization or an
 * Android Parcel, and CREATOR is the entry point the Parcel machinery uses to rebuild instances.
 * The Parcel constructor and writeToParcel must agree field for field. equals and hashCode both
 * cover all seven fields and accept null strings.
 */
package com.dortedex.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Serialization and the Parcel form both keep every field.
 */
public class StreamProfile implements Serializable, Parcelable {

    /**
     * Java deserialization rejects a stream whose stored serial version differs from this value.
     */
    private static final long serialVersionUID = -5017229944332750827L;

    private int id;
    private String name;
    private String resolutionString;
    private int resolutionWidth;
    private int resolutionHeight;
    private int framerate;
    private String videoCodec;

    /**
     * Only the width and height of resolution are kept, not the object itself. Nothing checks that
     * resolutionString matches them, and a null resolution throws NullPointerException.
     */
    public StreamProfile(final int id, final String name, final String resolutionString, final int framerate, final String videoCodec, Resolution resolution) {
        this.id = id;
        this.name = name;
        this.framerate = framerate;
        this.videoCodec = videoCodec;
        this.resolutionString = resolutionString;
        this.resolutionWidth = resolution.getWidth();
        this.resolutionHeight = resolution.getHeight();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the videoCodec
     */
    public String getVideoCodec() {
        return videoCodec;
    }

    /**
     * @param videoCodec the videoCodec to set
     */
    public void setVideoCodec(String videoCodec) {
        // videoCodec is the only field with a setter, and it takes part in equals and hashCode.
        // Changing it on a profile held in a hash-based collection therefore moves its hash.
        this.videoCodec = videoCodec;
    }


    /**
     * Returns resolution as a String. To instead use width and height values as ints, use {@link #getResolutionWidth()} and {@link #getResolutionHeight()}.
     * @return the resolutionString
     */
    public String getResolutionString() {
        return resolutionString;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    /**
     * @return the framerate
     */
    public int getFramerate() {
        return framerate;
    }

    // ------------------------
    // Parcelable implementation
    // ------------------------

    public static final Parcelable.Creator<StreamProfile> CREATOR = new Creator<StreamProfile>() {

        @Override
        public StreamProfile[] newArray(int size) {
            // Lets the Parcel machinery allocate typed arrays, and every entry starts as null.
            return new StreamProfile[size];
        }

        @Override
        public StreamProfile createFromParcel(Parcel in) {
            // Reads from the parcel's current position, so whatever the parcel holds before this
            // profile must already have been read.
            return new StreamProfile(in);
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public StreamProfile(Parcel in) {
        this.id = in.readInt();
        // A name written as null by writeString comes back as null here.
        this.name = in.readString();
        this.videoCodec = in.readString();
        this.resolutionWidth = in.readInt();
        this.resolutionHeight = in.readInt();
        this.framerate = in.readInt();
        this.resolutionString = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order is id, name, codec, width, height, frame rate, then resolution text. If it
        // changes without the same change in the Parcel constructor, values are read into the
        // wrong fields or misread as the wrong type.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(videoCodec);
        dest.writeInt(resolutionWidth);
        dest.writeInt(resolutionHeight);
        dest.writeInt(framerate);
        dest.writeString(resolutionString);

    }

    @Override
    public String toString() {
        return "StreamProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", resolutionString='" + resolutionString + '\'' +
                ", framerate=" + framerate +
                ", videoCodec='" + videoCodec + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so an instance of a subclass never equals a plain
        // StreamProfile.
        if (o == null || getClass() != o.getClass()) return false;

        StreamProfile that = (StreamProfile) o;

        if (id != that.id) return false;
        if (framerate != that.framerate) return false;
        if (resolutionWidth != that.resolutionWidth) return false;
        if (resolutionHeight != that.resolutionHeight) return false;
        // Two null names count as equal, and a null name never equals a non-null one.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (resolutionString != null ? !resolutionString.equals(that.resolutionString) : that.resolutionString != null)
            return false;
        // Reached only after every other field has matched. The result is true when both codecs
        // are null or both are equal strings.
        return !(videoCodec != null ? !videoCodec.equals(that.videoCodec) : that.videoCodec != null);

    }

    @Override
    public int hashCode() {
        // Mixes the fields with multiplier 31 in a fixed order, using the same seven fields equals
        // compares, so equal profiles always hash alike.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (resolutionString != null ? resolutionString.hashCode() : 0);
        result = 31 * result + framerate;
        result = 31 * result + (videoCodec != null ? videoCodec.hashCode() : 0);
        result = 31 * result + resolutionWidth;
        result = 31 * result + resolutionHeight;
        return result;
    }
}
