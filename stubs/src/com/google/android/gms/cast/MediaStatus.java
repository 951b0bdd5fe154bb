/*
 * Stand-in for Play services cast MediaStatus (Play services are not served here): the receiver
 * player states and idle reasons (distinct int constants, used as switch labels) and the active
 * track ids of a media session.
 */
package com.google.android.gms.cast;

public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final long[] mActiveTrackIds;

    public MediaStatus(long[] activeTrackIds) {
        mActiveTrackIds = activeTrackIds;
    }

    public long[] getActiveTrackIds() {
        return mActiveTrackIds;
    }
}
