/*
 * Stand-in for Play services cast MediaMetadata (Play services are not served here): the title,
 * subtitle, studio and images shown for a media item.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";

    private final int mMediaType;
    private final Map<String, String> mStrings = new LinkedHashMap<>();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void putString(String key, String value) {
        // Any key takes any string here; the library's putString throws IllegalArgumentException
        // when a predefined key does not hold a string value.
        mStrings.put(key, value);
    }

    public String getString(String key) {
        return mStrings.get(key);
    }

    public Set<String> keySet() {
        return mStrings.keySet();
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return mImages;
    }
}
