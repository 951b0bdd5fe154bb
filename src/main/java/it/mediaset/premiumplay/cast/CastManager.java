/*
 * Wraps the Cast companion library's VideoCastManager in a process-wide singleton that forwards
 * playback, volume, routing and session calls, logging library exceptions and returning fallback
 * values instead of throwing. It also keeps a "stop content" record for VOD playback. An internal
 * listener, registered by init, reads the content id and duration when media loads. It then
 * starts, resumes and pauses a countdown timer from player status updates, and each tick samples
 * the receiver position. The record is written by updateStopContent, which stores position,
 * elapsed timer time and watched fraction through CDNUtils and, when asked, notifies
 * ServerDataManager. That happens when playback finishes, on disconnect with doStopContent set, on
 * stop() for VOD, or on shutdown while casting. init must run first, because most instance methods
 * use castManager without a null check.
 */
package it.mediaset.premiumplay.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;

import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.discretix.secureplayer.utils.CountdownTimerUtils;
import it.mediaset.premiumplay.utils.CDNUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade whose state is shared between callers and the internal listener, so the timer
 * fields are touched from both.
 */
public class CastManager {
	
	private static final String TAG = LogUtils.makeLogTag(CastManager.class);
	
	/**
	 * Null until init runs and again after shutdown, so static queries such as isConnected check
	 * it before use.
	 */
	private static CastManager sInstance;
	private VideoCastManager castManager;
	/**
	 * Route list kept by addRoute and removeRoute with no duplicates by equals; access is not
	 * synchronized.
	 */
	private List<MediaRouter.RouteInfo> routes = new ArrayList<>();
	// dati per Stop Content
	private CountdownTimerUtils mThresholdTimer;
	private long mDuration; // durata contenuto
	private long mPosition; // ultima posizione nota
	private long mDeltaThreshold; // tempo trascorso sul timer
	private int mContentId; // contentId
	/**
	 * Set from outside, read by onDisconnected to decide whether to end the record, and cleared by
	 * every updateStopContent call.
	 */
	private boolean doStopContent = false;
	/**
	 * While true, timer ticks leave mPosition unchanged; onSuccess clears it when request id 2
	 * succeeds.
	 */
	private boolean skipPositionUpdate = false;
	/**
	 * Taken before the synchronized timer helpers, so those calls hold mLock and then the instance
	 * monitor, in that order.
	 */
	private final Object mLock = new Object();
	
	public static CastManager getInstance() {
		return sInstance;
	}
	
	/**
	 * A repeated call keeps the same instance but reinitializes castManager and calls addListener
	 * with the internal listener again.
	 */
	public static void init(Context appContext) {
	    if (sInstance == null) {
			sInstance = new CastManager();
		}
        // The receiver id, cast activity and data namespace all come from Cast.
        sInstance.castManager = VideoCastManager.initialize(appContext, Cast.getReceiverAppID(), Cast.getCastActivityClass(), Cast.getDataNamespace(appContext));
		// feature flags of the companion library
		sInstance.castManager.enableFeatures(7);
	    sInstance.castManager.setVolumeType(VideoCastManager.VolumeType.STREAM);
	    
	    Log.d("StopContent", "internal listener added");
		// Registered with isUiListener false so the library's UI counter is left unchanged.
		sInstance.addListener(sInstance.internalCastConsumer, false);
	}
	
	public static void shutdown() {
		if (sInstance != null) {
			// Saves the record without the server request, so mDuration and mContentId are not
			// zeroed here.
			if (isCasting()) {
				sInstance.updateStopContent(false);
			}
			if (sInstance.internalCastConsumer != null) {
				Log.d("StopContent", "internal listener removed");
				sInstance.removeListener(sInstance.internalCastConsumer, false);
			}
			sInstance = null;
		}
	}
	
	public static String getStringPreference(String name) {
		// Returns null when init has not run or castManager is unset.
		return sInstance != null && sInstance.castManager != null ? sInstance.castManager.getPreferenceAccessor().getStringFromPreference(name) : null;
	}
	
	/**
	 * Returns null if the manager is unset or the library reports a lost connection.
	 */
	public MediaInfo getMediaInfo() {
		MediaInfo mediaInfo = null;
		if (castManager != null) {
			try {
				mediaInfo = castManager.getRemoteMediaInformation();
			} catch (TransientNetworkDisconnectionException e1) {
				e1.printStackTrace();
			} catch (NoConnectionException e1) {
				e1.printStackTrace();
			}
		}
		return mediaInfo;
	}
	
	public int getCastContentId() {
		return mContentId;
	}

