/*
 * Tracks arm and disarm requests for a site's alarm zones and reports each outcome to its
 * java.util.Observers as an ErrorEvent. Every request runs one Bolts chain: keep the server
 * session alive, send the new arm setting, fetch the affected zone or zones again, then a final
 * continuation. That continuation clears the in-progress state, records failures, updates the Site
 * and notifies observers. Two synchronized ID sets hold the per-zone state that observers read
 * back through the query methods after a notification. All chains share one lazily created
 * CancellationTokenSource, so cancel() stops every request still in flight.
 */
package com.dortedex.avhs.cameraoverview;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.avhs.analytics.AnalyticsAPI;
import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.clients.async.ServerSessionKeeper;
import com.dortedex.avhs.communication.clients.async.SiteAsyncClient;
import com.dortedex.avhs.communication.clients.async.UserAsyncClient;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.Site;
import com.dortedex.lib.log.AxisLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

public class AlarmZonesUpdater extends Observable {
    /**
     * NO_ERROR is also sent when a request starts, so observers can show the in-progress state
     * before any network call finishes.
     */
    public enum ErrorEvent {NO_ERROR, UPDATE_FAILED, NOT_AUTHENTICATED, CONNECTIVITY_ERROR, CANCELLED}

    private final SiteAsyncClient siteAsyncClient;
    private final ServerSessionKeeper serverSessionKeeper;

    /**
     * Zone IDs with a request in flight. The synchronized wrapper makes each add, remove and
     * contains call atomic, because callers and task continuations may touch the set from
     * different threads.
     */
    private final Set<String> alarmZonesUpdating = Collections.synchronizedSet(new HashSet<>());
    /**
     * Zone IDs whose last request faulted. Cancelled requests are not added here.
     */
    private final Set<String> alarmZonesUpdateFailed = Collections.synchronizedSet(new HashSet<>());

    /**
     * Shared by every chain started since the last cancel(). It is null until the first request or
     * right after cancel(), and is guarded by this object's lock in cancel() and
     * getCancellationToken().
     */
    private CancellationTokenSource cts;

    AlarmZonesUpdater(SiteAsyncClient siteAsyncClient, ServerSessionKeeper serverSessionKeeper) {
        this.siteAsyncClient = siteAsyncClient;
        this.serverSessionKeeper = serverSessionKeeper;
    }

    AlarmZonesUpdater() {
        this(new SiteAsyncClient(), new ServerSessionKeeper(new UserAsyncClient()));
    }

    boolean isAnyAlarmZoneUpdating() {
        return !alarmZonesUpdating.isEmpty();
    }

    boolean isAlarmZoneUpdating(final String alarmZoneId) {
        return alarmZonesUpdating.contains(alarmZoneId);
    }

    boolean hasAlarmZoneFailedToUpdate(final String alarmZoneId) {
        return alarmZonesUpdateFailed.contains(alarmZoneId);
    }

    void resetFailedAlarmZones() {
        alarmZonesUpdateFailed.clear();
    }

