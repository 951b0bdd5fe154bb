/*
 * Stand-in for Play services cast MediaTrack (Play services are not served here): an audio or
 * text track of a media item, made with MediaTrack.Builder.
 */
package com.google.android.gms.cast;

public final class MediaTrack {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_AUDIO = 2;

    public static final int SUBTYPE_NONE = 0;
    public static final int SUBTYPE_SUBTITLES = 1;

    private final long mId;
    private final int mType;
    private int mSubtype = SUBTYPE_NONE;
    private String mName;
    private String mLanguage;
    private String mContentType;

    private MediaTrack(long id, int type) {
        mId = id;
        mType = type;
    }

    public long getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public String getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getContentType() {
        return mContentType;
    }

    public static class Builder {
        private final MediaTrack mTrack;

        public Builder(long id, int type) {
            mTrack = new MediaTrack(id, type);
        }

        public Builder setSubtype(int subtype) {
            // Any subtype is accepted for any track type; the library's builder throws
            // IllegalArgumentException for a subtype on a non-text track.
            mTrack.mSubtype = subtype;
            return this;
        }

        public Builder setName(String name) {
            mTrack.mName = name;
            return this;
        }

        public Builder setLanguage(String language) {
            mTrack.mLanguage = language;
            return this;
        }

        public Builder setContentType(String contentType) {
            mTrack.mContentType = contentType;
            return this;
        }

        public MediaTrack build() {
            return mTrack;
        }
    }
}
