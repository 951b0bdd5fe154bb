/*
 * Static facade over the TVC download manager singleton: it reads the automatic-download switches
 * and enqueues downloads. Before each enqueue it saves a VideoContainer holding title, URL, delay
 * and subtitles, and fetches two thumbnail images. It also forwards pause, resume, cancel and
 * query calls, and those query methods return void. A process-wide status is kept in DCStatus, but
 * getDCStatus prefers the state of download.DownloadManager whenever that instance exists, so what
 * setDCStatus writes is not always what getDCStatus returns. checkTVCDownloadManagerStatus decides
 * whether downloads stop or resume from the logged-in user and the switches, then tells the
 * registered progress listeners.
 */
package it.mediaset.premiumplay.discretix.controller;

import android.util.Log;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.user.settings.SettingsFactory;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *controller's download
 *
 */
public class DownloadController {
	/**
	 * Lock held only while the progress listeners are walked in checkTVCDownloadManagerStatus; it
	 * does not guard DCStatus.
	 */
	private static Object flag = new Object();

	/**
	 * TVCDownloadController status
	 */
	public static enum STATUS {
		/**
		 * INDETERMINATE is the starting value and is set again by initDownloadManager;
		 * STOPPED_BY_USER is set only by pauseAllDownloadsByUser.
		 */
		ACTIVE, SHUTDOWN, STOPPED, STOPPED_BY_USER, INDETERMINATE, INITIALIZED
	};

	public static final String NO_CONTENT = "no_content";

	/**
	 * Fallback status, read back by getDCStatus only while download.DownloadManager has no
	 * instance.
	 */
	private static STATUS DCStatus = STATUS.INDETERMINATE;




	/**
	 * Reads the same two settings switches that checkTVCDownloadManagerStatus uses, both false
	 * when never stored, resets the fallback status to INDETERMINATE and hands the switches to the
	 * TVC manager with the app's private files directory as its storage path.
	 */
	public static void initDownloadManager(TVCDownloadManager.DownloadManagerListener listener) {
		boolean autoresumeWIFI = ServerDataManager.getInstance()
				.getDataStore()
				.retrieveSettingsSwitch("automaticDownload", false);
		boolean autoresume3G = ServerDataManager.getInstance().getDataStore()
				.retrieveSettingsSwitch("Download3gKey", false);
		setDCStatus(STATUS.INDETERMINATE);
		TVCDownloadManager
				.getInstance()
				.downloadManagerInit(
						InfinityApplication.getContext(),
						listener,
						autoresumeWIFI,
						autoresume3G,
						InfinityApplication.getContext().getFilesDir().getAbsolutePath());

	}

	public static STATUS getDCStatus() {
		// The running downloads belong to download.DownloadManager, whose states have the same
		// names; this TVC status stands only while that manager does not exist.
		DownloadManager manager = DownloadManager.getInstance();
		// valueOf throws IllegalArgumentException for any state name that has no STATUS constant.
		return manager != null ? STATUS.valueOf(manager.getState().name()) : DCStatus;
	}

	/**
	 * Only the fallback field is written; getDCStatus ignores it while download.DownloadManager
	 * has an instance.
	 */
	public static void setDCStatus(STATUS dCStatus) {
		DCStatus = dCStatus;
	}

