/*
 * Stand-in for the Cast Companion Library's LogUtils (the library is not served here): log tags
 * and logging through android.util.Log.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.util.Log;

public final class LogUtils {

    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        String tag = "ccl_" + cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
