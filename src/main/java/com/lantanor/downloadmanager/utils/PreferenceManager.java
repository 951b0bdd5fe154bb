/*
 * Saves and loads the download manager's options in a private SharedPreferences file, one key per
 * option, and each getter returns a default when its key was never stored. init must run before
 * any store or get call, because both static fields stay null until then. Each store writes
 * through the one shared editor and commits at once.
 */
package com.lantanor.downloadmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class PreferenceManager {

    private static PreferenceManager _instance;
    /**
     * Static, so the values loaded by init are shared by every caller of instance().
     */
    private static SharedPreferences mSharedPreferences = null;
    private static SharedPreferences.Editor mSharedPreferencesEditor = null;

    private PreferenceManager() {
    }

    public static PreferenceManager instance() {
        if (_instance == null) {
            _instance = new PreferenceManager();
        }
        return _instance;
    }

    public void init(Context context) {
        loadSharedPreferences(context);
    }

    private void loadSharedPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences("TVC_DOWNLOAD_MANAGER", Context.MODE_PRIVATE);
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.apply();
    }

    public void storeOptionIsAutoresumeEnabled(boolean isAutoresumeEnabled) {
        mSharedPreferencesEditor.putBoolean("isAutoresumeEnabled", isAutoresumeEnabled);
        // commit writes synchronously, so the value is saved before this method returns.
        mSharedPreferencesEditor.commit();
    }

    public boolean getOptionIsAutoresumeEnabled() {
        // Autoresume defaults to on when never stored.
        return mSharedPreferences.getBoolean("isAutoresumeEnabled", true);
    }

    public void storeOptionIsDownloadFromMobileAllowed(boolean isDownloadFromMobileEnabled) {
        // The key is isDownloadFromMobileEnabled, the same one
        // getOptionIsDownloadFromMobileEnabled reads, although the setter name says Allowed; it
        // defaults to true.
        mSharedPreferencesEditor.putBoolean("isDownloadFromMobileEnabled", isDownloadFromMobileEnabled);
        mSharedPreferencesEditor.commit();
    }

    public boolean getOptionIsDownloadFromMobileEnabled() {
        return mSharedPreferences.getBoolean("isDownloadFromMobileEnabled", true);
    }

    public void storeOptionMaxSimultaneusDownload(int maxSimultaneusDownload) {
        mSharedPreferencesEditor.putInt("maxSimultaneusDownload", maxSimultaneusDownload);
        mSharedPreferencesEditor.commit();
    }

    public int getOptionMaxSimultaneusDownload() {
        return mSharedPreferences.getInt("maxSimultaneusDownload", Constants.DEFAULT_MAXIMUM_SIMULTANEUS_DOWNLOAD);
    }

    public void storeOptionBasePath(String basePath) {
        mSharedPreferencesEditor.putString("basePath", basePath);
        mSharedPreferencesEditor.commit();
    }

    public String getOptionBasePath() {
        // When unset, the public Downloads folder of external storage is returned; it is worked
        // out on each call and not saved.
        return mSharedPreferences.getString("basePath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    public void storeOptionBitrate(long bitrate) {
        mSharedPreferencesEditor.putLong("bitrate", bitrate);
        mSharedPreferencesEditor.commit();
    }

    public long getOptionBitrate() {
        return mSharedPreferences.getLong("bitrate", Constants.DEFAULT_DOWNLOAD_BITRATE);
    }
}
