/*
 * Runs download requests as a started Android service. Each start intent carries one boolean
 * action flag, checked in the order init, resume, shutdown; when none of them is set, the intent
 * is treated as a start request carrying a provider id and a download mode. Resume and start call
 * DownloadManager.getInstance() without a null check, while shutdown checks it, so an init intent
 * is expected before them. A start request derives a non-zero duration and reads the stream URL
 * for the provider id from the CDN VOD data, along with subtitles. It then stores the content
 * metadata through DownloadUtils and only after that asks DownloadManager to start. Removing the
 * app task shuts everything down and stops the service.
 */
package it.mediaset.premiumplay.download;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.VideoData;

import java.util.ArrayList;

public class DownloadService extends Service {
    /**
     * Action flags. When several are true in one intent, only the first in the order init, resume,
     * shutdown is acted on, and start is considered only when none of those three is set.
     */
    public static final String EXTRA_START_DOWNLOAD = "start_download";
    public static final String EXTRA_INIT_DOWNLOAD = "init_download";
    public static final String EXTRA_RESUME_DOWNLOAD = "resume_download";
    public static final String EXTRA_SHUTDOWN = "shutdown_download";
    /**
     * Content provider id. It must be above zero for a start request, so the default 0 makes the
     * request be ignored.
     */
    public static final String EXTRA_CP_ID="cp_id";
    /**
     * One of MOVIE, EPISODE or EPISODE_TABLET. The mode chooses which extras are read and which
     * DownloadUtils serializer stores the metadata.
     */
    public static final String EXTRA_DOWNLOAD_MODE="download_mode";
    //content details data
    public static final String EXTRA_CONTENT_DETAILS="content_details";
    /**
     * Extras read by the episode modes; the integer ids among them default to 0 when absent.
     */
    public static final String EXTRA_SOURCE_CONTENT="source_content";
    public static final String EXTRA_EPISODE_CONTENT_ID="episode_content_id";
    public static final String EXTRA_SERIES_CATEGORY_ID="series_category_id";
    public static final String EXTRA_SEASON_CATEGORY_ID="season_category_id";
    public static final String EXTRA_CATEGORY_ID="category_id";
    public static final String EXTRA_CONTENT_LIST="content_list";
    /** VideoData */
    public static final String EXTRA_CONTENT_DATA="content_data";

    //DOWNLOAD MODES
    public static final int MOVIE=1;
    public static final int EPISODE=2;
    /**
     * EPISODE_TABLET takes full AggregatedContentDetails in the intent and also builds player init
     * data, whereas EPISODE looks the details up in the data model.
     */
    public static final int EPISODE_TABLET=3;

    private static final Object mutex = new Object();

    public DownloadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so clients reach it only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent; such calls, and
        // intents without extras, do nothing.
        if (intent == null || intent.getExtras() == null)
            return START_STICKY;

        if (intent.getBooleanExtra(EXTRA_INIT_DOWNLOAD, false)) {
            // Init delle componenti per fare i download
            DownloadManager.init(getApplicationContext(), ServerDataManager.getInstance());
        } else if (intent.getBooleanExtra(EXTRA_RESUME_DOWNLOAD, false)) {
            // Riprende i download interrotti
            DownloadManager.getInstance().resumeDownloads(false);
        } else if (intent.getBooleanExtra(EXTRA_SHUTDOWN, false)) {
            // Chiude le componenti per i download
            shutdown();
        } else {
            boolean startDownload = intent.getBooleanExtra(EXTRA_START_DOWNLOAD, false);
            int cpId= intent.getIntExtra(EXTRA_CP_ID,0);
            int downloadMode=intent.getIntExtra(EXTRA_DOWNLOAD_MODE,0);
            // All three conditions must hold. For example, startDownload true, cpId 12 and
            // downloadMode 2 runs downloadEpisode, while mode 4 passes this check but matches no
            // case and does nothing.
            if (startDownload && cpId > 0 && downloadMode>0) {
                switch (downloadMode){
                    case MOVIE:
                        downloadMovie(cpId,intent.getExtras());
                        break;
                    case EPISODE:
                        downloadEpisode(cpId,intent.getExtras());
                        break;
                    case EPISODE_TABLET:
                        downloadEpisodeTablet(cpId,intent.getExtras());
                        break;
                }

            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // null intents are handled above.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task shuts down the download and cast components and then stops this
        // service.
        shutdown();
        stopSelf();
    }

    private void shutdown() {
        // The manager may not exist yet if no init intent arrived. The local server is stopped
        // before the manager's own shutdown.
        if (DownloadManager.getInstance() != null) {
            if (DownloadManager.getInstance().isLocalServerRunning())
                DownloadManager.getInstance().stopLocalServer();
            DownloadManager.getInstance().shutdown(this);
        }
        // chiude anche le componenti cast
        CastManager.shutdown();
    }


    /**
     * Movie path. The VideoData extra must be present, since its content id is read without a null
     * check.
     */
    private void downloadMovie(int cpId,Bundle extras) {
        VideoData contentData=(VideoData)extras.getSerializable(EXTRA_CONTENT_DATA);
        int contentId=contentData.getContentId();

        int duration = 0;
        // Any failure reading the first content info, such as missing details or an empty list,
        // leaves duration at 0, and the whole download is then skipped without notice.
        try{
            duration=contentData.getAggregatedContentDetails().getContentInfoList().get(0).getDuration();
        }catch(Exception ex){}

        if(duration!=0){
            String movieUrl = ServerDataManager.getInstance().getDataModel().getCdnVod(cpId).getBody().getSwitchData().getVideo().getSrc();
            String subtiles[] = ServerDataManager.getInstance().getSubtitles(contentId, contentData.getAggregatedContentDetails());
            // The metadata is saved before starting, so a stored container exists for this content
            // id; DownloadUtils.updateSerializedData ignores ids that have no stored container.
            DownloadUtils.serializeVideo(movieUrl, duration, subtiles, contentData);
            DownloadManager.getInstance().startDownload(contentId, cpId);
        }


    }

    private void downloadEpisode(int cpId,Bundle extras) {
        // Phone episode path. The duration comes from the data model's episode details for the id
        // extra, not from the VideoData extra, and the content list is passed on as the episode
        // list with no season list.
        int contentId=extras.getInt(EXTRA_EPISODE_CONTENT_ID,0);
        VideoData episode=(VideoData)extras.getSerializable(EXTRA_CONTENT_DATA);
        int catId=extras.getInt(EXTRA_CATEGORY_ID,0);
        GenericData sourceContent = (GenericData)extras.getSerializable(EXTRA_SOURCE_CONTENT);
        ArrayList<GenericData> episodes=(ArrayList<GenericData> )extras.get(EXTRA_CONTENT_LIST);

        int duration = 0;
        try{
            duration=(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0)).getDuration();
        }catch(Exception ex){}

        if(duration!=0){
            String mediaUrl = ServerDataManager.getInstance().getDataModel().getCdnVod(cpId).getBody().getSwitchData().getVideo().getSrc();
            String subtiles[] = ServerDataManager.getInstance().getSubtitles(contentId);
            // The category id extra is written onto the episode before it is serialized, so the
            // stored record carries it.
            episode.setCategoryId(catId);
            DownloadUtils.serializeEpisodePhone(mediaUrl, duration, subtiles, episode, sourceContent, null,episodes);
            DownloadManager.getInstance().startDownload(contentId, cpId);
        }
    }

