/*
 * Stand-in for Play services cast MediaLoadOptions (Play services are not served here): how a
 * RemoteMediaClient loads a media item (autoplay, start position, active tracks).
 */
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private boolean mAutoplay = true;
    private long mPlayPosition;
    private long[] mActiveTrackIds;

    private MediaLoadOptions() {
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    public long getPlayPosition() {
        return mPlayPosition;
    }

    public long[] getActiveTrackIds() {
        return mActiveTrackIds;
    }

    public static class Builder {
        private final MediaLoadOptions mOptions = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            mOptions.mAutoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            mOptions.mPlayPosition = playPosition;
            return this;
        }

        public Builder setActiveTrackIds(long[] activeTrackIds) {
            mOptions.mActiveTrackIds = activeTrackIds;
            return this;
        }

        public MediaLoadOptions build() {
            return mOptions;
        }
    }
}
