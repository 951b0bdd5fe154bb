/*
 * Base Cast consumer that passes each companion-library callback to VideoCastConsumerImpl and then
 * writes the callback's name to the debug log under the tag tvc_CC. CastActivity subclasses it
 * anonymously and calls super first in each override, so these log lines appear before the
 * activity's own handling. The volume-change and media-load callbacks only delegate and log
 * nothing.
 */
package it.mediaset.premiumplay.cast;

import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public class CastConsumer extends VideoCastConsumerImpl {
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        // super runs before logging, so the log line appears after the library's own handling.
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        Log.d("tvc_CC", "onApplicationConnected");
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        super.onApplicationDisconnected(errorCode);
        Log.d("tvc_CC", "onApplicationDisconnected");
    }

    @Override
    public void onConnected() {
        super.onConnected();
        Log.d("tvc_CC", "onConnected");
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        Log.d("tvc_CC", "onDisconnected");
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
        super.onRemoteMediaPlayerMetadataUpdated();
        Log.d("tvc_CC", "onRemoteMediaPlayerMetadataUpdated");
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        super.onRemoteMediaPlayerStatusUpdated();
        Log.d("tvc_CC", "onRemoteMediaPlayerStatusUpdated");
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        super.onFailed(resourceId, statusCode);
        Log.d("tvc_CC", "onFailed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
        Log.d("tvc_CC", "onConnectionSuspended");
    }

    @Override
    public void onConnectivityRecovered() {
        super.onConnectivityRecovered();
        Log.d("tvc_CC", "onConnectivityRecovered");
    }

    /**
     * Logs only the callback name, not the message content.
     */
    @Override
    public void onDataMessageReceived(String message) {
        super.onDataMessageReceived(message);
        Log.d("tvc_CC", "onDataMessageReceived");
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
        super.onCastDeviceDetected(info);
        Log.d("tvc_CC", "onCastDeviceDetected");
    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        super.onCastAvailabilityChanged(castPresent);
        Log.d("tvc_CC", "onCastAvailabilityChanged");
    }

    /**
     * Overridden only to delegate; no log line is written.
     */
    @Override
    public void onVolumeChanged(double value, boolean isMute) {
        super.onVolumeChanged(value, isMute);
    }

    @Override
    public void onMediaLoadResult(int statusCode) {
        super.onMediaLoadResult(statusCode);
    }
}
