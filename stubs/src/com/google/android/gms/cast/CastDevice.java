/*
 * Stand-in for Play services cast CastDevice (Play services are not served here): the device
 * behind a media route, read from the route's extras ("deviceId", "friendlyName", as the
 * MediaRouter stand-in writes them).
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private final String mFriendlyName;

    private CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    /**
     * Returns null when the bundle holds no device (the phone's own route).
     */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString("deviceId") == null) {
            return null;
        }
        return new CastDevice(extras.getString("friendlyName"));
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
