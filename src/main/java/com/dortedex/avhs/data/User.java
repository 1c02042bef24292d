/*
 * Represents a user's account details and access rights, built only through fromJSON since the
 * constructor is private. Parsing separates required keys, which throw, from optional ones, which
 * become null. It substitutes an empty access-control list when none is sent. The two alarm-zone
 * rights checks simply ask the stored AccessControlLists.
 */
package com.dortedex.avhs.data;

import com.dortedex.lib.log.AxisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private final static String JSON_ID_KEY = "id";
    private final static String JSON_ACL_KEY = "acl";
    private final static String JSON_LANGCODE_KEY = "langcode";
    private final static String JSON_TIMEZONE_KEY = "timezone";
    private final static String JSON_NAME_KEY = "name";
    private final static String JSON_ADDRESS_KEY = "address";
    private final static String JSON_COMPANY_KEY = "company";
    private final static String JSON_PHONE_KEY = "phone";
    private final static String JSON_MOBILE_KEY = "mobile";
    private final static String JSON_EMAIL_KEY = "email";
    private final static String JSON_IP_KEY = "ip";

    private final String id;
    private final AccessControlLists acl;
    private final String languageCode;
    private final String timeZone;
    private final String name;
    private final String address;
    private final String company;
    private final String phone;
    private final String mobile;
    private final String email;
    private final String ip;

    private User(String id, String languageCode, String timeZone, String name, String address,
                 String company, String phone, String mobile, String email, String ip,
                 AccessControlLists acl) {
        this.id = id;
        this.languageCode = languageCode;
        this.timeZone = timeZone;
        this.name = name;
        this.address = address;
        this.company = company;
        this.phone = phone;
        this.mobile = mobile;
        this.email = email;
        this.ip = ip;
        this.acl = acl;
    }

    /**
     * If a user has the capability to retrieve alarm zones.
     */
    public boolean hasRetrieveAlarmZoneRights() {
        // Delegates to the access-control lists; a user parsed without an acl object gets the
        // empty list from fromJSON.
        return acl.hasRetrieveAlarmZoneRights();
    }

    /**
     * If a user has the capability to update the alarm zones.
     */
    public boolean hasUpdateAlarmZoneRights() {
        return acl.hasUpdateAlarmZoneRights();
    }

    public String getId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIp() {
        return ip;
    }

    public AccessControlLists getAcl() {
        return acl;
    }

    /**
     * The acl object is handled first: when the key is absent or not an object, a debug line is
     * logged and an empty list is used. The user is then treated as having no rights rather than
     * parsing failing.
     */
    public static User fromJSON(JSONObject jsonObject) throws JSONException {
        AccessControlLists acl;
        JSONObject aclJsonObject = jsonObject.optJSONObject(JSON_ACL_KEY);

        if (aclJsonObject != null) {
            acl = AccessControlLists.fromJSON(aclJsonObject);
        } else {
            AxisLog.d("No ACL key, treat as user has no rights");
            acl = AccessControlLists.createEmptyACL();
        }

        // Id, langcode, timezone and email are required and throw JSONException when missing or
        // JSON null; name, address, company, phone, mobile and ip may be missing and are then
        // stored as null.
        String userId = getValueOrThrow(JSON_ID_KEY, jsonObject);
        String languageCode = getValueOrThrow(JSON_LANGCODE_KEY, jsonObject);
        String timeZone = getValueOrThrow(JSON_TIMEZONE_KEY, jsonObject);
        String name = getValueOrNull(JSON_NAME_KEY, jsonObject);
        String address = getValueOrNull(JSON_ADDRESS_KEY, jsonObject);
        String company = getValueOrNull(JSON_COMPANY_KEY, jsonObject);
        String phone = getValueOrNull(JSON_PHONE_KEY, jsonObject);
        String mobile = getValueOrNull(JSON_MOBILE_KEY, jsonObject);
        String email = getValueOrThrow(JSON_EMAIL_KEY, jsonObject);
        String ip = getValueOrNull(JSON_IP_KEY, jsonObject);

        return new User(userId, languageCode, timeZone, name, address, company, phone,
                mobile, email, ip, acl);
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case yields
     * null; any other value is read with getString.
     */
    private static String getValueOrNull(String jsonKey, JSONObject jsonObject) throws JSONException {
        String value = null;
        if (!jsonObject.isNull(jsonKey)) {
            value = jsonObject.getString(jsonKey);
        }
        return value;
    }

    /**
     * Counterpart of getValueOrNull that throws instead, naming the key in the message, for
     * example "Value for key: email must not be null".
     */
    private static String getValueOrThrow(String jsonKey, JSONObject jsonObject) throws JSONException {
        String value;
        if (jsonObject.isNull(jsonKey)) {
            throw new JSONException("Value for key: " + jsonKey + " must not be null");
        } else {
            value = jsonObject.getString(jsonKey);
        }
        return value;
    }
}
