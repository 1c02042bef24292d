/*
 * Refreshes one Site object in place from the server and reports each outcome to observers as a
 * ProviderErrorEvent. refreshSiteAsync chains Bolts tasks: it keeps the session alive, fetches the
 * site list and the user together, finds the site by name, fetches the per-device data in parallel
 * and writes it into the site through updateModel, then fetches PTZ presets. A final step turns
 * cancellation or failure into an event. The isRefreshing flag lets callers poll progress. Every
 * refresh draws its token from one shared CancellationTokenSource, which cancel() fires and
 * discards. Observer notifications are posted to the UI thread.
 */
package com.dortedex.avhs.cameraoverview;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.async.DeviceAsyncClient;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.communication.clients.async.SiteAsyncClient;
import com.dortedex.avhs.communication.clients.async.StreamProfileAsyncClient;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.Capabilities;
import com.dortedex.avhs.data.Device;
import com.dortedex.avhs.data.Site;
import com.dortedex.avhs.data.StreamProfile;
import com.dortedex.avhs.data.User;
import com.dortedex.avhs.data.VideoSource;
import com.dortedex.avhs.helpers.SettingsPrefsHelper;
import com.dortedex.avhs.storage.SessionPrefsHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SiteProvider extends Observable {

    /**
     * Set at the start of each refresh and cleared in the final continuation whatever the outcome;
     * atomic so that isRefreshing() sees writes made from task continuations.
     */
    private final AtomicBoolean isRefreshing = new AtomicBoolean();
    private final SiteAsyncClient siteAsyncClient;
    private final DeviceAsyncClient deviceAsyncClient;
    private final StreamProfileAsyncClient streamProfileAsyncClient;
    private final UserAsyncClient userAsyncClient;
    private final ServerSessionKeeper serverSessionKeeper;
    /**
     * Created lazily by getCancellationToken and set to null by cancel(), both synchronized on
     * this object; refreshes started before a cancel share one source, so one cancel() stops them
     * all.
     */
    private CancellationTokenSource cts;

    /**
     * Sent as the argument to notifyObservers; NO_ERROR is sent both when a refresh starts and
     * when it succeeds.
     */
    public enum ProviderErrorEvent {
        NO_ERROR,
        REFRESH_FAILED,
        SITE_REMOVED,
        NOT_AUTHENTICATED,
        CONNECTIVITY_ERROR,
        CANCELLED
    }

    /**
     * The session keeper wraps the same UserAsyncClient instance that the refresh later uses for
     * retrieveUser.
     */
    public SiteProvider() {
        this.siteAsyncClient = new SiteAsyncClient();
        this.deviceAsyncClient = new DeviceAsyncClient();
        this.streamProfileAsyncClient = new StreamProfileAsyncClient();
        this.userAsyncClient = new UserAsyncClient();
        this.serverSessionKeeper = new ServerSessionKeeper(userAsyncClient);
    }

    /**
     * Package-private; lets code in this package supply every collaborator instead of having them
     * constructed here.
     */
    SiteProvider(final SiteAsyncClient siteAsyncClient, final DeviceAsyncClient deviceAsyncClient, final StreamProfileAsyncClient streamProfileAsyncClient, final UserAsyncClient userAsyncClient, final ServerSessionKeeper serverSessionKeeper) {
        this.siteAsyncClient = siteAsyncClient;
        this.deviceAsyncClient = deviceAsyncClient;
        this.streamProfileAsyncClient = streamProfileAsyncClient;
        this.userAsyncClient = userAsyncClient;
        this.serverSessionKeeper = serverSessionKeeper;
    }

    /**
     * Refresh a site with all its related data as devices, video sources, ptz presets.
     * <p>
     * To refresh the site and all related data:
     * <ol>
     * <li>Retrieve the sites (and a list of their stub ids);</li>
     * <li>Retrieve all devices, capabilities, video sources, alarm zones and ptz presets for the device ids retrieved in step 1</li>
     * <li>Update the list of Sites with the information gained from step 2.</li>
     * </ol>
     *
     * @param site the site that should be refreshed.
     */
    public Task<Void> refreshSiteAsync(final Site site) {

        // Observers get NO_ERROR before any network work starts, and isRefreshing() reports true
        // from here until the final continuation runs.
        isRefreshing.set(true);
        setChangedAndNotifyObservers(ProviderErrorEvent.NO_ERROR);
        AnalyticsAPI.startMeasuring("time_key_refresh");

        // Every request in the chain shares this token; if cancel() has already discarded the
        // source, a new uncancelled one is created here.
        final CancellationToken ct = getCancellationToken();
        // Captures hand the site list and user from the first parallel stage to later
        // continuations, whose task result can only carry one value.
        final Capture<List<Site>> sitesCapture = new Capture<>();
        final Capture<User> userCapture = new Capture<>();

        // Each onSuccess/onSuccessTask step runs only if the previous one succeeded; a fault or
        // cancellation skips straight to the final continueWithTask.
        return serverSessionKeeper.keepAlive(ct)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> next) {
                        final Task<List<Site>> siteTask = retrieveSitesTask(ct);
                        final Task<User> userTask = userAsyncClient.retrieveUser(ct);

                        final List<Task<?>> siteAndUserTasks = new ArrayList<>();
                        Collections.addAll(siteAndUserTasks, siteTask, userTask);

                        // whenAll waits for both requests; if either fails, the onSuccess below is
                        // skipped and the error travels down the chain.
                        return Task.whenAll(siteAndUserTasks)
                                .onSuccess(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> task) {
                                        sitesCapture.set(siteTask.getResult());
                                        userCapture.set(userTask.getResult());

                                        return null;
                                    }
                                });
                    }
                })
                .onSuccess(new Continuation<Void, Site>() {
                    @Override
                    public Site then(Task<Void> task) throws ApiErrorException {
                        // The site is matched by name in the freshly fetched list; throwing here
                        // skips all remaining fetch steps and the final continuation reports a
                        // failure.
                        Site foundSite = Site.findSite(site.getName(), sitesCapture.get());
                        if (foundSite == null) {
                            throw new ApiErrorException(ApiError.SITE_REMOVED);
                        }

                        return foundSite;

                    }
                })
                .onSuccessTask(new Continuation<Site, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Site> task) {
                        // Device ids come from the freshly fetched site, but all data is written
                        // into the caller's site object; the ids are copied into a new list before
                        // being passed to the requests.
                        final List<String> deviceIds = new ArrayList<>(task.getResult().getDeviceIds());

                        // With no devices the six requests are skipped; clearModel still updates
                        // the user preferences and writes empty data into the site.
                        if (deviceIds.isEmpty()) {
                            clearModel(site, userCapture.get());

                            return Task.forResult(null);
                        }

                        // The six requests run in parallel. Alarm zone failures become an empty
                        // list inside getAlarmZoneTask, so a failure in any of the other five
                        // fails the whole refresh. Stream profiles are fetched for the whole
                        // account, not per device id.
                        final Task<List<Device>> devicesTask = deviceAsyncClient.retrieveDevices(deviceIds, ct);
                        final Task<List<Capabilities>> capabilitiesTask = deviceAsyncClient.retrieveCapabilities(deviceIds, ct);
                        final Task<Map<String, List<VideoSource>>> videoSourcesTask = deviceAsyncClient.retrieveVideoSources(deviceIds, ct);
                        final Task<List<StreamProfile>> streamProfilesTask = streamProfileAsyncClient.retrieveStreamProfiles(ct);
                        final Task<List<AlarmZone>> alarmZonesTask = getAlarmZoneTask(site, ct);
                        final Task<Map<String, List<String>>> associatedSpeakersTask = deviceAsyncClient.retrieveSpeakerRelations(deviceIds, ct);

                        final List<Task<?>> deviceTasks = new ArrayList<>();
                        Collections.addAll(deviceTasks, devicesTask, capabilitiesTask, videoSourcesTask, streamProfilesTask, alarmZonesTask, associatedSpeakersTask);

                        return Task.whenAll(deviceTasks)
                                .onSuccess(new Continuation<Void, Void>() {
                                    @Override
                                    public Void then(Task<Void> next) {
                                        // The model is written only after all six requests
                                        // succeed, so this stage never leaves the site partly
                                        // updated.
                                        updateModel(site, userCapture.get(),
                                                alarmZonesTask.getResult(), devicesTask.getResult(), capabilitiesTask.getResult(),
                                                videoSourcesTask.getResult(), streamProfilesTask.getResult(),
                                                associatedSpeakersTask.getResult());

                                        return null;
                                    }
                                });
                    }
                }).onSuccessTask(new Continuation<Void, Task<Map<String, Map<Integer, List<PtzPreset>>>>>() {
                    @Override
                    public Task<Map<String, Map<Integer, List<PtzPreset>>>> then(Task<Void> task) {
                        return getPresetsTask(site, ct);
                    }
                }).onSuccess(new Continuation<Map<String, Map<Integer, List<PtzPreset>>>, Void>() {
                    @Override
                    public Void then(Task<Map<String, Map<Integer, List<PtzPreset>>>> task) {
                        site.updatePtzPresets(task.getResult());
                        return null;
                    }
                }).continueWithTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) {
                        // Cleared before the checks below, so isRefreshing() is false on every
                        // path out of this continuation.
                        isRefreshing.set(false);

                        // Cancellation is checked first, so a refresh whose token was cancelled
                        // reports CANCELLED and returns a cancelled task even if it also faulted.
                        if (ct.isCancellationRequested()) {
                            setChangedAndNotifyObservers(ProviderErrorEvent.CANCELLED);

                            return Task.cancelled();
                        }

                        // A fault is converted to an ApiError, mapped to an event, logged to
                        // analytics and sent to observers; the original error is then passed to
                        // the caller.
                        if (task.isFaulted()) {
                            ApiError e = ApiError.logAndGetSuitableApiError(task.getError());
                            ProviderErrorEvent event = getEventFromRefreshApiError(e);

                            AnalyticsAPI.logRefreshFailure(event);
                            setChangedAndNotifyObservers(event);

                            // Pass on the error
                            return Task.forError(task.getError());
                        }

                        AnalyticsAPI.logRefreshSuccess(site.getNumberOfVideoSources());
                        setChangedAndNotifyObservers(ProviderErrorEvent.NO_ERROR);

                        return Task.forResult(null);
                    }
                });
    }

    /**
     * Synchronized with getCancellationToken. Discarding the source makes the next refresh get a
     * fresh token rather than one that is already cancelled. Does nothing when no source exists.
     */
    public synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    public boolean isRefreshing() {
        return isRefreshing.get();
    }

    /**
     * The site's alarm zones are fetched only when the server is the new version; otherwise an
     * empty list is returned at once without a request.
     */
    private Task<List<AlarmZone>> getAlarmZoneTask(final Site site, final CancellationToken token) {
        if (SessionPrefsHelper.getInstance().isNewAvhsVersion()) {
            return siteAsyncClient.retrieveAlarmZones(site.getSiteId(), token)
                    .continueWith(new Continuation<List<AlarmZone>, List<AlarmZone>>() {
                        @Override
                        public List<AlarmZone> then(Task<List<AlarmZone>> task) {
                            if (task.isFaulted()) {
                                ApiError.logAndGetSuitableApiError(task.getError());

                                // We will pass on an empty list of alarm zones to make sure the other calls within the task stack still
                                // complete and return the full model.
                                return new ArrayList<>();
                            }

                            return task.getResult();
                        }
                    });
        }

        AxisLog.d("No site controller, don't run alarm zones retrieval task");
        return Task.forResult(new ArrayList<AlarmZone>());
    }

    /**
     * Starts one preset request per PTZ-capable device and collects the results keyed by device
     * id, e.g. devices "a" and "b" give {a: presets of a, b: presets of b}. A ConcurrentHashMap is
     * used because the continuations that fill it can finish on different threads. With no such
     * devices, whenAll of an empty list completes at once with an empty map. If any request fails,
     * the whole task fails.
     */
    private Task<Map<String, Map<Integer, List<PtzPreset>>>> getPresetsTask(final Site site, final CancellationToken token) {
        final Map<String, Map<Integer, List<PtzPreset>>> presetsMap = new ConcurrentHashMap<>();
        List<Task<?>> list = new ArrayList<>();

        for (final String deviceId : site.getPtzSupportFilteredDeviceIds()) {
            list.add(deviceAsyncClient.retrievePtzPresets(deviceId, token)
                    .onSuccess(new Continuation<Map<Integer, List<PtzPreset>>, Void>() {
                        @Override
                        public Void then(Task<Map<Integer, List<PtzPreset>>> task) {
                            presetsMap.put(deviceId, task.getResult());

                            return null;
                        }
                    }));
        }

        return Task.whenAll(list).onSuccess(new Continuation<Void, Map<String, Map<Integer, List<PtzPreset>>>>() {
            @Override
            public Map<String, Map<Integer, List<PtzPreset>>> then(Task<Void> task) {
                return presetsMap;
            }
        });
    }

    /**
     * SITE_REMOVED, CONNECTIVITY_ERROR and CANCELLED map to the event of the same name;
     * NOT_AUTHENTICATED and SESSION_EXPIRED both map to NOT_AUTHENTICATED; any other ApiError
     * gives REFRESH_FAILED.
     */
    private ProviderErrorEvent getEventFromRefreshApiError(ApiError e) {
        ProviderErrorEvent event = ProviderErrorEvent.REFRESH_FAILED;
        switch(e) {
            case SITE_REMOVED:
                event = ProviderErrorEvent.SITE_REMOVED;
                break;
            case NOT_AUTHENTICATED:
            case SESSION_EXPIRED:
                event = ProviderErrorEvent.NOT_AUTHENTICATED;
                break;
            case CONNECTIVITY_ERROR:
                event = ProviderErrorEvent.CONNECTIVITY_ERROR;
                break;
            case CANCELLED:
                event = ProviderErrorEvent.CANCELLED;
                break;
        }
        return event;
    }

    /**
     * The same server-version flag that gates alarm zones chooses which client supplies the site
     * list.
     */
    private Task<List<Site>> retrieveSitesTask(final CancellationToken token) {
        if (SessionPrefsHelper.getInstance().isNewAvhsVersion()) {
            return siteAsyncClient.retrieveSites(token);

        } else {
            return deviceAsyncClient.retrieveSites(token);
        }
    }

    /**
     * Passes empty collections through updateModel, so the site is emptied and still marked
     * completely populated.
     */
    private void clearModel(final Site site, final User user) {
        updateModel(site, user, Collections.<AlarmZone>emptyList(), Collections.<Device>emptyList(), Collections.<Capabilities>emptyList(),
                Collections.<String, List<VideoSource>>emptyMap(), Collections.<StreamProfile>emptyList(),
                Collections.<String, List<String>>emptyMap());
    }

    /**
     * Stores the user's alarm-zone rights and IP in the preferences, then replaces each kind of
     * site data with the given values. The site is marked completely populated only after every
     * update call has run.
     */
    private void updateModel(Site site, User user, final List<AlarmZone> alarmZones, final List<Device> devices,
                             final List<Capabilities> capabilities, final Map<String, List<VideoSource>> videoSources,
                             final List<StreamProfile> streamProfiles, final Map<String, List<String>> associatedSpeakersMap) {
        final SessionPrefsHelper prefs = SessionPrefsHelper.getInstance();
        prefs.setUserRetrieveAlarmZoneRights(user.hasRetrieveAlarmZoneRights());
        prefs.setUserUpdateAlarmZoneRights(user.hasUpdateAlarmZoneRights());
        SettingsPrefsHelper.getInstance().setClientIpAddress(user.getIp());

        site.updateDevices(devices);
        site.updateAssociatedSpeakers(associatedSpeakersMap);
        site.updateAlarmZones(alarmZones);
        site.updateCapabilitiesForDevices(capabilities);
        site.updateVideoSourcesForDevices(videoSources);
        site.updateStreamProfilesForDevices(streamProfiles);

        site.setCompletelyPopulated(true);
    }

    /**
     * Synchronized with cancel() so that creating and discarding the source cannot interleave.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }

        return cts.getToken();
    }

    /**
     * Posted to the UI thread executor, so observers run there and after this method returns, not
     * inline. setChanged must come first or Observable.notifyObservers does nothing.
     */
    private void setChangedAndNotifyObservers(final ProviderErrorEvent providerErrorEvent) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                setChanged();
                notifyObservers(providerErrorEvent);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
