/*
 * Sends the site controller's requests for listing sites, listing alarm zones and changing arm
 * settings. Each method starts from the helper's basic body for its action, adds a site id or an
 * alarm zone id, and posts it. Where a reply is expected, it goes to SiteResponseParser, and
 * JSONException is wrapped as ApiErrorException with JSON_EXCEPTION. The overloads differ only in
 * which id key they send, so the same action can target a whole site or a single zone.
 */
package com.dortedex.avhs.communication.clients;

import android.support.annotation.Nullable;

import bolts.CancellationToken;

import com.dortedex.avhs.communication.ApiError;
import com.dortedex.avhs.communication.ApiErrorException;
import com.dortedex.avhs.communication.parsers.SiteResponseParser;
import com.dortedex.avhs.data.AlarmZone;
import com.dortedex.avhs.data.ArmSetting;
import com.dortedex.avhs.data.Site;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteClient {

    private static final String CONTROLLER_SITE = "site";
    private final ClientHelper helper = new ClientHelper(CONTROLLER_SITE);

    private static final String ACTION_RETRIEVE = "retrieve";
    private static final String ACTION_RETRIEVE_ALARM_ZONE = "retrieve_alarm_zone";
    private static final String ACTION_UPDATE_ARM_SETTING = "update_arm_setting";

    private static final String PARAM_SITE_ID_KEY = "siteid";
    private static final String PARAM_ALARM_ZONE_ID_KEY = "alarmzoneid";
    private static final String PARAM_ARM_SETTING_KEY = "arm_setting";

    /**
     * Needs no parameters beyond the action, so the basic request helper builds and sends the body
     * in one call.
     */
    public List<Site> retrieveSites(@Nullable CancellationToken token) throws ApiErrorException {
        try {
            JSONObject response = helper.sendBasicPostRequestForJson(ACTION_RETRIEVE, token);
            return SiteResponseParser.parseSites(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    public List<AlarmZone> retrieveAlarmZones(int siteId, @Nullable CancellationToken token)
            throws ApiErrorException {
        try {
            // Prepare the request
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_RETRIEVE_ALARM_ZONE);
            // The site id goes in as a JSON number, not a string, unlike the numeric values
            // MediaClient sends.
            jsonObject.put(PARAM_SITE_ID_KEY, siteId);

            JSONObject response = helper.sendPostRequestForJson(jsonObject, token);
            return SiteResponseParser.parseAlarmZones(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Uses the same action and parser as the site-wide lookup but is keyed by zone id, so the
     * result is still a list.
     */
    public List<AlarmZone> retrieveAlarmZone(String alarmZoneId,
                                             @Nullable CancellationToken token) throws ApiErrorException {
        try {
            // Prepare the request
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_RETRIEVE_ALARM_ZONE);
            jsonObject.put(PARAM_ALARM_ZONE_ID_KEY, alarmZoneId);

            JSONObject response = helper.sendPostRequestForJson(jsonObject, token);
            return SiteResponseParser.parseAlarmZones(response);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Sends the setting's toString() form with the site id. The reply is discarded, so success
     * means only that no exception was thrown.
     */
    public void updateArmSetting(int siteId, ArmSetting armSetting,
                                 @Nullable CancellationToken token) throws ApiErrorException {
        try {
            // Prepare the request
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_UPDATE_ARM_SETTING);
            jsonObject.put(PARAM_ARM_SETTING_KEY, armSetting.toString());
            jsonObject.put(PARAM_SITE_ID_KEY, siteId);

            helper.sendPostRequestForJson(jsonObject, token);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }

    /**
     * Same action and reply handling as the site overload, but targets one alarm zone by its
     * string id.
     */
    public void updateArmSetting(String alarmZoneId, ArmSetting armSetting,
                                 @Nullable CancellationToken token) throws ApiErrorException {
        try {
            // Prepare the request
            JSONObject jsonObject = helper.getBasicJSONBody(ACTION_UPDATE_ARM_SETTING);
            jsonObject.put(PARAM_ARM_SETTING_KEY, armSetting.toString());
            jsonObject.put(PARAM_ALARM_ZONE_ID_KEY, alarmZoneId);

            helper.sendPostRequestForJson(jsonObject, token);
        } catch (JSONException e) {
            throw new ApiErrorException(ApiError.JSON_EXCEPTION, e);
        }
    }
}
