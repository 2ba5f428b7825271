package com.pelvovik.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelvovik.app.model.extensions.StringExtensionsKt;

/**
 * Connectivity questions asked before cloud calls, and the Wi-Fi network the phone is on during
 * device setup.
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * A network is connected or connecting, so a request is worth sending.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The phone's connected network is Wi-Fi.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Some network is connected; without a context, none is.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = (context != null) ? getActiveNetworkInfo(context) : null;
        return info != null && info.isConnected();
    }

    /**
     * The SSID of the Wi-Fi network the phone is on, without the quotes Android adds; null when it
     * is on none.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
        String ssid = (wifiInfo != null) ? wifiInfo.getSSID() : null;
        if (ssid == null || ssid.isEmpty() || ssid.equals("<unknown ssid>")) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isPelvoVikSsid(String ssid) {
        return StringExtensionsKt.isPelvoVikAddressSSID(ssid);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
