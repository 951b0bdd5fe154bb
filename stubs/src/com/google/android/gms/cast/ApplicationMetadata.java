/*
 * Stand-in for Play services cast ApplicationMetadata (Play services are not served here): the
 * receiver application a sender joined, as handed to VideoCastConsumer.onApplicationConnected.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {

    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }
}
