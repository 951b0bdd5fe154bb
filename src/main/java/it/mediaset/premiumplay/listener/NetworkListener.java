/*
 * Callback contract that reports a NetworkUtil.NETWORK_CONNECTION_TYPE value through
 * onNetworkChanged.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.utils.NetworkUtil;

public interface NetworkListener {
    void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkType);
}
