/*
 * Stand-in for Play services common.api PendingResult (Play services are not served here): the
 * result of a call, handed to the callback set on it (at once, when it is already known).
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
