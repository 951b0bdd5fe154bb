/*
 * Maps the active network to Wi-Fi, mobile or not connected, and optionally stores the result in
 * the application. It returns null when the context is null, and also when an active network is of
 * any other type; in that second case null is stored if updateStatus is set.
 */
package it.mediaset.premiumplay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.mediaset.premiumplay.InfinityApplication;

public class NetworkUtil {
	
	public static enum NETWORK_CONNECTION_TYPE {
		TYPE_WIFI,
		TYPE_MOBILE,
		TYPE_NOT_CONNECTED
	}
	
	public static NETWORK_CONNECTION_TYPE getConnectivityStatus(Context context, boolean updateStatus) {
		NETWORK_CONNECTION_TYPE networkInfoType = null;
		if (context != null) { 
			ConnectivityManager cm =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					networkInfoType = NETWORK_CONNECTION_TYPE.TYPE_WIFI;
				}
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					networkInfoType = NETWORK_CONNECTION_TYPE.TYPE_MOBILE;
				}
			}
			else {
				networkInfoType = NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED;
			}
			// Only when updateStatus is true does the result replace the application's current
			// connection type, which AdvOrcaPlayerActivity reads to choose bitrate limits.
			if (updateStatus) {
				InfinityApplication.getInstance().setCurrentConnectionType(networkInfoType);
			}
		}
		
		return networkInfoType;
	}
	
}
