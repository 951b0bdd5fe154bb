/*
 * Puts the given decor view into sticky immersive full screen, hiding both system bars and laying
 * content out stably behind them.
 */
package it.mediaset.premiumplay.utils;

import android.view.View;
import android.view.ViewGroup;

public class V16Utils {

	public static void goFullScreen(ViewGroup decorView) {
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			    | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
