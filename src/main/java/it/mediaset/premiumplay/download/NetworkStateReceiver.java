/*
 * Watches Wi-Fi broadcasts and reports connectivity changes to a listener as integer types.
 * startMonitoring registers this receiver on the stored context for the Wi-Fi state and network
 * state actions, and stopMonitoring must be called on the same instance to unregister it. A
 * network state broadcast reports TYPE_WIFI only when its NetworkInfo is CONNECTED. A Wi-Fi on/off
 * broadcast instead checks all networks through getConnectionType.
 */
package it.mediaset.premiumplay.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * These match the ConnectivityManager values for mobile (0) and Wi-Fi (1), so results of
     * NetworkInfo.getType can be compared with them directly.
     */
    public final static int TYPE_NOT_CONNECTED = -1;
    public final static int TYPE_WIFI = 1;
    public final static int TYPE_MOBILE = 0;

    private Context context;
    private NetworkStateListener listener;

    public NetworkStateReceiver(Context context, NetworkStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Other states from this action, such as disconnecting, are not forwarded to the
            // listener.
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                // WIFI connected
                listener.onConnectivityChanged(TYPE_WIFI);
            }
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            listener.onConnectivityChanged(getConnectionType(this.context));
        }
    }

    public void startMonitoring() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    public void stopMonitoring() {
        this.context.unregisterReceiver(this);
    }

    /**
     * Returns the type of the first network reported as CONNECTED, in the order getAllNetworkInfo
     * lists them. If none is connected it returns TYPE_NOT_CONNECTED, and a null
     * ConnectivityManager ends in the catch with the same fallback.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();

            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos)
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState())
                        return networkInfo.getType();
            }
        } catch (NullPointerException e) {
            Log.e("Network", "Failed to get active network info!");
        }

        return TYPE_NOT_CONNECTED;
    }

    public int getCurrentConnectionType() {

        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int type = TYPE_NOT_CONNECTED;

        try {
            // Before Android M the active network info is read directly; from M on, the active
            // Network is looked up first. If any step yields null, the NullPointerException is
            // caught and type stays TYPE_NOT_CONNECTED.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                type = connMgr.getActiveNetworkInfo().getType();
            } else {
                type = connMgr.getNetworkInfo(connMgr.getActiveNetwork()).getType();
            }
        } catch (NullPointerException e) {
            Log.e("Network", "Failed to get active network info!");
        }

        return type;
    }

    interface NetworkStateListener {
        void onConnectivityChanged(int connectivityStatus);
    }
}
