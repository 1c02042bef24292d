package com.dortedex.avhs.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A site holds its devices keyed by device id, plus a list of alarm zones. Ordering is by name
 * ignoring case, while equality uses id and the exact name. Two sites named "Home" and "home"
 * therefore compare as 0 but are not equal, and a sorted set keeps only one of them.
 */
public class Site implements Comparable<Site> {

    private final static String JSON_ID_KEY = "id";
    private final static String JSON_NAME_KEY = "name";
    private static final String JSON_DEVICES_KEY = "devices";
    /**
     * Stored as the site id when the JSON has no id key.
     */
    private static final int JSON_NO_ID_VALUE = -1;

    private final int id;
    private final String name;

    private final Map<String, Device> devices = new HashMap<>();
    private final List<AlarmZone> alarmZones = new ArrayList<>();
    private boolean isCompletelyPopulated = false;

    public Site(int id, String name) {
        this.id = id;
        // An empty name is replaced by the localized default, and equals, hashCode and compareTo
        // all see that replaced name. A null name throws a NullPointerException here.
        this.name = name.isEmpty() ?
                AvhsApplication.getContext().getString(R.string.sites_default_name) :
                name;
    }

    /**
     * Returns a Site instance with the specified siteName if contained in the provided
     * collection of sites, null otherwise.
     */
    public static Site findSite(String siteName, Collection<Site> sites) {
        for (Site site : sites) {
            if (siteName.equals(site.getName())) {
                return site;
            }
        }
        return null;
    }

    /**
     * Returns a Site instance with the specified siteId if contained in the provided
     * collection of sites, null otherwise.
     */
    public static Site findSite(int siteId, Collection<Site> sites) {
        for (Site site : sites) {
            if (siteId == site.getSiteId()) {
                return site;
            }
        }
        return null;
    }

    /**
     * Returns the Site ID.
     */
    public int getSiteId() {
        return id;
    }

    /**
     * Returns the Site name. This is a user defined value.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the Device instance with the given deviceId or null if the device can not be found.
     */
    public Device getDevice(String deviceId) {
        return devices.get(deviceId);
    }

    /**
     * Returns a set of Device IDs for all the devices associated with this instance.
     */
    public Set<String> getDeviceIds() {
        // This is the live key view of the device map. Removing an id through it removes the
        // device, and later calls to updateDevices or removeNasDevices show through it.
        return devices.keySet();
    }

    /**
     * Update the capabilities for the Device instances contained in the Device list with the Device
     * capabilities in the given list.
     */
    public void updateCapabilitiesForDevices(List<Capabilities> capabilitiesList) {
        // Capabilities whose device id is not in this site are ignored.
        for (Capabilities capabilities : capabilitiesList) {
            String deviceId = capabilities.getDeviceId();
            Device device = getDevice(deviceId);
            if (device != null) {
                device.setCapabilities(capabilities);
            }
        }
        // NAS devices are dropped only here, after every capability has been applied. Until this
        // method runs they stay in the device map.
        removeNasDevices();
    }

    /**
     * Add video source data to each Device instance contained in this Site instance.
     */
    public void updateVideoSourcesForDevices(Map<String, List<VideoSource>> devicesVideoSources) {
        Collection<Device> devicesCollection = devices.values();
        for (Device device : devicesCollection) {
            String deviceId = device.getId();
            List<VideoSource> deviceVideoSources = devicesVideoSources.get(deviceId);
            if (deviceVideoSources != null) {
                device.updateVideoSources(deviceVideoSources);

                for (VideoSource videoSource : deviceVideoSources) {
                    //link VideoSource to its parent device
                    videoSource.setParentDevice(device);
                }
            }
        }
    }

    /**
     * Add stream profile data to each VideoSource instance for each Device instance contained in
     * this Site instance.
     */
    public void updateStreamProfilesForDevices(List<StreamProfile> streamProfilesList) {
        // Profiles are cleared first so that repeated calls replace the profiles rather than add
        // to them. A profile whose device or video source is not in this site is silently dropped.
        clearStreamProfiles();

        for (StreamProfile streamProfiles : streamProfilesList) {
            String deviceId = streamProfiles.getDeviceId();
            int videoSourceId = streamProfiles.getVideoSourceId();

            Device device = devices.get(deviceId);
            if (device != null) {
                VideoSource videoSource = device.getVideoSource(videoSourceId);
                if (videoSource != null) {
                    videoSource.addStreamProfile(streamProfiles);
                }
            }
        }

        // This filters only after every profile has been attached.
        removeUnsupportedStreamProfiles();
    }