	/**
	 * Saves the metadata for a single item, then enqueues it; when videoData is null nothing is
	 * saved and no images are fetched, but the URL is still enqueued.
	 */
	public static void enqueueAndStartDownload(String url,
			String identifier, long bootstrapdelay, String subtitleUrl,
			VideoData videoData
	) {


		// A zero delay is replaced with 1000, and the resulting value is both stored as the
		// container's duration and passed to the TVC queue, e.g. 0 becomes 1000 while 2500 stays
		// 2500.
		if(bootstrapdelay==0L){			
			bootstrapdelay=1000L;
		}

		if(videoData != null){


			if (null != videoData.getUrlPictures()) {
				videoData.setUrlPictures(videoData.getUrlPictures());
			}

			AggregatedContentDetails acd;
			// getContentType must be non-null. For episodes the details come from the data model
			// by content id and are skipped when missing; later lines still read the title and
			// pictures from videoData's own aggregated details, which need at least one variant
			// and one content info entry.
			if (videoData.getContentType().equalsIgnoreCase("EPISODE")) {					
				acd = ServerDataManager.getInstance()
						.getDataModel().getEpisodeAggregatedContentDetails(videoData.getContentId());
				if(acd!=null){
					acd.getVariantsList().get(0)
					.setUrlPictures(acd.getVariantsList().get(0).getUrlPictures());
				}
			} else {
				videoData.getAggregatedContentDetails().getVariantsList().get(0)
				.setUrlPictures(videoData.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures());
			}		


			// The container starts at 0 percent, with no license and a license end time of 0, so
			// the saved record describes a download that has not begun.
			VideoContainer videoContainer = new VideoContainer();
			videoContainer.setDownloadPercentage(0);
			videoContainer.setLicenseDownloaded(false);
			if (MyConstants.LOG_IS_ENABLED== true)  Log.v("MyTag", "DownloadController -> enqueueAndStartDownload()");
			videoContainer.setLicenseEndTime(new Long(0));				
			videoContainer.setTitoloContenuto(videoData
					.getAggregatedContentDetails().getContentInfoList().get(0)
					.getAdditionalData().getContentUniqueTitle());
			videoContainer.setUrl(url);
			videoContainer.setDuration(bootstrapdelay);
			videoContainer.setSubtitleUrl(subtitleUrl);

			// Base URL of the media server; the same value is stored on videoData below.
			String url_thumbs = ServerDataManager		
					.getInstance().getDataModel()
					.getStringProperty("app.url.media");


			// Both thumbnail URLs are built from the first variant's picture data, one with the
			// HEADER image-service parameter and one with VERTICAL_VH.
			String urlHeader = ServerDataManager.getInstance()
					.getImgUrlManager()
					.createThumbsURL(
							url_thumbs,
							videoData.getAggregatedContentDetails().getVariantsList()
							.get(0).getUrlPictures(),

							Constants.PARAMS_IMAGE_SERVICE.HEADER);
			String urlVertical = ServerDataManager
					.getInstance()
					.getImgUrlManager()
					.createThumbsURL(
							url_thumbs,
							videoData.getAggregatedContentDetails().getVariantsList()
							.get(0).getUrlPictures(),
							Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);

			videoData.setBaseUrl(url_thumbs);
			videoContainer.setVideoData(videoData);

			// Image fetch failures are swallowed so the metadata is still saved and the download
			// still enqueued.
			try {
				ServerDataManager.getInstance().downloadImage(
						urlHeader);
				ServerDataManager.getInstance().downloadImage(
						urlVertical);
			} catch (Exception e) {
			}
			// Saved before the TVC call, so the stored record exists before the identifier is
			// queued.
			serializeVideoContent(videoContainer);
		}
		TVCDownloadManager.getInstance().enqueueAndStartDownload(url,
				identifier, bootstrapdelay, subtitleUrl);
	}

