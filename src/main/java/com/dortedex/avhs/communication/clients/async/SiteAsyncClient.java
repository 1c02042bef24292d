/*
 * Wraps the blocking SiteClient so site, alarm zone and arm-setting requests run on the Bolts
 * background executor and report through a Task. Reads return the client's lists. Updates return a
 * Task<Void> that completes with null on success or faults with the client's exception.
 */
package com.dortedex.avhs.communication.clients.async;

import bolts.CancellationToken;
import bolts.Task;

import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.clients.SiteClient;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.Site;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asynchronous client for Site endpoints.
 */
public class SiteAsyncClient {

    private final SiteClient client = new SiteClient();

    public Task<List<Site>> retrieveSites(final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<Site>>() {
            @Override
            public List<Site> call() throws ApiErrorException {
                return client.retrieveSites(ct);
            }
        }, ct);
    }

    public Task<List<AlarmZone>> retrieveAlarmZones(final int siteId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<AlarmZone>>() {
            @Override
            public List<AlarmZone> call() throws ApiErrorException {
                return client.retrieveAlarmZones(siteId, ct);
            }
        }, ct);
    }

    /**
     * Despite the singular name and single zone id, the result is a list, exactly as the client
     * returns it.
     */
    public Task<List<AlarmZone>> retrieveAlarmZone(final String alarmZoneId, final CancellationToken ct) {
        return Task.callInBackground(new Callable<List<AlarmZone>>() {
            @Override
            public List<AlarmZone> call() throws ApiErrorException {
                return client.retrieveAlarmZone(alarmZoneId, ct);
            }
        }, ct);
    }

    /**
     * This overload and the next differ only in the id type: an int site id here and a string
     * alarm zone id below. Java picks the overload from the argument's static type.
     */
    public Task<Void> updateArmSetting(final int siteId, final ArmSetting armSetting, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
                client.updateArmSetting(siteId, armSetting, ct);
                return null;
            }
        }, ct);
    }
    
    public Task<Void> updateArmSetting(final String alarmZoneId, final ArmSetting armSetting, final CancellationToken ct) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws ApiErrorException {
                client.updateArmSetting(alarmZoneId, armSetting, ct);
                return null;
            }
        }, ct);
    }

}
