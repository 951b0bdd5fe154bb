/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (the library is not served
 * here): the callbacks VideoCastManager gives its consumers, each doing nothing unless overridden.
 */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Every callback is empty, so a consumer overrides only the events it reacts to; VideoCastManager
 * calls them on each change it reports.
 */
public class VideoCastConsumerImpl {

    public VideoCastConsumerImpl() {
    }

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onDeviceSelected(CastDevice device) {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onMediaLoadResult(int statusCode) {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onSuccess(long requestId) {
    }
}
