/*
 * Coordinates offline video downloads around a persistent queue, a single active downloader and a
 * connectivity monitor. startNextDownload asks the server for a CDN. ResponseHandler receives the
 * reply and calls startDownload, which submits DRM rights acquisition and asks the wrapper to
 * prepare. onPrepared picks a quality, checks duration and free space, and starts the transfer and
 * its subtitles. A completion reported to onInfo releases the downloader and pulls the next queued
 * item. mState, activeDownloader, poolerExecutor and lastNetworkType are shared by all these
 * paths, and network changes pause or resume the work. A local NanoHTTPD server on a fixed port
 * serves the download root.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.telvanex.vodownloader.NanoHTTPD;
import com.telvanex.vodownloader.VODownloader;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.NotifyDownloadParams;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Registers itself as the error, info and prepared listener of every DownloaderWrapper it creates,
 * so each wrapper callback arrives back here. It is also the subtitle listener and the network
 * listener, and it relays events to the listener maps below.
 */
public class DownloadManager implements DownloaderWrapper.OnErrorListener, DownloaderWrapper.OnInfoListener,
        DownloaderWrapper.OnPreparedListener, SubtitleDownloader.SubtitleDownloadListener,
        NetworkStateReceiver.NetworkStateListener {

    /**
     * Error codes in the 200 range, passed as `what` to DownloadErrorListener.onError. Most come
     * from the wrappers; onPrepared and ResponseHandler also raise some of them directly.
     */
    public static final int DOWNLOADER_ERROR_ALREADY_DOWNLOADED = 225;
    public static final int DOWNLOADER_ERROR_BITRATE_UNAVAILABLE = 227;
    public static final int DOWNLOADER_ERROR_CDN = 220;
    public static final int DOWNLOADER_ERROR_DURATION_UNAVAILABLE = 223;
    public static final int DOWNLOADER_ERROR_LICENSE = 221;
    public static final int DOWNLOADER_ERROR_LIVE_STREAM = 224;
    public static final int DOWNLOADER_ERROR_NETWORK_BROKEN = 201;
    public static final int DOWNLOADER_ERROR_NOMORESPACE = 202;
    public static final int DOWNLOADER_ERROR_OFFLINE_NOT_ALLOWED = 212;
    public static final int DOWNLOADER_ERROR_PERMISSION = 226;
    public static final int DOWNLOADER_ERROR_PREPARED = 203;
    public static final int DOWNLOADER_ERROR_RESUME_FAILED = 228;
    public static final int DOWNLOADER_ERROR_UNKNOWN = 200;

    /**
     * Info codes in the 100 range, passed as `what` to DownloadInfoListener.onInfo. For NOTIFY and
     * STOP, onInfo also forwards `extra` to the server as the delta.
     */
    public static final int DOWNLOADER_INFO_DOWNLOAD_COMPLETED = 104;
    public static final int DOWNLOADER_INFO_DOWNLOAD_DELETED = 122;
    public static final int DOWNLOADER_INFO_DOWNLOAD_NOTIFY = 123;
    public static final int DOWNLOADER_INFO_DOWNLOAD_PROGRESS = 103;
    public static final int DOWNLOADER_INFO_DOWNLOAD_SPEED = 106;
    public static final int DOWNLOADER_INFO_DOWNLOAD_STATE = 121;
    public static final int DOWNLOADER_INFO_DOWNLOAD_STOP = 124;
    public static final int DOWNLOADER_INFO_LICENSE_OK = 120;
    public static final int DOWNLOADER_INFO_LOWSPACE = 105;
    public static final int DOWNLOADER_INFO_MANAGER_STARTED = 125;
    public static final int DOWNLOADER_INFO_MANAGER_STOPPED = 126;

    public static final int DOWNLOADER_INFO_NETWORK_BACK = 102;
    public static final int DOWNLOADER_INFO_NETWORK_DOWN = 101;
    public static final int DOWNLOADER_INFO_UNKNOWN = 100;
    /**
     * The same port is given both to the NanoHTTPD instance and to each downloader through
     * setLocalServerPort, so the two always agree.
     */
    public static final int LOCAL_SERVER_PORT = 8889;
    /**
     * Static, but assigned only in the constructor, so it stays null until the first instance is
     * built. It is both the downloader root path and the local server's document root.
     */
    public static String LOCAL_SERVER_WWWROOT;
    /**
     * Size in bytes of each read in downloadFromUrl. STREAM_SIZE is only the initial capacity of
     * the in-memory buffer, and TIMEOUT is the connect timeout in milliseconds.
     */
    private static final int BUFFER_SIZE = 50;
    /**
     * Null until init(Context, DataProvider) runs, and reset to null by shutdown, so getInstance
     * can return null.
     */
    private static DownloadManager instance = null;
    private static final String TAG = "DownloadManager";
    private static final int TIMEOUT = 60000;
    private static final int STREAM_SIZE = 4096;

    /**
     * Builds the singleton only when none exists, so a later call with a different provider is
     * ignored until shutdown clears the instance.
     */
    static void init(Context context, DataProvider settingsProvider) {
        if (instance == null) {
            instance = new DownloadManager(context, settingsProvider);
        }
    }

    /**
     * Builds no manager itself; it asks DownloadService to start with the init_download flag.
     * Context.startService is asynchronous, so getInstance may still return null right after this
     * returns.
     */
    public static void init(Context context) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra("init_download", true);
        context.startService(i);
    }

    /**
     * Tests `what` first for two codes, then `extra` for a fixed set of codes, and the first match
     * wins. Anything else is formatted, e.g. what 200 and extra 255 give "Error: #200 (ff)".
     */
    public static String decodeErrorMessage(int what, int extra) {
        String msg = "";

        if (DOWNLOADER_ERROR_PERMISSION == what) {
            msg = "Impossible to start license download, read phone state permission probably not granted";
        } else if (-2063597567 == what) {
            msg = "Failed to connect to the server";
        } else if (4002 == extra) {
            msg = "MEDIA_INFO_NETWORK_NO_FILE";
        } else if (4001 == extra) {
            msg = "MEDIA_INFO_NETWORK_DOWN";
        } else if (4004 == extra) {
            msg = "MEDIA_ERROR_NETWORK_BAD_URL";
        } else if (8001 == extra) {
            msg = "MEDIA_INFO_GENERIC_HACKING_DETECTED";
        } else if (3102 == extra) {
            msg = "MEDIA_ERROR_DRM_FAIL";
        } else {
            msg = "Error: #" + what + " (" + Integer.toHexString(extra) + ")";
        }
        return msg;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    private ResponseHandler mHandler;
    private DRMInfoHandler mDRMInfoHandler = null;
    /**
     * Downloader currently preparing or transferring, and null when idle. startDownload(int, int)
     * starts a new item at once only while this is null.
     */
    private DownloaderWrapper activeDownloader;
    /**
     * DRM executor created by the latest acquireRightsIfNeededForUri call. releaseDownloader shuts
     * it down whichever downloader it is given.
     */
    private DrmManager.DRMActionPooler poolerExecutor = null;
    private DataProvider settingsProvider;
    private NanoHTTPD nanoHTTPDServerRef = null;
    private NetworkStateReceiver receiver;
    /**
     * Both listener maps are keyed by getListenerId, so registering a second listener with the
     * same id replaces the first.
     */
    private Map<Integer,DownloadErrorListener> errorListeners = null;
    private Map<Integer,DownloadInfoListener> infoListeners = null;
    private Context context = null;
    
    public enum ManagerState {
        ACTIVE, 
        SHUTDOWN,
        STOPPED, 
        STOPPED_BY_USER,
        INDETERMINATE,
        INITIALIZED
    }
    private ManagerState mState = ManagerState.INDETERMINATE;
    // network types: -1 none, 0 mobile, 1 wifi
    private int lastNetworkType = -1;
    @SuppressWarnings("unused")
	private boolean isFirstNetworkUpdate = false;

    /**
     * The queue is initialised before anything reads it, and the wwwroot is set before the first
     * connectivity call can create downloaders.
     */
    protected DownloadManager(Context context, DataProvider settingsProvider) {
        this.context = context.getApplicationContext();
        DownloadQueue.getInstance().init(this.context);
        mHandler = new ResponseHandler();
        this.settingsProvider = settingsProvider;
        receiver = new NetworkStateReceiver(this.context, this);
        receiver.startMonitoring();
        errorListeners = new HashMap<Integer, DownloadErrorListener>();
        infoListeners = new HashMap<Integer, DownloadInfoListener>();

        String appFilesDir = InfinityApplication.getContext().getFilesDir().getAbsolutePath();
        // Joins the parts with the platform separator, giving filesDir/packageName/qp_cache.
        LOCAL_SERVER_WWWROOT = TextUtils.join(File.separator, new String[]{appFilesDir,
                this.context.getPackageName(), "qp_cache"});
        mState = ManagerState.INITIALIZED;
        // lastNetworkType starts at -1, so any connected type passes the change check in
        // onConnectivityChanged and may resume downloads straight away. A current type of -1 does
        // nothing here.
        onConnectivityChanged(receiver.getCurrentConnectionType());
    }

    public ManagerState getState() {
        return mState;
    }

    public void setState(ManagerState state) {
        mState = state;
    }

    public boolean isActive() {
        return (ManagerState.ACTIVE.equals(mState));
    }

    public boolean isStopped() {
        return (ManagerState.STOPPED.equals(mState));
    }

    public boolean isStoppedByUser() {
        return (ManagerState.STOPPED_BY_USER.equals(mState));
    }

    /**
     * True for the wifi (1) and mobile (0) codes; -1 and any other value count as offline.
     */
    public boolean isConnected() {
        return (lastNetworkType == 1 || lastNetworkType == 0);
    }

    /**
     * Queues a new item in state NEW and persists that state. The stored VideoContainer for the id
     * must exist, since its subtitles are read unconditionally. Listeners hear of the new state,
     * and the transfer starts at once only when no downloader is active. That direct start skips
     * the CDN request that startNextDownload makes.
     */
    public synchronized void startDownload(int contentId, int cpId) {
        DownloadVideoItem downloadInfo = new DownloadVideoItem(contentId, DownloadState.NEW);
        downloadInfo.setCpId(cpId);
        downloadInfo.setManifestUrl(CDNUtils.getManifestUrl(cpId));
        VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
        downloadInfo.setSubtitles(videoContainer.getSubtitles());
        DownloadQueue.getInstance().addToTail(downloadInfo);

        DownloadUtils.updateSerializedData(contentId, DownloadState.NEW);

        for (DownloadInfoListener l : infoListeners.values()) {
            l.onInfo(downloadInfo, DOWNLOADER_INFO_DOWNLOAD_STATE, 0);
        }
        if (activeDownloader == null) {
            startDownload(downloadInfo);
        }
    }

    /**
     * Pauses and releases the current downloader, leaving its item in the queue, then starts the
     * given id. The id must already be queued, because its item is read without a null check.
     */
    public void startDownloadNow(int contentId) {
        if (activeDownloader != null) {
            activeDownloader.pause();
            releaseDownloader(activeDownloader);
            activeDownloader = null;
        }
        DownloadVideoItem downloadInfo = DownloadQueue.getInstance().getItemById(contentId);
        startDownload(downloadInfo);
    }

    /**
     * Creates the wrapper, marks the manager ACTIVE and clears the persisted stopped-by-user flag.
     * It submits Widevine rights acquisition before asking for asyncPrepare, and the outcome
     * arrives in onPrepared.
     */
    private void startDownload(DownloadVideoItem downloadOBItem) {
        activeDownloader = createDownloader(downloadOBItem.getContentId());
        activeDownloader.setUri(downloadOBItem.getManifestUrl());

        mState = ManagerState.ACTIVE;
        settingsProvider.setStoppedByUser(false);

        DrmManager.ActionParams param = new DrmManager.ActionParams();
        param.actionType = DrmManager.ActionType.PERSO_AND_ACQUIRE_RIGHT_IF_NOT_ALREADY_DONE;
        param.contentUrl = downloadOBItem.getManifestUrl();
        param.drmAgentType = "DrmAgentTypeWidevine";
        param.licenseAcquisitionUrl = Utils.generateLicenseUrl(downloadOBItem.getCpId(), false, true);
        // Cookies are joined with semicolons, e.g. {"a=1","b=2"} gives "a=1;b=2".
        param.licenseAcquisitionCookie = TextUtils.join(";", settingsProvider.getCookies());
        param.contentId = downloadOBItem.getContentId();
        acquireRightsIfNeededForUri(param);
        activeDownloader.asyncPrepare();
    }

    /**
     * Only requests the CDN for the head of the queue; the transfer begins later in
     * ResponseHandler. It returns true as soon as an item exists, and sets ACTIVE right away so
     * that resumeDownloads will not send a second request meanwhile.
     */
    private boolean startNextDownload() {
        boolean downloadAvailable = false;
        DownloadVideoItem nextDownloadOBItem = DownloadQueue
                .getInstance().getNextItemForDownload();
        if (nextDownloadOBItem != null) {
            downloadAvailable = true;
            getCDNForDownload(nextDownloadOBItem);
            if (!ManagerState.ACTIVE.equals(mState)) {
                mState = ManagerState.ACTIVE;
            }
        }
        return downloadAvailable;
    }

    /**
     * The persisted flag separates a user pause from a system pause. shouldResumeDownloads and
     * onConnectivityChanged refuse auto-resume only in the user case.
     */
    public void pauseDownloads(boolean stoppedForceByUser) {
        if (stoppedForceByUser) {
            mState = ManagerState.STOPPED_BY_USER;
            settingsProvider.setStoppedByUser(true);
        } else {
            mState = ManagerState.STOPPED;
            settingsProvider.setStoppedByUser(false);
        }
        if (activeDownloader != null) {
            activeDownloader.pause();
            releaseDownloader(activeDownloader);
            activeDownloader = null;
        }
    }

    /**
     * Starts the next item when resuming is forced or allowed for the current network, no
     * downloader is running (none, or one that is PAUSED), and the state is not ACTIVE. E.g. after
     * pauseDownloads(false) the downloader is null and the state is STOPPED, so
     * resumeDownloads(true) requests the next item.
     */
    public boolean resumeDownloads(boolean forceResume) {
        boolean hasStarted = false;
        if ((forceResume || shouldResumeDownloads(lastNetworkType))
                && ((activeDownloader == null || DownloadState.PAUSED.equals(activeDownloader.getState())) && !isActive())) {
            hasStarted = startNextDownload();
        }
        return hasStarted;
    }

    /**
     * mHandler is registered before the request is sent so the reply cannot be missed. The handler
     * unregisters itself when it handles the reply.
     */
    private void getCDNForDownload(DownloadVideoItem downloadOBItem) {
          GetCDNParams paramsCDN = new GetCDNParams();
          paramsCDN.setContentId(String.valueOf(downloadOBItem.getContentId()));
          paramsCDN.setCpId(String.valueOf(downloadOBItem.getCpId()));
          paramsCDN.setType("VOD");
          paramsCDN.setFirstStart(false);
          paramsCDN.setIsDownload(true);
          ServerDataManager.getInstance().addBaseMessageListener(mHandler);
          ServerDataManager.getInstance().requestGetCDNForDownload(paramsCDN, "Y");
    }

    /**
     * Pauses and releases the active downloader first if it holds this item. The item must be in
     * the queue, since its manifest URL is read before removal and removeItemById drops it.
     */
    public void removeDownload(int contentId) {
        if (activeDownloader != null && activeDownloader.getContentId() == contentId) {
            activeDownloader.pause();
            releaseDownloader(activeDownloader);
            activeDownloader = null;
        }

        // A separate wrapper is built only so deleteData can remove the files under the item's
        // URI. It is released right afterwards.
        DownloaderWrapper downloader = createDownloader(contentId);
        DownloadVideoItem downloadInfo = DownloadQueue.getInstance().getItemById(contentId);
        downloader.setUri(downloadInfo.getManifestUrl());
        DownloadVideoItem deletedItem = DownloadQueue.getInstance().removeItemById(contentId);
        if (deletedItem != null) {
            Utils.removeStoredVideoData(String.valueOf(contentId));
        }
        downloader.deleteData();
        releaseDownloader(downloader);
        // Passes the content id as `extra` because no downloader exists for the event. The DELETED
        // branch of onInfo may then start the next queued item.
        onInfo(null, DOWNLOADER_INFO_DOWNLOAD_DELETED, contentId);
    }

    private DownloaderWrapper createDownloader(int contentId) {
        DownloaderWrapper downloader = new DownloaderWrapper(context, contentId);
        downloader.initListeners();
        downloader.setDownloadRootPath(LOCAL_SERVER_WWWROOT);
        downloader.setLocalServerPort(LOCAL_SERVER_PORT);
        downloader.setWrapperOnErrorListener(this);
        downloader.setWrapperOnInfoListener(this);
        downloader.setWrapperOnPreparedListener(this);
        downloader.setNotifyPeriod(settingsProvider.getNotifyPeriod());
        return downloader;
    }

    /**
     * Pauses a transfer still in DOWNLOADING before cleanup. It then shuts down the shared DRM
     * pooler, waiting up to 10 seconds and forcing shutdown on timeout or interrupt. It returns
     * false only for a null downloader.
     */
    private boolean releaseDownloader(DownloaderWrapper downloader) {
        boolean released = false;
        if (downloader != null) {
            if (DownloadState.DOWNLOADING.equals(downloader.getState())) {
                downloader.pause();
            }

            if (null != poolerExecutor) {
                poolerExecutor.shutdown();
                try {
                    boolean terminated = poolerExecutor.awaitTermination(10, TimeUnit.SECONDS);
                    if (!terminated) {
                        poolerExecutor.shutdownNow();
                    }
                } catch (InterruptedException ex) {
                    poolerExecutor.shutdownNow();
                }
            }
            poolerExecutor = null;
            downloader.cleanup();
            released = true;
        }
        return released;
    }

    /**
     * Answers through the info listeners with a DOWNLOAD_STATE event. An unknown id gets a
     * placeholder item in state UNAVAILABLE, so listeners always receive an item.
     */
    public void checkDownloadState(int contentId) {
        DownloadVideoItem downloadOBItem = DownloadQueue.getInstance().getItemById(contentId);
        if (downloadOBItem == null) {
            downloadOBItem = new DownloadVideoItem(contentId, DownloadState.UNAVAILABLE);
        } else {
            Log.d("DOWNLOAD", "download found: id=" + contentId + " state="
                    + downloadOBItem.getState());
        }
        for (DownloadInfoListener l : infoListeners.values()) {
            l.onInfo(downloadOBItem, DOWNLOADER_INFO_DOWNLOAD_STATE, 0);
        }
        Log.d("DOWNLOAD",
                "checkState: id=" + contentId + " state=" + downloadOBItem.getState());

    }

    /**
     * `what` here is the `extra` value from onInfo and is sent as the delta, with the downloader's
     * progress as the total. E.g. a NOTIFY with extra 5 sends delta "5" and "N", while a STOP
     * sends "Y".
     */
    private void notifyDownload(DownloaderWrapper downloader, int what, boolean isLast) {
        NotifyDownloadParams params = new NotifyDownloadParams();
        params.setId(String.valueOf(downloader.getContentId()));
        params.setType("VOD");
        params.setDelta(String.valueOf(what));
        params.setTotal(String.valueOf(downloader.getProgress()));
        ServerDataManager.getInstance().requestNotifyDownload(params, isLast ? "Y" : "N");
    }

    public int getDownloadCount() {
        return (DownloadQueue.getInstance().getNumberOfDownload());
    }

    /**
     * Resumable only when nothing is active and the queue reports at least one resumable item.
     */
    public boolean isResumable() {
        return !isActive() && !DownloadQueue.getInstance().getResumableItems().isEmpty();
    }

    /**
     * Returns true when a server already exists. A failed construction leaves the reference null,
     * so a later call tries again.
     */
    public boolean startLocalServer() {
        boolean started = true;
        if (nanoHTTPDServerRef == null) {
            try {
                nanoHTTPDServerRef = new NanoHTTPD(LOCAL_SERVER_PORT, new File(LOCAL_SERVER_WWWROOT));
            } catch (Exception e) {
                e.printStackTrace();
                started = false;
            }
        }
        return started;
    }

    /**
     * The reference is cleared even when stop throws, so isLocalServerRunning then reports false.
     */
    public void stopLocalServer() {
        if (nanoHTTPDServerRef != null) {
            try {
                nanoHTTPDServerRef.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        nanoHTTPDServerRef = null;
    }

    /**
     * Sets SHUTDOWN and stops network monitoring first, so no connectivity callback can resume
     * work while the downloader is released. The queue is saved before the singleton is cleared.
     */
    public synchronized void shutdown(Context context) {
        mState = ManagerState.SHUTDOWN;
        if (receiver != null) {
            receiver.stopMonitoring();
            receiver = null;
        }
        if (activeDownloader != null) {
            if (DownloadState.DOWNLOADING.equals(activeDownloader.getState())) {
                activeDownloader.pause();
            }
            releaseDownloader(activeDownloader);
        }
        Log.d("QUEUE_SAVE", "starting backup");
        DownloadQueue.getInstance().saveQueue(context.getApplicationContext(), false);
        instance = null;
    }

    public boolean isLocalServerRunning() {
        return (nanoHTTPDServerRef != null);
    }

    public void registerOnInfoListener(DownloadInfoListener listener) {
        infoListeners.put(listener.getListenerId(), listener);
    }

    public void unregisterOnInfoListener(DownloadInfoListener listener) {
        // listeners are keyed by their id
        if (listener != null) {
            infoListeners.remove(listener.getListenerId());
        }
    }

    public void registerOnErrorListener(DownloadErrorListener listener) {
        errorListeners.put(listener.getListenerId(), listener);
    }

    public void unregisterOnErrorListener(DownloadErrorListener listener) {
        if (listener != null) {
            errorListeners.remove(listener.getListenerId());
        }
    }

    /**
     * Called by the wrapper after asyncPrepare. An error here ends the item; otherwise the item
     * becomes PREPARED and is then either queued, completed or started.
     */
    @Override
    public void onPrepared(DownloaderWrapper downloader) {
        Log.d(TAG, "onPrepared");
        int errorCode = 0;
        int nbQualities = downloader.getNbQualities();
        if (nbQualities != 0) {
            // pick the highest quality below the preferred bitrate
            int qls = 0;
            // The loop stops at the first index whose bitrate reaches the preferred value × 1000,
            // or at the last index, and qls ends one past it. E.g. bitrates 500000, 1000000,
            // 2000000 with preferred 800: index 1 reaches 800000, qls is 2, so index 1 is
            // selected. With preferred 3000 no index reaches the threshold, so index 2 is
            // selected.
            do {
                int bitrate = downloader.getBitrateByIndex(qls);
                qls++;
                if (qls >= nbQualities || bitrate >= settingsProvider.getPreferredBitrate() * 1000) {
                    break;
                }
            } while (true);
            downloader.selectQualityByIndex(qls != 0 ? qls - 1 : 0);
            errorCode = checkIfDownloadAvailable(downloader);
        } else {
            errorCode = DOWNLOADER_ERROR_BITRATE_UNAVAILABLE;
        }
        // The item is marked ERROR and persisted before listeners hear of it. Only the active
        // downloader is released and followed by the next item; any other wrapper is left as it
        // is.
        if (errorCode != 0) {
            downloader.setState(DownloadState.ERROR);
            downloader.updateDownloadInfo();
            onError(downloader, errorCode, 0);
            if (activeDownloader == downloader) {
                releaseDownloader(downloader);
                activeDownloader = null;
                // The state stays ACTIVE, so the failed row still offers download now.
                startNextDownload();
            }
            return;
        }
        /* START DOWNLOAD AUDIO TRACKS */
        VODownloader.AudioTrackInfo[] audioTrackInfos = downloader.getAudioTracks();
        // Every audio track the manifest offers is passed back by name, so all of them are set on
        // the downloader.
        if (audioTrackInfos!= null && audioTrackInfos.length > 0) {
        	String[] audioTrackNames = new String[audioTrackInfos.length];
        	for(int ts =0 ; ts< audioTrackInfos.length; ts++) {
        		audioTrackNames[ts] = audioTrackInfos[ts].name;
        	} 
        	downloader.setAudioTracks(audioTrackNames);
        }
        /* END DOWNLOAD AUDIO TRACKS */
        downloader.setState(DownloadState.PREPARED);
        downloader.updateDownloadInfo();
        onInfo(downloader, DOWNLOADER_INFO_DOWNLOAD_STATE, 0);
        // Another downloader is already transferring, so this one stays prepared and is marked
        // IN_QUEUE instead of starting.
        if(activeDownloader != null && DownloadState.DOWNLOADING.equals(activeDownloader.getState())) {
            downloader.setState(DownloadState.IN_QUEUE);
            downloader.updateDownloadInfo();
            onInfo(downloader, DOWNLOADER_INFO_DOWNLOAD_STATE, 0);
            return;
        }
        
        // Equal downloaded and total durations mean nothing is left to fetch. The COMPLETED event
        // then releases this downloader and pulls the next item through onInfo.
        if (downloader.getDownloadedDuration() == downloader.getDuration()) {
            activeDownloader = downloader;
            downloader.setState(DownloadState.COMPLETED);
            downloader.updateDownloadInfo();
            onInfo(downloader, DOWNLOADER_INFO_DOWNLOAD_COMPLETED, 0);
            return;
        }
        DownloadVideoItem downloadOBItem = DownloadQueue.getInstance().getItemById(downloader.getContentId());
        try {
            // Assigned before start, so the downloader stays active even if start throws the
            // caught exception. Subtitles start only after start returns normally.
            activeDownloader = downloader;
            downloader.start();
            SubtitleDownloader subtitleDownloader = new SubtitleDownloader(context, downloader.getContentId(), this);
            subtitleDownloader.startDownload(downloadOBItem.getSubtitles());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInfo(DownloaderWrapper downloader, int what, int extra) {
        Log.d(TAG, "onInfo " + what + " " + extra);
        if (downloader == null && what != DOWNLOADER_INFO_DOWNLOAD_DELETED) {
            Log.e(TAG, "DownloadManager.onInfo(): downloader instance is missing!");
        }
        DownloadVideoItem downloadOBItem = null;
        switch (what) {
            case DOWNLOADER_INFO_DOWNLOAD_COMPLETED:
                releaseDownloader(downloader);
                activeDownloader = null;
                // When no item is waiting, the manager settles in STOPPED rather than staying
                // ACTIVE.
                if (!startNextDownload()) {
                    mState = ManagerState.STOPPED;
                }
                break;
            case DOWNLOADER_INFO_DOWNLOAD_DELETED:
                // For DELETED, `extra` is the content id and listeners get a placeholder
                // UNAVAILABLE item. When idle after a user stop, the flag is cleared only once the
                // queue is empty and nothing is started. Otherwise the next item is tried, or the
                // state becomes STOPPED.
                downloadOBItem = new DownloadVideoItem(extra, DownloadState.UNAVAILABLE);
                if (activeDownloader == null) {
                    if (ManagerState.STOPPED_BY_USER.equals(mState)) {
                        if (DownloadQueue.getInstance().getNextItemForDownload() == null) {
                             mState = ManagerState.STOPPED;
                             settingsProvider.setStoppedByUser(false);
                        }
                        break;
                    }
                    if (!startNextDownload()) {
                        mState = ManagerState.STOPPED;
                        break;
                    }
                    
                }
                break;
            case DOWNLOADER_INFO_DOWNLOAD_NOTIFY:
                notifyDownload(downloader, extra, false);
                break;
            case DOWNLOADER_INFO_DOWNLOAD_STOP:
                notifyDownload(downloader, extra, true);
                break;
            default:
                break;
        }
        if (downloadOBItem == null) {
            downloadOBItem = DownloadQueue.getInstance().getItemById(downloader.getContentId());
        }
        for (DownloadInfoListener l : infoListeners.values()) {
            l.onInfo(downloadOBItem, what, extra);
        }
        return false;
    }

    @Override
    public boolean onError(DownloaderWrapper downloader, int what, int extra) {
        Log.d(TAG, "onError " + what + " " + extra);
        // no network
        if (DOWNLOADER_ERROR_NETWORK_BROKEN == what) {
            pauseDownloads(false);
        }
        for (DownloadErrorListener l : errorListeners.values()) {
            Log.d(TAG, "onError > " + l);
            // without a downloader, extra carries the content id
            DownloadVideoItem downloadOBItem = DownloadQueue
                    .getInstance().getItemById(downloader != null ? downloader.getContentId() : extra);
            l.onError(downloadOBItem, what, extra);
        }
        return false;
    }
    
    @Override
    public void onSubtitlesDownloaded(String[] result) {
        if(activeDownloader != null) {
            int contentId = activeDownloader.getContentId();
            DownloadVideoItem downloadOBItem = DownloadQueue.getInstance().getItemById(contentId);
            downloadOBItem.setSubtitles(result);
            VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentId));
            videoContainer.setSubtitles(result);
            Utils.updateVideoData(videoContainer);
        }
    }

    /**
     * The boolean returned by implementations is ignored by the manager.
     */
    public interface DownloadErrorListener {
        int getListenerId();

        boolean onError(DownloadVideoItem downloadOBItem, int what, int extra);
    }

    public interface DownloadInfoListener {
        int getListenerId();

        boolean onInfo(DownloadVideoItem downloadOBItem, int what, int extra);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The head of the queue is read afresh for each message, so the reply is matched
            // against the item queued now.
            DownloadVideoItem nextDownloadOBItem = DownloadQueue.getInstance()
                    .getNextItemForDownload();
            switch (msg.what) {
                // CDN response for the requested download
                case Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED:
                    // The reply is acted on only if arg1 matches the cpId of the item now at the
                    // head of the queue. The handler is unregistered either way, so a mismatched
                    // reply, or one for an item removed meanwhile, ends the wait.
                    if (nextDownloadOBItem != null && msg.arg1 == nextDownloadOBItem.getCpId()) {
                        startDownload(nextDownloadOBItem);
                    }
                    ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
                    break;
                case Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED:
                    if (nextDownloadOBItem != null && msg.arg1 == nextDownloadOBItem.getCpId()) {
                        // A failed CDN lookup stops the manager and reports RESUME_FAILED with the
                        // content id as `extra`. onError uses that id to find the item because no
                        // downloader is passed.
                        mState = ManagerState.STOPPED;
                        onError(null, DOWNLOADER_ERROR_RESUME_FAILED,
                                nextDownloadOBItem.getContentId());
                    }
                    ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
                    break;
                default:
                    break;
            }
        }
    }

    private class DRMInfoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            DrmManager.NotificationParams param = (DrmManager.NotificationParams) msg.obj;
            switch (param.notificationType) {
                case ACQUIRE_RIGHTS_START:
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(context, "right acquisition start", 0).show();
                    break;
                case ACQUIRE_RIGHTS_DONE:
                    Toast.makeText(context, "right acquisition done", 0).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subtracts the space still needed by the transfer in progress from the free space on the
     * files directory. E.g. an 800 MB estimate at 25% progress reserves round(800 × 0.75) = 600
     * MB, so 2000 MB free yields 1400. The result can be negative.
     */
    public int getAvailableSpaceMB() {
        int remainingSpace = 0;
        if (activeDownloader != null && DownloadState.DOWNLOADING.equals(activeDownloader.getState())) {
            DownloadVideoItem downloadOBItem = DownloadQueue.getInstance().getItemById(activeDownloader.getContentId());
            float part = 1.0f - (downloadOBItem.getProgress() / 100f);
            remainingSpace = Math.round(downloadOBItem.getEstimatedSizeInMB() * part);
        }
        StatFs stat = new StatFs(InfinityApplication.getContext().getFilesDir().getAbsolutePath());
        long bytesAvailable;
        // The long-returning StatFs methods exist from API 18. The older int values are widened
        // before multiplying so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }
        long mbAvailable = bytesAvailable / 1024 / 1024;
        // remove "reserved' space
        return (int) mbAvailable - remainingSpace;
    }

    /**
     * The checks run in order and a later failure overwrites an earlier code. So the space error
     * 202 (NOMORESPACE) wins over 224 (LIVE_STREAM) and 223 (DURATION_UNAVAILABLE).
     */
    private int checkIfDownloadAvailable(DownloaderWrapper downloader) {
        // A duration of 0 counts as a live stream, and a throwing getDuration counts as
        // unavailable duration. The space comparison uses getAvailableSpaceMB, which already
        // reserves the remaining part of any running transfer.
        int availableSpace = getAvailableSpaceMB();
        int errorCode = 0;
        try {
            if (downloader.getDuration() == 0) {
                errorCode = DOWNLOADER_ERROR_LIVE_STREAM;
            }
        } catch (Exception e) {
            errorCode = DOWNLOADER_ERROR_DURATION_UNAVAILABLE;
        }
        if (downloader.getEstimatedSizeInMB() > availableSpace) {
            errorCode = DOWNLOADER_ERROR_NOMORESPACE;
        }
        return errorCode;
    }

    /**
     * Nothing happens without a DRM agent type. The handler is created once and reused, while a
     * new pooler replaces the field on each call.
     */
    public void acquireRightsIfNeededForUri(DrmManager.ActionParams action) {
        if (action.drmAgentType != null) {
            if (mDRMInfoHandler == null) {
                mDRMInfoHandler = new DRMInfoHandler();
            }
            poolerExecutor = new DrmManager.DRMActionPooler(context, mDRMInfoHandler);
            poolerExecutor.submitDrmTask(action);
        }
    }

    @Override
    public void onConnectivityChanged(int state) {
        if (lastNetworkType != state) {
            switch (state) {
                case 1:
	                if (shouldResumeDownloads(state)) {
	                    resumeDownloads(true);
	                } else if (settingsProvider.isStoppedByUser()) {
	                     mState = ManagerState.STOPPED_BY_USER;
	                } else {
	                    mState = ManagerState.STOPPED;
	                }
	                break;
                case 0:
	                if (shouldResumeDownloads(state)) {
	                    resumeDownloads(true);
	                } else if (settingsProvider.isStoppedByUser()) {
	                    mState = ManagerState.STOPPED_BY_USER;
	                } else if (!settingsProvider.isMobileDownloadAllowed()) {
	                    pauseDownloads(false);
	                } else {
	                    mState = ManagerState.STOPPED;
	                }
	                break;
                case -1:
                    pauseDownloads(false);
                    break;
                default:
                    break;
            } 
            lastNetworkType = state;
        }
    }
    
    /**
     * Never resumes while a transfer is running, when no login cookies exist, or when offline.
     * Wifi needs auto-resume, mobile also needs mobile downloads allowed, and any other type code
     * gives false. A user stop overrides all of these.
     */
    private boolean shouldResumeDownloads(int state) {
        boolean shouldResume = false;
        boolean isDownloading = activeDownloader != null
                && DownloadState.DOWNLOADING.equals(activeDownloader.getState()) && isActive();
        boolean isNetworkAvailable = state != -1;
        boolean isUserLogged = settingsProvider.getCookies().length > 0;
        if (!isDownloading && isUserLogged && isNetworkAvailable) {
            switch (state) {
                case 1:
                    shouldResume = settingsProvider.isAutoResume();
                    break;
                case 0:
                    shouldResume = settingsProvider.isAutoResume()
                            && settingsProvider.isMobileDownloadAllowed();
                    break;
                default:
                    shouldResume = false;
                    break;
            }
            shouldResume = shouldResume && !isStoppedByUser();
        }
        return shouldResume;
    }

    /**
     * Blocks the calling thread and maps each failure to a DownloadError instead of throwing.
     */
    public DownloadError downloadFromUrl(String downloadUrl, String dirPath, String fileName) {
        DownloadError downloadError;
        try {
            File root = new File(dirPath);
            if (!root.exists()) {
                root.mkdirs();
            }
            URL url = new URL(downloadUrl);
            File file = new File(root, fileName);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            // Skips the transfer when the file exists with exactly the reported length. An unknown
            // length of -1 never matches, so such files are always fetched again.
            if (!file.exists() || connection.getContentLength() != file.length()) {
                // The whole body is buffered in memory and written in one go, so a failed read
                // leaves any existing file untouched.
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(STREAM_SIZE);
                byte[] chunk = new byte[BUFFER_SIZE];
                try {
                    int actual = bis.read(chunk, 0, chunk.length);
                    while (actual != -1) {
                        baos.write(chunk, 0, actual);
                        actual = bis.read(chunk, 0, chunk.length);
                    }
                } finally {
                    is.close();
                    bis.close();
                }
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baos.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
            downloadError = DownloadError.NO_ERROR;
        } catch (SocketTimeoutException | ConnectTimeoutException ex) {
            ex.printStackTrace();
            downloadError = DownloadError.TIMED_OUT;
            Log.e("SUBTITLE_DOWNLOAD", downloadError.name() + ": " + ex.getMessage());
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            downloadError = DownloadError.CONTENT_URL_IS_NOT_VALID;
            Log.e("SUBTITLE_DOWNLOAD", downloadError.name() + ": " + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            // Other I/O failures are classed by the current state: offline gives NO_NETWORK, under
            // 10 MB free gives NOT_ENOUGH_SPACE, and anything else is unknown.
            if (!isConnected()) {
                downloadError = DownloadError.NO_NETWORK;
                Log.e("SUBTITLE_DOWNLOAD", downloadError.name() + ": " + ex.getMessage());
            } else if (getAvailableSpaceMB() < 10) {
                downloadError = DownloadError.NOT_ENOUGH_SPACE;
                Log.e("SUBTITLE_DOWNLOAD", downloadError.name() + ": " + ex.getMessage());
            } else {
                downloadError = DownloadError.UNKNOWN_ERROR;
                Log.e("SUBTITLE_DOWNLOAD", downloadError.name());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            downloadError = DownloadError.UNKNOWN_ERROR;
            Log.e("SUBTITLE_DOWNLOAD", downloadError.name() + ": " + ex.getMessage());
        }
        return downloadError;
    }
}
