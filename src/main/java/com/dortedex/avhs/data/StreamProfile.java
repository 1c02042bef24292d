/*
 * Describes one stream profile of a video source on a device, read from JSON by fromJson or
 * rebuilt from a Parcel, and also Serializable. The constructor parses the resolution text into
 * width and height once, so later code reads numbers instead of re-parsing. Instances are
 * immutable, and equals and hashCode use every field, so two profiles match only when all values,
 * including the resolution text, agree.
 */
package com.dortedex.avhs.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dortedex.lib.data.Resolution;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamProfile implements Serializable, Parcelable {

    /**
     * Kept fixed so Java serialization can read instances serialized with this class; changing it
     * makes those fail to deserialize.
     */
    private static final long serialVersionUID = -5017229944332750827L;

    private final static String JSON_DEVICE_ID_KEY = "deviceid";
    private final static String JSON_ID_KEY = "id";
    private final static String JSON_NAME_KEY = "name";
    private final static String JSON_RESOLUTION_KEY = "resolution";
    private final static String JSON_VIDEO_CODEC_KEY = "videocodec";
    private final static String JSON_AUDIO_KEY = "audio";
    private final static String JSON_FRAMERATE_KEY = "framerate";
    private static final String JSON_VIDEO_SOURCE_KEY = "videosource";
    private final String deviceId;
    private final int videoSourceId;
    private final String resolutionString;
    private final String videoCodec;
    private final int framerate;
    private final int resolutionWidth;
    private final int resolutionHeight;
    private final boolean hasAudio;

    private final String name;
    private final int id;

    /**
     * Width and height are derived from resolutionString, so a null string throws
     * NullPointerException in parseResolution before the object exists.
     */
    public StreamProfile(int id, String name, String deviceId, int videoSourceId,
                         String resolutionString, int framerate, String videoCodec, boolean hasAudio) {
        this.id = id;
        this.name = name;
        this.deviceId = deviceId;
        this.videoSourceId = videoSourceId;
        this.framerate = framerate;
        this.videoCodec = videoCodec;
        this.resolutionString = resolutionString;
        this.hasAudio = hasAudio;
        Resolution resolution = parseResolution(resolutionString);
        this.resolutionWidth = resolution.getWidth();
        this.resolutionHeight = resolution.getHeight();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getVideoSourceId() {
        return videoSourceId;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getResolutionString() {
        return resolutionString;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getFramerate() {
        return framerate;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /**
     * Every key is required: a missing id, name, deviceid, videosource, resolution, framerate,
     * videocodec or audio key makes its getter throw JSONException.
     */
    public static StreamProfile fromJson(JSONObject streamProfileJson) throws JSONException {
        int streamProfileId = streamProfileJson.getInt(JSON_ID_KEY);
        String streamProfileName = streamProfileJson.getString(JSON_NAME_KEY);
        String deviceId = streamProfileJson.getString(JSON_DEVICE_ID_KEY);
        int videoSourceId = streamProfileJson.getInt(JSON_VIDEO_SOURCE_KEY);
        String resolutionString = streamProfileJson.getString(JSON_RESOLUTION_KEY);
        int framerate = streamProfileJson.getInt(JSON_FRAMERATE_KEY);
        String videoCodec = streamProfileJson.getString(JSON_VIDEO_CODEC_KEY);
        boolean hasAudio = streamProfileJson.getBoolean(JSON_AUDIO_KEY);

        return new StreamProfile(streamProfileId, streamProfileName, deviceId,
                videoSourceId, resolutionString, framerate, videoCodec, hasAudio);
    }

    /**
     * Builds a new Resolution from the stored width and height on each call, for example 0x0 for a
     * profile whose resolution text did not parse.
     */
    @NonNull
    public static Resolution getStreamProfileResolution(@NonNull StreamProfile streamProfile) {
        return new Resolution(streamProfile.getResolutionWidth(), streamProfile.getResolutionHeight());
    }

    @Override
    public String toString() {
        return "StreamProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", videoSourceId=" + videoSourceId +
                ", resolutionString='" + resolutionString + '\'' +
                ", framerate=" + framerate +
                ", videoCodec='" + videoCodec + '\'' +
                ", resolutionWidth=" + resolutionWidth +
                ", resolutionHeight=" + resolutionHeight +
                ", hasAudio=" + hasAudio +
                '}';
    }

    /**
     * Compares all ten fields, numeric ones first; the string checks are null-safe, so two null
     * names count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamProfile that = (StreamProfile) o;

        if (id != that.id) return false;
        if (videoSourceId != that.videoSourceId) return false;
        if (framerate != that.framerate) return false;
        if (resolutionWidth != that.resolutionWidth) return false;
        if (resolutionHeight != that.resolutionHeight) return false;
        if (hasAudio != that.hasAudio) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        if (resolutionString != null ? !resolutionString.equals(that.resolutionString) : that.resolutionString != null)
            return false;
        return !(videoCodec != null ? !videoCodec.equals(that.videoCodec) : that.videoCodec != null);

    }

    /**
     * Mixes the same fields as equals with the usual multiply-by-31 scheme, so equal profiles
     * always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + videoSourceId;
        result = 31 * result + (resolutionString != null ? resolutionString.hashCode() : 0);
        result = 31 * result + framerate;
        result = 31 * result + (videoCodec != null ? videoCodec.hashCode() : 0);
        result = 31 * result + resolutionWidth;
        result = 31 * result + resolutionHeight;
        result = 31 * result + (hasAudio ? 1 : 0);
        return result;
    }

    /**
     * Splits on the letter x and parses only when there are exactly two parts: "1280x720" gives
     * 1280 by 720, while "auto" (one part) or "1x2x3" (three parts) keeps the 0x0 default. Two
     * parts that are not integers, such as "640xabc", make Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    private Resolution parseResolution(String resolutionString) {
        Resolution resolution = new Resolution(0, 0);
        String[] splitString = resolutionString.split("x");
        if (splitString.length == 2) {
            resolution = new Resolution(Integer.parseInt(splitString[0]),
                    Integer.parseInt(splitString[1]));
        }

        return resolution;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints and strings in a fixed order that the Parcel constructor must read back
     * identically; resolutionString is not written, and the boolean goes out as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeInt(videoSourceId);
        dest.writeString(videoCodec);
        dest.writeInt(resolutionWidth);
        dest.writeInt(resolutionHeight);
        dest.writeInt(framerate);
        dest.writeInt(hasAudio ? 1 : 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch shifts every later
     * value.
     */
    public StreamProfile(Parcel in) {
        id = in.readInt();
        name = in.readString();
        deviceId = in.readString();
        videoSourceId = in.readInt();
        videoCodec = in.readString();
        resolutionWidth = in.readInt();
        resolutionHeight = in.readInt();
        framerate = in.readInt();
        hasAudio = (in.readInt() == 1);
        // Rebuilt from the numbers, so "1280x720" comes back unchanged, but a text that parsed to
        // the 0x0 default comes back as "0x0".
        resolutionString = resolutionWidth + "x" + resolutionHeight;
    }

    /**
     * Lets Android recreate profiles, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StreamProfile> CREATOR = new Parcelable.Creator<StreamProfile>() {
        @Override
        public StreamProfile createFromParcel(Parcel in) {
            return new StreamProfile(in);
        }

        @Override
        public StreamProfile[] newArray(int size) {
            return new StreamProfile[size];
        }
    };
}
