/*
 * Stand-in for Play services cast CastMediaControlIntent (Play services are not served here): the
 * media route control category of a cast receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
