/*
 * Stand-in for Play services common.api ResultCallback (Play services are not served here).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