    private void downloadEpisodeTablet(int cpId,Bundle extras){

        // Tablet path: the details arrive in the intent. contentInfo is always set when duration
        // is non-zero, so the code below uses it without a null check.
        AggregatedContentDetails  contentDetails=(AggregatedContentDetails)extras.getSerializable(EXTRA_CONTENT_DETAILS);
        GenericData sourceContent=(GenericData)extras.getSerializable(EXTRA_SOURCE_CONTENT);
        int contentId=extras.getInt(EXTRA_EPISODE_CONTENT_ID,0);
        int seasonId=extras.getInt(EXTRA_SEASON_CATEGORY_ID,0);
        int seriesId=extras.getInt(EXTRA_SERIES_CATEGORY_ID,0);
        ContentInfo contentInfo=null;
        int duration = 0;
        try{
            contentInfo=contentDetails.getContentInfoList().get(0);
            duration=contentInfo.getDuration();
        }catch(Exception ex){}
        if(duration!=0){
            // resta null se nessuna categoria corrisponde
            String seasonName=null;
            // Searches the children of the first menu item for the category whose id equals the
            // content's category id, naming it by title or, when the title is empty, by category
            // name. Any exception, such as an empty menu, gives an empty name instead of null.
            try {
                ContentData serviceMenu = (ContentData) ServerDataManager.getInstance().getDataModel().getMenuItems().get(0);
                for (ContentData category : serviceMenu.getCategoryChilds()) {
                    String name = !TextUtils.isEmpty(category.getContentTitle()) ? category.getContentTitle() : category.getCategoryName();
                    if (contentInfo.getAdditionalData().getCategoryID() == category.getCategoryId()) {
                        seasonName = name;
                        break;
                    }
                }
            } catch (Exception e) {
                seasonName="";
            }


            String mediaUrl = ServerDataManager.getInstance().getDataModel().getCdnVod(cpId).getBody().getSwitchData().getVideo().getSrc();
            String channel="";
            // The channel is the description of the source content's first content info, or empty
            // when that chain cannot be read.
            try{
                channel=sourceContent.getAggregatedContentDetails().getContentInfoList().get(0).getDescription();
            }catch(Exception ex){}
            int bookmark = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(contentId).getBookmark();
            // Player init data for this episode is stored on the data model with the fixed kinds
            // VOD, CATALOGUE and EPISODE, along with the season id, bookmark and expiration date.
            ServerDataManager.getInstance().getDataModel().setPlayerInitData(new PlayerInitData(seasonId,
               contentInfo.getContentTitle(),
               seasonName,
               mediaUrl,
               channel,
               contentDetails.getVariantsList(),
               "VOD",
               "CATALOGUE",
               duration,
               bookmark,
               contentId,
               "EPISODE",
               contentInfo.getExpirationDate()));

            ArrayList<GenericData> seriesChildsList = ServerDataManager.getInstance().getDataModel().getContentList(seriesId);
            ArrayList<GenericData> seasonChildsList = ServerDataManager.getInstance().getDataModel().getContentList(seasonId);
            VideoData episode=null;
            // Finds the episode among the season's children by content id. The matching item gets
            // the intent's details attached and is cast to VideoData, so it must be one; episode
            // stays null when nothing matches.
            for (GenericData videoList : seasonChildsList) {
                if(videoList.getContentId()!=null && videoList.getContentId().equals(contentId)){
                    videoList.setAggregatedContentDetails(contentDetails);
                    episode=(VideoData)videoList;
                   break;
                }
            }

            String sub[] = ServerDataManager.getInstance().getSubtitles(contentId);
            // A source content with no category (0) takes the season id, so the stored series
            // record points at its season.
            if(sourceContent.getCategoryId()==0){ sourceContent.setCategoryId(seasonId); } //setto la season catId
            DownloadUtils.serializeEpisode(mediaUrl, duration,sub, episode, sourceContent, seriesChildsList, seasonChildsList);
            DownloadManager.getInstance().startDownload(contentId, cpId);
        }
    }
}
