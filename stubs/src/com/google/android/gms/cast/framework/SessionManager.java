/*
 * Stand-in for the Cast Application Framework SessionManager (Play services are not served here):
 * keeps the session listeners and the current cast session (none until one is started).
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;

    public void addSessionManagerListener(SessionManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }
}
