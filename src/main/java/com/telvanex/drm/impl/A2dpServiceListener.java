package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**  A2dpServiceListener class listens to the bluetooth profile events */
final class A2dpServiceListener  implements BluetoothProfile.ServiceListener {

	/**
	 * Holds the A2DP proxy only between connect and disconnect. While it is null,
	 * isAnyDevicePlaying returns false.
	 */
	private BluetoothA2dp a2dpProxy = null;
	/**
	 * This method is called when a new bluetooth profile connection is established
	 * @param profile
	 * 			The type of the bluetooth profile
	 * @param proxy
	 * 			The actual reference of the connected profile
	 */
	@Override
	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
		// Other profiles are ignored, so only an A2DP proxy is ever cast and stored.
		if (profile == BluetoothProfile.A2DP) {
			a2dpProxy = (BluetoothA2dp) proxy;
		}
	}

	/**
	 * This method is called when a  bluetooth profile is disconnected
	 * @param profile
	 * 			The type of the bluetooth profile
	 */
	@Override
	public final void onServiceDisconnected(final int profile) {
		if (profile == BluetoothProfile.A2DP) {
			a2dpProxy = null;
		}
	}

	/**
	 * This method indicates whether any bluetooth a2dp device is playing
	 * 
	 * @return returns true if any bluetooth a2dp device is playing
	 */
	public final boolean isAnyDevicePlaying() {
		// Stops at the first connected device that is streaming. With no connected devices the
		// result is false.
		if (a2dpProxy != null) {
			for (final BluetoothDevice device : a2dpProxy
					.getConnectedDevices()) {
				if (a2dpProxy.isA2dpPlaying(device)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method returns the bluetooth a2dp proxy
	 * @return A2dpProxy
	 */
	public final  BluetoothA2dp getA2dp() {
		return a2dpProxy;
	}

}
