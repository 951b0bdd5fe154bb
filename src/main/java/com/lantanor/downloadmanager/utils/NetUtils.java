/*
 * Reports device connectivity as one of the NETWORK_STATUS codes in Constants by asking Android's
 * ConnectivityManager for the mobile and Wi-Fi network states. The context comes from init, which
 * must be called before NetworkStatus.
 */
package com.lantanor.downloadmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private static NetUtils _instance = null;
    /**
     * Set by init and kept for the life of the shared instance.
     */
    private Context context;

    private NetUtils() {
    }

    public static NetUtils getInstance() {
        if (_instance == null) {
            _instance = new NetUtils();
        }
        return _instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public int NetworkStatus() {
        int result;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state_mobile = null;
        NetworkInfo ni_mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (ni_mobile != null) {
            state_mobile = ni_mobile.getState();
        }

        NetworkInfo.State state_wifi = null;
        NetworkInfo ni_wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni_wifi != null) {
            state_wifi = ni_wifi.getState();
        }

        // Mobile is tested first, so with both connected the result is NETWORK_STATUS_3G (1). A
        // missing network type leaves its state null, and states such as CONNECTING count as
        // unconnected.
        if (state_mobile == NetworkInfo.State.CONNECTED) {
            result = Constants.NETWORK_STATUS_3G;
        } else if (state_wifi == NetworkInfo.State.CONNECTED) {
            result = Constants.NETWORK_STATUS_WIFI;
        } else {
            result = Constants.NETWORK_STATUS_UNCONNECTED;
        }
        return result;
    }
}
