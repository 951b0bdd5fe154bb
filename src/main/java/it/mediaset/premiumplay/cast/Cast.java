package it.mediaset.premiumplay.cast;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.UserData;

/**
 * This is a wrapper class for  Google Cast SDK
 * <p/>
 * This class contains useful function which are used to perform implementation using  Google Cast SDK
 */

public class Cast {

    private static final String TAG = LogUtils.makeLogTag(Cast.class);

    public static void init(Context applicationContext) {
        init(applicationContext, false);
    }

    /**
     * Initialize  Google Cast SDK if Enabled or want to Initialize forcefully
     *
     * @param applicationContext Application Context
     * @param forceInit          Initialize forcefully
     */
    public static void init(Context applicationContext, boolean forceInit) {
        // Only the exact value "Y" enables Cast. forceInit initializes even when the flag is off.
        boolean isChromeCastEnabled = ServerDataManager.getInstance().getDataModel().getStringProperty("app.chromecast.enable").equals("Y");
        if (forceInit||isChromeCastEnabled) {
            CastManager.init(applicationContext);
        }


    }


    /**
     * Returns Receiver App ID for Google Cast
     *
     * @return: Receiver App ID
     */
    public static String getReceiverAppID() {
        return ServerDataManager.getInstance().getDataModel().getPropertiesList().get("app.app_id");
    }

    /**
     * Returns Target Activity for Cast
     *
     * @return : Target Activity class
     */
    public static Class getCastActivityClass() {
        // Returns null when the stored class name cannot be loaded, so callers must handle null.
        Class<?> targetActivity = null;
        String activityName = CastManager.getStringPreference("cast-activity-name");
        try {
            if (activityName != null) {
                targetActivity = Class.forName(activityName);
            } else {
                targetActivity = VideoCastControllerActivity.class;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.LOGE(TAG, "Failed to find the targetActivity class", e);
        }
        return targetActivity;
    }

    /**
     * Returns Namespace value for Data Communication
     * Note: In case Data name space value is absent in Preference, the name space from string resource is used
     *
     * @param context
     * @return the NameSpace value
     */
    public static String getDataNamespace(Context context) {
        // A stored preference takes precedence over the string resource. With no preference and a
        // null context, the result is null.
        String nameSpace = CastManager.getStringPreference("cast-custom-data-namespace");
        if (nameSpace == null) {
            if (context != null) {
                nameSpace = context.getString(R.string.data_name_space);
            }
        }
        return nameSpace;
    }

    /**
     * Checks if current user and hosting command user are same by parsing "userId" param in customData of mediaInfo
     */
    public static boolean isRemoteUserValid() {
        // Any failure, such as no manager, no media info or no custom data, yields false. A
        // missing "userId" reads as "", which matches no non-empty username. The comparison
        // ignores case.
        boolean isValidUser = false;
        try {
            UserData user = ServerDataManager.getInstance().getDataModel().getUser();
            String mediaUserId = CastManager.getInstance().getMediaInfo().getCustomData().optString("userId");
            if (user != null && mediaUserId.equalsIgnoreCase(user.getUsername()))
                isValidUser = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValidUser;
    }

    public static String getCategoryForCast() {
        return CastMediaControlIntent.categoryForCast(Cast.getReceiverAppID());
    }


    public static int getInt(MediaInfo mediaInfo, String key) {
        // Returns 0 when the key is absent or the value is not an integer. optString gives "" for
        // a missing key, and parsing "" fails.
        int retValue = 0;
        String value = mediaInfo.getCustomData().optString(key);
        try {
            retValue = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return retValue;
    }


    public static String getString(MediaInfo mediaInfo, String key) {
        return mediaInfo.getCustomData().optString(key);
    }


    public static String getChannel() {
        return ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC");
    }

    /**
     * Routes with an empty id are rejected as well as the default route.
     */
    public static boolean routeAllowed(MediaRouter.RouteInfo routeInfo) {
        //Don't report the default route
        return !(TextUtils.isEmpty(routeInfo.getId())) && !(routeInfo.getId().endsWith("DEFAULT_ROUTE"));
    }


}
