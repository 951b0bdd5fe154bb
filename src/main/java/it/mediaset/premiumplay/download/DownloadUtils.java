/*
 * Turns a downloadable title into a stored VideoContainer and keeps that record current. The three
 * serializers copy title, stream URL, duration, subtitles, media base URL and the VideoData into a
 * new container, fetch a header or trailer image plus a vertical image, and save through
 * Utils.saveVideoData; the episode variants also pass series content and lists. The update methods
 * reload the stored container by content id, change its state, progress or licence fields and save
 * it again. They are synchronized on the class, so these read-modify-write steps do not
 * interleave. The remaining methods turn days or hours into licence end times.
 */
package it.mediaset.premiumplay.download;

import android.util.Log;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.VariantsContentRights;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;

public class DownloadUtils {

    /** VOD */
    public static void serializeVideo(String contentUrl, long duration, String[] subtitles, VideoData currentContent) {

        // A zero duration is stored as 1000, so the saved record never has duration 0; for
        // example, 0 becomes 1000 while 5400 is kept.
        if (duration == 0) duration=1000;

        // A null content saves nothing.
        if (null != currentContent) {
            if (null != currentContent.getUrlPictures()) {
                currentContent.setUrlPictures(currentContent.getUrlPictures());
            }


            // For episodes, the details are replaced by the data model's episode details when it
            // has them; otherwise the content keeps its own. getContentType must not be null here.
            if (currentContent.getContentType().equalsIgnoreCase("EPISODE")) {
                AggregatedContentDetails aggregatedContentDetails = ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(currentContent.getContentId());
                if (null != aggregatedContentDetails) {
                    currentContent.setAggregatedContentDetails(aggregatedContentDetails);
                    aggregatedContentDetails.getVariantsList().get(0).setUrlPictures(aggregatedContentDetails.getVariantsList().get(0).getUrlPictures());

                }
            } else
                currentContent.getAggregatedContentDetails().getVariantsList().get(0).setUrlPictures(currentContent.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures());

            VideoContainer videoContainer = new VideoContainer();
            if (MyConstants.LOG_IS_ENABLED)
                Log.v("MyTag", "DownloadUtils -> serializeVideo()");

            // The stored title is the unique title from the additional data of the first content
            // info.
            videoContainer.setTitoloContenuto(currentContent.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getContentUniqueTitle());
            videoContainer.setUrl(contentUrl);
            videoContainer.setDuration(duration);
            videoContainer.setSubtitles(subtitles);

            String baseUrl = ServerDataManager.getInstance().getDataModel().getStringProperty("app.url.media");

            // Movies use the HEADER image kind, while the episode serializers use
            // HORIZONTAL_TRAILER; all three also fetch VERTICAL_VH.
            String urlHeader = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,currentContent.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HEADER);
            String urlVertical = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,currentContent.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);


            currentContent.setBaseUrl(baseUrl);


            videoContainer.setVideoData(currentContent);
            // Image fetch failures are swallowed, so the container is still saved without the
            // images.
            try{
                ServerDataManager.getInstance().downloadImage((urlHeader));
                ServerDataManager.getInstance().downloadImage((urlVertical));
            }catch(Exception e){}


