/*
 * Classifies the device's current connection for callers that need to know whether they are online
 * and on what kind of link. getNetworkType asks ConnectivityManager, through the application
 * context, for the active network on each call. It returns WIFI for Wi-Fi and maps a mobile
 * connection's subtype to a generation through getMobileNetworkType. isConnectedToNetwork is
 * handed on to a library helper, and the class keeps no state between calls.
 */
package com.dortedex.avhs.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.lib.util.NetworkConnectivityHelper;

/**
 * Tells what kind of network the device is on, for streaming decisions and analytics.
 */
public class NetworkHelper {

    /**
     * UNKNOWN is used both for no connection and for an unrecognised type, so callers cannot tell
     * the two apart from this value alone.
     */
    public enum NetworkType {
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        UNKNOWN
    }

    public boolean isConnectedToNetwork() {
        return NetworkConnectivityHelper.isConnectedToNetwork(AvhsApplication.getContext());
    }

    /**
     * UNKNOWN when there is no connected network, or it is neither Wi-Fi nor a known mobile
     * generation.
     */
    public NetworkType getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AvhsApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is still connecting fails isConnected and is reported as UNKNOWN,
        // not as its type.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkType.UNKNOWN;
        }

        // Only the Wi-Fi and mobile transport types are classified, so Ethernet, Bluetooth or VPN
        // networks fall to the default branch.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileNetworkType(networkInfo.getSubtype());
            default:
                return NetworkType.UNKNOWN;
        }
    }

    /**
     * The subtype is one of TelephonyManager's NETWORK_TYPE constants, and any value not listed
     * below, including ones added in later platform versions, gives UNKNOWN.
     */
    private static NetworkType getMobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MOBILE_3G;
            // IWLAN, mobile service carried over Wi-Fi, is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.UNKNOWN;
        }
    }
}
