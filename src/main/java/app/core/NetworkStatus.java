/*
 * Sorts a NetworkInfo into one state: absent or down, still connecting, or connected by Wi-Fi,
 * mobile or another type.
 */
package app.core;

import android.net.NetworkInfo;

/**
 * The network's state, finer than NetworkInfo's connected flag.
 */
public enum NetworkStatus {
    NONE, CONNECTING, WIFI, MOBILE, OTHER;

    public static NetworkStatus fromNetworkInfo(NetworkInfo info) {
        if (info == null || !info.isConnectedOrConnecting()) {
            return NONE;
        }
        // Reached when the network is connecting but not yet connected, before the type is
        // checked.
        if (!info.isConnected()) {
            return CONNECTING;
        }
        switch (info.getType()) {
            case android.net.ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case android.net.ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            default:
                return OTHER;
        }
    }
}
