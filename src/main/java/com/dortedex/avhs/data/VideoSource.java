/*
 * Models one video input of a device as an id, a name and a connected flag, plus stream profiles
 * and PTZ presets that package-level methods fill in after construction. fromJson leaves the
 * parent device null, so setParentDevice must run before getUniqueId, getDisplayName,
 * isCompletelyConnected, supportsPtz or compareTo, because each of these dereferences
 * parentDevice. Profile queries filter the streamProfiles list by codec, "jpeg" for snapshots and
 * "h264" for live video. equals compares the parent through parentEquals, while hashCode uses only
 * the parent's id.
 */
package com.dortedex.avhs.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSource implements Serializable, Comparable<VideoSource> {
    public static final String KEY = "video_source";
    private static final long serialVersionUID = 1706648070145107684L;
    private static final String JSON_VIDEO_SOURCE_KEY = "videosource";
    private static final String JSON_NAME_KEY = "name";
    private static final String JSON_CONNECTED_KEY = "connected";
    private static final String STREAMING_CODEC = "h264";
    private static final String SNAPSHOT_CODEC = "jpeg";
    private final int id;
    private final String name;
    private final boolean connected;
    private final List<StreamProfile> streamProfiles = new ArrayList<>();
    private final List<PtzPreset> ptzPresets = new ArrayList<>();
    private Device parentDevice;

    @VisibleForTesting
    public VideoSource(int id, String name, Device parentDevice, boolean connected) {
        this.id = id;
        this.name = name;
        this.parentDevice = parentDevice;
        this.connected = connected;
    }

    public int getId() {
        return id;
    }

    public String getUniqueId() {
        // Joins the parent device id and this source id, e.g. device "abc" with source 2 gives
        // "abc:2"; a null parent throws NullPointerException.
        return parentDevice.getId() + ":" + id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // When the parent has several sources, this source's own name is used, falling back to
        // "DeviceName:id" if the name is empty; with one or no sources only the device name is
        // shown.
        if (parentDevice.getVideoSources().size() > 1) {
            if (name.length() > 0) {
                return name;
            } else {
                return String.format(Locale.getDefault(), "%s:%d", parentDevice.getName(), id);
            }
        }
        return parentDevice.getName();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isCompletelyConnected() {
        // True only when this source, its parent device and the device's enabled flag all hold.
        return connected && parentDevice.isConnected() && parentDevice.isEnabled();
    }

    public Device getParentDevice() {
        return parentDevice;
    }

    public boolean supportsPtz() {
        // Both the server-wide session setting and the device's per-source check must allow PTZ.
        return SessionPrefsHelper.getInstance().serverSupportsPtz() && parentDevice.supportsPtz(id);
    }

    public List<PtzPreset> getPtzPresets() {
        return ptzPresets;
    }

    public StreamProfile getSnapshotStreamProfile() {
        List<StreamProfile> availableSnapshotStreamProfiles = getCodecFilteredStreamProfiles(SNAPSHOT_CODEC);

        if (availableSnapshotStreamProfiles.isEmpty()) {
            return null;
        } else {
            // Picks the first jpeg profile in insertion order, or null when there is none.
            return availableSnapshotStreamProfiles.get(0);
        }
    }

    public List<StreamProfile> getLiveStreamProfiles() {
        return getCodecFilteredStreamProfiles(STREAMING_CODEC);
    }

    @Nullable
    public StreamProfile getDefaultLiveStreamProfile() {
        List<StreamProfile> liveStreamProfiles = getLiveStreamProfiles();
        // The sort works on the freshly filtered list, so streamProfiles keeps its order;
        // ascending width makes the narrowest h264 profile the default, e.g. widths 1920, 640,
        // 1280 yield the 640 one.
        Collections.sort(liveStreamProfiles, new Comparator<StreamProfile>() {
            @Override
            public int compare(StreamProfile profile1, StreamProfile profile2) {
                return Integer.compare(profile1.getResolutionWidth(), profile2.getResolutionWidth());
            }
        });

        return liveStreamProfiles.isEmpty() ? null : liveStreamProfiles.get(0);
    }

    public StreamProfile getStreamProfile(int profileIndex) {
        for (StreamProfile streamProfile : streamProfiles) {
            // Matches against each profile's getId value, not its list position; returns null when
            // nothing matches.
            if (profileIndex == streamProfile.getId()) {
                return streamProfile;
            }
        }

        return null;
    }

    public Version getDeviceFirmwareVersion() {
        return Version.fromStringAllowUnknownVersion(getParentDevice().getVersion());
    }

    public static VideoSource fromJson(final JSONObject jsonObject) throws JSONException {
        // The parent device stays null until setParentDevice is called; missing or mistyped keys
        // throw JSONException.
        return new VideoSource(jsonObject.getInt(JSON_VIDEO_SOURCE_KEY),
                jsonObject.getString(JSON_NAME_KEY),
                null, jsonObject.getBoolean(JSON_CONNECTED_KEY));
    }

    @Override
    public int compareTo(@NonNull VideoSource videoSource) {
        // Ordering follows getDisplayName, so two sources can sort differently when their parent's
        // source count or name changes.
        return getDisplayName().compareTo(videoSource.getDisplayName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoSource that = (VideoSource) o;

        if (id != that.id) return false;
        if (connected != that.connected) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (parentDevice != null ? !parentDevice.parentEquals(that.parentDevice)
                : that.parentDevice != null) {
            return false;
        }
        if (!streamProfiles.equals(that.streamProfiles)) return false;
        return ptzPresets.equals(that.ptzPresets);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Only the parent's id feeds the hash, so the device's other state does not affect it.
        result = 31 * result + (parentDevice != null ? parentDevice.getId().hashCode() : 0);
        result = 31 * result + streamProfiles.hashCode();
        result = 31 * result + ptzPresets.hashCode();
        result = 31 * result + (connected ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VideoSource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", parentDevice=" + (parentDevice != null ? parentDevice.getName() : null) +
                ", streamProfiles count=" + streamProfiles.size() +
                ", ptzPresets=" + ptzPresets +
                ", connected=" + connected +
                '}';
    }

    void addStreamProfile(StreamProfile streamProfile) {
        streamProfiles.add(streamProfile);
    }

    void removeUnsupportedStreamProfiles(Capabilities capabilities) {
        // Iterates over a copy so that removing from streamProfiles inside the loop does not throw
        // ConcurrentModificationException.
        ArrayList<StreamProfile> streamProfilesClone = new ArrayList<>(streamProfiles);

        for (StreamProfile streamProfile : streamProfilesClone) {
            if (!capabilities.isSupported(streamProfile, id)) {
                streamProfiles.remove(streamProfile);
            }
        }
    }

    void setParentDevice(Device parentDevice) {
        this.parentDevice = parentDevice;
    }

    void clearStreamProfiles() {
        streamProfiles.clear();
    }

    void updatePtzPresets(List<PtzPreset> ptzPresets) {
        // Clears and refills the final list in place, so a list obtained earlier from
        // getPtzPresets sees the new presets.
        this.ptzPresets.clear();
        this.ptzPresets.addAll(ptzPresets);
    }

    List<StreamProfile> getStreamProfiles() {
        // Read-only view; changes go through addStreamProfile, clearStreamProfiles and
        // removeUnsupportedStreamProfiles.
        return Collections.unmodifiableList(streamProfiles);
    }

    private List<StreamProfile> getCodecFilteredStreamProfiles(String codec) {
        List<StreamProfile> codecFilteredStreamProfiles = new ArrayList<>();
        for (StreamProfile streamProfile : streamProfiles) {
            // Comparison ignores case, so "H264" matches; a profile with a null codec would throw
            // here.
            if (streamProfile.getVideoCodec().equalsIgnoreCase(codec)) {
                codecFilteredStreamProfiles.add(streamProfile);
            }
        }
        return codecFilteredStreamProfiles;
    }
}
