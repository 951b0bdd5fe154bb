/*
 * Stand-in for Play services cast Cast (Play services are not served here): only the callback for
 * messages from a receiver on a custom namespace.
 */
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
