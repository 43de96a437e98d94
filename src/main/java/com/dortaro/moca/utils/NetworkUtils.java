/*
 * Reports the kind of network the device is connected to, as a Connectivity value, by asking the
 * ConnectivityManager of the SDK's application context. Before MOCA is initialized, or when no
 * network is active and connected, the answer is NONE. The two boolean checks are derived from
 * getCurrentConnectivity.
 */
package com.dortaro.moca.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortaro.moca.MOCA;

/**
 * The device's current network connection.
 */
public final class NetworkUtils {

    public enum Connectivity { NONE, WIFI, ETHERNET, MOBILE, OTHER }

    private NetworkUtils() { }

    private static NetworkInfo activeNetwork() {
        // The context comes from MOCA, so it is only asked for once the SDK is initialized.
        if (!MOCA.initialized()) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) MOCA.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static Connectivity getCurrentConnectivity() {
        NetworkInfo info = activeNetwork();
        // A network that is active but not yet connected counts as NONE.
        if (info == null || !info.isConnected()) {
            return Connectivity.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Connectivity.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return Connectivity.ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return Connectivity.MOBILE;
            // Types not listed, such as Bluetooth or VPN, map to OTHER, which
            // hasInternetConnection still counts as connected.
            default:
                return Connectivity.OTHER;
        }
    }

    public static boolean hasInternetConnection() {
        return getCurrentConnectivity() != Connectivity.NONE;
    }

    public static boolean isConnectedToInternetViaWifiOrEthernet() {
        Connectivity c = getCurrentConnectivity();
        return c == Connectivity.WIFI || c == Connectivity.ETHERNET;
    }
}
