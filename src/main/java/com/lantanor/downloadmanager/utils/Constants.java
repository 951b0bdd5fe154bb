/*
 * Holds the log tag, the codes that NetUtils.NetworkStatus returns, and the defaults
 * PreferenceManager falls back to when nothing is stored.
 */
package com.lantanor.downloadmanager.utils;

public class Constants {

    // TAG.
    public static final String TAG_TVC_DM = "TvcDownloadManager";

    // Network status base.
    public static final int NETWORK_STATUS_WIFI = 2;
    public static final int NETWORK_STATUS_3G = 1;
    public static final int NETWORK_STATUS_UNCONNECTED = -1;

    // Default values.
    public final static int DEFAULT_MAXIMUM_SIMULTANEUS_DOWNLOAD = 2;
    public final static long DEFAULT_DOWNLOAD_BITRATE = 2500000;
}
