package it.mediaset.premiumplay.util;

import android.util.Log;

/**
 * Short-hand logging for the engine classes.
 */
public class L {

	private static final String TAG = "L";

	public static void I(String message) {
		Log.i(TAG, String.valueOf(message));
	}
}