            // Only the container is saved for a movie; the null arguments are the episode and
            // series data used by the other serializers.
            Utils.saveVideoData(videoContainer, null, null, null, null);

        }
    }




    /**
     * Tablet episode serializer. myVideoData must already carry its details, which the tablet path
     * attaches from the intent. It is saved with the source content, the series children as
     * listSeason and the season children as listEpisods.
     */
    public static void serializeEpisode(String contentUrl, long duration,  String videoSubs[], VideoData myVideoData, GenericData currentContent, ArrayList<GenericData> listSeason, ArrayList<GenericData> listEpisods) {


        if (duration == 0) {
            duration = 1000;
        }

        if (null != myVideoData.getUrlPictures()) {
            myVideoData.setUrlPictures(myVideoData.getUrlPictures());
        }

        myVideoData.getAggregatedContentDetails().getVariantsList().get(0).setUrlPictures(myVideoData.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures());

        VideoContainer videoContainer = new VideoContainer();
        if (MyConstants.LOG_IS_ENABLED)
            Log.v("MyTag", "DownloadUtils -> serializeEpisode()");

        // As in the other serializers, the title and both image URLs are read from the first
        // content info and the first variant, so neither list may be empty.
        videoContainer.setTitoloContenuto(myVideoData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getContentUniqueTitle());
        videoContainer.setUrl(contentUrl);
        videoContainer.setDuration(duration);
        videoContainer.setSubtitles(videoSubs);

        String baseUrl = ServerDataManager.getInstance().getDataModel().getStringProperty("app.url.media");

        String urlHeader = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,myVideoData.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
        String urlVertical = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,myVideoData.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);

        try{
            ServerDataManager.getInstance().downloadImage((urlHeader));
            ServerDataManager.getInstance().downloadImage((urlVertical));
        }catch (Exception ex){}


        myVideoData.setBaseUrl(baseUrl);


        videoContainer.setVideoData(myVideoData);
        ServerDataManager.getInstance().downloadImage(urlHeader);
        ServerDataManager.getInstance().downloadImage(urlVertical);
        // Unlike the movie path, the episode, source content and both lists are handed to
        // saveVideoData along with the container.
        Utils.saveVideoData(videoContainer, myVideoData, currentContent, listSeason, listEpisods);


    }



    /**  used for phones */
    public static void serializeEpisodePhone(String contentUrl, long duration,String videoSubs[] , VideoData myVideoData, GenericData currentContent, ArrayList<GenericData> listSeason, ArrayList<GenericData> listEpisods) {

        if (duration == 0) {
            duration = 1000;
        }

        // Phone episode serializer. The data model's episode details for this content id overwrite
        // whatever the passed VideoData held, so the data model must have details for that id.
        final DataModel dataModel = ServerDataManager.getInstance().getDataModel();

        if (null != myVideoData.getUrlPictures()) {
            myVideoData.setUrlPictures(myVideoData.getUrlPictures());
        }

        myVideoData.setAggregatedContentDetails(dataModel.getEpisodeAggregatedContentDetails(myVideoData.getContentId()));

        dataModel.getEpisodeAggregatedContentDetails(myVideoData.getContentId()).getVariantsList().get(0).setUrlPictures(dataModel.getEpisodeAggregatedContentDetails(myVideoData.getContentId()).getVariantsList().get(0).getUrlPictures());

        VideoContainer videoContainer = new VideoContainer();

        if (MyConstants.LOG_IS_ENABLED)
            Log.v("MyTag", "DownloadUtils -> serializeEpisodePhone()");

        videoContainer.setTitoloContenuto(myVideoData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getContentUniqueTitle());
        videoContainer.setUrl(contentUrl);
        videoContainer.setDuration(duration);
        videoContainer.setSubtitles(videoSubs);
        String baseUrl = ServerDataManager.getInstance().getDataModel().getStringProperty("app.url.media");
        String urlHeader = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,dataModel.getEpisodeAggregatedContentDetails(myVideoData.getContentId()).getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
        String urlVertical = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseUrl,dataModel.getEpisodeAggregatedContentDetails(myVideoData.getContentId()).getVariantsList().get(0).getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);
        try {
            ServerDataManager.getInstance().downloadImage(urlHeader);
            ServerDataManager.getInstance().downloadImage(urlVertical);
        }catch (Exception e){}

        myVideoData.setBaseUrl(baseUrl);
        // The series content id is copied from currentContent, which therefore must not be null.
        myVideoData.setSeriesContentId(currentContent.getSeriesContentId());

        videoContainer.setVideoData(myVideoData);
        ServerDataManager.getInstance().downloadImage(urlHeader);
        ServerDataManager.getInstance().downloadImage(urlVertical);

        Utils.saveVideoData(videoContainer, myVideoData, currentContent, listSeason, listEpisods);

    }


    /**
     * Records a new state for a stored download. NEW clears the licence flag; INITIALIZED marks
     * the licence acquired with an end time of now plus 604,800,000 ms; any other state changes
     * only the state. Unknown content ids are ignored.
     */
    public static synchronized void updateSerializedData(int contentId, DownloadState state) {
        VideoContainer container = Utils.getStoredContainer(String.valueOf(contentId));

        if (container != null) {
            container.setState(state);

            if (DownloadState.NEW.equals(state)) {
                container.setLicenseDownloaded(false);

            } else if (DownloadState.INITIALIZED.equals(state)) {

                container.setLicenseDownloaded(true);
                container.setLicenseEndTime(System.currentTimeMillis() + getDefaultExpTime());
            }

            Utils.saveVideoData(container, null, null, null, null);
        }
    }


    /**
     * Copies progress from a running item into its stored container: local server URL, percentage,
     * state and a size estimate, all overwritten on each call.
     */
    public static synchronized void updateSerializedData(int contentId, DownloadVideoItem item) {
        VideoContainer container = Utils.getStoredContainer(String.valueOf(contentId));

        if (container != null) {

            container.setUrl(item.getLocalServerUrl());
            container.setDownloadPercentage(item.getProgress());

            // calcola progresso sulla dimensione del contenuto
            float estimatedSize = ((float) item.getProgress() / 100) * item.getEstimatedSizeInMB();
            // For example, progress 50 with an 800 MB estimate stores 400.0. The float cast above
            // keeps 50/100 from becoming integer 0.
            container.setSizeOfDownloadedContent(estimatedSize);
            container.setState(item.getState());

            Utils.saveVideoData(container, null, null, null, null);
        }
    }

    /**
     * Marks the offline licence of a stored container as acquired, with the default end time,
     * leaving its download state as it is.
     */
    public static synchronized void updateSerializedLicense(int contentId) {
        VideoContainer container = Utils.getStoredContainer(String.valueOf(contentId));

        if (container != null) {
            container.setLicenseDownloaded(true);
            container.setLicenseEndTime(System.currentTimeMillis() + getDefaultExpTime());
            Utils.saveVideoData(container, null, null, null, null);
        }
    }

    //default 7 days
    public static long getDefaultExpTime() {
        // 7 × 86,400,000 = 604,800,000 ms.
        return getDwnExpTime(7);
    }

    //default 48h
    public static long getDefaultDwnExpTimeAfterPlay(){
        // 48 × 3,600,000 = 172,800,000 ms.
        return getDwnExpTimeAfterPlay(48);
    }

    private static long getDwnExpTime(int days) {
        // The long literal makes the product long, so large counts do not overflow int; 30 days
        // give 2,592,000,000 ms, above Integer.MAX_VALUE.
        return (24 * 60 * 60 * 1000L) * days;
    }

    private static long getDwnExpTimeAfterPlay(int hours) {
        return (60 * 60 * 1000L) * hours;
    }


    /**
     * Sets the licence end time from the cached rights of the container's content: before the
     * first play, now plus the first variant's download days; after it, now plus that variant's
     * hours. It changes only the passed object and saves nothing.
     */
    public static void updateExpirationTime(VideoContainer container){

        // Any exception in this block, such as no cached rights, an empty variant list or a
        // container without video data, sends control to the default times below.
        try{

            int contentId=container.getVideoData().getContentId();
            // aggiorna cache licenza download su video container
            VariantsContentRights variant= ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(contentId).getVariantsList().get(0);
            //se non ho ancora fatto play utilizzo dwnDays
            if(!container.isAlreadyPlayed()) {
                // A day count of 0 gives an end time of now.
                int expdays = variant.getDwnDays();
                container.setLicenseEndTime(System.currentTimeMillis() + DownloadUtils.getDwnExpTime(expdays));
            }else{
                int expdays = variant.getDwnHours();
                container.setLicenseEndTime(System.currentTimeMillis() + DownloadUtils.getDwnExpTimeAfterPlay(expdays));
            }

        }catch(Exception ex){
            //default 7 days, or 48 hours after play
            if(!container.isAlreadyPlayed()) {
                container.setLicenseEndTime(System.currentTimeMillis() + DownloadUtils.getDefaultExpTime());
            }else{
                container.setLicenseEndTime(System.currentTimeMillis() + DownloadUtils.getDefaultDwnExpTimeAfterPlay());
            }
        }

    }


};
