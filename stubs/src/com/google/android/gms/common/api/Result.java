/*
 * Stand-in for Play services common.api Result (Play services are not served here): the outcome
 * of a call, with its Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