	/**
	 * Series variant: episode must be non-null, and the series, seasons and episode lists are
	 * saved alongside the container. It uses the HORIZONTAL_TRAILER image in place of HEADER and
	 * always enqueues, with no null guard.
	 */
	public static void enqueueAndStartSerieEpisodeDownload(String url,
			String identifier, long bootstrapdelay, String subtitleUrl,
			VideoData episode, GenericData serie,
			ArrayList<GenericData> seasonsList,
			ArrayList<GenericData> episodeList
	) {

		// Same zero-to-1000 substitution as the single-item path.
		if(bootstrapdelay==0L){			
			bootstrapdelay=1000L;
		}

		if (null != episode.getUrlPictures()) {
			episode.setUrlPictures(episode.getUrlPictures());
		}

		episode.getAggregatedContentDetails().getVariantsList().get(0)
		.setUrlPictures(episode.getAggregatedContentDetails().getVariantsList().get(0).getUrlPictures());


		VideoContainer videoContainer = new VideoContainer();
		videoContainer.setDownloadPercentage(0);
		videoContainer.setLicenseDownloaded(false);
		if (MyConstants.LOG_IS_ENABLED== true)  Log.v("MyTag", "DownloadController -> enqueueAndStartSerieEpisodeDownload()");
		videoContainer.setLicenseEndTime(new Long(0));				
		videoContainer.setTitoloContenuto(episode
				.getAggregatedContentDetails().getContentInfoList().get(0)
				.getAdditionalData().getContentUniqueTitle());
		videoContainer.setUrl(url);
		videoContainer.setDuration(bootstrapdelay);
		videoContainer.setSubtitleUrl(subtitleUrl);

		String url_thumbs = ServerDataManager		
				.getInstance().getDataModel()
				.getStringProperty("app.url.media");


		String urlHeader = ServerDataManager.getInstance()
				.getImgUrlManager()
				.createThumbsURL(
						url_thumbs,
						episode.getAggregatedContentDetails().getVariantsList()
						.get(0).getUrlPictures(),						
						Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
		String urlVertical = ServerDataManager
				.getInstance()
				.getImgUrlManager()
				.createThumbsURL(
						url_thumbs,
						episode.getAggregatedContentDetails().getVariantsList()
						.get(0).getUrlPictures(),
						Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);				
		try {
			ServerDataManager.getInstance().downloadImage(
					urlHeader);
			ServerDataManager.getInstance().downloadImage(
					urlVertical);
		} catch (Exception e) {
		}
		episode.setBaseUrl(url_thumbs);

		videoContainer.setVideoData(episode);

		ServerDataManager.getInstance().downloadImage(
				urlHeader);

		ServerDataManager.getInstance().downloadImage(
				urlVertical);

		// Passes the series context through to Utils.saveVideoData, where the single-item overload
		// passes nulls.
		serializeVideoContent(videoContainer, episode, serie, seasonsList,
				episodeList);
		TVCDownloadManager.getInstance().enqueueAndStartDownload(url,
				identifier, bootstrapdelay, subtitleUrl);
	}

	/**
	 * Phone variant: it replaces the episode's own aggregated details with the data model's entry
	 * for the episode's content id, which must exist. Before saving, it copies the series content
	 * id from serie onto the episode.
	 */
	public static void enqueueAndStartSerieEpisodeDownloadPhone(String url,
			String identifier, long bootstrapdelay, String subtitleUrl,
			VideoData episode, GenericData serie,
			ArrayList<GenericData> seasonsList,
			ArrayList<GenericData> episodeList
	) {

		if(bootstrapdelay==0L){			
			bootstrapdelay=1000L;
		}			

		DataModel datamodel = ServerDataManager.getInstance().getDataModel();
		if (null != episode.getUrlPictures()) {
			episode.setUrlPictures(episode.getUrlPictures());
		}			
		// From here on the episode's details are the data model's entry; the title and thumbnail
		// lookups below read from it.
		episode.setAggregatedContentDetails(datamodel
				.getEpisodeAggregatedContentDetails(episode.getContentId()));

		datamodel.getEpisodeAggregatedContentDetails(episode.getContentId())
		.getVariantsList().get(0).setUrlPictures(datamodel.getEpisodeAggregatedContentDetails(episode.getContentId()).getVariantsList().get(0).getUrlPictures());


		VideoContainer videoContainer = new VideoContainer();
		videoContainer.setDownloadPercentage(0);
		videoContainer.setLicenseDownloaded(false);
		if (MyConstants.LOG_IS_ENABLED== true)  Log.v("MyTag", "DownloadController -> enqueueAndStartSerieEpisodeDownloadPhone()");
		videoContainer.setLicenseEndTime(new Long(0));				
		videoContainer.setTitoloContenuto(episode
				.getAggregatedContentDetails().getContentInfoList().get(0)
				.getAdditionalData().getContentUniqueTitle());
		videoContainer.setUrl(url);
		videoContainer.setDuration(bootstrapdelay);
		videoContainer.setSubtitleUrl(subtitleUrl);

		String url_thumbs = ServerDataManager		
				.getInstance().getDataModel()
				.getStringProperty("app.url.media");


		String urlHeader = ServerDataManager.getInstance()
				.getImgUrlManager()
				.createThumbsURL(
						url_thumbs,
						datamodel.getEpisodeAggregatedContentDetails(episode.getContentId().intValue()).getVariantsList().get(0).getUrlPictures(),

						Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
		String urlVertical = ServerDataManager
				.getInstance()
				.getImgUrlManager()
				.createThumbsURL(
						url_thumbs,
						datamodel.getEpisodeAggregatedContentDetails(episode.getContentId().intValue()).getVariantsList().get(0).getUrlPictures(),
						Constants.PARAMS_IMAGE_SERVICE.VERTICAL_VH);

		try {
			ServerDataManager.getInstance().downloadImage(
					urlHeader);
			ServerDataManager.getInstance().downloadImage(
					urlVertical);
		} catch (Exception e) {
		}


		episode.setBaseUrl(url_thumbs);
		// serie must be non-null; its series content id links the saved episode to its series.
		episode.setSeriesContentId(serie.getSeriesContentId());
		videoContainer.setVideoData(episode);

		ServerDataManager.getInstance().downloadImage(
				urlHeader);
		ServerDataManager.getInstance().downloadImage(
				urlVertical);

		serializeVideoContent(videoContainer, episode, serie, seasonsList,
				episodeList);
		TVCDownloadManager.getInstance().enqueueAndStartDownload(url,
				identifier, bootstrapdelay, subtitleUrl);
	}



	/**
	 * Caps the TVC manager at one download at a time, then chooses between stop and resume: with
	 * no logged-in user downloads are suspended; with a user they stay stopped only when both
	 * switches are off. lastIdentifierDownload must be non-null; an empty string means no download
	 * to restart.
	 */
	public static void checkTVCDownloadManagerStatus(HashMap <String, InfinityApplication.GenericProgressListener> listenersmap, String lastIdentifierDownload) {

		TVCDownloadManager.getInstance().setMaxSimultaneuswDownloads(1);

		if (ServerDataManager.getInstance().getDataModel().getUser() == null) {
			// The check goes through getDCStatus, so when download.DownloadManager exists its
			// state decides whether stop runs.
			if (!getDCStatus().equals(STATUS.STOPPED)) {
				DownloadController.stop();
			}

			if (listenersmap != null && listenersmap.size() > 0){
				// Every listener gets onDCStop in this branch, whatever the switches say.
				synchronized (flag) {

					for (Iterator<InfinityApplication.GenericProgressListener> genericProgressListenerIterator = listenersmap.values()
							.iterator(); genericProgressListenerIterator.hasNext();) {

						InfinityApplication.GenericProgressListener listener = genericProgressListenerIterator.next();
						listener.onDCStop();
					}
				}
			}		

		} else {
			boolean autoresumeWIFI = ServerDataManager.getInstance().getDataStore().retrieveSettingsSwitch("automaticDownload", false);
			boolean autoresume3G = ServerDataManager.getInstance().getDataStore().retrieveSettingsSwitch("Download3gKey", false);

			if (!autoresumeWIFI && !autoresume3G) {
				DownloadController.setDCStatus(DownloadController.STATUS.STOPPED);
				DownloadController.stop();
			} else {
				// Either switch on is enough to mark ACTIVE, e.g. Wi-Fi off and 3G on still
				// resumes.
				DownloadController.setDCStatus(DownloadController.STATUS.ACTIVE);

				// A known last identifier is started directly; otherwise setAutoResume(true) runs,
				// which reaches the TVC manager here because a user exists in this branch.
				if (!lastIdentifierDownload.isEmpty()) {
					DownloadController.startDownloadNow(lastIdentifierDownload);
				}
				else{
					DownloadController.setAutoResume(true);
				}
			}

			if (listenersmap != null && listenersmap.size() > 0){
				synchronized (flag) {

					for (Iterator<InfinityApplication.GenericProgressListener> genericProgressListenerIterator = listenersmap.values()
							.iterator(); genericProgressListenerIterator.hasNext();) {

						InfinityApplication.GenericProgressListener listener = genericProgressListenerIterator.next();
						// Listeners are told to resume only when the Wi-Fi switch is on; with only
						// 3G on they receive onDCStop although the status was set to ACTIVE.
						if (autoresumeWIFI){
							listener.onDCResume();
						}else{
							listener.onDCStop();
						}

					}
				}
			}
		}		

	}

	/**
	 * The application is notified first, then the TVC manager is asked to start that identifier at
	 * once.
	 */
	public static void startDownloadNow(String identifier) {
		InfinityApplication.getInstance().startDownloadNowFromDownloadController(identifier);
		TVCDownloadManager.getInstance().startDownloadNow(identifier);
	}
	
	public static void cancelDownloadById(String identifier) {
		TVCDownloadManager.getInstance().cancelDownloadById(identifier);
	}

	public static void resumeDownloadById(String identifier) {
		TVCDownloadManager.getInstance().resumeDownloadById(identifier);

	}

	public static void deleteContentById(String identifier) {
		TVCDownloadManager.getInstance().deleteContentById(identifier);
	}

	public static void downloadStatusById(String identifier) {
		TVCDownloadManager.getInstance().downloadStatusById(identifier);
	}

	public static void askForProgress(String identifier) {
		TVCDownloadManager.getInstance().askForProgress(identifier);
	}

	public static void pathForContentById(String identifier) {
		TVCDownloadManager.getInstance().pathForContentById(identifier);
	}

	public static void pathForTSById(String identifier) {
		TVCDownloadManager.getInstance().pathForTSById(identifier);
	}

	public static void pathForSRTById(String identifier) {
		TVCDownloadManager.getInstance().pathForSRTById(identifier);
	}

	public static void sizeOfDownloadedContentById(String identifier) {
		TVCDownloadManager.getInstance().sizeOfDownloadedContentById(
				identifier);
	}

	/**
	 * Both pause methods pause the same TVC downloads and differ only in the status recorded:
	 * STOPPED here, STOPPED_BY_USER in pauseAllDownloadsByUser.
	 */
	public static void pauseAllDownloads() {
		setDCStatus(STATUS.STOPPED);
		TVCDownloadManager.getInstance().pauseAllDownloads();
	}

	public static void pauseAllDownloadsByUser() {
		setDCStatus(STATUS.STOPPED_BY_USER);
		TVCDownloadManager.getInstance().pauseAllDownloads();
	}



	public static void flushQueue() {
		TVCDownloadManager.getInstance().flushQueue();
	}

	public static void identifierListForAllDownloads() {
		TVCDownloadManager.getInstance().identifierListForAllDownloads();
	}

	public static void numberOfDownloads() {
		TVCDownloadManager.getInstance().numberOfDownloads();

	}

	public static void setSelectedBitrate(String selectedBitrate) {
		TVCDownloadManager.getInstance()
		.setSelectedBitrate(selectedBitrate);
	}

	public static void setMaxSimultaneuswDownloads(int value) {
		TVCDownloadManager.getInstance().setMaxSimultaneuswDownloads(value);
	}

	public static void setAllowDownloadFromMobile(boolean b) {
		TVCDownloadManager.getInstance().setAllowDownloadFromMobile(b);
	}

	/**
	 * Status becomes ACTIVE even with no logged-in user, in which case the TVC manager is not
	 * called and b is dropped.
	 */
	public static void setAutoResume(boolean b) {
		setDCStatus(STATUS.ACTIVE);
		if (ServerDataManager.getInstance().getDataModel().getUser() != null)
			TVCDownloadManager.getInstance().setAutoResume(b);
	}


	/**
	 * The TVC shutdown is skipped when getDCStatus already reports SHUTDOWN; the fallback status
	 * is set to SHUTDOWN in both cases.
	 */
	public static void shutDown() {
		if (!getDCStatus().equals(STATUS.SHUTDOWN)) {
			TVCDownloadManager.getInstance().shutDown();
		}
		setDCStatus(STATUS.SHUTDOWN);
	}

	/**
	 * stop suspends and resume resumes the TVC manager, setting STOPPED and ACTIVE respectively;
	 * neither checks the current status first.
	 */
	public static void stop() {
		setDCStatus(STATUS.STOPPED);
		TVCDownloadManager.getInstance().suspend();
	}

	public static void resume() {
		setDCStatus(STATUS.ACTIVE);
		TVCDownloadManager.getInstance().resume();
	}

	/**
	 * Single items are saved with null episode, series, seasons and episode lists.
	 */
	public static void serializeVideoContent(VideoContainer videoContainer) {
		Utils.saveVideoData(videoContainer, null, null, null, null);
	}

	public static void serializeVideoContent(VideoContainer videoContainer,
			VideoData episode, GenericData serie, ArrayList<GenericData> seasonsList, ArrayList<GenericData> episodeList) {
		Utils.saveVideoData(videoContainer, episode, serie, seasonsList,
				episodeList);
	}

	public static boolean removeVideoData(String identifier) {
		return Utils.removeStoredVideoData(identifier);
	}

	/**
	 * Returns 1 or 0: it reports only whether any video data is stored on the device, not how many
	 * downloads exist.
	 */
	public static int getNumberOfDownloads() {
		return ServerDataManager.getInstance().getDataStore().isVideoDataPresentOnDevice() ? 1 : 0;
		
	}
	
	public static void updateBitrate() {
		// The settings list stores a property key, defaulting to the one SettingsFactory maps from
		// the integer property app.settings.DownloadQualityDefValue; that key is then looked up as
		// a string property holding the bitrate.
		String Key = ServerDataManager.getInstance().getDataStore().retrieveSettingsList("DownloadQualityKey", SettingsFactory.getDownloadQualityValue(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.settings.DownloadQualityDefValue")));
		String selectedBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty(Key);
		
		// The property value is multiplied by 1000 before being sent, e.g. "800" becomes "800000";
		// a null or non-numeric value falls back to "1000000".
		try {
			setSelectedBitrate(String.valueOf(Integer.parseInt(selectedBitrate)*1000));
		} catch (Exception e) {
			setSelectedBitrate(String.valueOf(1000*1000));
			e.printStackTrace();
		}
		

	}


}