	public void loadMedia(MediaInfo mediaInfo, boolean openContent, int position) {
		// Uses the custom data carried by mediaInfo, which must be non-null.
		loadMedia(mediaInfo, openContent, position, mediaInfo.getCustomData());
	}

	public void loadMedia(MediaInfo mediaInfo, boolean openContent, int position, JSONObject customData) {
		try {
			castManager.loadMedia(mediaInfo, openContent, position, customData);
			// Set only after the library accepts the load, so it becomes the fallback for
			// getPosition and the seek target of seekToLastPosition.
			mPosition = position;
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public long getPosition() {
		// falls back to the last known position when the receiver can't be queried
		long position = -1;
		try {
			position = castManager.getCurrentMediaPosition();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		// If the query throws, position stays -1; after a load at 90000 ms, the method then
		// returns 90000.
		if (position < 0) {
			position = mPosition;
		}
		return position;
	}
	
	public long getDuration() {
		// falls back to the last known duration when the receiver can't be queried
		long duration = -1;
		try {
			duration = castManager.getMediaDuration();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		// mDuration is 0 before any load result and after a record is sent, so the fallback can
		// return 0.
		if (duration < 0) {
			duration = mDuration;
		}
		return duration;
	}
	
	public boolean currentMediaIsVOD() {
        // getMediaInfo queries the library on each of its up to three calls here; a missing
        // videoType key yields an empty string and so returns false.
        if ((getMediaInfo() != null) && (getMediaInfo().getCustomData() != null)) {
            try {
                String videoType = getMediaInfo().getCustomData().optString("videoType");
                return "VOD".equalsIgnoreCase(videoType);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return false;
    }

	public static boolean isConnected() {
		return sInstance != null && sInstance.castManager != null && sInstance.castManager.isConnected();
	}
	
	public static boolean isCasting() {
		try {
			// isConnected runs first and short-circuits when sInstance is null; any exception,
			// including a runtime one, returns false.
			return isConnected() && (sInstance.castManager.isRemoteMediaPlaying() || sInstance.castManager.isRemoteMediaPaused());
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isPlaying() {
		try {
			return isConnected() && sInstance.castManager.isRemoteMediaPlaying();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isPaused() {
		try {
			return isConnected() && sInstance.castManager.isRemoteMediaPaused();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public int getPlaybackStatus() {
		return castManager.getPlaybackStatus();
	}
	
	public int getIdleReason() {
		return castManager.getIdleReason();
	}

	public boolean shouldRemoteUiBeVisible(int status) {
		try {
			// Uses the library's current idle reason alongside the status passed in.
			return castManager.shouldRemoteUiBeVisible(status, castManager.getIdleReason());
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void play() {
		try {
			castManager.play();
			// Checked before the flag is cleared below; after that, isInPause would already be
			// false.
			if(ServerDataManager.getInstance().getDataModel().isInPause())
				ServerDataManager.getInstance().getDataModel().setPauseForStopContent();
			ServerDataManager.getInstance().getDataModel().setIsInPause(false);
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public void seekAndPlay(int msec) {
		try {
			castManager.seekAndPlay(msec);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public void seekToLastPosition() {
		// The cast truncates to int, so positions above Integer.MAX_VALUE milliseconds wrap.
		seekAndPlay((int) mPosition);
	}
	
	public void pause() {
		try {
			castManager.pause();
			// The pause flags are set only when castManager.pause returned without an exception.
			ServerDataManager.getInstance().getDataModel().setIsInPause(true);
			ServerDataManager.getInstance().getDataModel().setStartPauseForStopContent();
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public void togglePlayback() {
		try {
			castManager.togglePlayback();
		} catch (CastException e) {
			LogUtils.LOGE(TAG, "Failed to toggle the playback", e);
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			LogUtils.LOGE(TAG, "Failed to toggle the playback", e);
			e.printStackTrace();
		} catch (NoConnectionException e) {
			LogUtils.LOGE(TAG, "Failed to toggle the playback", e);
			e.printStackTrace();
		}
	}
	
	public void stop() {
		try {
			// When the media is not VOD or the info cannot be read, no record is saved.
			if (currentMediaIsVOD()) {
				// fermo il timer e aggiorno stopContent
				synchronized (mLock) {
					// Pausing first writes the elapsed time into mDeltaThreshold before
					// updateStopContent stores it and cancels the timer.
					pauseThresholdTimer();
				}
				updateStopContent(true);
			}
			// If this throws, the record has already been sent.
			castManager.stop();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		} catch (CastException e) {
			e.printStackTrace();
		}
	}
	
	public void sendDataMessage(String message) {
		try {
			castManager.sendDataMessage(message);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}

	public void sendStatusMessage() {
		try {
			JSONObject dataMsg = new JSONObject();
	        // Sends {"Type":"getstatus"} on the data channel; JSON errors are only logged.
	        dataMsg.put("Type", "getstatus");
	        sendDataMessage(dataMsg.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSkipPositionUpdate() {
		return skipPositionUpdate;
	}

	public void setSkipPositionUpdate(boolean skipPositionUpdate) {
		this.skipPositionUpdate = skipPositionUpdate;
	}
	
	/**
	 * A UI listener also increments the library's UI counter, so it must be removed with the same
	 * flag to decrement it again.
	 */
	public synchronized void addListener(CastConsumer castConsumer, boolean isUiListener) {
		castManager.addVideoCastConsumer(castConsumer);
		if (isUiListener) {
			castManager.incrementUiCounter();
		}
	}
	
	public synchronized void removeListener(CastConsumer castConsumer, boolean isUiListener) {
		castManager.removeVideoCastConsumer(castConsumer);
		if (isUiListener) {
			castManager.decrementUiCounter();
		}
	}
	
	public boolean onDispatchVolumeKeyEvent(KeyEvent event) {
		return castManager.onDispatchVolumeKeyEvent(event, getVolumeStep());
	}
	
	public boolean isVolumeEvent(KeyEvent event) {
	    // Only the key code is compared, so both key down and key up match.
	    return event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;
	}
	
	public void onPlayPauseClicked(View v) {
	    try {
			castManager.onPlayPauseClicked(v);
		} catch (CastException e) {
			e.printStackTrace();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}
	}
	
	public double getVolumeStep() {
		return castManager.getVolumeStep();
	}
	
	public String getDeviceName() {
		return castManager.getDeviceName();
	}
	
	public void clearSession() {
		castManager.clearMediaSession();
	}

	public void stopApplication() {
		try {
			LogUtils.LOGD(TAG, "Calling stopApplication");
			castManager.stopApplication();
		} catch (NoConnectionException e) {
			LogUtils.LOGE(TAG, "Failed to stop application", e);
		} catch (TransientNetworkDisconnectionException e) {
			LogUtils.LOGE(TAG, "Failed to stop application", e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		try {
			LogUtils.LOGD(TAG, "Calling disconnect");
			castManager.disconnect();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "Failed to disconnect application", e);
		}
	}
	
	public void disconnectDevice(boolean stopOnExit, boolean clearConnectionData, boolean setDefaultRoute) {
		castManager.disconnectDevice(stopOnExit, clearConnectionData, setDefaultRoute);
	}
	
	public void reconnectSessionIfPossible() {
		castManager.reconnectSessionIfPossible();
	}
	
	public void setStopOnDisconnect(boolean stopOnExit) {
		castManager.setStopOnDisconnect(stopOnExit);
	}
	
	public MediaRouteSelector getMediaRouteSelector() {
		return castManager.getMediaRouteSelector();
	}
	
	public void addMediaRouterButton(Menu menu, int menuResourceId) {
		castManager.addMediaRouterButton(menu, menuResourceId);
	}
	
	public void addMediaRouterButton(MediaRouteButton mediaRouteButton) {
		castManager.addMediaRouterButton(mediaRouteButton);
	}
	
	public List<MediaRouter.RouteInfo> getRoutes() {
		return routes;
	}
	
	public int addRoute(MediaRouter.RouteInfo route) {
		// Adding the same route twice returns 1 both times.
		if (!routes.contains(route)) {
			routes.add(route);
		}
		return routes.size();
	}
	
	public int removeRoute(MediaRouter.RouteInfo route) {
		// Removing a route that is absent leaves the size unchanged.
		routes.remove(route);
		return routes.size();
	}
	
	public void incrementUiCounter() {
		castManager.incrementUiCounter();
	}
	
	public void decrementUiCounter() {
		castManager.decrementUiCounter();
	}
	
	public void setDoStopContent(boolean doStopContent) {
		this.doStopContent = doStopContent;
	}
	
	/**
	 * Creates the timer once, with mDuration as its first argument; it is started only if it
	 * reports itself paused.
	 */
	private synchronized void startThresholdTimer() {
		Log.d("StopContent", "start threshold timer");
		if (mThresholdTimer == null) {
			mThresholdTimer = new CountdownTimerUtils(mDuration, 1, new CountdownTimerUtils.CountdownListener() {
				@Override
				public void onTick(long millisUntilFinished) {
	                // Samples the receiver position on each tick; if the receiver cannot be
	                // queried, getPosition returns the previous mPosition.
	                if (!skipPositionUpdate) {
	                    mPosition = getPosition();
	                }
	            }

				@Override
				public void onFinish() {
	            }
	        });
		}
        if (mThresholdTimer.isPaused()) {
        	mThresholdTimer.startTimer();
        }
	}
	
	/**
	 * Each pause overwrites mDeltaThreshold with the elapsed time the timer reports at that
	 * moment.
	 */
	private synchronized void pauseThresholdTimer() {
		if (mThresholdTimer != null && !mThresholdTimer.isPaused()) {
			Log.d("StopContent", "pause threshold timer");
			mThresholdTimer.pause();
			mDeltaThreshold = mThresholdTimer.getElapsedTime();
			Log.d("StopContent", "deltaThreshold=" + mDeltaThreshold);
		}
	}
	
	private synchronized void resumeThresholdTimer() {
		if (mThresholdTimer != null && mThresholdTimer.isPaused()) {
			Log.d("StopContent", "resume threshold timer");
			// Passes the current mDuration, which may differ from the value the timer was created
			// with.
			mThresholdTimer.resume(mDuration);
		}
	}
	
	public synchronized void updateStopContent(boolean sendRequest) {
		Log.d("StopContent", "stop content(" + sendRequest + ")");
		doStopContent = false;
		double currentPercentage = 0;
		// Guards against division by zero, which would give NaN or Infinity; with mPosition 30000
		// and mDuration 120000, the fraction is 0.25.
		if (mDuration != 0) {
			currentPercentage = (double) mPosition / mDuration;
		}
		// Saved before the timer is cancelled and the delta reset, so it carries the last paused
		// elapsed time.
		CDNUtils.storeCDN(mContentId, "VOD", "CATALOGUE", String.valueOf(mPosition), String.valueOf(mDeltaThreshold), currentPercentage, Cast.getChannel());
		// stop timer
		if (mThresholdTimer != null) {
			// The reference is kept, so the next PLAYING status takes the resume branch rather
			// than creating a timer.
			mThresholdTimer.cancel();
		}
		mDeltaThreshold = 0;
		// mPosition is not reset here, only the duration and content id.
		if (sendRequest) {
			ServerDataManager.getInstance().stopContent(Cast.getChannel());
			// azzero i dati del contenuto
			mDuration = 0;
			mContentId = 0;
		}
	}
	
    /**
     * Holds the stop-content bookkeeping; registered once per init call and removed in shutdown.
     */
    private CastConsumer internalCastConsumer = new CastConsumer() {
		@Override
		public void onDisconnected() {
			if (doStopContent) {
				// Pauses the timer without taking mLock, holding only the instance monitor.
				pauseThresholdTimer();
				updateStopContent(true);
			}
			super.onDisconnected();
		};
		
		@Override
		public void onRemoteMediaPlayerStatusUpdated() {
			super.onRemoteMediaPlayerStatusUpdated();
			switch (getPlaybackStatus()) {
			case MediaStatus.PLAYER_STATE_IDLE:
				// Only a finished idle ends the record; other idle reasons leave the timer as it
				// is.
				if (MediaStatus.IDLE_REASON_FINISHED == getIdleReason()) {
					synchronized (mLock) {
						pauseThresholdTimer();
					}
					updateStopContent(true);
				}
				break;
			case MediaStatus.PLAYER_STATE_PLAYING:
				Log.d("StopContent", "cast position (play)=" + mPosition);
				synchronized (mLock) {
					// The first PLAYING status creates and starts the timer; later ones resume it.
					if (mThresholdTimer == null) {
						startThresholdTimer();
					} else {
						resumeThresholdTimer();
					}
				}
				break;
			case MediaStatus.PLAYER_STATE_PAUSED:
				Log.d("StopContent", "cast position (pause)=" + mPosition);
				synchronized (mLock) {
					pauseThresholdTimer();
				}
				break;
			case MediaStatus.PLAYER_STATE_BUFFERING:
				synchronized (mLock) {
					pauseThresholdTimer();
				}
				break;
			default:
				break;
			}
		};
		
		@Override
		public void onMediaLoadResult(int statusCode) {
			super.onMediaLoadResult(statusCode);
			try {
				// A missing contentId key gives an empty string and a NumberFormatException;
				// missing info or custom data throws a NullPointerException; both leave the
				// previous id in place.
				mContentId = Integer.parseInt(getMediaInfo().getCustomData().optString("contentId"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Falls back to the previous mDuration when the receiver cannot report a duration.
			mDuration = getDuration();
			Log.d("StopContent", "cast duration=" + mDuration);
		};
		
		@Override
		public void onSuccess(long requestId) {
			super.onSuccess(requestId);
			// The request id is narrowed to int, and only id 2 is handled; it re-enables position
			// sampling on timer ticks.
			switch ((int) requestId) {
			case 2:
				if (skipPositionUpdate) {
					skipPositionUpdate = false;
				}
				break;
			default:
				break;
			}
		};
	};
	
}