    /**
     * Removes any old and set the new alarm zones.
     */
    public void updateAlarmZones(@NonNull Collection<AlarmZone> alarmZones) {
        // The list is cleared before it is copied, so passing this site's own list would leave it
        // empty. getAlarmZones returns a copy, so its result can be passed back in.
        this.alarmZones.clear();
        this.alarmZones.addAll(alarmZones);
    }

    /**
     * Replaces the existing alarm zone equal to the given one.
     *
     * @throws IndexOutOfBoundsException if the same alarm zone isn't already present.
     */
    public void updateAlarmZone(@NonNull AlarmZone alarmZone) {
        // The match relies on AlarmZone.equals. The new zone takes the old one's position in the
        // list.
        int indexOfOldAlarmZone = alarmZones.indexOf(alarmZone);
        if (indexOfOldAlarmZone < 0) {
            throw new IndexOutOfBoundsException("Trying to update alarm zone not in site");
        }
        alarmZones.set(indexOfOldAlarmZone, alarmZone);
    }

    /**
     * Returns all the video sources for the specified alarm zone. If the provided alarmZone param
     * is null, the video sources not configured to an alarm zone are returned instead.
     */
    public List<VideoSource> getVideoSourcesForAlarmZone(@Nullable AlarmZone alarmZone) {
        // A null zone means "no zone", not "all zones".
        if (alarmZone == null) {
            return getVideoSourcesWithNoAlarmZone();
        }
        List<VideoSource> videoSources = new ArrayList<>();
        // Zone device ids that are not in this site are skipped. A device id listed twice adds its
        // video sources twice.
        List<String> deviceIds = alarmZone.getDeviceIds();
        for (String deviceId : deviceIds) {
            Device device = getDevice(deviceId);
            if (device != null) {
                videoSources.addAll(device.getVideoSources());
            }
        }
        return videoSources;
    }

    /**
     * Returns true if the site contain video sources that aren't configured to have an alarm zone,
     * false otherwise.
     */
    public boolean hasVideoSourcesWithoutAlarmZones() {
        return !getVideoSourcesForAlarmZone(null).isEmpty();
    }

    public List<AlarmZone> getAlarmZones() {
        // A copy, so callers cannot change the site's zones through it.
        return new ArrayList<>(alarmZones);
    }

    @Nullable
    public AlarmZone getAlarmZone(@Nullable String id) {
        for (AlarmZone alarmZone : alarmZones) {
            // A null id matches no zone, as long as zone ids are not null.
            if (alarmZone.getAlarmZoneId().equals(id)) {
                return alarmZone;
            }
        }
        return null;
    }

    /**
     * Returns a list of all video sources belonging to this site.
     */
    public List<VideoSource> getVideoSources() {
        List<VideoSource> videoSources = new ArrayList<>();
        Collection<Device> devicesCollection = devices.values();
        for (Device device : devicesCollection) {
            videoSources.addAll(device.getVideoSources());
        }
        return videoSources;
    }

    /**
     * Returns true if there are any video sources configured for this site.
     */
    public boolean hasVideoSources() {
        return !getVideoSources().isEmpty();
    }

    /**
     * Replace any existing devices with the new ones.
     */
    public void updateDevices(List<Device> devices) {
        // If two devices share an id, the later one in the list wins.
        this.devices.clear();
        for (Device device : devices) {
            this.devices.put(device.getId(), device);
        }
    }

    /**
     * Add speaker data to each Device instance contained in this Site instance.
     */
    public void updateAssociatedSpeakers(Map<String, List<String>> devicesAssociatedSpeakers) {
        for (Map.Entry<String, List<String>> associatedSpeakersPerDevice :
                devicesAssociatedSpeakers.entrySet()) {
            String deviceId = associatedSpeakersPerDevice.getKey();
            Device device = getDevice(deviceId);
            if (device == null) {
                continue;
            }
            // A speaker id is kept only if that speaker is itself a device in this site. For
            // example, ids {"a","x"} become {"a"} when there is no device "x".
            List<String> associatedSpeakers = new ArrayList<>();
            for (String speakerId : associatedSpeakersPerDevice.getValue()) {
                if (getDevice(speakerId) != null) {
                    associatedSpeakers.add(speakerId);
                }
            }
            device.updateAssociatedSpeakers(associatedSpeakers);
        }
    }

    public void setCompletelyPopulated(boolean completelyPopulated) {
        isCompletelyPopulated = completelyPopulated;
    }

    public boolean isCompletelyPopulated() {
        return isCompletelyPopulated;
    }

