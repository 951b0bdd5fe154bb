/*
 * Stand-in for the Cast Companion Library's VideoCastControllerActivity (the library is not served
 * here): the library's default full-screen cast controller screen, named only as the default
 * target activity; the stand-in shows nothing of its own.
 */
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.app.Activity;

public class VideoCastControllerActivity extends Activity {
}
