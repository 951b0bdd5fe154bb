/*
 * Stand-in for the Cast Application Framework CastSession (Play services are not served here): a
 * session with a cast receiver, its media client and the message callbacks set per namespace.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {

    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> mMessageCallbacks = new HashMap<>();

    public RemoteMediaClient getRemoteMediaClient() {
        return mRemoteMediaClient;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (callback == null) {
            mMessageCallbacks.remove(namespace);
        } else {
            mMessageCallbacks.put(namespace, callback);
        }
    }
}
