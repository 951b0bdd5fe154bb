/*
 * Static goFullScreen hook for a ViewGroup; its body performs no work.
 */
package it.mediaset.premiumplay.utils;

import android.view.ViewGroup;

public class Compatibility {

	public static void goFullScreen(ViewGroup linearLayout) {
	}

}
