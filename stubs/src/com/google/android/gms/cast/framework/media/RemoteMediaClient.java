/*
 * Stand-in for the Cast Application Framework RemoteMediaClient (Play services are not served
 * here): the media session of a cast session. It keeps what was loaded, the player state, the
 * position (running on the clock while playing) and the active tracks, and tells its callbacks.
 */
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Every command changes the state and tells the callbacks before it returns, whereas the library
 * sends commands to the receiver and reports results and status later, with load, play, pause,
 * stop and seek each returning a PendingResult.
 */
public class RemoteMediaClient {

    private static final int STATUS_NO_MEDIA_SESSION = 1;

    private final List<Callback> mCallbacks = new ArrayList<>();
    private MediaInfo mMediaInfo;
    private MediaStatus mMediaStatus;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private long mPosition;
    private long mPositionTime;

    public int getPlayerState() {
        return mPlayerState;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public boolean hasMediaSession() {
        return mMediaStatus != null;
    }

    public boolean isPaused() {
        return mPlayerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean isPlaying() {
        return mPlayerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getApproximateStreamPosition() {
        if (isPlaying()) {
            return mPosition + SystemClock.uptimeMillis() - mPositionTime;
        }
        return mPosition;
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        mMediaInfo = mediaInfo;
        mMediaStatus = new MediaStatus(options.getActiveTrackIds());
        mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        mPosition = options.getPlayPosition();
        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onMetadataUpdated();
        }
    }

    public void play() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void pause() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public void stop() {
        if (hasMediaSession()) {
            mMediaStatus = null;
            setState(MediaStatus.PLAYER_STATE_IDLE);
        }
    }

    public void seek(long position) {
        if (hasMediaSession()) {
            mPosition = position;
            mPositionTime = SystemClock.uptimeMillis();
            notifyStatus();
        }
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] trackIds) {
        final Status status = new Status(hasMediaSession() ? Status.SUCCESS : STATUS_NO_MEDIA_SESSION);
        if (hasMediaSession()) {
            mMediaStatus = new MediaStatus(trackIds);
            notifyStatus();
        }
        return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public void registerCallback(Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(int state) {
        mPosition = getApproximateStreamPosition();
        mPositionTime = SystemClock.uptimeMillis();
        mPlayerState = state;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onStatusUpdated();
        }
    }

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }
}
