package it.mediaset.premiumplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SeasonContainer;
import it.mediaset.premiumplay.data.model.SerieContainer;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.objects.LoggingRowContainer;
import it.mediaset.premiumplay.objects.Diagnostics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.core.Persister;

public class Utils {


    public static boolean isVideoContent(String contentType) {
        // The match is exact and case-sensitive. contentType must not be null.
        return (contentType.equals("VOD") ||
                contentType.equals("LIVE") ||
                contentType.equals("PPV") ||
                contentType.equals("EPISODE") ||
                contentType.equals("SEASON") ||
                contentType.equals("SERIES"));
    }

    /**
     * Comparator to order objects by their order id
     */
    public static Comparator<GenericData> orderIdComparator = new Comparator<GenericData>() {
        public int compare(GenericData lhs, GenericData rhs) {
            // Negative when lhs has the lower order id, so sorting is ascending.
            return lhs.getOrderId() - rhs.getOrderId();
        }
    };

    /**
     * Comparator to order tags by their order id
     */
    public static Comparator<TagData> orderIdTagComparator = new Comparator<TagData>() {
        public int compare(TagData lhs, TagData rhs) {
            return lhs.getOrderId() - rhs.getOrderId();
        }
    };



    /**
     * serialize an object into a byte array
     *
     * @param obj: Object to be serialized
     * @return byte[] with the byte array of the serialized object. Return null if any exception occurs
     */
    public static byte[] serializeObject(Object obj) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * deserialize a byte array into an object
     *
     * @param b: byte array of the serialized array
     * @return the deserialized object. Null if any exception occurs
     */
    public static Object deserializeObjectFromBytes(byte[] b) {
        // Any failure, including a missing class or corrupt bytes, is printed and turned into
        // null. Callers treat null as "nothing stored".
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    //multiplies the given timer value by 1000
    public static int toSeconds(int timer) {
        return (timer * 1000);
    }

    /**
     * read the in app data file as string
     *
     * @return String with in app data
     * @throws IOException
     */
    private static String readVideoFormAsset() throws IOException {
        StringBuilder buf = new StringBuilder();
        // The asset holds a Base64 text of a serialized VideoContainer. Lines are joined without
        // separators, which Base64 decoding does not need.
        InputStream json = InfinityApplication.getInstance().getAssets().open("fakevideocontainer");
        BufferedReader in = new BufferedReader(new InputStreamReader(json));
        String str;
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        return buf.toString();
    }

    /**
     * obtain in app data object
     *
     * @return VideoContainer object corresponding to the in app data. Null if any exception occurs
     */
    public static VideoContainer getInAppVideoData() {
        VideoContainer content = null;
        String encodedVideoData = null;
        try {
            encodedVideoData = readVideoFormAsset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty asset yields null instead of an exception.
        if ((encodedVideoData != null) && !encodedVideoData.equalsIgnoreCase("")) {
            byte[] encrequestBytes = Base64.decode(encodedVideoData, Base64.DEFAULT);
            content = ((VideoContainer) Utils.deserializeObjectFromBytes(encrequestBytes));
        }
        return content;
    }

    /**
     * Store the serialized video container, and its season and series data, keyed by the content id
     *
     * @param videoContainer VideoContainer object to store
     */
    public static void saveVideoData(VideoContainer videoContainer, VideoData episode, GenericData sourceContent, ArrayList<GenericData> seasons, ArrayList<GenericData> episodes) {
        //store the video container of the downloaded episode
        byte[] requestBytes = serializeObject(videoContainer);
        if (requestBytes != null) {
            // Base64.DEFAULT inserts line breaks into the encoded text. The matching Base64.decode
            // calls accept them.
            String encodedContent = Base64.encodeToString(requestBytes, Base64.DEFAULT);
            if (encodedContent != null) {
                ServerDataManager.getInstance().getDataStore().storeVideoContent(String.valueOf(videoContainer.getVideoData().getContentId()), encodedContent);
                Log.d("DOWNLOAD", "videoContainer saved: " + videoContainer.toString());
            }
        }

        int seasonContentId = 0;
        try {
            seasonContentId = videoContainer.getVideoData().getSeasonContentId();
        } catch (Exception e) {
            Log.e("DOWNLOAD", "(seasonContentId) error: " + e.getMessage() + "\n" + e.getStackTrace());
            e.printStackTrace();
        }
        //store the data related to the season of the downloaded episode
        if ((videoContainer != null) && (videoContainer.getVideoData() != null) && (seasonContentId != 0) && (sourceContent != null) && episode != null) {
            // The season is stored, and read back by its readers, under the episode's content id.
            // One already stored there is reused rather than replaced, so its offline episode ids
            // are kept alongside the new one.
            SeasonContainer currentSavedSeason = getStoredSeason(String.valueOf(videoContainer.getVideoData().getContentId()));
            if (currentSavedSeason == null) {
                currentSavedSeason = new SeasonContainer();
            }
            currentSavedSeason.setSourceContent(sourceContent);
            currentSavedSeason.setSeasonContentId(seasonContentId);
            currentSavedSeason.setSeasonId(videoContainer.getVideoData().getSeasonId());
            currentSavedSeason.addOfflineEpisodeId(String.valueOf(episode.getContentId()));
            currentSavedSeason.setEpisodes(episodes);
            byte[] requestSeasonBytes = serializeObject(currentSavedSeason);
            if (requestSeasonBytes != null) {
                String encodedContent = Base64.encodeToString(requestSeasonBytes, Base64.DEFAULT);
                if (encodedContent != null) {
                    ServerDataManager.getInstance().getDataStore().storeSeason(String.valueOf(videoContainer.getVideoData().getContentId()), encodedContent);
                }
            }
        }

        int seriesContentId = 0;
        try {
            seriesContentId = videoContainer.getVideoData().getSeriesContentId();
        } catch (Exception e) {
            Log.e("DOWNLOAD", "(seriesContentId) error: " + e.getMessage() + "\n" + e.getStackTrace());
            e.printStackTrace();
        }
        //store the data related to the series of the downloaded episode
        if ((videoContainer != null) && (videoContainer.getVideoData() != null) && (seriesContentId != 0) && sourceContent != null) {
            SerieContainer serieContainer = new SerieContainer();
            serieContainer.setSourceContent(sourceContent);
            serieContainer.setSeasonContentId(seasonContentId);
            serieContainer.setSeasonId(videoContainer.getVideoData().getSeasonId());
            serieContainer.setSeriesContentId(seriesContentId);
            serieContainer.setSeriesId(videoContainer.getVideoData().getSeriesId());
            serieContainer.setSeasons(seasons);

            byte[] requestSerieBytes = serializeObject(serieContainer);
            if (requestSerieBytes != null) {
                String encodedContent = Base64.encodeToString(requestSerieBytes, Base64.DEFAULT);
                if (encodedContent != null) {
                    ServerDataManager.getInstance().getDataStore().storeSerie(String.valueOf(videoContainer.getVideoData().getContentId()), encodedContent);
                }
            }
        }


    }

    /**
     * obtain the corresponding SeasonContainer object from a VideoData ID
     *
     * @param contentId video data id
     * @return Season container object corresponding to the video data id. Null if not exists or any exception occurs
     */
    public static SeasonContainer getStoredSeason(String contentId) {
        SeasonContainer content = null;
        String encodedData = ServerDataManager.getInstance().getDataStore().retrieveSeason(contentId);
        // Null or empty stored data gives null without attempting to decode.
        if ((encodedData != null) && !(encodedData.equalsIgnoreCase(""))) {
            byte[] encrequestBytes = Base64.decode(encodedData, Base64.DEFAULT);
            content = ((SeasonContainer) Utils.deserializeObjectFromBytes(encrequestBytes));
        }

        return content;
    }


    /**
     * obtain the corresponding SerieContainer object from a VideoData ID
     *
     * @param contentId video data id
     * @return Serie container object corresponding to the video data id. Null if not exists or any exception occurs
     */
    public static SerieContainer getStoredSerie(String contentId) {
        SerieContainer content = null;
        String encodedData = ServerDataManager.getInstance().getDataStore().retrieveSerie(contentId);
        if ((encodedData != null) && !(encodedData.equalsIgnoreCase(""))) {
            byte[] encrequestBytes = Base64.decode(encodedData, Base64.DEFAULT);
            content = ((SerieContainer) Utils.deserializeObjectFromBytes(encrequestBytes));
        }

        return content;
    }

    /**
     * obtain the corresponding VideoContainer object from a VideoData ID
     *
     * @param contentId video data id
     * @return videoContainer object corresponding to the video data id. Null if not exists or any exception occurs
     */
    public static VideoContainer getStoredContainer(String contentId) {

        VideoContainer content = null;
        String encodedVideoData = ServerDataManager.getInstance().getDataStore().retrieveVideoContent(contentId);
        if ((encodedVideoData != null) && !(encodedVideoData.equalsIgnoreCase(""))) {
            byte[] encrequestBytes = Base64.decode(encodedVideoData, Base64.DEFAULT);
            content = ((VideoContainer) Utils.deserializeObjectFromBytes(encrequestBytes));
        }

        return content;

    }


    /**
     * check whether there are stored video data for a specified video data id
     *
     * @param contentId video data id
     * @return true or false
     */
    public static boolean isVideoDataStored(String contentId) {
        // Only checks for a non-empty stored string. It does not check whether the string can be
        // deserialized.
        String encodedVideoData = ServerDataManager.getInstance().getDataStore().retrieveVideoContent(contentId);
        if ((encodedVideoData != null) && !(encodedVideoData.equalsIgnoreCase(""))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * remove video data for a video data id
     *
     * @param contentId video data id
     * @return true or false
     */
    public static boolean removeStoredVideoData(String contentId) {

        // The image cache entries are derived from the first variant's picture URLs. Any exception
        // here, for example when there are no variants, skips the store removal and the method
        // returns false.
        VideoContainer storedVideoData = getStoredContainer(contentId);
        if (storedVideoData != null) {
            try {
                if (storedVideoData.getVideoData() != null) {
                    String urlHeader =
                            ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(storedVideoData.getVideoData().getBaseUrl(),
                                    storedVideoData.getVideoData().getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HEADER);
                    String urlVertical =
                            ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(storedVideoData.getVideoData().getBaseUrl(),
                                    storedVideoData.getVideoData().getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);
                    ServerDataManager.getInstance().removeImage(urlHeader);
                    ServerDataManager.getInstance().removeImage(urlVertical);
                }
                // Returns what the data store reports for the removal.
                return ServerDataManager.getInstance().getDataStore().removeVideoContent(contentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Update video data (e.g. a bookmark has been set or the video data is starred)
     *
     * @param videoContainer
     */
    public static void updateVideoData(VideoContainer videoContainer) {
        if (videoContainer != null) {
            byte[] requestBytes = serializeObject(videoContainer);
            if (requestBytes != null) {
                String encodedContent = Base64.encodeToString(requestBytes, Base64.DEFAULT);
                if (encodedContent != null) {
                    // Writes under the same content-id key used by saveVideoData, so it overwrites
                    // the stored container.
                    ServerDataManager.getInstance().getDataStore().storeVideoContent(String.valueOf(videoContainer.getVideoData().getContentId()), encodedContent);
                }
            }
        }

    }

    /**
     * get the saved LoggingRow container class.
     *
     * @return LoggingRowContainer, this contains a list with the saved LoggingRow
     */
    public static LoggingRowContainer getLoggingRows() {
        LoggingRowContainer loggingRowContainer = null;
        String encodedLoggingRowContainer = ServerDataManager.getInstance().getDataStore().retrieveLoggingRows();
        // Returns null when no rows were ever saved or the stored data cannot be read.
        if ((encodedLoggingRowContainer != null) && !(encodedLoggingRowContainer.equalsIgnoreCase(""))) {
            byte[] encrequestBytes = Base64.decode(encodedLoggingRowContainer, Base64.DEFAULT);
            loggingRowContainer = ((LoggingRowContainer) Utils.deserializeObjectFromBytes(encrequestBytes));
        }

        return loggingRowContainer;
    }

    /**
     * Save a logging row container.
     *
     * @param container
     */
    public static void saveLoggingRowContainer(LoggingRowContainer container) {
        // Nothing is stored if serialization fails, so the previous rows stay in place.
        byte[] requestBytes = serializeObject(container);
        if (requestBytes != null) {
            String encodedContent = Base64.encodeToString(requestBytes, Base64.DEFAULT);
            if (encodedContent != null) {
                ServerDataManager.getInstance().getDataStore().storeLoggingRows(encodedContent);
            }
        }

    }


    /**
     * get the device model with the right uppercase. e.g. Asus Nexus 7 II or Samsung Galaxy S4
     *
     * @return device model
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. It avoids repeating the manufacturer: manufacturer
        // "acme" with model "acme X1" gives "Acme X1", while model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is uppercased and the rest is kept as is. A null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Convert the server time in milliseconds
     *
     * @param timestamp as server date
     * @return timestamp in milliseconds.
     */
    public static long getDateInMillis(long timestamp) {
        // Server timestamps may arrive in seconds or in milliseconds. The current time in
        // milliseconds has 13 digits, so a 10-digit value is taken as seconds and scaled:
        // 1500000000 becomes 1500000000000. A 13-digit value, or any length that differs by other
        // than exactly 3 digits, is returned unchanged.
        long now = System.currentTimeMillis();
        String nowMillisString = String.valueOf(now);
        String timestampString = String.valueOf(timestamp);
        int dateLength = nowMillisString.length();
        int timestampLength = timestampString.length();
        if ((dateLength - timestampLength == 3)) {

            timestamp = timestamp * 1000;
        }

        return timestamp;
    }


    /**
     * checks if the device is rooted. When connected, a device with an empty deviceUniqueID
     * is considered rooted.
     *
     * @return true if device id rooted, otherwise false.
     */
    public static boolean isRooted() {
        // Offline, the check always reports false. Online, a null or empty device unique id counts
        // as rooted. An exception while reading it also yields false.
        if (InfinityApplication.getInstance().isConnected()) {
            try {
                String deviceId = ServerDataManager.getInstance().getDataModel().getDeviceUniqueID();
                if ((deviceId == null) || (deviceId.equalsIgnoreCase(""))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * check the current market type.
     *
     * @return check the current market type
     */
    public static Constants.MARKET_TYPE getMarketType() {
        PackageManager pm = InfinityApplication.getInstance().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(InfinityApplication.getInstance().getPackageName(), 0);
            // Installer names are compared ignoring case. Only the two listed installers map to
            // PLAY_STORE and only the listed one maps to AMAZON. Any other installer, including
            // none at all (a null installer name), is treated as SAMSUNG_APPS.
            if ((pm.getInstallerPackageName(info.packageName) != null) && (pm.getInstallerPackageName(info.packageName).equalsIgnoreCase("com.android.vending") ||
                    pm.getInstallerPackageName(info.packageName).equalsIgnoreCase("com.google.android.feedback"))) {
                return Constants.MARKET_TYPE.PLAY_STORE;
            } else if ((pm.getInstallerPackageName(info.packageName) != null) && (pm.getInstallerPackageName(info.packageName).equalsIgnoreCase("com.amazon.venezia"))) {
                return Constants.MARKET_TYPE.AMAZON;
            } else {
                return Constants.MARKET_TYPE.SAMSUNG_APPS;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the package lookup throws NameNotFoundException.
        return Constants.MARKET_TYPE.PLAY_STORE;
    }


    /**
     * Get the current application version code.
     *
     * @return get the current application version code.
     */
    public static int getVersionCode() {
        // The base version code comes from app.versionCode and stays 0 if that lookup fails.
        int versionCode = 0;
        try {
            versionCode = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.versionCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Constants.MARKET_TYPE marketType = getMarketType();
        int appversionCode = 0;
        // A store-specific property overrides the base only when it is nonzero. Failures reading
        // it are ignored. For example, a base of 120 with app.versionCodePS at 0 returns 120.
        if (marketType.equals(Constants.MARKET_TYPE.PLAY_STORE)) {
            try {
                appversionCode = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.versionCodePS");
            } catch (Exception e) {
            }

            if (appversionCode != 0)
                versionCode = appversionCode;

        } else if (marketType.equals(Constants.MARKET_TYPE.AMAZON)) {
            try {
                appversionCode = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.versionCodeAMZN");
            } catch (Exception e) {
            }

            if (appversionCode != 0)
                versionCode = appversionCode;

        } else {
            try {
                appversionCode = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.versionCodeSA");
            } catch (Exception e) {
            }

            if (appversionCode != 0)
                versionCode = appversionCode;
        }


        return versionCode;
    }


    /**
     * show a custom toast in the activity context
     *
     * @param textMessage  message to display
     * @param context      the calling activity context
     * @param toastDuration duration of the toast (short=short; long= long)
     */
    public static void showCustomToast(String textMessage, Activity context, int toastDuration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_white_layout,
                (ViewGroup) context.findViewById(R.id.toast_layout_root));

        TextView messageTextView = (TextView) layout.findViewById(R.id.text_message);
        messageTextView.setText(textMessage);

        Toast ratingToast = new Toast(context.getApplicationContext());
        // FILL gravity stretches the toast view over the screen. The toast is created on the
        // application context, while the layout is inflated with the activity.
        ratingToast.setGravity(Gravity.FILL, 0, 0);
        ratingToast.setDuration(toastDuration);
        ratingToast.setView(layout);
        ratingToast.show();
    }

    /**
     * queue the logging item related to an api call (user rate, user favorites, set favorite etc).
     *
     * @param loggingType    temars types: APIS.
     * @param starttime      this contains the start time for the current called.
     * @param endtime        this contains the end time for the current called.
     * @param action         action type.
     * @param additionalData aditional data related the API call.
     * @param exception      this contains the exception msg if it happens, otherwise this field should be empty.
     */
    public static void addAPILogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES loggingType, long starttime, long endtime, String action,
                                     String additionalData, String exception) {
        // The row is built and handed to the task. Nothing is stored on the calling thread.
        AddLoggingTask addLoggingTask = new AddLoggingTask(loggingType, starttime, endtime, action, additionalData, exception);
        addLoggingTask.execute();
    }

    /**
     * queue the profiling logging item related to the stop content.
     *
     * @param loggingType    temars types: ON_PLAY, MIDDLE_PLAY or OFF_PLAY
     * @param eventType      one of the events.
     * @param contentId      content id.
     * @param cpId           cp_id of the content.
     * @param contentType    type of the content.
     * @param starttime      this contains the start time for the current called.
     * @param endtime        this contains the end time for the current called.
     * @param additionalData aditional data related the stop content API call.
     * @param exception      this contains the exception msg if it happens, otherwise this field should be empty.
     */
    public static void addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES loggingType, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES eventType, String contentId,
                                           String cpId, String contentType, long starttime, long endtime, String additionalData,
                                           String exception) {
        AddLoggingTask addLoggingTask = new AddLoggingTask(loggingType, eventType, contentId, cpId, contentType, starttime, endtime, additionalData, exception);
        addLoggingTask.execute();
    }


    /**
     * queue the video quality logging item related to the stop content.
     *
     * @param exception                  this contains the exception msg if it happens, otherwise this field should
     *                                   be empty.
     * @param contentId                  this contains the content id.
     * @param cpId                       this contains the cp_id.
     * @param contentType                this contains the content type.
     * @param startupTime                the time waited for the content to start playing.
     * @param bufferTime                 the time spent buffering in the middle of the playing.
     * @param avarageBitrate             this contains the average bitrate.
     * @param bookmark                   this contains the bookmark.
     * @param deltaThreshold             this contains the delta threshold.
     * @param clientIpStart              this contains the clientIpStart.
     * @param serverIpStart              this contains the serverIpStart.
     * @param videoQualityStartDate      this contains the date logged when the player starts to play the content
     * @param clientIpEnd                this contains the clientIpEnd.
     * @param serverIpEnd                this contains the serverIpEnd.
     * @param videoQualityEndDate        this contains the date logged when the player stops playing the content
     * @param dns                        this contains the dns ip.
     * @param networkMbpsAverageSpeed    this contains the network speed.
     */
    public static void addVideoQualityLogging(String exception, String contentId, String cpId, String contentType, String startupTime, String bufferTime,
                                              String avarageBitrate, String bookmark, String deltaThreshold, String clientIpStart, String serverIpStart, String videoQualityStartDate,
                                              String clientIpEnd, String serverIpEnd, String videoQualityEndDate, String dns, String networkMbpsAverageSpeed

    ) {


        AddLoggingTask addLoggingTask = new AddLoggingTask(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.VIDEO_QUALITY, exception, contentId, cpId, contentType,
                startupTime, bufferTime, avarageBitrate, bookmark, deltaThreshold, clientIpStart, serverIpStart, videoQualityStartDate, clientIpEnd, serverIpEnd,
                videoQualityEndDate, dns, networkMbpsAverageSpeed);
        addLoggingTask.execute();

    }

    /**
     * clear the stored logging rows.
     */
    public static void resetLoggings() {
        // Clears only the stored rows. The sent date is kept separately.
        ServerDataManager.getInstance().getDataStore().resetLoggingRows();
    }


    /**
     * store the date when log rows were sent to the server
     */
    public static void saveLoggingsSentDate() {
        ServerDataManager.getInstance().getDataStore().saveLoggingsSentDate();
    }


    /**
     * Get the last time when logs were sent to the server
     *
     * @return date for last time logs were sent
     */
    public static long getLoggingsSentDate() {
        return ServerDataManager.getInstance().getDataStore().getLoggingsSentDate();
    }


    /**
     * find the action from the service id
     *
     * @param id
     * @return action
     */
    public static String getActionById(int id) {
        String action = "";

        // Ids not listed return "". Several ids share one endpoint, for example 1008, 2020 and
        // 2057 all map to search contents.
        switch (id) {

            case 1001:
                action = Constants.getLoginEndpoint();
                break;
            case 1005:
                action = Constants.getUserRatingEndpoint();
                break;
            case 1006:
                action = Constants.setRatingEndpoint();
                break;
            case 1007:
                action = Constants.setFavoriteEndpoint();
                break;
            case 1008:
                action = Constants.getSearchContents();
                break;
            case 2001:
                action = Constants.getStaticArrayList();
                break;
            case 2002:
                action = Constants.getArrayContentList();
                break;
            case 2003:
                action = Constants.getCatalogueTreeArrayList();
                break;
            case 2004:
                action = Constants.getHeaderInfo();
                break;
            case 2005:
                action = Constants.getContentListAction();
                break;
            case 2009:
                action = Constants.getGetMenuItems();
                break;
            case 2010:
                action = Constants.getPropertiesFile();
                break;
            case 2011:
                action = Constants.getTagArrayContentList();
                break;
            case 2012:
                action = Constants.getFavoriteEndpoint();
                break;
            case 2013:
                action = Constants.getProfileEndpoint();
                break;
            case 2014:
                action = Constants.getGoLogOut();
                break;
            case 2015:
                action = Constants.getSimilarContentsEndpoint();
                break;
            case 2016:
                action = Constants.getCategoryByTagName();
                break;
            case 2017:
                action = Constants.getAggregatedContentDetails();
                break;
            case 2018:
                action = Constants.getGetCDN();
                break;
            case 2019:
                action = Constants.getCheckAggregatedContentRights();
                break;
            case 2020:
                action = Constants.getSearchContents();
                break;
            case 2021:
                action = Constants.getStopContentEndPoint();
                break;
            case 2022:
                action = Constants.getKeepAlive();
                break;
            case 2023:
                action = Constants.getAggregatedContentDetails();
                break;
            case 2025:
                action = Constants.getGetCDN();
                break;
            case 2026:
                action = Constants.getPrice();
                break;
            case 2027:
                action = Constants.getRegisterDevice();
                break;
            case 2028:
                action = Constants.getPurchaseItemPGW();
                break;
            case 2053:
                // This is the only entry read from a runtime property instead of Constants.
                String str_url = ServerDataManager.getInstance().getDataModel().getStringProperty("app.url.wordpress");
                action = str_url;
                break;
            case 2054:
                action = Constants.getLoginEndpoint();
                break;
            case 2055:
                action = Constants.getAccountDeviceList();
                break;
            case 2056:
                action = Constants.getPurchaseItemPGW();
                break;
            case 2057:
                action = Constants.getSearchContents();
                break;

        }
        return action;
    }


    public static Diagnostics getIpMappingResponse() {
        try {
            // Both the connection and socket timeouts are 60000 ms.
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 60000;//60 secs
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            try {
            String url = "http://cdn-diagnostics.example/serverip";
            HttpGet httpMethod = new HttpGet(url);
            httpMethod.setHeader("Accept", "application/xml");

            HttpResponse response = null;

            response = httpclient.execute(httpMethod);

            // Only a 200 response is parsed. Any other status, empty entity or exception returns
            // null.
            if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String res = EntityUtils.toString(entity);
                    org.simpleframework.xml.Serializer serializer = new Persister();
                    // Passing false makes the read non-strict, so XML elements not mapped in
                    // Diagnostics are ignored.
                    return serializer.read(Diagnostics.class, new StringReader(res), false);
                }

            }
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    /**
     * update stop content timing parameters before the CDN call
     *
     * @param startFruitionTiming true if you want to set fruition timing in the response, false otherwise
     * @param totalDuration       total media duration
     * @param timePosition        bookmark position
     * @param currentTime         current play position
     * @param contentId           content id of the played content
     * @param channel             channel used in the GetCDN call
     */
    public static void updateStopContent(boolean startFruitionTiming, double totalDuration, long timePosition, double currentTime, int contentId, String channel) {
        // This overload always reports "VOD". The bookmark position is passed through as
        // videoStartTime.
        updateStopContent(startFruitionTiming, "VOD", totalDuration, timePosition, currentTime, contentId, channel);

    }

    /**
     * update stop content timing parameters before the CDN call
     *
     * @param startFruitionTiming true if you want to set fruition timing in the response, false otherwise
     * @param videoType           VOD LIVE CATCH-UP etc...
     * @param totalDuration       total media duration
     * @param videoStartTime      bookmark position
     * @param currentTime         current play position
     * @param contentId           content id of the played content
     * @param channel             channel used in the GetCDN call
     */
    public static void updateStopContent(boolean startFruitionTiming, String videoType, double totalDuration, long videoStartTime, double currentTime, int contentId, String channel) {
        // Timing values for the stop-content report. Elapsed times are measured from the start
        // timestamp held in the data model, so that timestamp must be set when playback starts.
        long timePosition = ServerDataManager.getInstance().getDataModel().getStartForStopContent();
        long fruitionTiming = 0;
        long reproductionTiming = System.currentTimeMillis() - timePosition;
        // resetBookmarkDelta is in seconds and falls back to 30 when the property is 0. It is
        // multiplied by 1000 for the comparison below because durations and positions are in
        // milliseconds.
        int resetBookmarkDelta = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.player.resetBookmarkDelta");
        if (resetBookmarkDelta == 0) {
            resetBookmarkDelta = 30;
        }
        // A bookmark close to the end is cleared so the next play starts from the beginning. For
        // example, with a total duration of 600000 and a start time of 580000 the gap is 20000,
        // which is within 30000, so the bookmark becomes 0.
        if (totalDuration - videoStartTime <= resetBookmarkDelta * 1000) {
            videoStartTime = 0;
        }
        // Fraction of the content watched, capped at 1. For example, 700000 / 600000 is about 1.17
        // and is stored as 1. A zero duration with a positive current time gives infinity, which
        // the cap also turns into 1.
        double visionPerc = currentTime / totalDuration;
        if (visionPerc > 1)
            visionPerc = 1;
        if (startFruitionTiming) {
            // Fruition time is the time since start minus the accumulated pause time, so pauses
            // don't count as viewing.
            fruitionTiming = System.currentTimeMillis() - timePosition - ServerDataManager.getInstance().getDataModel().getPauseForStopContent();
            // While paused, the value is replaced by the time since the current pause began. The
            // pause flag is cleared so a later call does not repeat this branch.
            if (ServerDataManager.getInstance().getDataModel().isInPause()) {
                fruitionTiming = System.currentTimeMillis() - ServerDataManager.getInstance().getDataModel().getStartPauseForStopContent();
                ServerDataManager.getInstance().getDataModel().setIsInPause(false);
            }

            // The result is clamped to the range from 0 to the movie duration. The upper bound
            // applies only when a positive movie duration is known.
            if (fruitionTiming < 0) {
                fruitionTiming = 0;
            }

            if (fruitionTiming > ServerDataManager.getInstance().getDataModel().getMovieDurationForStopContent() && ServerDataManager.getInstance().getDataModel().getMovieDurationForStopContent() > 0) {
                fruitionTiming = ServerDataManager.getInstance().getDataModel().getMovieDurationForStopContent();
            }

        }
        // The bookmark and fruition values are passed as strings, with the content type fixed to
        // "CATALOGUE". They are stored before stopContent is issued for the same channel.
        CDNUtils.storeCDN(contentId, videoType, "CATALOGUE", String.valueOf(videoStartTime), String.valueOf(fruitionTiming), visionPerc, channel);

        // The arguments are positional. reproductionTiming (wall-clock time since start, pauses
        // included) fills startupTime, the buffer time is "0", videoStartTime fills bookmark, and
        // fruitionTiming fills deltaThreshold. contentId is also sent as cpId.
        Utils.addVideoQualityLogging("", String.valueOf(contentId),
                String.valueOf(contentId), videoType,
                String.valueOf(reproductionTiming), String.valueOf(0), "",
                String.valueOf(videoStartTime), String.valueOf(fruitionTiming), "", "",
                "", "", "", "", "", "");

        Log.d("STOPCONTENT", "updateStopContent(), videoType=" + videoType);
        Log.d("STOPCONTENT", "updateStopContent(), caller=" + Utils.class.getSimpleName());
        ServerDataManager.getInstance().stopContent(channel);
    }

    public static void setRemoteIndicatorDrawable(MediaRouteButton mediaRouteButton, Drawable d) {
        try {
            // the remote indicator is private, so it is replaced through reflection
            Field mRemoteIndicatorField = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
            mRemoteIndicatorField.setAccessible(true);
            Drawable mRemoteIndicator;

            // The old indicator loses its callback and is unscheduled, so it can no longer
            // invalidate the button or keep animation callbacks on it.
            mRemoteIndicator = (Drawable) mRemoteIndicatorField.get(mediaRouteButton);
            if (mRemoteIndicator != null) {
                mRemoteIndicator.setCallback(null);
                mediaRouteButton.unscheduleDrawable(mRemoteIndicator);
            }
            mRemoteIndicatorField.set(mediaRouteButton, d);
            // The new drawable takes the button as its callback and copies the button's current
            // state and visibility, so it draws in step with the button from the start.
            if (d != null) {
                d.setCallback(mediaRouteButton);
                d.setState(mediaRouteButton.getDrawableState());
                d.setVisible(mediaRouteButton.getVisibility() == View.VISIBLE, false);
            }

        } catch (Exception e) {
            // If the private field is absent or inaccessible, the failure is only logged and the
            // button keeps its current indicator.
            Log.e("", "problem changing drawable:" + e.getMessage());
        }

        // This runs whether or not the replacement succeeded.
        mediaRouteButton.refreshDrawableState();
    }


    /**
     * Check if It is an Amazon device.
     *
     * @return true if it is an Amazon device, false otherwise.
     */
    public static boolean isAmazonDevice() {
        // The match is exact and case-sensitive on the manufacturer string.
        return Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Convert time string, ad hoc for timezone, as "17:59:51.000" as milliseconds
     *
     * @param time the string to convert
     * @return the representation of time in milliseconds
     */
    public static long convertTimeToMillisecond(String time) {
        // A null time maps to 0.
        if (time == null) {
            return 0;
        }
        // An eight-character time without milliseconds, such as "17:59:51", is padded to
        // "17:59:51.000" to match the pattern.
        if (time.length() == 8) {
            time += ".000";
        }
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // We specify the timezone, otherwise it takes the android system default, while for conversion we need the GMT+0
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date temp = null;
        try {
            // Parsing on the epoch date in UTC makes the result the milliseconds since midnight.
            // "17:59:51.000" gives 17*3600000 + 59*60000 + 51000 = 64791000.
            temp = inputDateFormat.parse("1970-01-01 " + time);
        } catch (ParseException exc) {
            exc.printStackTrace();
        }
        return temp != null ? temp.getTime() : 0;
    }

    /**
     * map an SSL type name to its integer value
     *
     * @param type_SSL the String
     * @return 0 for SSLTypePEM, 1 for SSLTypeDER, 2 for SSLTypeENG, -1 otherwise
     */
    public static int getIntValueForSSLType(String type_SSL) {
        // Names are matched ignoring case. Null or unknown names give -1.
        if (type_SSL != null) {
            if (type_SSL.equalsIgnoreCase("SSLTypePEM")) {
                return 0;
            } else if (type_SSL.equalsIgnoreCase("SSLTypeDER")) {
                return 1;
            } else if (type_SSL.equalsIgnoreCase("SSLTypeENG")) {
                return 2;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * retrive the extension from a file filePath
     *
     * @param filePath the path
     * @return the extension
     * @throws Exception
     */
    public static String getFileLowerCaseExtension(String filePath) throws Exception {
        // A path with no dot, or only a leading dot such as ".hidden", throws. "video.MP4" gives
        // "mp4", and a trailing dot gives "".
        int lastDotInPath = filePath.lastIndexOf(".");
        if (lastDotInPath <= 0) {
            throw new Exception("impossible to find extension");
        } else {
            String strExtension = filePath.substring(lastDotInPath + 1);
            return strExtension.toLowerCase();
        }
    }

    /**
     * calculate and return an MD5 from a String
     *
     * @param text the text for wich calculate the MD5
     * @return the md5
     */
    public static String getMD5Hash(String text) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF keeps negative bytes positive, and padding keeps two digits
                // per byte. For example, 0x0A becomes "0a", so the result is always 32 hex
                // characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static String getRealPathFromURI(Activity context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to the activity's lifecycle. The path is read from the
        // first row's DATA column.
        Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * return true if string exists in stringArray
     *
     * @param string      string to find
     * @param stringArray string array to find in
     * @return true if exists, otherwise false
     */
    public static boolean isStringInList(String string, String[] stringArray) {

        // A null string or array gives false. Null entries in the array never match.
        if (string != null && stringArray != null) {
            for (String s : stringArray) {
                if (string.equals(s)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }


    public static ByteBuffer fileToByteBuffer(String path) {
        try {
            FileInputStream fis = new FileInputStream(path);
            File f = new File(path);
            // The buffer is sized to the file length, at least one byte, and reused as the read
            // chunk. Any exception returns null.
            byte[] buffer = new byte[Math.max((int)f.length(), 1)];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(buffer.length);
            int count = 0;
            while ((count = fis.read(buffer)) != -1)
                outputStream.write(buffer, 0, count);
            ByteBuffer bb = ByteBuffer.wrap(outputStream.toByteArray());
            fis.close();

            return bb;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a list of cookies into a String array of "name=value" for easier parsing
     *
     * @param cookies DefaultHttpClient.getCookieStore().cookies();
     * @return String array of "name=value" strings
     */
    public static String[] cookiesToArray(@NonNull List<Cookie> cookies) {
        String[] cookieArray = new String[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            cookieArray[i] = cookieToString(cookies.get(i));
        }
        return cookieArray;
    }

    /**
     * Formats a list of cookies into a single semicolon-delimited string of cookies
     *
     * @param cookies DefaultHttpClient.getCookieStore().cookies();
     * @return  a single semicolon-delimited string of cookies
     */
    public static String cookiesAsString(@NonNull List<Cookie> cookies){
        String[] cookieArray = cookiesToArray(cookies);
        // Entries are joined with ";" and no space, for example "a=1;b=2". An empty list gives "".
        return TextUtils.join(";", cookieArray);
    }

    /**
     * Formats a single cookie to name=value
     */
    public static String cookieToString(Cookie cookie){
        // Name and value are inserted as they are, without encoding.
        return String.format("%s=%s", cookie.getName(), cookie.getValue());
    }

    public static String generateLicenseUrl(int cp_id, boolean forCast, boolean forDownload) {

        // Cast playback takes its channel from the Cast helper, everything else uses the fixed app
        // channel.
        String channel = forCast ? Cast.getChannel() : Constants.CHANNEL;
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(Constants.getHostScheme())
                .encodedAuthority(Constants.getHost())
                .appendEncodedPath(Constants.getBaseEndPoint())
                .appendQueryParameter("action", Constants.getGetDrmLicenseUrl())
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("cp_id", String.valueOf(cp_id));
        // isDownload is present only for downloads. It is never sent with a value other than "Y".
        if (forDownload) {
            uriBuilder.appendQueryParameter("isDownload", "Y");
        }
        return uriBuilder.build().toString();
    }

}
