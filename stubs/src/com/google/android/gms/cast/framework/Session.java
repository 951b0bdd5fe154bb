/*
 * Stand-in for the Cast Application Framework Session (Play services are not served here): a
 * session with a receiver.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {
}
