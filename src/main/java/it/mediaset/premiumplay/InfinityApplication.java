/*
 * Runs process-wide setup for the app and receives every download-manager event, passing each one
 * to the GenericProgressListener objects kept in a keyed map that is guarded by one lock. onCreate
 * publishes the static instance, then init sets up logging, reads the version and properties, and
 * registers a TIME_TICK receiver that drives license expiry checks, keep-alive requests and log
 * uploads. When a queued download reports it is ready to start, a chain of server requests runs
 * through message handlers: aggregated content details, then content rights, then a CDN lookup
 * unless a cached OK result exists, and finally startDownload enqueues the stream. Two pieces of
 * state are shared along that chain: the identifier of the download in progress, and a flag that
 * blocks new checks until the CDN step succeeds or fails.
 */
package it.mediaset.premiumplay;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_EVENTS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DownloadManagerListener;

import io.fabric.sdk.android.Fabric;

import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.objects.LoggingRowContainer;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.KeepAliveParams;
import it.mediaset.premiumplay.data.params.NotifyDownloadParams;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.util.Logger;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.CalendarHelper;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.ReadProperties;
import it.mediaset.premiumplay.utils.SendLoggingsTask;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class InfinityApplication extends Application implements DownloadManagerListener {

	public static Logger log;

	/**
	 * Set in onCreate before init runs. Before that, getInstance returns null, while getContext
	 * and getVersionName throw NullPointerException.
	 */
	protected static InfinityApplication instance = null;

	static boolean noLoadData = false;

	static boolean isPlayServicesAvailable = false;

	public static boolean execSilent;

	public static String moviriPanic = "n";

	/**
	 * Wall-clock milliseconds recorded when the transition timer fires;
	 * stopActivityTransitionTimer resets it to 0, so 0 means the app is not counted as being in
	 * the background.
	 */
	public static long timeWhenGoToBackground = 0;


	/**
	 * Callbacks fed by downloadManagerEvent, one call per registered listener, always made while
	 * the listener lock is held.
	 */
	public interface GenericProgressListener {
		public void onDownloadStatus(DOWNLOAD_STATES status, String identifier,
				HashMap<String, Object> keyValue);

		public void onDownloadProgressUpdate(String identifier, int progress);

		public void onDownloadRemoved(String identifier);

		public void onStoredVideoDataChanged(String ideintifier,
				DOWNLOAD_STATES status);

		public void onError(DOWNLOAD_MANAGER_ERRORS error);

		public void onPathManifest(String ideintifier, String pathManifest);

		public void onPathForSRT(String identifier, String pathForSrt);

		public void onPathForTs(String identifier, String pathForTs);

		public void onDCStop();

		public void onDCResume();

		public void onNotEnoughSpace();

		public void startNotifyDownload(String identifier, String delta,
				String progress);

		public void stopNotifyDownload(String identifier, String delta,
				String progress);

		public void onIdentifierListForAllDownloads(String[] listIds);
		
		public void onSizeOfDownloadedContentById(final String identifier,
				final Number size);
		
		public void onNumberOfDownloads(final Number numDownload);

		public void onEmptyQueue();
	}

	/**
	 * A single callback, run after each download start or stop notification has been handed to the
	 * data manager.
	 */
	public interface NotifyDownloadInterface {
		public void onNotifyDownloadCalled();
	}

	/**
	 * Only one notify listener is kept; setting another replaces it, and null turns the callback
	 * off.
	 */
	private NotifyDownloadInterface mNotifyDownloadInterfaceListener;

	public static final String KEY_ENABLE_CHROMECAST = "app.chromecast.enable";
	public static final double VOLUME_INCREMENT = 0.05;

	private static String applicationName;
	public boolean wasInBackground;
	/**
	 * Delay after startActivityTransitionTimer before the app is treated as gone to the
	 * background; a stop call inside this window prevents that.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * Handler for the current CDN request. getCDN unregisters and replaces it, so replies to an
	 * earlier getCDN are no longer received.
	 */
	Handler mHandler;

	TimeReceiver timeReceiver = null;
	/**
	 * counterLicense and counterKeepAlive count TIME_TICK broadcasts, which arrive once a minute.
	 * Every max ticks (10 minutes) the list of downloads is requested for expiry checks, and every
	 * keep_alive_max ticks a keep-alive is sent. keep_alive_max starts at 25 and is replaced by
	 * updateKeepAlive.
	 */
	int counterLicense = 0, counterKeepAlive = 0, max = 10, keep_alive_max = 25;
	/**
	 * When false, TimeReceiver resets the keep-alive counter on each tick instead of counting, so
	 * no keep-alive is sent.
	 */
	boolean counterKeepAliveActive = true;

	/**
	 * Handler for the running rights check. getCheckAggregatedContentRights replaces it, and
	 * removeBaseMessageListenerForgetCheckAggregatedContentRights unregisters it.
	 */
	private Handler mHandlerForCheckAggregatedContentRights;
	/**
	 * True from the moment content details load until setupGetCdnDownload runs or the CDN request
	 * fails. While it is true, DOWNLOAD_IS_READY_TO_START events start no new rights check.
	 */
	private boolean askingGetCDNForDownloadFromFragment = false;

	/**
	 * Kept as the version when the package lookup in initializeVersion fails.
	 */
	private String versionName = "1.0.0";

	/**
	 * Keyed by an id the caller chooses. Reads and writes happen under flag, except the emptiness
	 * checks made before each dispatch.
	 */
	private HashMap<String, GenericProgressListener> listeners = new HashMap<String, GenericProgressListener>();

	/**
	 * Null until set or queried. isConnected counts null as connected, and null does not stop
	 * progress handling.
	 */
	private NetworkUtil.NETWORK_CONNECTION_TYPE currentConnectionType = null;

	/**
	 * Lock for listeners. Callbacks run while it is held, so a callback must not add or remove
	 * listeners, because that would change the map during its own iteration.
	 */
	private final Object flag = new Object();

	public static InfinityApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}

	/**
	 * The Cast Companion Library's manager that Cast.init made (through CastManager), or null before.
	 */
	public static VideoCastManager getCastManager(Context context) {
		return VideoCastManager.getInstance();
	}

	public static String getVersionName() {
		return instance.versionName;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	public static boolean isNoLoadData() {
		return InfinityApplication.noLoadData;
	}

	public static void setNoLoadData(boolean noLoadData) {
		InfinityApplication.noLoadData = noLoadData;
	}

	public static boolean isExecSilent() {
		return InfinityApplication.execSilent;
	}

	public static void setExecSilent(boolean execSilent) {
		InfinityApplication.execSilent = execSilent;
	}

	public static String getMoviriPanic() {
		return moviriPanic;
	}

	public static void setMoviriPanic(String moviriPanic) {
		InfinityApplication.moviriPanic = moviriPanic;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Crash reporting starts before init, so failures inside init are reported.
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		// instance must be set before init, because init and initializeVersion reach the package
		// manager through it.
		InfinityApplication.instance = this;
		this.init();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	public void init() {
		BaseFragmentActivity.initialized = false;
		applicationName = getString(R.string.app_name);
		// initialization of logger
		log = Logger.getLogger(this.getLoggerTag());

		// settings of logger
		boolean DEBUG = false;
		// Debuggable builds log at DEBUG level and all others only at ERROR; a failed package
		// lookup falls back to ERROR.
		try {
			int flags = InfinityApplication.instance.getPackageManager()
					.getApplicationInfo(InfinityApplication.instance.getPackageName(), 0).flags;
			DEBUG = (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			DEBUG = false;
		}

		int priority = (DEBUG) ? Log.DEBUG : Log.ERROR;
		Logger.setLogLevel(priority);

		this.initializeVersion();

		// TIME_TICK arrives once a minute and is delivered only to receivers registered in code,
		// so it is registered here for the life of the process; it drives TimeReceiver's counters.
		IntentFilter time_tick = new IntentFilter("android.intent.action.TIME_TICK");
		timeReceiver = new TimeReceiver();
		registerReceiver(timeReceiver, time_tick);
		
		ReadProperties readerProp = new ReadProperties(this);	    		    
		ServerDataManager.getInstance().getDataModel().setPropertiesList(readerProp.labelBaseRead());

	}


	public void initDownloadManager() {
		DownloadController.initDownloadManager(this);
	}

	/**
	 * get version and set it to application
	 */
	private final void initializeVersion() {
		// Replaces the default 1.0.0 with the installed package's versionName; on failure the
		// default stays and the error is logged.
		try {
			String packageName = InfinityApplication.instance.getPackageName();
			InfinityApplication.instance.versionName = InfinityApplication.instance.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.e(this, "error getting version ", e);
		}
	}

	/**
	 * 
	 * @param idk
	 *            is a key for distinguish different listeners
	 * @param listener
	 */
	public void addGenericProgressListener(String idk,
			GenericProgressListener listener) {
		// A listener already stored under any key is not added again, even under a new key.
		// Otherwise the key is bound to the new listener and any earlier one is dropped: adding B
		// under "detail" while A holds "detail" leaves only B there.
		synchronized (flag) {
			if (!listeners.containsValue(listener)) {
				if (listeners.containsKey(idk)) {
					listeners.remove(idk);
				}
				listeners.put(idk, listener);
			}
		}
	}

	/**
	 * 
	 * @param idk
	 *            is a key for remove a listener
	 */
	public void removeGenericProgressListener(String idk) {
		synchronized (flag) {
			listeners.remove(idk);
		}
	}

	protected String getLoggerTag() {
		return "INFINITY";
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		InfinityApplication.log = null;

	}

	@Override
	public void onLowMemory() {
		InfinityApplication.log.d(this, "onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Identifier of the download currently in progress, or empty when there is none. Progress
	 * below 100 and startDownloadNowFromDownloadController set it; reaching 100 percent or
	 * removing that download clears it. On DOWNLOAD_IS_READY_TO_START, only this download, or any
	 * download when it is empty, may start a rights check.
	 */
	private static String mLastContentIdentifierDownload = "";

	/**
	 * receive event from TVDownloadManager
	 */
	@Override
	public void downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS eventType,
			Object object, DOWNLOAD_STATES status, DOWNLOAD_MANAGER_ERRORS error) {

		// What object holds depends on eventType: a map of identifier to percentage for progress,
		// a Bundle for notify events, a string-keyed map for path, size and ready-to-start events,
		// and an identifier string for removals, identifier errors and other statuses.
		switch (eventType) {
		case DOWNLOAD_PROGRESS: {
			// Progress is ignored only when the connection is known to be down; a null connection
			// type is still processed.
			if (currentConnectionType != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) {
				HashMap<String, Integer> hashMap = (HashMap<String, Integer>) object;

				for (String identifier : hashMap.keySet()) {

					VideoContainer videoContainer = Utils
							.getStoredContainer(identifier);
					// Expired or unknown containers are not updated, but the listeners below still
					// receive the progress for every identifier in the map.
					if (videoContainer != null &&
							 !videoContainer.isExpired()) {
						videoContainer.setDownloadPercentage(hashMap
								.get(identifier));

						// Example: {"42": 37} makes "42" the current download; a later {"42": 100}
						// clears it to empty, so another queued download may start its rights
						// check.
						if (hashMap.get(identifier) == 100) {
							mLastContentIdentifierDownload = "";
						} else {
							mLastContentIdentifierDownload = identifier;
						}

						// The container is saved before listeners hear of the change, and the
						// notification reports DOWNLOAD_IS_COMPLETED once the percentage has
						// reached 100.
						DownloadController
								.serializeVideoContent(videoContainer);

						this.updateListenersForOnStoredVideoDataChanged(
								videoContainer,
								String.valueOf(videoContainer.getVideoData()
										.getContentId()), status);
					}

					if (listeners != null && listeners.size() > 0) {
						synchronized (flag) {
							Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
									.values().iterator();
							while (genericProgressListenerIterator.hasNext()) {
								GenericProgressListener listener = genericProgressListenerIterator
										.next();
								listener.onDownloadProgressUpdate(identifier,
										hashMap.get(identifier));
							}
						}
					}
				}
			}
			break;
		}
		case NOTIFY_DOWNLOAD_START: {
			Bundle b = (Bundle) object;
			String id = b.getString("DOWNLOAD_IDENTIFIER");
			String delta = b.getString("DELTA");
			String progress = b.getString("PROGRESS");

			// N marks a start and the stop event below sends Y; both pass on delta and progress as
			// the strings found in the bundle.
			this.notifyDownload(id, delta, progress, "N");


			break;
		}
		case NOTIFY_DOWNLOAD_STOP: {
			Bundle b = (Bundle) object;
			String id = b.getString("DOWNLOAD_IDENTIFIER");
			String delta = b.getString("DELTA");
			String progress = b.getString("PROGRESS");
			
			this.notifyDownload(id, delta, progress, "Y");


			break;
		}
		// Listeners receive only the first TS path from this event; manifest paths reach them
		// through PATH_MANIFEST.
		case PATH_FIRST_TS: {
			HashMap<String, String> hashMap = (HashMap<String, String>) object;

			if (hashMap != null) {

				String identifier = hashMap.get("DOWNLOAD_IDENTIFIER");
				String downloadPathFirstTs = hashMap
						.get("DOWNLOAD_PATH_FIRST_TS");
				String downloadPathManifest = hashMap
						.get("DOWNLOAD_PATH_MANIFEST");

				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {
						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onPathForTs(identifier,
									downloadPathFirstTs);
						}
					}
				}
			}

			break;
		}
		case PATH_MANIFEST: {
			HashMap<String, String> hashMap = (HashMap<String, String>) object;

			if (hashMap != null) {

				String identifier = hashMap.get("DOWNLOAD_IDENTIFIER");
				String downloadPathManifest = hashMap
						.get("DOWNLOAD_PATH_MANIFEST");

				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {
						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onPathManifest(identifier,
									downloadPathManifest);
						}
					}
				}
			}
			break;
		}
		case PATH_FOR_SRT_SUBTITLES: {
			HashMap<String, String> hashMap = (HashMap<String, String>) object;

			if (hashMap != null) {

				String identifier = hashMap.get("DOWNLOAD_IDENTIFIER");
				String downloadPathForSrt = hashMap.get("DOWNLOAD_PATH_FOR_SRT");

				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {
						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onPathForSRT(identifier, downloadPathForSrt);
						}
					}
				}
			}
			break;
		}
		case DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE: {
			String identifier = (String) object;
			// Listeners hear of the removal only when DownloadController reports the stored data
			// removed. The current-download identifier is cleared only on that path and only while
			// listeners are registered, and it is matched ignoring case.
			if (DownloadController.removeVideoData(identifier)) {

				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {

						if (mLastContentIdentifierDownload != null) {
							if (mLastContentIdentifierDownload
									.equalsIgnoreCase(identifier)) {
								mLastContentIdentifierDownload = "";
							}
						}

						Log.d("TEST_TVC",
								"DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE "
										+ (mLastContentIdentifierDownload
												.isEmpty() ? "empty"
												: mLastContentIdentifierDownload));

						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onDownloadRemoved(identifier);
						}
					}
				}
			}

			break;
		}
		case DOWNLOAD_MANAGER_IS_READY: {
			// The controller status is set before the status check, which receives the live
			// listener map and the current identifier.
			DownloadController.setDCStatus(DownloadController.STATUS.INITIALIZED);

			DownloadController.checkTVCDownloadManagerStatus(listeners, mLastContentIdentifierDownload);
			break;
		}
		case IDENTIFIER_LIST_FOR_ALL_DOWNLOADS: {
			String[] value = (String[]) object;
			String[] identifierList = value;

			// This is where the list arrives that TimeReceiver requests every max ticks; the same
			// array goes to every listener.
			if (listeners != null && listeners.size() > 0) {
				synchronized (flag) {
					Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
							.values().iterator();
					while (genericProgressListenerIterator.hasNext()) {
						GenericProgressListener listener = genericProgressListenerIterator
								.next();
						listener.onIdentifierListForAllDownloads(identifierList);
					}
				}
			}
			break;
		}
		case NUMBER_OF_DOWNLOADS: {
			Number numDownload = (Number) object;

			if (listeners != null && listeners.size() > 0) {
				synchronized (flag) {
					Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
							.values().iterator();
					while (genericProgressListenerIterator.hasNext()) {
						GenericProgressListener listener = genericProgressListenerIterator
								.next();
						listener.onNumberOfDownloads(numDownload);
					}
				}
			}

			break;
		}
		case DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE: {
			String identifier = (String) object;
			// The content was removed from storage but is still known: its container is kept and
			// marked expired rather than deleted. A null container is passed so the reported
			// status is never upgraded to completed.
			VideoContainer videoContainer = Utils
					.getStoredContainer(identifier);

			if (videoContainer != null) {
				videoContainer.setExpired(true);
				DownloadController.serializeVideoContent(videoContainer);

				this.updateListenersForOnStoredVideoDataChanged(null,
						String.valueOf(videoContainer.getVideoData()
								.getContentId()), status);				
			}

			break;
		}
		case SIZE_OF_DOWNLOADED_CONTENT: {
			HashMap<String, Object> hashMap = (HashMap<String, Object>) object;

			if (hashMap != null) {

				String identifier = (String) hashMap.get("DOWNLOAD_IDENTIFIER");
				Number downloadSizeOfDownloadedContent = (Number) hashMap.get("DOWNLOADED_SIZE");

				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {
						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onSizeOfDownloadedContentById(identifier,
									downloadSizeOfDownloadedContent);
						}
					}
				}
			}

			break;
		}
		// A null error is ignored. Most errors are only logged; not enough space, an unknown
		// identifier and an empty queue also reach listeners.
		case DOWNLOAD_ERROR: {
			if (error != null) {
				switch (error) {
				case NOT_ENOUGH_SPACE:
					log.e("DOWNLOAD_ERROR NOT_ENOUGH_SPACE");
					if (listeners != null && listeners.size() > 0) {
						synchronized (flag) {
							Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
									.values().iterator();
							while (genericProgressListenerIterator.hasNext()) {
								GenericProgressListener listener = genericProgressListenerIterator
										.next();
								listener.onNotEnoughSpace();
							}
						}
					}
					break;
				case DURATION_IS_NOT_VALID:
					log.e("DURATION_IS_NOT_VALID");
					break;
				case IDENTIFIER_IS_NOT_FOUND: {
					// For this error object carries the identifier; listeners are told the
					// download is not present, with no extra data.
					String identifier = (String) object;
					log.e("IDENTIFIER_IS_NOT_FOUND identifier["
							+ identifier + "]");

					if (listeners != null && listeners.size() > 0) {
						synchronized (flag) {
							Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
									.values().iterator();
							while (genericProgressListenerIterator.hasNext()) {
								GenericProgressListener listener = genericProgressListenerIterator
										.next();

								DOWNLOAD_STATES newstatus = DOWNLOAD_STATES.DOWNLOAD_IS_NOT_PRESENT;

								listener.onDownloadStatus(newstatus,
										(String) object, null);
							}
						}
					}

					break;
				}
				case IDENTIFIER_ALREADY_PRESENT:
					log.e("IDENTIFIER_ALREADY_PRESENT");
					break;
				case CONTENT_URL_IS_NOT_VALID: {
					String identifier = (String) object;
					log.e("CONTENT_URL_IS_NOT_VALID identifier["
							+ identifier + "]");
					break;
				}
				case CONTENT_URL_IS_NOT_REACHABLE: {
					String identifier = (String) object;
					log.e("CONTNET_URL_IS_NOT_REACHABLE identifier["
							+ identifier + "]");
					break;
				}
				case IDENTIFIER_IS_NOT_VALID: {
					String identifier = (String) object;
					log.e("IDENTIFIER_IS_NOT_VALID identifier["
							+ identifier + "]");
					break;
				}
				case MALFORMED_PLAYLIST:
					log.e("MALFORMED_PLAYLIST");
					break;
				case NO_NETWORK:
					log.e("NO_NETWORK");
					break;
				
				case BITRATE_IS_NOT_FOUND:
					log.e("BITRATE_IS_NOT_FOUND");
					break;
				case BITRATE_IS_NOT_VALID:
					log.e("BITRATE_IS_NOT_VALID");
					break;
				case FAILED_TO_DELETE_CONTENT: {
					String identifier = (String) object;
					log.e("FAILED_TO_DELETE_CONTENT identifier["
							+ identifier + "]");
					break;
				}
				case TIMED_OUT: {
					String identifier = (String) object;
					log.e("TIMED_OUT identifier["
							+ identifier + "]");
					break;
				}
				case QUEUE_IS_EMPTY:
					log.e("QUEUE_IS_EMPTY");

					if (listeners != null && listeners.size() > 0) {
						synchronized (flag) {
							Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
									.values().iterator();
							while (genericProgressListenerIterator.hasNext()) {
								GenericProgressListener listener = genericProgressListenerIterator
										.next();
								listener.onEmptyQueue();
							}
						}
					}
						
					break;
				case DOWNLOAD_FROM_MOBILE_NOT_ALLOWED: {
					log.e("DOWNLOAD_FROM_MOBILE_NOT_ALLOWED");
					break;
				}
				case SRT_ERROR: {
					String identifier = (String) object;
					log.e("SRT_ERROR identifier["
							+ identifier + "]");
					break;
				}
				case UNKNOWN_ERROR:
					log.e("UNKNOWN_ERROR");
					break;
				case NO_ERROR:
					log.e("NO_ERROR");
					break;
				}
			}

			break;
		}
		// A null status is ignored.
		case DOWNLOAD_STATUS: {
			if (status != null) {
				// Ready-to-start events carry a map with DOWNLOAD_IDENTIFIER and IS_FIRST_START.
				// The latter is unboxed, so it must be present. This branch ends with its own
				// break and skips the generic handling below.
				if (status == DOWNLOAD_STATES.DOWNLOAD_IS_READY_TO_START) {
					HashMap<String, Object> hashMap = (HashMap<String, Object>) object;
					String identifier = (String) hashMap.get("DOWNLOAD_IDENTIFIER");
					boolean isFirstTime = (Boolean) hashMap.get("IS_FIRST_START");
					if (listeners != null && listeners.size() > 0) {
						synchronized (flag) {
							Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
									.values().iterator();
							while (genericProgressListenerIterator.hasNext()) {
								GenericProgressListener listener = genericProgressListenerIterator
										.next();
								listener.onDownloadStatus(status,
										identifier, hashMap);
							}
						}
					}

					final VideoContainer videoContainer1 = Utils
							.getStoredContainer(identifier);

					// The stored status is rewritten and saved only when it changed, so repeated
					// events cause no extra writes.
					if (videoContainer1 != null &&
							 !videoContainer1.isExpired()) {
						if (!status.equals(videoContainer1
								.getStatus())) {
							videoContainer1.setStatus(status);
							DownloadController
									.serializeVideoContent(videoContainer1);
						}
					}

					// A new rights check starts only when none is in flight, the content has a
					// stored container, and either no download is current or this one is the
					// current one. Example: with "42" current, a ready event for "57" starts
					// nothing.
					if (!this.isAskingGetCDNForDownloadFromFragment()) {
						if (videoContainer1 != null) {
							Log.d("TEST_TVC",
									"DOWNLOAD_STATUS --> DOWNLOAD_IS_READY_TO_START "
											+ (mLastContentIdentifierDownload
													.isEmpty() ? "empty"
													: mLastContentIdentifierDownload));
							if (mLastContentIdentifierDownload.isEmpty()
									|| mLastContentIdentifierDownload.equals(identifier)) {
								// This call sends the rights check and returns; its replies
								// reach the check's handler on the data manager's thread.
								this.getCheckAggregatedContentRights(identifier,
										"N", isFirstTime);
							}
						}
					}

					break;
				}

				// Every other status carries the bare identifier as object.
				if (listeners != null && listeners.size() > 0) {
					synchronized (flag) {
						Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
								.values().iterator();
						while (genericProgressListenerIterator.hasNext()) {
							GenericProgressListener listener = genericProgressListenerIterator
									.next();
							listener.onDownloadStatus(status,
									(String) object, null);
						}
					}
				}

				final VideoContainer videoContainer = Utils
						.getStoredContainer((String) object);

				if (videoContainer != null &&
						 !videoContainer.isExpired()) {
					// Listeners are notified directly here, so a 100 percent container is not
					// reported as DOWNLOAD_IS_COMPLETED, as it would be through
					// updateListenersForOnStoredVideoDataChanged.
					if (!status.equals(videoContainer.getStatus())) {
						videoContainer.setStatus(status);
						DownloadController
								.serializeVideoContent(videoContainer);

						if (listeners != null && listeners.size() > 0) {
							synchronized (flag) {
								Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
										.values().iterator();
								while (genericProgressListenerIterator.hasNext()) {
									GenericProgressListener listener = genericProgressListenerIterator
											.next();
									listener.onStoredVideoDataChanged(
											String.valueOf(videoContainer
													.getVideoData()
													.getContentId()),
											status);
								}
							}
						}
					}
				}

				switch (status) {
				case DOWNLOAD_IS_STARTED: {
					String identifier = (String) object;
					break;
				}
				default:
					break;
				}
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Reports status to each listener, but reports DOWNLOAD_IS_COMPLETED instead when a container
	 * is given and its percentage is 100; with a null container the status passes unchanged.
	 */
	public void updateListenersForOnStoredVideoDataChanged(
			final VideoContainer videoContainer, final String ideintifier,
			DOWNLOAD_STATES status) {

		if (listeners != null && listeners.size() > 0) {
			synchronized (flag) {
				Iterator<GenericProgressListener> genericProgressListenerIterator = listeners
						.values().iterator();
				while (genericProgressListenerIterator.hasNext()) {
					GenericProgressListener listener = genericProgressListenerIterator
							.next();

					if (videoContainer != null && videoContainer
							.getDownloadPercentage() == 100) {
						status = DOWNLOAD_STATES.DOWNLOAD_IS_COMPLETED;
					}

					listener.onStoredVideoDataChanged(ideintifier, status);
				}
			}
		}
	}

	/**
	 * Runs the same status check that is done when the download manager becomes ready, with the
	 * current listeners and identifier.
	 */
	public void checkStatusDM() {
		DownloadController.checkTVCDownloadManagerStatus(listeners, mLastContentIdentifierDownload);
	}

	/**
	 * Integer division by 60 turns the property into a tick count: 1500 gives 25 ticks and 90
	 * gives 1. Anything under 60 gives 0, which sends a keep-alive on every tick.
	 */
	public void updateKeepAlive() {
		this.keep_alive_max = ServerDataManager.getInstance().getDataModel()
				.getIntegerProperty("app.navigation.keepalive.timer") / 60;
	}

	/**
	 * Starts the wait again, so the next keep-alive comes keep_alive_max ticks from now.
	 */
	public void resetKeepAliveCounter() {
		this.counterKeepAlive = 0;
	}

	public boolean isCounterKeepAliveActive() {
		return this.counterKeepAliveActive;
	}

	public void setCounterKeepAliveActive(boolean counterKeepAliveActive) {
		this.counterKeepAliveActive = counterKeepAliveActive;
	}

	/**
	 * A keep-alive tied to no particular content: content id 0, type VOD, and no refresh
	 * requested.
	 */
	private void keepAlive() {
		KeepAliveParams params = new KeepAliveParams();
		params.setChannel(Constants.CHANNEL);
		params.setContentId(0);
		params.setType("VOD");
		params.setNoRefresh("Y");
		ServerDataManager.getInstance().requestKeepAlive(params);
	}
	
	/**
	 * stop is Y for a stopped download and N for a started one; the notify listener is called
	 * right after the request is handed to the data manager.
	 */
	private void notifyDownload(String id, String delta, String progress, String stop) {
		NotifyDownloadParams params = new NotifyDownloadParams();
		params.setId(id);
		params.setType("VOD");
		params.setDelta(delta);
		params.setTotal(progress);
		ServerDataManager.getInstance().requestNotifyDownload(params, stop);
		
		if (mNotifyDownloadInterfaceListener != null)
			mNotifyDownloadInterfaceListener.onNotifyDownloadCalled();
	}

	public void setNotifyDownloadInterface(NotifyDownloadInterface listener) {
		this.mNotifyDownloadInterfaceListener = listener;
	}
	
	/**
	 * Needs a stored container for identifier, because the provider id is read from its video
	 * data. Requests the SD CDN entry for download. On success setupGetCdnDownload starts the
	 * download; on failure the pending flag is cleared and the download goes back into the queue
	 * if it is still stored.
	 */
	private void getCDN(final String identifier, String notifyParam, boolean isFirstStart) {

		// The handler created below binds to the calling thread's looper, so one is prepared when
		// the thread has none.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		// Only one CDN request is followed at a time, so the older handler is unregistered before
		// the new one is created.
		if (mHandler != null) {
			ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
			mHandler = null;
		}
		
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				
				case Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED: {
					InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);
					
					VideoContainer videoContainer_gcdv = Utils.getStoredContainer(identifier);		
					if (videoContainer_gcdv != null) {
						TVCDownloadManager.getInstance().reEnqueueDownloadById(identifier);
					}
					
					break;
				}
				case Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED: {
					InfinityApplication.this.setupGetCdnDownload(identifier);
					
					break;
				}
				}
			}
			
		};
		
		ServerDataManager.getInstance().addBaseMessageListener(mHandler);
		
		GetCDNParams paramsCDN = new GetCDNParams();
		
		String cp_id = CDNUtils.getCpId(Utils.getStoredContainer(identifier).getVideoData(), "SD");

		paramsCDN.setContentId(identifier);
		paramsCDN.setCpId(cp_id);
		paramsCDN.setType("VOD");
		paramsCDN.setFirstStart(isFirstStart);
		paramsCDN.setIsDownload(true);

		ServerDataManager.getInstance().requestGetCDNForDownload(paramsCDN, notifyParam);
	}
	
	/**
	 * Reached after a fresh CDN reply or when a cached OK result exists. Clears the pending flag,
	 * starts the download from the stored video data, and unregisters whatever CDN handler
	 * mHandler holds.
	 */
	private void setupGetCdnDownload(String identifier) {
		InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);

		VideoContainer videoContainer = Utils.getStoredContainer(identifier);
			
		startDownload(videoContainer.getVideoData(), "VOD", "CATALOGUE");

		ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
	}
	
	/**
	 * Controllo se devo fare la getCDN per download.
	 */
	private boolean checkIsDoGetCdnDownload(String identifier, String type) {
		
		// Returns true when the cached VOD CDN entry for the content's SD provider id has a result
		// meta of OK, so no new request is needed. Other types return false, and any failure while
		// reading the cache, such as no entry yet, also returns false and leads to a fresh CDN
		// request. If there are several result metas, the last one decides.
		boolean okResult = false;
		
		int cp_id = CDNUtils.getCpIdAsInt(Utils.getStoredContainer(identifier).getVideoData(), "SD");

		try {
			if (type.equals("VOD")) {
				for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
					if (meta.name.equals("result")) {
						okResult = meta.Content.equals("OK");
					}
				}
			}
			
		}
		catch (Exception e) {
			okResult = false;
		}
		
		return okResult;
	}

	/**
	 * Before really start download, check step to follow.
	 * @param identifier
	 */
	private void getCheckAggregatedContentRights(final String identifier, final String toastParam, final boolean isFirstStart) {
		
		// Unregisters the previous check's handler, creates and registers a new one, then requests
		// the aggregated content details for the numeric identifier; the replies drive the
		// remaining steps.
		if (mHandlerForCheckAggregatedContentRights != null) {
			ServerDataManager.getInstance().removeBaseMessageListener(mHandlerForCheckAggregatedContentRights);
			mHandlerForCheckAggregatedContentRights = null;
		}

		// A Handler created without arguments binds to the current thread's looper, so one is
		// prepared here when the thread has none. The data manager calls the handler directly on
		// its own thread, so this thread does not loop and returns to the next download event.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		mHandlerForCheckAggregatedContentRights = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

                case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED: {

                    // Replies are matched by the content id in arg1, so identifier must be a
                    // decimal integer string; replies about other contents are ignored.
                    if (msg.arg1 == Integer.valueOf(identifier)) {
                        VideoContainer videoContainer_dwnotall = Utils.getStoredContainer(identifier);
                        if (videoContainer_dwnotall != null) {
                            TVCDownloadManager.getInstance().reEnqueueDownloadById(identifier);
                        }
                    }
                    // falls through: the content rights are requested again as well
                }
                case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED: {

                    if (msg.arg1 == Integer.valueOf(identifier)) {

                        // From here until the CDN step ends, new ready-to-start events start no
                        // other check.
                        InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(true);

                        AggregatedContentDetails aggregatedContentDetails = ServerDataManager.getInstance().getDataModel().getAggregatedContentDetails();

                        // Details cached in the data model are used first; the message payload is
                        // used only when the model holds none.
                        if (aggregatedContentDetails == null) {
                            aggregatedContentDetails = (AggregatedContentDetails) msg.obj;
                        }

                        // Requests the rights for the details' variants under the numeric content
                        // id; the reply is matched by arg1 in the case below.
                        ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(aggregatedContentDetails.getVariantsList(), Integer.valueOf(identifier));
                    }

                    break;
                }
                case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED: {

                    if (msg.arg1 == Integer.valueOf(identifier)) {

                        // Only the first variant's remaining download count is checked. Example: 2
                        // remaining leads to the CDN step, while 0 puts the download back in the
                        // queue.
                        int remained_dwn_number = ServerDataManager.getInstance().getDataModel()
                                .getAggregatedContentRightsList(Integer.valueOf(identifier)).getVariantsList().get(0).getDwnNumber();

                        if (remained_dwn_number > 0) {

                            // A cached OK CDN result starts the download at once; otherwise a CDN
                            // request is made, passing on toastParam and the first-start flag.
                            if (InfinityApplication.this.checkIsDoGetCdnDownload(identifier, "VOD")) {
                                InfinityApplication.this.setupGetCdnDownload(identifier);
                            } else {
                                InfinityApplication.this.getCDN(identifier, toastParam, isFirstStart);
                            }
                        } else {

                            VideoContainer videoContainer = Utils.getStoredContainer(identifier);
                            if (videoContainer != null) {
                                TVCDownloadManager.getInstance().reEnqueueDownloadById(identifier);
                            }
                        }
                    }

                    break;
                }
                case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED: {

                    // When the details fail, the download goes back into the manager's queue if it
                    // is still stored; the pending flag is not set on this path.
                    if (msg.arg1 == Integer.valueOf(identifier)) {
                        VideoContainer videoContainer_dforb = Utils.getStoredContainer(identifier);
                        if (videoContainer_dforb != null) {
                            TVCDownloadManager.getInstance().reEnqueueDownloadById(identifier);
                        }
                    }

                    break;
                }
			}
			}
			
		};
		
		ServerDataManager.getInstance().addBaseMessageListener(mHandlerForCheckAggregatedContentRights);

		GetAggregatedContentDetailsParams getAggregatedContentDetailsParams = new GetAggregatedContentDetailsParams(Integer.valueOf(identifier));
		ServerDataManager.getInstance().requestGetAggregatedContentDetails(getAggregatedContentDetailsParams);
	}
	
	public void removeBaseMessageListenerForgetCheckAggregatedContentRights() {
		// Unregisters the rights handler but keeps it in the field; the next check unregisters it
		// again before replacing it.
		if (mHandlerForCheckAggregatedContentRights != null) {
			ServerDataManager.getInstance().removeBaseMessageListener(mHandlerForCheckAggregatedContentRights);
		}
	}

	public void startDownload(final VideoData videoData, String type, String source) {

        // Reads the cached VOD CDN entry for the SD provider id; for types other than VOD nothing
        // happens at all.
        boolean okResult = false;

        int cp_id = CDNUtils.getCpIdAsInt(videoData, "SD");

        if (type.equals("VOD")) {
            for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
                if (meta.name.equals("result")) {
                    okResult = meta.Content.equals("OK");
                }
            }
        }

        if (okResult) {

            // A duration of 0 or less in the first content info means nothing is enqueued.
            // Otherwise the stream URL comes from the entry's switch data, and the subtitle URL
            // from the first subtitle language of the first variant, or empty when there is none.
            if (videoData.getAggregatedContentDetails().getContentInfoList().get(0).getDuration() > 0) {

                String url = "";

                url = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();

                ArrayList<SubtitlesLang> sublangList = videoData.getAggregatedContentDetails().getVariantsList().get(0).getSubtitlesLangList();
                String subtitleUrl = "";

                if (sublangList != null && sublangList.size() > 0) {
                    subtitleUrl = ServerDataManager.getInstance().getSubtitleUrl(videoData.getContentId(), sublangList.get(0).getSubtitleId(), null);
                }

                DownloadController.enqueueAndStartDownload(url, String.valueOf(videoData.getContentId()), videoData.getAggregatedContentDetails().getContentInfoList().get(0).getDuration(), subtitleUrl, videoData);
            }
        } else {
            // Without an OK result, the entry's code meta is decoded as a getCDN error; if there
            // is no code meta, an empty code is decoded.
            if (type.equals("VOD")) {
                String strError = "";
                for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
                    if (meta.name.equals("code")) {
                        strError = meta.Content;
                        break;
                    }
                }
                ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);
            }
        }
    }

	/**
	 * Get the stored connection type, without querying it again.
	 */
	public NetworkUtil.NETWORK_CONNECTION_TYPE getRealCurrentConnectionType() {
		return this.currentConnectionType;
	}

	/**
	 * Get the current connection type, querying it when it is not known yet.
	 */
	public NetworkUtil.NETWORK_CONNECTION_TYPE getCurrentConnectionType() {
		return this.getCurrentConnectionType(true);
	}
	
	/**
	 * set current connection type
	 * 
	 * @param _currentConnectionType
	 */
	public void setCurrentConnectionType(NetworkUtil.NETWORK_CONNECTION_TYPE _currentConnectionType) {
		this.currentConnectionType = _currentConnectionType;
	}

	/**
	 * Queries NetworkUtil only while no type is stored, then returns whatever the field holds
	 * after that; sendMessage is passed through to the query.
	 */
	public NetworkUtil.NETWORK_CONNECTION_TYPE getCurrentConnectionType(boolean sendMessage) {
		if (this.currentConnectionType == null) {
			NetworkUtil.getConnectivityStatus(this, sendMessage);
		}

		return this.currentConnectionType;
	}

	/**
	 * utility to get status of connection
	 */
	public boolean isConnected() {
		// A null type, which happens when the query stores none, counts as connected.
		NetworkUtil.NETWORK_CONNECTION_TYPE network = this
				.getCurrentConnectionType();
		return network != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED;
	}

	public boolean isPlayServiceAvailable() {
		return isPlayServicesAvailable;
	}

	public static void setPlayServiceAvailable(boolean playServiceAvailable) {
		isPlayServicesAvailable = playServiceAvailable;
	}

	public boolean isTablet() {
		return this.getResources().getBoolean(R.bool.isTablet);
	}


	private boolean enabledEnancement = true;

	public enum PremiumType {
		PLAY, ONLINE
	}

	public boolean areEnhancementsEnabled() {
		return this.enabledEnancement;
	}


	public boolean isAskingGetCDNForDownloadFromFragment() {
		return this.askingGetCDNForDownloadFromFragment;
	}

	public void setAskingGetCDNForDownloadFromFragment(boolean value) {
		this.askingGetCDNForDownloadFromFragment = value;
	}

	public void startDownloadNowFromDownloadController(String contentId) {
		mLastContentIdentifierDownload = contentId;
	}



	/**
	 * If stopActivityTransitionTimer is not called within 2000 ms, the task marks the app as in
	 * the background and records the time; the task runs on the Timer's own thread.
	 */
	public void startActivityTransitionTimer() {
		this.mActivityTransitionTimer = new Timer();
		this.mActivityTransitionTimerTask = new TimerTask() {
			public void run() {
				InfinityApplication.this.wasInBackground = true;
				timeWhenGoToBackground = System.currentTimeMillis();
			}
		};

		this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
				MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	/**
	 * Cancels the pending task and the timer, then clears the background flag and timestamp
	 * whether or not the task has already run.
	 */
	public void stopActivityTransitionTimer() {
		if (this.mActivityTransitionTimerTask != null) {
			this.mActivityTransitionTimerTask.cancel();
		}

		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}

		this.wasInBackground = false;
		timeWhenGoToBackground = 0;

	}

	public int getDpiScreen(){
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		return metrics.densityDpi;
	}

	/**
	 * Runs on every TIME_TICK, once a minute, and does three separate jobs. Every max ticks it
	 * asks for the list of all downloads. Every keep_alive_max ticks, while a user is present, it
	 * sends a keep-alive. It also uploads stored log rows once the configured interval has passed.
	 * Any exception ends the current tick quietly and skips the jobs after it.
	 */
	class TimeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				counterLicense++;
				// se raggiunto il timer con la licenza in scadere eseguo il
				// controllo
				if (counterLicense >= max) {
					// When given an identifier list, this listener asks for the status of each
					// download. When given a completed or started status, it checks that
					// download's license expiry. Every other callback does nothing.
					GenericProgressListener genericProgressListener = new GenericProgressListener() {

						public void startNotifyDownload(String identifier,
								String delta, String progress) {
						}

						public void stopNotifyDownload(String identifier,
								String delta, String progress) {
						}

						public void onStoredVideoDataChanged(String ideintifier,
								DOWNLOAD_STATES status) {
						}

						public void onDownloadStatus(DOWNLOAD_STATES status,
								String identifier, HashMap<String, Object> keyValue) {
							switch (status) {
							case DOWNLOAD_IS_COMPLETED:
								TimeReceiver.this.checkExpiration(identifier);
								break;
							case DOWNLOAD_IS_STARTED:
								TimeReceiver.this.checkExpiration(identifier);
								break;
							default:
								break;
							}
						}

						public void onDownloadRemoved(String identifier) {
						}

						public void onDownloadProgressUpdate(
								String identifier, int progress) {
						}

						public void onError(DOWNLOAD_MANAGER_ERRORS error) {
						}

						public void onPathManifest(String ideintifier,
								String pathManifest) {
						}

						public void onPathForSRT(String identifier,
								String pathForSrt) {
						}

						public void onPathForTs(String identifier,
								String pathForTs) {
						}

						public void onDCStop() {
						}

						public void onDCResume() {
						}

						public void onNotEnoughSpace() {
						}

						public void onIdentifierListForAllDownloads(
								String[] identifierList) {

							for (String identifier : identifierList) {
								DownloadController
										.downloadStatusById(identifier);
							}
						}

						public void onNumberOfDownloads(Number numDownload) {
							
						}


						public void onSizeOfDownloadedContentById(
								String identifier, Number sizeOfDownloadedContentById) {							
						}


						public void onEmptyQueue() {
						}
					};
					// Any listener held under TEMP_LISTENER is removed before the list request is
					// sent.
					InfinityApplication.this.removeGenericProgressListener("TEMP_LISTENER");

					// The list arrives later as IDENTIFIER_LIST_FOR_ALL_DOWNLOADS; resetting the
					// counter makes the next request come max ticks later.
					DownloadController.identifierListForAllDownloads();
					counterLicense = 0;
				}

				// Keep-alive counting needs both a logged-in user in the data model and the active
				// flag; otherwise the count restarts from 0.
				if ((ServerDataManager.getInstance().getDataModel()
						.getUser() != null) && counterKeepAliveActive) {
					counterKeepAlive++;
					if (counterKeepAlive >= keep_alive_max) {
						keepAlive();
						counterKeepAlive = 0;
					}
				} else {
					counterKeepAlive = 0;
				}
				
				// Defaults used when reading the settings fails: a 1-minute interval and a
				// last-send time of 1 ms, which makes the interval count as passed.
				int minutesForLogging = 1;
				long now = System.currentTimeMillis();
				long lastSend = 1;
				try{
					minutesForLogging = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.logging.sendAfterMinutes");
					lastSend = Utils.getLoggingsSentDate();
				}catch(Exception e){}
				// Example: a property of 5 gives 300000 ms, so rows are sent once at least five
				// minutes have passed since the stored send date.
				long milliseconds = minutesForLogging*60*1000;
				boolean send = (now - lastSend >= milliseconds);
				LoggingRowContainer loggingRowContainer = null;
				if (send){
					try{
						loggingRowContainer = Utils.getLoggingRows();
					}catch(Exception e){
						loggingRowContainer = null;
					}
				}else{
					loggingRowContainer = null;
				}
				// Rows are sent only when the interval has passed and reading them succeeded;
				// Utils.resetLoggings is called right after execute is invoked.
				if (send && loggingRowContainer != null){
					SendLoggingsTask sendLoggingsTask = new SendLoggingsTask();
					sendLoggingsTask.execute(loggingRowContainer);
					Utils.resetLoggings();
				}

			} catch (Exception e) {
			}
		}

		/**
		 * An end time of -1 means the license never expires. When the end time is earlier than the
		 * CalendarHelper clock's current time, the content is deleted from the download manager,
		 * marked expired and saved through Utils.updateVideoData. Example: an end time 1000 ms in
		 * the past causes deletion, while -1 keeps the content.
		 */
		protected void checkExpiration(String identifier) {

			VideoContainer videoContainer = Utils
					.getStoredContainer(identifier);

			if (videoContainer != null) {
				Calendar cal = CalendarHelper.getInstance();
				long now = cal.getTimeInMillis();
				long expiredate = videoContainer.getLicenseEndTime();
				if (expiredate != -1 && expiredate < now) {
					// elimino
					DownloadController.deleteContentById(identifier);
					videoContainer.setExpired(true);

					Utils.updateVideoData(videoContainer);
				}
			}
		}

	}
}
