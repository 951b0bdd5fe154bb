/*
 * Stand-in for Play services cast MediaInfo (Play services are not served here): a media item to
 * load on a receiver. getCustomData() returns the object itself, so callers may change it in
 * place before loading.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String mContentId;
    private int mStreamType = STREAM_TYPE_NONE;
    private String mContentType;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;
    private List<MediaTrack> mMediaTracks;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getStreamType() {
        return mStreamType;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public List<MediaTrack> getMediaTracks() {
        return mMediaTracks;
    }

    public static class Builder {
        private final MediaInfo mMediaInfo;

        /**
         * A null or empty content id is kept as given, whereas the library's builder throws
         * IllegalArgumentException for it.
         */
        public Builder(String contentId) {
            mMediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mMediaInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mMediaInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMediaInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mMediaInfo.mCustomData = customData;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            mMediaInfo.mMediaTracks = mediaTracks;
            return this;
        }

        public MediaInfo build() {
            return mMediaInfo;
        }
    }
}
