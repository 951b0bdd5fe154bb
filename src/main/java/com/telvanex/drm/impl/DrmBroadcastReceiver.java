/*
 * Keeps one shared receiver that forwards device events to native code through JniDrmManager, and
 * also offers Bluetooth A2DP queries and control plus system settings access. getInstance creates
 * the receiver lazily and registers it for every stored IntentFilter, using the context held by
 * DrmHelperUtils, so setContext must be called first or registration is skipped. In onReceive,
 * connectivity changes go to NetworkConnectionChanged, power plug changes become a delayed
 * POWER_CHANGE key, and other actions are passed with their extras flattened into a string. The
 * Bluetooth helpers first call ensureBluetoothProfile to request the A2DP proxy, and
 * shutDownReceiver closes that proxy and unregisters the receiver.
 */
package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

class DrmBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Evaluated once at class load; it picks the A2DP profile-proxy path, and before Honeycomb
	 * ensureBluetoothProfile reports failure.
	 */
	private static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	private static DrmBroadcastReceiver instance = null;

	/**
	 * Source of keys for filters; it is pre-incremented, so the first filter is stored under key
	 * 1.
	 */
	private int filterCount = 0;

	private A2dpServiceListener profileListener = null;
	private BluetoothAdapter bluetoothAdapter = null;
	private boolean profileConnected = false;

	/**
	 * Maps Integer keys to IntentFilter; Register registers this receiver once per entry, and the
	 * constructor adds a single entry.
	 */
	private Hashtable filters = new Hashtable();

	private DrmBroadcastReceiver()
	{
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_UMS_CONNECTED);
		filter.addAction(Intent.ACTION_UMS_DISCONNECTED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// HDMI events
		filter.addAction("android.intent.action.HDMI_PLUGGED");
		filter.addAction("com.motorola.intent.action.externaldisplaystate"); // motorola
		filter.addAction("com.sonyericsson.intent.action.HDMI_EVENT"); // Sony Ericsson
		filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");
		filter.addAction("android.intent.action.ACTION_UMS_CONNECTED");
		filter.addAction("android.intent.action.ACTION_HEADSET_PLUG");
		filter.addAction("android.intent.action.TVOUT_PLUG");
		filter.addAction("android.intent.action.ACTION_USB_DEVICE_DETACHED");
		filter.addAction("android.intent.action.ACTION_USB_ACCESSORY_ATTACHED");
		// same action as sent by SendTestEvent
		filter.addAction("andorid.intent.action.BATTERY_LOW");
		filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
		filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		filters.put(++filterCount, filter);
	}

	/**
	 * The broadcast comes back through onReceive and reaches SetEventKey; for example, dxNum 5
	 * with no other extras gives eventData ";DxNum=5".
	 */
	static void SendTestEvent(int dxNum)
	{
		Context context = DrmHelperUtils.getContext();
		if (context != null)
		{
			Intent intent = new Intent("andorid.intent.action.BATTERY_LOW");
			intent.putExtra("DxNum", dxNum);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns false when the calling thread has no Looper, when there is no default adapter, or
	 * before Honeycomb. Once profileConnected is set, later calls return true at once. If
	 * getProfileProxy refuses, the method still returns true but leaves profileConnected false, so
	 * the next call creates a new listener and asks again.
	 */
	private boolean ensureBluetoothProfile()
	{
		boolean success = false;

		if (Looper.myLooper() != null)
		{
			if (profileConnected)
			{
				success = true;
			} else
			{
				if (bluetoothAdapter == null)
				{
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				}

				if (bluetoothAdapter != null)
				{
					if (isHoneycombOrLater)
					{
						profileListener = new A2dpServiceListener();

						Context context = DrmHelperUtils.getContext();
						// The proxy is delivered to the listener later, so profileConnected only
						// means the request was accepted.
						if (bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP) == false)
						{
							Log.e("DrmBroadcastReceiver", "can't get Bluetooth profile");
						} else
						{
							profileConnected = true;
						}
						success = true;
					} else
					{
						success = false;
					}
				}

			}
		}

		return success;
	}

	/**
	 * The receiver is registered only when it is first created; later calls return the same
	 * object.
	 */
	public static DrmBroadcastReceiver getInstance()
	{
		if (instance == null)
		{
			instance = new DrmBroadcastReceiver();
			instance.Register();
		}
		return instance;
	}

	/**
	 * Any exception, including one from a null context, gives a null result.
	 */
	public static String getSettingString(String key)
	{
		String value = null;
		try
		{
			value = Settings.System.getString(DrmHelperUtils.getContext().getContentResolver(), key);
		} catch (Exception e)
		{
		}
		return value;
	}

	/**
	 * True only if profile setup succeeds and the listener reports a playing device; a
	 * SecurityException gives false.
	 */
	public static boolean isBluetoothStreaming()
	{
		DrmBroadcastReceiver instance = DrmBroadcastReceiver.getInstance();
		boolean result = instance.ensureBluetoothProfile();

		if (result)
		{
			try
			{
				if (isHoneycombOrLater)
				{
					result = instance.profileListener.isAnyDevicePlaying();
				} else
				{
					result = instance.bluetoothAdapter.isEnabled();
				}
			} catch (SecurityException e)
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * Unregisters and then re-registers the existing receiver, logging if it was not registered;
	 * with no instance yet, getInstance creates and registers one.
	 */
	static public void reset()
	{
		if (instance != null)
		{
			Context context = DrmHelperUtils.getContext();
			try
			{
				context.unregisterReceiver(instance);
			} catch (IllegalArgumentException e)
			{
				Log.w("DrmBroadcastReceiver", "unregisterReceiver was not needed");
			}
			instance.Register();
		} else
		{
			getInstance();
		}
	}

	/**
	 * Returns "success" or "fail" instead of throwing; any exception, such as a missing write
	 * permission, gives "fail".
	 */
	public static String setSettingString(String key, String value)
	{
		String result = "fail";
		try
		{
			Settings.System.putString(DrmHelperUtils.getContext().getContentResolver(), key, value);
			result = "success";
		} catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Enabling happens only after ensureBluetoothProfile succeeds, so it needs a Looper thread on
	 * Honeycomb or later.
	 */
	public static boolean startBluetooth()
	{
		boolean result = false;
		DrmBroadcastReceiver instance = getInstance();

		result = instance.ensureBluetoothProfile();

		if (result)
		{
			try
			{
				result = instance.bluetoothAdapter.enable();
			} catch (SecurityException e)
			{
				result = false;
			}
		}

		return result;
	}

	public static boolean stopBluetooth()
	{
		boolean result = false;

		result = getInstance().ensureBluetoothProfile();

		if (result)
		{
			try
			{
				// Reads the static instance that getInstance set on the line above.
				result = instance.bluetoothAdapter.disable();
			} catch (SecurityException e)
			{
				result = false;
			}
		}

		return result;
	}

	/**
	 * Without a context, nothing is registered, but Bluetooth profile setup is still attempted.
	 */
	public void Register()
	{
		Integer key = null;
		Enumeration enumeration;
		Context context = DrmHelperUtils.getContext();

		if (context != null)
		{
			enumeration = filters.keys();

			while (enumeration.hasMoreElements())
			{
				key = (Integer)enumeration.nextElement();
				context.registerReceiver(this, (IntentFilter)filters.get(key));
			}
		}

		ensureBluetoothProfile();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			// Power plug actions take the delayed branch below; every other action is handled at
			// once.
			if (!(action.equals(Intent.ACTION_POWER_CONNECTED) || action.equals(Intent.ACTION_POWER_DISCONNECTED)))
			{
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
				{
					ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					// The network counts as available only when an active network exists and is
					// connected or connecting.
					boolean networkAvailable = (networkInfo != null && networkInfo.isConnectedOrConnecting());
					try
					{
						// If the native library is not loaded, the error is swallowed and the
						// event is dropped.
						JniDrmManager.NetworkConnectionChanged(networkAvailable);
					} catch (UnsatisfiedLinkError e)
					{
					}
				} else
				{
					String eventData = "";

					Bundle bundle = intent.getExtras();
					if (bundle != null)
					{
						String key;
						Iterator<String> iterator = bundle.keySet().iterator();
						key = (iterator.hasNext() ? iterator.next() : null);
						while (key != null)
						{
							// Appends ";key=value" for each extra in key-set order; for example,
							// extras {state=1, name=h} give ";state=1;name=h".
							eventData += ";" + key + "=" + bundle.get(key);
							key = (iterator.hasNext() ? iterator.next() : null);
						}
					}
					try
					{
						JniDrmManager.SetEventKey(action, eventData);
					} catch (UnsatisfiedLinkError e)
					{
					}
				}
			} else
			{
				// send delayed POWER_CHANGE event
				new Thread(new Runnable()
				{
					@Override
					public final void run()
					{
						try
						{
							// The key is sent after a 1000 ms pause, and it is still sent if the
							// sleep is interrupted.
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
						}
						try
						{
							JniDrmManager.SetEventKey("dx.action.POWER_CHANGE", "");
						} catch (UnsatisfiedLinkError e)
						{
							Log.e("DrmBroadcastReceiver", "Error SetEvent failed");
						}
					}
				}).start();
			}
		}
	}

	/**
	 * The proxy is closed only if the listener already holds one; the unregister call logs instead
	 * of failing when the receiver was not registered.
	 */
	public void shutDownReceiver()
	{
		if (isHoneycombOrLater)
		{
			if (bluetoothAdapter != null)
			{
				BluetoothA2dp proxyProfile = profileListener.getA2dp();
				if (proxyProfile != null)
				{
					bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxyProfile);
				}
			}
		}

		try
		{
			DrmHelperUtils.getContext().unregisterReceiver(this);
		} catch (IllegalArgumentException e)
		{
			Log.w("DrmBroadcastReceiver", "unregisterReceiver was not needed");
		}
	}

}
