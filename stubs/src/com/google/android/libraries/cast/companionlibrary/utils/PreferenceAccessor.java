/*
 * Stand-in for the Cast Companion Library's PreferenceAccessor (the library is not served here):
 * the library's values kept in the app's default shared preferences.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceAccessor {

    private final SharedPreferences mPreferences;

    public PreferenceAccessor(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getStringFromPreference(String key) {
        return mPreferences.getString(key, null);
    }

    public void saveStringToPreference(String key, String value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }
}