    /**
     * Gets the IDs of all connected devices in this site's device list that have at least one
     * videosource which supports PTZ.
     */
    public List<String> getPtzSupportFilteredDeviceIds() {
        List<String> ptzSupportFilteredDeviceIds = new ArrayList<>();
        for (Map.Entry<String, Device> minimalDeviceInfoEntry : devices.entrySet()) {
            String deviceId = minimalDeviceInfoEntry.getKey();
            Device device = minimalDeviceInfoEntry.getValue();

            if (!device.isConnected()) {
                //disconnected devices are left out of the ptz filter list
                continue;
            }

            for (VideoSource videoSource : device.getVideoSources()) {
                //filter out devices who doesn't have any video sources which supports ptz
                if (videoSource.supportsPtz()) {
                    ptzSupportFilteredDeviceIds.add(deviceId);
                    break;
                }
            }
        }
        return ptzSupportFilteredDeviceIds;
    }

    public void updatePtzPresets(Map<String, Map<Integer, List<PtzPreset>>>
                                         ptzPresets) {
        for (Map.Entry<String, Map<Integer, List<PtzPreset>>> entry :
                ptzPresets.entrySet()) {
            String deviceId = entry.getKey();

            Device device = devices.get(deviceId);
            if (device != null) {
                Map<Integer, List<PtzPreset>> devicePtzPresets = entry.getValue();
                device.updatePtzPresets(devicePtzPresets);
            }
        }
    }

    /**
     * Only disconnected devices with at least one video source are counted. Disconnected devices
     * without video are ignored.
     */
    public int getNumberOfDisconnectedCameras() {
        int disconnectedCameras = 0;
        Collection<Device> devicesCollection = devices.values();
        for (Device device : devicesCollection) {
            if (!device.isConnected() && device.getNumberOfVideoSources() > 0) {
                disconnectedCameras++;
            }
        }
        return disconnectedCameras;
    }

    public int getNumberOfVideoSources() {
        int videoSourceCount = 0;
        for (Device device : devices.values()) {
            videoSourceCount += device.getNumberOfVideoSources();
        }
        return videoSourceCount;
    }

    public static Site fromJson(JSONObject jsonSite) throws JSONException {
        //Site ID value may be missing in the JSON object
        int siteId = jsonSite.optInt(JSON_ID_KEY, JSON_NO_ID_VALUE);
        String siteName = jsonSite.getString(JSON_NAME_KEY);

        Site site = new Site(siteId, siteName);

        JSONObject devicesJson = jsonSite.optJSONObject(JSON_DEVICES_KEY);
        if (devicesJson != null) {
            // The keys of the devices object are not used. Each device is stored under the id read
            // from its own JSON, so two entries with the same id overwrite each other.
            Iterator<String> keys = devicesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject deviceJson = devicesJson.getJSONObject(key);
                Device device = Device.fromJson(deviceJson);
                site.addDevice(device);
            }
        }
        return site;
    }

    private void addDevice(Device device) {
        this.devices.put(device.getId(), device);
    }

    @Override
    public int compareTo(@NonNull Site another) {
        return name.compareToIgnoreCase(another.name);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, id and name, so equal sites hash alike.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Two sites are considered equal if their id's and names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;

        if (id != site.id) return false;
        return !(name != null ? !name.equals(site.name) : site.name != null);

    }

    @Override
    public String toString() {
        return "Site{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", devices=" + devices +
                '}';
    }

    /**
     * Returns the video sources of the devices in this site that have no alarm zone. If no alarm
     * zones are defined for the site a list containing all video sources will be returned.
     */
    private List<VideoSource> getVideoSourcesWithNoAlarmZone() {
        List<VideoSource> videoSources = new ArrayList<>();
        for (Device device : devices.values()) {
            // When the site has no alarm zones at all, every device counts as unassigned, even one
            // that carries a zone id.
            if (device.getAlarmZoneId() == null || alarmZones.isEmpty()) {
                videoSources.addAll(device.getVideoSources());

            }
        }
        return videoSources;
    }

    /**
     * Removes NAS devices, which are neither cameras nor speakers, from this site.
     */
    private void removeNasDevices() {
        // This iterates over a copy of the keys. Removing from the HashMap while walking its own
        // key set would throw a ConcurrentModificationException.
        for (String deviceId : new TreeSet<>(devices.keySet())) {
            Device device = devices.get(deviceId);
            if (device.isNas()) {
                devices.remove(deviceId);
            }
        }
    }

    private void removeUnsupportedStreamProfiles() {
        for (Device device : devices.values()) {
            device.removeUnsupportedStreamProfiles();
        }
    }

    private void clearStreamProfiles() {
        for (Device device : devices.values()) {
            device.clearStreamProfiles();
        }
    }
}