    /**
     * Returns at once. The zone's failed flag is cleared and its updating flag set before the
     * chain starts, and observers are notified so the UI reflects the pending state.
     */
    void updateArmSettingAsync(final Site site, final String alarmZoneId,
                               final ArmSetting armSetting) {
        setAlarmZoneFailedToUpdate(alarmZoneId, false);
        setAlarmZoneUpdating(alarmZoneId, true);
        setChangedAndNotifyObservers(ErrorEvent.NO_ERROR);

        final CancellationToken token = getCancellationToken();
        // onSuccessTask runs each step only if the previous one succeeded. A fault or cancellation
        // skips straight to continueWith, carrying the same error or cancelled state.
        serverSessionKeeper.keepAlive(token)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        return siteAsyncClient.updateArmSetting(alarmZoneId, armSetting, token);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<List<AlarmZone>>>() {
                    @Override
                    public Task<List<AlarmZone>> then(Task<Void> task) throws Exception {
                        return siteAsyncClient.retrieveAlarmZone(alarmZoneId, token);
                    }
                })
                .continueWith(new Continuation<List<AlarmZone>, Void>() {
                    @Override
                    public Void then(Task<List<AlarmZone>> task) throws Exception {
                        // Cleared for every outcome, so a zone can never stay stuck in the
                        // updating state.
                        setAlarmZoneUpdating(alarmZoneId, false);

                        ErrorEvent errorEvent = ErrorEvent.NO_ERROR;

                        if (task.isCancelled()) {
                            errorEvent = ErrorEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            errorEvent = getEventFromApiError(apiError);
                            AnalyticsAPI.logArmDisarmFailed(false, armSetting, errorEvent);
                            // Only a fault marks the zone as failed; a cancellation just ends the
                            // updating state.
                            setAlarmZoneFailedToUpdate(alarmZoneId, true);
                        } else {
                            AnalyticsAPI.logArmDisarmSuccess(false, armSetting);

                            // Only one AlarmZone was requested, so the first element is the updated one.
                            AlarmZone alarmZone = task.getResult().get(0);
                            site.updateAlarmZone(alarmZone);
                        }

                        setChangedAndNotifyObservers(errorEvent);
                        return null;
                    }
                });
    }

    /**
     * Site-wide variant: the update is addressed by site ID rather than zone ID. Every zone
     * currently in the site is marked updating, replacing the set's previous contents, and all
     * earlier failures are forgotten.
     */
    void updateSiteArmSettingAsync(final Site site, final ArmSetting armSetting) {
        // Set all alarm zones to update status
        alarmZonesUpdateFailed.clear();
        addAllAlarmZonesToSet(site, alarmZonesUpdating);
        setChangedAndNotifyObservers(ErrorEvent.NO_ERROR);

        final CancellationToken token = getCancellationToken();
        serverSessionKeeper.keepAlive(token)
                .onSuccessTask(new Continuation<Void, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Void> task) throws Exception {
                        // Order the update
                        return siteAsyncClient.updateArmSetting(site.getSiteId(), armSetting, token);
                    }
                })
                .onSuccessTask(new Continuation<Void, Task<List<AlarmZone>>>() {
                    @Override
                    public Task<List<AlarmZone>> then(Task<Void> task) throws Exception {
                        // Fetch all AlarmZones
                        return siteAsyncClient.retrieveAlarmZones(site.getSiteId(), token);
                    }
                })
                .continueWith(new Continuation<List<AlarmZone>, Void>() {
                    @Override
                    public Void then(Task<List<AlarmZone>> task) throws Exception {
                        // Clears the whole set, including IDs added by any single-zone request
                        // running at the same time.
                        alarmZonesUpdating.clear();

                        ErrorEvent errorEvent = ErrorEvent.NO_ERROR;

                        if (task.isCancelled()) {
                            errorEvent = ErrorEvent.CANCELLED;
                        } else if (task.isFaulted()) {
                            ApiError apiError = ApiError.logAndGetSuitableApiError(task.getError());
                            errorEvent = getEventFromApiError(apiError);
                            AnalyticsAPI.logArmDisarmFailed(true, armSetting, errorEvent);
                            // A site-wide fault marks every zone in the site as failed, not just
                            // some of them.
                            addAllAlarmZonesToSet(site, alarmZonesUpdateFailed);
                        } else {
                            AnalyticsAPI.logArmDisarmSuccess(true, armSetting);

                            // The fetched list for the whole site is handed to Site in one call.
                            site.updateAlarmZones(task.getResult());
                        }

                        setChangedAndNotifyObservers(errorEvent);
                        return null;
                    }
                });
    }

    /**
     * Cancelling the token ends running chains as cancelled, so their final step reports
     * CANCELLED. Dropping the source makes the next request create a fresh token instead of
     * reusing one that is already cancelled.
     */
    synchronized void cancel() {
        if (cts != null) {
            AxisLog.d("Cancelling all tasks");
            cts.cancel();
            cts = null;
        }
    }

    /**
     * SESSION_EXPIRED maps to NOT_AUTHENTICATED just like NOT_AUTHENTICATED, so the UI treats both
     * the same. Any ApiError not listed becomes UPDATE_FAILED.
     */
    private ErrorEvent getEventFromApiError(ApiError error) {
        switch (error) {
            case NOT_AUTHENTICATED:
            case SESSION_EXPIRED:
                return ErrorEvent.NOT_AUTHENTICATED;
            case CONNECTIVITY_ERROR:
                return ErrorEvent.CONNECTIVITY_ERROR;
            case CANCELLED:
                return ErrorEvent.CANCELLED;
            default:
                return ErrorEvent.UPDATE_FAILED;
        }
    }

    private void setAlarmZoneUpdating(String alarmZoneId, boolean updating) {
        addOrRemoveFromSet(alarmZonesUpdating, alarmZoneId, updating);
    }

    private void setAlarmZoneFailedToUpdate(String alarmZoneId, boolean failed) {
        addOrRemoveFromSet(alarmZonesUpdateFailed, alarmZoneId, failed);
    }

    private void addAllAlarmZonesToSet(Site site, Set<String> set) {
        // Cleared first, so afterwards the set holds exactly the site's current zone IDs.
        set.clear();
        for (AlarmZone alarmZone : site.getAlarmZones()) {
            set.add(alarmZone.getAlarmZoneId());
        }
    }

    private <T> void addOrRemoveFromSet(Set<T> set, T item, boolean add) {
        if (add) {
            set.add(item);
        } else {
            set.remove(item);
        }
    }

    /**
     * Synchronized with cancel(), so a token is never handed out from a source that is being
     * discarded.
     */
    private synchronized CancellationToken getCancellationToken() {
        if (cts == null) {
            cts = new CancellationTokenSource();
        }
        return cts.getToken();
    }

    private void setChangedAndNotifyObservers(ErrorEvent errorEvent) {
        // java.util.Observable.notifyObservers does nothing unless the changed flag is set.
        // Setting it first makes every call reach the observers.
        setChanged();
        notifyObservers(errorEvent);
    }
}
