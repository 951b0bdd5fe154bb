/*
 * Stand-in for the Cast Application Framework CastContext (Play services are not served here):
 * the entry point that owns the SessionManager.
 */
package com.google.android.gms.cast.framework;

public class CastContext {

    private final SessionManager mSessionManager = new SessionManager();

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
