/* Stand-in for Google Play services' ConnectionResult (Play services are not served by any registry here). */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
