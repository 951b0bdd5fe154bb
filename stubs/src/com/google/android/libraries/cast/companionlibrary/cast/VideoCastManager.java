/*
 * Stand-in for the Cast Companion Library's VideoCastManager (the library is not served here),
 * together with the cast device it talks to. It follows the MediaRouter stand-in: a discovered
 * cast route is reported to the consumers, selecting it connects to the device and launches (or
 * joins) the receiver application, unselecting it ends the session. The device is plain state, no
 * network: the media it was given (with its custom data), playing / paused / idle and the idle
 * reason, the position (running on the clock while playing, ending as FINISHED after
 * CLIP_DURATION_MS since the stand-in does not read the stream), the volume and the data messages
 * it received, to which it answers as a receiver does. Every change is told to the consumers.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.PreferenceAccessor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager {

    public enum VolumeType {
        STREAM
    }

    /** Length of every item the stand-in device plays. */
    public static final long CLIP_DURATION_MS = 60 * 60 * 1000;

    private static final double VOLUME_STEP = 0.05;
    private static final String PREFS_ACTIVITY_NAME = "cast-activity-name";
    private static final String PREFS_DATA_NAMESPACE = "cast-custom-data-namespace";
    private static final String PREFS_ROUTE_ID = "route-id";

    private static VideoCastManager sInstance;

    private final Context mContext;
    private final String mApplicationId;
    private final PreferenceAccessor mPreferences;
    private final MediaRouter mRouter;
    private final MediaRouteSelector mSelector;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<VideoCastConsumerImpl> mConsumers = new ArrayList<>();
    private boolean mStopOnDisconnect;

    // the session with the device
    private MediaRouter.RouteInfo mRoute;
    private CastDevice mDevice;
    private boolean mConnected;
    private boolean mDisconnecting;
    private int mSessionCount;

    // the device
    private boolean mAppRunning;
    private MediaInfo mMediaInfo;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition;
    private long mPositionTime;
    private double mVolume = 0.5;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            setPlayback(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, CLIP_DURATION_MS);
            notifyStatus();
        }
    };

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            for (VideoCastConsumerImpl consumer : consumers()) {
                consumer.onCastDeviceDetected(route);
            }
            for (VideoCastConsumerImpl consumer : consumers()) {
                consumer.onCastAvailabilityChanged(true);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            // a connected device stays available while the router is not scanning
            if (!mConnected && !mRouter.isRouteAvailable(mSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE)) {
                for (VideoCastConsumerImpl consumer : consumers()) {
                    consumer.onCastAvailabilityChanged(false);
                }
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            connect(route);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, final MediaRouter.RouteInfo route) {
            // The app's own route callbacks end the session first (they read the position while
            // still connected); this ends a session that none of them ended.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mRoute == route) {
                        disconnectDevice(mStopOnDisconnect, true, false);
                    }
                }
            });
        }
    };

    private VideoCastManager(Context appContext, String applicationId) {
        mContext = appContext;
        mApplicationId = applicationId;
        mPreferences = new PreferenceAccessor(appContext);
        mRouter = MediaRouter.getInstance(appContext);
        mSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId)).build();
        mRouter.addCallback(mSelector, mRouterCallback, 0);
    }

    /**
     * One manager per application (a new application, as each Robolectric test has, gets a new
     * one); later calls return it.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new VideoCastManager(appContext, applicationId);
        }
        sInstance.mPreferences.saveStringToPreference(PREFS_ACTIVITY_NAME, targetActivity != null ? targetActivity.getName() : null);
        sInstance.mPreferences.saveStringToPreference(PREFS_DATA_NAMESPACE, dataNamespace);
        return sInstance;
    }

    /**
     * The manager made by initialize, or null.
     */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    /**
     * The stand-in has no notification, lock-screen or mini-controller features to switch on.
     */
    public void enableFeatures(int features) {
    }

    /**
     * The stand-in device has a single volume.
     */
    public void setVolumeType(VolumeType volumeType) {
    }

    public PreferenceAccessor getPreferenceAccessor() {
        return mPreferences;
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null && !mConsumers.contains(consumer)) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        mConsumers.remove(consumer);
    }

    /**
     * The stand-in has no UI of its own whose life the count would decide.
     */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return mSelector;
    }

    public void addMediaRouterButton(MediaRouteButton button) {
        button.setRouteSelector(mSelector);
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null && MenuItemCompat.getActionView(item) instanceof MediaRouteButton) {
            addMediaRouterButton((MediaRouteButton) MenuItemCompat.getActionView(item));
        }
        return item;
    }

    // ---------------------------------------------------------------- connection

    public boolean isConnected() {
        return mConnected;
    }

    public String getDeviceName() {
        return mDevice != null ? mDevice.getFriendlyName() : null;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    private void connect(MediaRouter.RouteInfo route) {
        if (mConnected) {
            return;
        }
        mRoute = route;
        mDevice = CastDevice.getFromBundle(route.getExtras());
        mConnected = true;
        mPreferences.saveStringToPreference(PREFS_ROUTE_ID, route.getId());
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onDeviceSelected(mDevice);
        }
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onConnected();
        }
        if (!mConnected) {
            return;
        }
        // a receiver application still running from an earlier session is joined, not launched
        boolean launched = !mAppRunning;
        mAppRunning = true;
        ApplicationMetadata metadata = new ApplicationMetadata(mApplicationId);
        String sessionId = "stand-in-session-" + (++mSessionCount);
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onApplicationConnected(metadata, sessionId, launched);
        }
        if (!launched && mMediaInfo != null) {
            notifyMetadata();
            notifyStatus();
        }
    }

    /**
     * Reselects the route of the last session (kept in the preferences) when it is discovered.
     */
    public void reconnectSessionIfPossible() {
        String routeId = mPreferences.getStringFromPreference(PREFS_ROUTE_ID);
        if (mConnected || routeId == null) {
            return;
        }
        for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
            if (routeId.equals(route.getId())) {
                mRouter.selectRoute(route);
            }
        }
    }

    public void stopApplication() throws NoConnectionException, TransientNetworkDisconnectionException {
        checkConnected();
        stopReceiverApplication();
    }

    public void disconnect() {
        disconnectDevice(mStopOnDisconnect, true, true);
    }

    /**
     * The consumers' onDisconnected may still read the media information and position of the
     * session that ends; after it they are gone unless the receiver application keeps running.
     */
    public void disconnectDevice(boolean stopAppOnExit, boolean clearPersistedConnectionData, boolean setDefaultRoute) {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        mDisconnecting = true;
        if (stopAppOnExit) {
            stopReceiverApplication();
        }
        if (clearPersistedConnectionData) {
            mPreferences.saveStringToPreference(PREFS_ROUTE_ID, null);
        }
        if (setDefaultRoute) {
            mRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        }
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onDisconnected();
        }
        mDisconnecting = false;
        mRoute = null;
        mDevice = null;
        if (!mAppRunning) {
            // the device keeps its last state (e.g. IDLE, CANCELED) but no media
            mMediaInfo = null;
        }
    }

    private void stopReceiverApplication() {
        mAppRunning = false;
        if (mState != MediaStatus.PLAYER_STATE_IDLE) {
            setPlayback(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, position());
            notifyStatus();
        }
    }

    private void checkConnected() throws NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException("Not connected to a cast device");
        }
    }

    private void checkSession() throws NoConnectionException {
        if (!mConnected && !mDisconnecting) {
            throw new NoConnectionException("Not connected to a cast device");
        }
    }

    private void checkMedia() throws CastException {
        if (mMediaInfo == null || mState == MediaStatus.PLAYER_STATE_IDLE) {
            throw new CastException("No media is playing on the cast device");
        }
    }

    // ---------------------------------------------------------------- remote media

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkSession();
        return mMediaInfo;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkSession();
        return position();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkSession();
        return mMediaInfo != null ? CLIP_DURATION_MS : 0;
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return mState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public int getPlaybackStatus() {
        return mState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public boolean shouldRemoteUiBeVisible(int state, int idleReason) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_PAUSED
                || state == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    /**
     * The device keeps its own copy of the media and custom data.
     */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        JSONObject data = customData;
        if (customData != null) {
            try {
                data = new JSONObject(customData.toString());
            } catch (JSONException e) {
                data = customData;
            }
        }
        mAppRunning = true;
        mMediaInfo = new MediaInfo.Builder(media.getContentId()).setStreamType(media.getStreamType())
                .setContentType(media.getContentType()).setMetadata(media.getMetadata())
                .setMediaTracks(media.getMediaTracks()).setCustomData(data).build();
        setPlayback(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, Math.max(0, Math.min(position, CLIP_DURATION_MS)));
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onMediaLoadResult(0);
        }
        notifyMetadata();
        notifyStatus();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        checkMedia();
        setPlayback(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, position());
        notifyStatus();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        checkMedia();
        setPlayback(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, position());
        notifyStatus();
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMediaPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void onPlayPauseClicked(View view) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        togglePlayback();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        checkMedia();
        setPlayback(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, position());
        notifyStatus();
    }

    /**
     * Without media playing or paused there is nothing to seek.
     */
    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (mMediaInfo == null || mState == MediaStatus.PLAYER_STATE_IDLE) {
            return;
        }
        setPlayback(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, Math.max(0, Math.min(position, CLIP_DURATION_MS)));
        notifyStatus();
    }

    /**
     * Lets go of the media session without telling anyone.
     */
    public void clearMediaSession() {
        mMediaInfo = null;
        setPlayback(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE, 0);
    }

    private long position() {
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            return Math.min(CLIP_DURATION_MS, mPosition + SystemClock.uptimeMillis() - mPositionTime);
        }
        return mPosition;
    }

    private void setPlayback(int state, int idleReason, long position) {
        mHandler.removeCallbacks(mFinish);
        mState = state;
        mIdleReason = idleReason;
        mPosition = position;
        mPositionTime = SystemClock.uptimeMillis();
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            mHandler.postDelayed(mFinish, CLIP_DURATION_MS - position);
        }
    }

    // ---------------------------------------------------------------- messages and volume

    /**
     * The device answers {"Type":"getstatus"} with the audio ("lang") and subtitle ("sub") of the
     * media, {"Type":"language"} by switching the audio (restarting the stream) and answering
     * "lang", {"Type":"subtitle"} by switching the subtitle and answering "sub"; other messages
     * are only received. Answers arrive on the main looper.
     */
    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        JSONObject customData = mMediaInfo != null ? mMediaInfo.getCustomData() : null;
        try {
            JSONObject in = new JSONObject(message);
            String type = in.optString("Type");
            final JSONObject answer = new JSONObject();
            boolean restart = false;
            if ("getstatus".equals(type)) {
                if (customData != null) {
                    answer.put("lang", customData.opt("lang"));
                    answer.put("sub", customData.opt("sub"));
                }
            } else if ("language".equals(type) && customData != null) {
                customData.put("lang", in.optString("Language"));
                answer.put("lang", customData.opt("lang"));
                restart = mState == MediaStatus.PLAYER_STATE_PLAYING;
            } else if ("subtitle".equals(type) && customData != null) {
                JSONObject sub = new JSONObject(message);
                sub.remove("Type");
                customData.put("sub", sub);
                answer.put("sub", sub);
            } else {
                return;
            }
            final boolean restartStream = restart;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mConnected) {
                        return;
                    }
                    if (restartStream) {
                        setPlayback(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 0);
                        notifyStatus();
                    }
                    for (VideoCastConsumerImpl consumer : consumers()) {
                        consumer.onDataMessageReceived(answer.toString());
                    }
                }
            });
        } catch (JSONException e) {
            // not a message the receiver understands: received, not answered
        }
    }

    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
        int keyCode = event.getKeyCode();
        if (!mConnected || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double volume = mVolume + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta);
            mVolume = Math.max(0, Math.min(1, volume));
            for (VideoCastConsumerImpl consumer : consumers()) {
                consumer.onVolumeChanged(mVolume, false);
            }
        }
        return true;
    }

    public double getVolumeStep() {
        return VOLUME_STEP;
    }

    /**
     * The device's volume, 0 to 1.
     */
    public double getVolume() {
        return mVolume;
    }

    // ---------------------------------------------------------------- consumers

    private List<VideoCastConsumerImpl> consumers() {
        // a copy: consumers add and remove consumers while they are told
        return new ArrayList<>(mConsumers);
    }

    private void notifyMetadata() {
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
        }
    }

    private void notifyStatus() {
        for (VideoCastConsumerImpl consumer : consumers()) {
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }
}
