/*
 * Stand-in for the Cast Companion Library's CastUtils (the library is not served here): a
 * MediaInfo to Bundle round trip (content id, stream and content type, metadata with images,
 * custom data) and the player's time labels.
 */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Converts a MediaInfo to a Bundle and back through fixed keys, and formats millisecond times as
 * player labels; both conversions must use the same keys for a round trip to work.
 */
public final class CastUtils {

    private static final String KEY_CONTENT_ID = "content-id";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_CUSTOM_DATA = "custom-data";
    private static final String KEY_MEDIA_TYPE = "media-type";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_IMAGES = "images";

    private CastUtils() {
    }

    /**
     * A time in milliseconds as "m:ss", or "h:mm:ss" from one hour.
     */
    public static String formatMillis(int millisec) {
        return formatMillis(millisec, false);
    }

    /**
     * As formatMillis(int); with alwaysShowHours the hours are shown below one hour too ("0:mm:ss").
     */
    public static String formatMillis(int millisec, boolean alwaysShowHours) {
        int seconds = millisec / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds %= 60;
        if (hours > 0 || alwaysShowHours) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        // This stub puts no media tracks in the bundle, so bundleToMediaInfo gives back a
        // MediaInfo without them; the library's conversion keeps the tracks.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, info.getContentId());
        bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
        bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
        if (info.getCustomData() != null) {
            bundle.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            bundle.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
            Bundle strings = new Bundle();
            for (String key : metadata.keySet()) {
                strings.putString(key, metadata.getString(key));
            }
            bundle.putBundle(KEY_METADATA, strings);
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList(KEY_IMAGES, images);
        }
        return bundle;
    }

    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
                .setStreamType(bundle.getInt(KEY_STREAM_TYPE))
                .setContentType(bundle.getString(KEY_CONTENT_TYPE));
        String customData = bundle.getString(KEY_CUSTOM_DATA);
        if (customData != null) {
            try {
                builder.setCustomData(new JSONObject(customData));
            } catch (JSONException e) {
                LogUtils.LOGE("ccl_CastUtils", "Failed to read the custom data", e);
            }
        }
        Bundle strings = bundle.getBundle(KEY_METADATA);
        if (strings != null) {
            MediaMetadata metadata = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
            for (String key : strings.keySet()) {
                metadata.putString(key, strings.getString(key));
            }
            ArrayList<String> images = bundle.getStringArrayList(KEY_IMAGES);
            if (images != null) {
                for (String url : images) {
                    metadata.addImage(new WebImage(Uri.parse(url)));
                }
            }
            builder.setMetadata(metadata);
        }
        return builder.build();
    }
}
