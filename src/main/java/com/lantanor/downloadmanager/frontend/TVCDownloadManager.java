/*
 * Acts as the app-side front end of a download service reached through an Android bound-service
 * connection, trading numbered Messenger messages with it. downloadManagerInit stores the options
 * in the fields and in PreferenceManager, then binds. When the binder arrives, the connection
 * callback builds the service Messenger and sends the options as code 1. Each public command needs
 * a listener, then the bound flag and usually a non-null service Messenger; otherwise it reports
 * DOWNLOAD_SERVICE_IS_UNBOUND to the listener. Replies reach IncomingHandler, which queues each
 * one on a single worker thread where ClientThread turns code 2 and code 17 messages into listener
 * events. downloadManagerInit with a non-null context must therefore run first, and commands give
 * the unbound error until the connection callback has run.
 */
package com.lantanor.downloadmanager.frontend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.lantanor.downloadmanager.messages.Messages;
import com.lantanor.downloadmanager.services.TvcDownloadService;
import com.lantanor.downloadmanager.utils.NetUtils;
import com.lantanor.downloadmanager.utils.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * interface between the App and Download Service
 */
public class TVCDownloadManager {
	
	/**
	 * Returned by getVersion only while the service is bound; otherwise getVersion returns null.
	 */
	private static final String TVC_DM_VERSION = "1.5.8";
	/*********** Private vars **************/
	
	// a singleton of the TVCDownloadManager class
	private static TVCDownloadManager _instance = null;
	
	/**
	 * Set by downloadManagerInit and never cleared here. While it is null, the command methods
	 * below (all but getVersion) return without acting, and getDownloadsDirectory returns null.
	 * ClientThread also drops every service event, including the code 3 resend for
	 * ENQUEUED_DOWNLOAD.
	 */
	private DownloadManagerListener downloadManagerListener;
	
	// use to send messages to and from the Service
	final Messenger mMessenger = new Messenger(new IncomingHandler(this));
	
	// runs the handling of incoming messages one at a time, in arrival order
	private final ExecutorService mClientExecutor = Executors.newSingleThreadExecutor();
	
	// options valorized with default values.
	private int mMaxSimultaneusDownload = 1;
	/**
	 * Both flags are copied from downloadManagerInit and sent in every options message.
	 * setAutoResume also updates mAutoResume, but setAllowDownloadFromMobile changes only the
	 * preference, so the next options message still carries the value last given to
	 * downloadManagerInit.
	 */
	private boolean mAutoResume;
	private boolean mAllowDownloadFromMobile;
	
	/**
	 * Sent as DOWNLOAD_BASE_PATH in the options messages. getDownloadsDirectory reads the stored
	 * preference rather than this field, though downloadManagerInit writes both with the same
	 * value.
	 */
	private String mBasePath;
	
	// the Context of the Application that creates the TVCDownloadManager
	private Context mApplicationContext = null;
	
	/**
	 * Receives only DOWNLOAD_PROGRESS updates whose identifier equals
	 * registeredIdentifierForProgress, after the main listener has been called. Only one
	 * registration is held at a time; each call to setProgressUpdateListener replaces both fields.
	 */
	private ProgressUpdateListener progressUpdateListener;
	private String registeredIdentifierForProgress;
	
	// reference to the DLService
	private Messenger mTvcDownloadServiceMessenger = null;
	// true if TVCDownloadManager has bound the Service
	private boolean mDLServiceIsBound = false;
	
	/**
	 * Becomes true in onServiceConnected once the options are sent, and false in
	 * onServiceDisconnected; unbinding through shutDown leaves it as it was. downloadManagerInit
	 * resends the options only when this flag and mDLServiceIsBound are both true.
	 */
	private boolean mDLServiceIsConnected = false;
	/******************************************/	
	
	/**
	 * Handler for the messages coming from the service.
	 */
	static class IncomingHandler extends Handler {
		
		/**
		 * The weak reference keeps the handler, which outlives calls through mMessenger, from
		 * holding the manager alive. Once the manager has been collected, incoming messages are
		 * ignored.
		 */
		private final WeakReference<TVCDownloadManager> mClient;
		
		IncomingHandler(TVCDownloadManager client) {
			mClient = new WeakReference<TVCDownloadManager>(client);
		}

		@Override
		public void handleMessage(Message msg) {
			TVCDownloadManager client = mClient.get();
            if (client != null) {
                client.handleMessage(msg);
            }           
        }
	}
	
	/**
	 * ServiceConnection for the TVCDownloadManagerService
	 */
	private ServiceConnection mTvcDownloadManagerServiceConnection = new ServiceConnection() {

		// Runs on the application's main thread when the bind requested by doBindDLService
		// completes. The Messenger built from the binder is the one every command sends to. The
		// bundle reads the fields at this moment, so options changed by a second
		// downloadManagerInit before the binder arrived are the ones sent.
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			
			mTvcDownloadServiceMessenger = new Messenger(service);
		
			// send a message to the service (to start and pass params)
			Bundle mBundle = new Bundle();
			// downloadManagerInit sends the same four keys with code 1; when adding an option,
			// keep both places in step.
			mBundle.putInt("MAX_SIMULTANEUS_DOWNLOAD", mMaxSimultaneusDownload);
			mBundle.putString("DOWNLOAD_BASE_PATH", mBasePath);
			mBundle.putBoolean("AUTO_RESUME", mAutoResume);
			mBundle.putBoolean("ALLOW_DOWNLOAD_FROM_MOBILE", mAllowDownloadFromMobile);
			// mMessenger goes along with the service Messenger, and its handler is the only path
			// by which replies reach ClientThread.
			Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 1);
		
			// Set only after the send, so downloadManagerInit treats the link as connected only
			// once the first options message has gone out.
			mDLServiceIsConnected = true;
			}

		// Clearing the Messenger makes the commands that test it report
		// DOWNLOAD_SERVICE_IS_UNBOUND. mDLServiceIsBound stays true, so the setters that test only
		// that flag still write preferences. downloadManagerInit will neither resend nor rebind
		// until the connection returns.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mTvcDownloadServiceMessenger = null;
			
			mDLServiceIsConnected = false;
		}
	};
	
	/**
	 * the constructor of TVCDownloadManager
	 */
	private TVCDownloadManager() {
		
	}
	
	/**
	 * Use it to create or to get the reference to the unique instance of the class.
	 * @return reference to the unique instance of the class
	 */
	public static TVCDownloadManager getInstance() {
		// The first call also creates mMessenger's IncomingHandler, which attaches to the calling
		// thread's Looper, so that first call must come from a thread that has one, such as the
		// main thread.
		if (_instance == null) {
			_instance = new TVCDownloadManager();
		}

		return _instance;
	}
	
	/**
	 * Store the options and bind the service
	 * @param context Context of the application
	 * @param downloadManagerListener Listener that receives the events of the Download Manager
	 * @param autoResume true if AutoResume is enabled
	 * @param allowDownloadFromMobile true if Download from mobile is enabled
	 * @param basePath Base path where download files
	 */
	public void downloadManagerInit(Context context, DownloadManagerListener downloadManagerListener, boolean autoResume, boolean allowDownloadFromMobile, String basePath) {
		
		// The listener and context are stored even when the context is null. In that case nothing
		// else happens: no options are stored, the service is not bound, and later commands report
		// unbound to this listener.
		this.downloadManagerListener = downloadManagerListener;
		this.mApplicationContext  = context;
		if(mApplicationContext != null){
			mAutoResume = autoResume;
			mAllowDownloadFromMobile = allowDownloadFromMobile;
			mBasePath = basePath;
			// force changes to preferences
			PreferenceManager.instance().init(mApplicationContext);
			PreferenceManager.instance().storeOptionIsAutoresumeEnabled(mAutoResume);
			PreferenceManager.instance().storeOptionIsDownloadFromMobileAllowed(mAllowDownloadFromMobile);
			PreferenceManager.instance().storeOptionBasePath(mBasePath);
			
			// On a live connection, a repeat call resends the options as code 1. Otherwise
			// doBindDLService runs, and it does nothing while a bind is already pending. For
			// example, two calls before the binder arrives update the fields twice but bind once,
			// and onServiceConnected then sends the second call's values.
			if(mDLServiceIsConnected && mDLServiceIsBound){
				Bundle mBundle = new Bundle();
				mBundle.putInt("MAX_SIMULTANEUS_DOWNLOAD", mMaxSimultaneusDownload);
				mBundle.putString("DOWNLOAD_BASE_PATH", mBasePath);
				mBundle.putBoolean("AUTO_RESUME", mAutoResume);
				mBundle.putBoolean("ALLOW_DOWNLOAD_FROM_MOBILE", mAllowDownloadFromMobile);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 1);
				
			}else
				doBindDLService(); 
		}

	}
	
	/**
	 * Has no listener check. The identifier is later compared with equals against each
	 * DOWNLOAD_PROGRESS identifier, so registering null matches no update.
	 */
	public void setProgressUpdateListener(ProgressUpdateListener progressUpdateListener, String identifier) {
		this.progressUpdateListener = progressUpdateListener;
		this.registeredIdentifierForProgress = identifier;
	}
	
	/********************* PUBLIC METHODS ********************/
	
	/**
	 * Enqueue and starts a download
	 * @param contentUrl URL of the content to be downloaded
	 * @param identifier Identifier that have to be associated. Use a unique string
	 */
	public void enqueueAndStartDownload(String contentUrl, String identifier, long duration, String subtitleUrl){
		
		// Same pattern in every public command: with no listener the call does nothing at all, and
		// when unbound or not yet connected the error goes to the listener on the caller's thread
		// and nothing is sent.
		if(downloadManagerListener != null)
		{
			// The Messenger test also covers the gap between bindService and onServiceConnected,
			// when mDLServiceIsBound is already true but there is nothing to send to yet.
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				// Sent as code 21 with these four keys; Bundle accepts null strings, so missing
				// values go out as null. An ENQUEUED_DOWNLOAD event carrying the same keys is
				// answered by ClientThread with a code 3 message back to the service.
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				mBundle.putString("DOWNLOAD_URL", contentUrl);
				mBundle.putLong("DOWNLOAD_DURATION", duration);
				mBundle.putString("DOWNLOAD_SUBTITLE_URL", subtitleUrl);
				// Only a debug log line; a null subtitleUrl is still sent.
				Log.d("SUBTITLES",  "Subtitle ready to enqueue: "  + identifier);

				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 21);
			}
		}
	}
	
	/**
	 * Start a download
	 * @param identifier Identifier of the manifest to start
	 */
	public void startDownloadNow(String identifier){
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				// Code 4 carries just the identifier. Codes 5 to 12, 23, 24 and 27 below use the
				// same one-key bundle, and this class does not check the identifier, so null is
				// sent as is.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 4);
			}
		}
	}
		
	/**
	 * Force the bitrate of the content to be downloaded
	 */
	public void setSelectedBitrate(String bitrate){
		if(downloadManagerListener != null)
		{
			// Only mDLServiceIsBound is tested because nothing goes to the service; the bitrate is
			// written straight into the preferences.
			if (!mDLServiceIsBound){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				if(bitrate != null)
				{
					try
					{
						// Long.parseLong accepts an optional sign followed by decimal digits.
						// "800000" stores 800000 and "-5" stores -5, while "800k", "" or " 800"
						// throw and are reported as BITRATE_IS_NOT_VALID.
						long bitrateLong = Long.parseLong(bitrate);
						PreferenceManager.instance().storeOptionBitrate(bitrateLong);
					}catch(NumberFormatException nfe)
					{
						if(downloadManagerListener != null)
							downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.BITRATE_IS_NOT_VALID);
					}
				}
				else
				{
					// A null bitrate gets the same BITRATE_IS_NOT_VALID event as an unparsable
					// one.
					if(downloadManagerListener != null)
						downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.BITRATE_IS_NOT_VALID);
				}				
			}
		}
	}
	
	/**
	 * Enable the download from mobile network
	 * @param alloDownloadFromMobile true/false
	 */
	public void setAllowDownloadFromMobile(boolean alloDownloadFromMobile){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{	
				// The preference is stored before the network check, so it changes even when no
				// pause is sent.
				PreferenceManager.instance().storeOptionIsDownloadFromMobileAllowed(alloDownloadFromMobile);
				
				// on mobile network with mobile download not allowed: pause all
				if (NetUtils.getInstance().NetworkStatus() == 1 && alloDownloadFromMobile == false && mTvcDownloadServiceMessenger != null){
					Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 13);
				}
			}
		}
	}
	
	/**
	 * Enable the autoResume
	 * @param isAutoResumeEnabled true/false
	 */
	public void setAutoResume(boolean isAutoResumeEnabled){
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound)
			{
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}
			else
			{	
				// The preference and mAutoResume change in both directions, but only enabling
				// contacts the service: code 22 goes out with no bundle, and disabling sends
				// nothing.
				PreferenceManager.instance().storeOptionIsAutoresumeEnabled(isAutoResumeEnabled);
				mAutoResume = isAutoResumeEnabled;
				if (isAutoResumeEnabled && mTvcDownloadServiceMessenger != null)
				{
					Bundle b = new Bundle();
					b.putBoolean("AUTO_RESUME", true);
					Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 22);
				}
			}
		}
	}
	
	/**
	 * Enable simultaneous downloads
	 * @param maxSimultaneusDownloads number of simultaneous downloads
	 */
	public void setMaxSimultaneuswDownloads(int maxSimultaneusDownloads){

		// A count of zero or less is ignored and raises no event. For example, 3 is stored and
		// carried by the next options message, while 0 keeps the previous value.
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}
			else if(maxSimultaneusDownloads > 0)
			{
				// mMaxSimultaneusDownload is what onServiceConnected and downloadManagerInit send,
				// so it follows the preference. No options message (code 1) goes out here: the
				// service answers it with code 2, whose listener calls this method again.
				PreferenceManager.instance().storeOptionMaxSimultaneusDownload(maxSimultaneusDownloads);
				mMaxSimultaneusDownload = maxSimultaneusDownloads;
			}
		}
	}
	
	/**
	 * Get the base path the downloads are stored under; null with no listener or while unbound.
	 */
	public String getDownloadsDirectory(){
		// The result comes from the preference written by downloadManagerInit. Null is returned
		// when there is no listener or when unbound, and the unbound case also raises the error
		// event.
		String mStr = null;
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}
			else{
				if (!mDLServiceIsBound){
					downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
				} else {
					mStr = PreferenceManager.instance().getOptionBasePath();
				}
			}
		}
		return mStr;
	}
	
	
	/**
	 * ask for the update of progress for a specific identifier
	 * @param identifier The identifier
	 */
	public void askForProgress(String identifier){
		
		// Nothing is returned here; any answer from the service can reach the caller only through
		// ClientThread's listener events.
		if(downloadManagerListener != null){
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 5);
			}
		}
	}
	
	/**
	 * Pause the specified download
	 * @param identifier
	 */
	public void pauseDownloadById(String identifier){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 6);
			}
		}
	}
	
	/**
	 * Resume the specified download
	 * @param identifier
	 */
	public void resumeDownloadById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 7);
			}
		}
	}
	
	/**
	 * Re-queue the specified download
	 * @param identifier
	 */
	public void reEnqueueDownloadById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 27);
			}
		}
	}
	
	
	/**
	 * Cancel the specified download
	 * @param identifier
	 */
	public void cancelDownloadById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				// The call returns at once; whatever the service does with code 8 becomes visible
				// only through later events.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 8);
			}
		}
	}
	
	/**
	 * Delete the specified downloaded content
	 * @param identifier
	 */
	public void deleteContentById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 9);
			}
		}
	}
	
	/**
	 * Get the last status of the specified manifest
	 * @param identifier
	 */
	public void downloadStatusById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				// Any status arrives later as a DOWNLOAD_STATUS event, whose response is the
				// identifier String, or a Map for DOWNLOAD_IS_READY_TO_START.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 10);
			}
		}
	}
	
	/**
	 * Get the local absolute path for the downloaded content.
	 * @param identifier
	 */
	public void pathForContentById(String identifier){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				// Returns nothing. A path can reach the caller only as a listener event, and the
				// path events ClientThread handles carry a two-entry Map of identifier and path.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 11);
			}
		}
	}
	
	/**
	 * Get the real size of the downloaded content
	 * @param identifier
	 */
	public void sizeOfDownloadedContentById(String identifier){
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				// A size, when the service sends one, arrives as SIZE_OF_DOWNLOADED_CONTENT with a
				// Map holding the identifier and a Number.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 12);
			}
		}
	}
	
	/**
	 * Pause all the downloads
	 */
	public void pauseAllDownloads(){
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				// Code 13 with no bundle is the same message setAllowDownloadFromMobile sends when
				// it pauses downloads.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 13);
			}
		}
	}
	
	/**
	 * Flush the download queue.
	 */
	public void flushQueue(){

		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 14);
			}
		}
	}
	
	/**
	 *	Return the number of enqueued downloads
	 */
	public void numberOfDownloads(){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				// The count can reach the caller only as a listener event: ClientThread forwards
				// NUMBER_OF_DOWNLOADS with whatever Number the service stored under
				// DOWNLOADS_COUNT.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 15);
			}
		}
	}
	
	/**
	 *	Return the list of all identifiers of enqueued downloads
	 */
	public void identifierListForAllDownloads(){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				// The list arrives as an IDENTIFIER_LIST_FOR_ALL_DOWNLOADS event carrying a
				// String[], which is null when the service bundle lacks the key.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 16);
			}
		}
	}
	
	/**
	 *	Returns the path of the local srt for the specified download.
	 *	@param identifier The identifier of the item
	 */
	public void pathForSRTById(String identifier)
	{
		// Any path comes back as a PATH_FOR_SRT_SUBTITLES event whose Map is keyed by
		// DOWNLOAD_IDENTIFIER and DOWNLOAD_PATH_FOR_SRT.
		if(downloadManagerListener != null){
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 23);
			}
		}
	}
	
	/**
	 * Sends the identifier as code 24. Like the other path requests it returns nothing, and any
	 * path reaches the caller only as a listener event.
	 */
	public void pathForTSById(String identifier)
	{
		if(downloadManagerListener != null){
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mBundle, 24);
			}
		}
	}
	
	/**
	 *	Resume the downloads.
	 */
	public void resume(){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}
			else
			{
				// Codes 25 and 26 carry no bundle and so name no identifier.
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 25);
			}
		}
	}
	
	/**
	 *	Suspend the downloads.
	 */
	public void suspend(){
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound || mTvcDownloadServiceMessenger == null){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}else{
				Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, null, 26);
			}
		}
	}
	
	
	/**
	 *	Shut down the Download Manager by unbinding the download service.
	 */
	public void shutDown(){
		
		if(downloadManagerListener != null)
		{
			if (!mDLServiceIsBound){
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
			}
			else
			{
				// After unbinding, the listener, context and options stay set, so a later
				// downloadManagerInit binds again. Until then, commands report unbound because
				// they test mDLServiceIsBound first.
				doUnbindDLService();
			}
		}
	}
	
	/*********************************************************/
	
	// ********* Internal Methods ********* //
	private void doBindDLService() {
		// The flag is set as soon as the bind is requested, whatever bindService returns and
		// before onServiceConnected runs. The guard keeps a second call from binding twice. A
		// non-null mApplicationContext is required; downloadManagerInit checks for it before
		// calling.
		if(!mDLServiceIsBound)
		{
			mApplicationContext.bindService(
					new Intent(mApplicationContext, TvcDownloadService.class),
					mTvcDownloadManagerServiceConnection, Context.BIND_AUTO_CREATE);
			mDLServiceIsBound = true;
		}
	}
	private void doUnbindDLService(){
		if(mDLServiceIsBound)
		{
			// unbindService does not trigger onServiceDisconnected, so
			// mTvcDownloadServiceMessenger and mDLServiceIsConnected keep their values.
			mApplicationContext.unbindService(mTvcDownloadManagerServiceConnection);
			mDLServiceIsBound = false;
		}
	}
	
	/**
	 * Runs on the Looper thread that owns IncomingHandler. Handing the work to mClientExecutor
	 * returns that thread quickly, and listener code runs on the worker thread instead.
	 */
	public void handleMessage(Message msg){
		synchronized (msg) {
			// Every incoming message is queued on one worker thread, so listener callbacks arrive
			// off the main thread and in the order the messages were received.
			Runnable r = new ClientThread(msg);
			mClientExecutor.execute(r);
		}
	}
	
	/**
	 * Each instance handles one message on the executor's single thread. It reads the listener,
	 * the service Messenger and the progress registration when it runs, not when it was queued.
	 */
	private class ClientThread implements Runnable {

		// Message
		private final Message mMessage;

		// Inizialization
		public ClientThread(Message msg) {
			// The copy is needed because the Looper recycles the original Message once
			// handleMessage returns, while run executes later on the worker thread.
			this.mMessage = Message.obtain(msg);
		}

		public void run() {
			// getData returns an empty Bundle rather than null when no data was set. Missing keys
			// therefore show up below as null objects or zero numbers.
			Bundle mBundle = mMessage.getData();
			
			// Only codes 2 and 17 are handled; any other code is dropped silently.
			switch (mMessage.what) {
			// the service is ready
			case 2:
				// Code 2 becomes DOWNLOAD_MANAGER_IS_READY with all other arguments null.
				if(downloadManagerListener != null)
					downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_MANAGER_IS_READY, null, null, null);
				break;

			// event raised by the service
			case 17:
					if(mBundle != null)
					{
						if(downloadManagerListener != null)
						{
							// Every code 17 bundle must hold a DOWNLOAD_MANAGER_EVENT value. A
							// missing one yields null, and switching on null throws
							// NullPointerException on the worker thread.
							DOWNLOAD_MANAGER_EVENTS des = (DOWNLOAD_MANAGER_EVENTS) mBundle.getSerializable("DOWNLOAD_MANAGER_EVENT");
							switch(des)
							{
							case DOWNLOAD_ERROR:
							{
								
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								DOWNLOAD_MANAGER_ERRORS mErrors = (DOWNLOAD_MANAGER_ERRORS)mBundle.getSerializable("DOWNLOAD_MANAGER_ERROR");
								// Identifiers ending in "_srt" only add a log line. Every error,
								// with its identifier and the service's error value, reaches the
								// listener either way.
								if(downloadManagerListener != null && mIdentifier != null && mIdentifier.endsWith("_srt"))
								{
									Log.d("SUBTITLES", "Subtitle error notification sent: " + mIdentifier + ", " + mErrors);
								}
								downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, mIdentifier, null, mErrors);
							} break;
							// This event is not shown to the listener. Its four fields are copied
							// into a fresh bundle and sent back to the service as code 3, using
							// the service Messenger current at run time.
							case ENQUEUED_DOWNLOAD:
							{
								Bundle mMessageBundle = new Bundle();
								String identifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								mMessageBundle.putString("DOWNLOAD_IDENTIFIER", identifier);
								String url = mBundle.getString("DOWNLOAD_URL");
								mMessageBundle.putString("DOWNLOAD_URL", url);
								long duration = mBundle.getLong("DOWNLOAD_DURATION");
								mMessageBundle.putLong("DOWNLOAD_DURATION", duration);
								String subtitleUrl = mBundle.getString("DOWNLOAD_SUBTITLE_URL");
								mMessageBundle.putString("DOWNLOAD_SUBTITLE_URL", subtitleUrl);
								
								Messages.getInstance().sendMessage(mMessenger, mTvcDownloadServiceMessenger, mMessageBundle, 3);
							} break;
							case DOWNLOAD_STATUS:
							{
								DOWNLOAD_STATES ds = (DOWNLOAD_STATES) mBundle.getSerializable("DOWNLOAD_STATUS");
								String identifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								
								// The response type depends on the state. For
								// DOWNLOAD_IS_READY_TO_START it is a Map with IS_FIRST_START
								// (false when absent) and DOWNLOAD_IDENTIFIER; for any other state
								// it is the bare identifier String. Listeners must check the type
								// before casting.
								if(ds == DOWNLOAD_STATES.DOWNLOAD_IS_READY_TO_START)
								{
									if(mBundle != null)
									{
										if(downloadManagerListener != null)
										{
											boolean isFirstStart = mBundle.getBoolean("IS_FIRST_START");
											Map<String, Object> mMap = new HashMap<String, Object>();
											mMap.put("IS_FIRST_START", isFirstStart);
											mMap.put("DOWNLOAD_IDENTIFIER", identifier);
											if(downloadManagerListener != null)
												downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_STATUS, mMap, ds, null);
										}
										
									}
								}
								else
								{
									if(downloadManagerListener != null)
										downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_STATUS, identifier, ds, null);
								}
							} break;					
							case NOTIFY_DOWNLOAD_START:
							{
								Bundle mMessageBundle = new Bundle();
								String identifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								mMessageBundle.putString("DOWNLOAD_IDENTIFIER", identifier);

								// Both counts become decimal Strings, with a missing one as "0".
								// For example, DELTA 5 and PROGRESS 40 become "5" and "40" in a
								// new Bundle passed as the response. NOTIFY_DOWNLOAD_STOP below
								// builds the same shape.
								int delta = mBundle.getInt("DELTA");
								int total = mBundle.getInt("PROGRESS");
								
								mMessageBundle.putString("DELTA", String.valueOf(delta));
								mMessageBundle.putString("PROGRESS", String.valueOf(total));
								
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.NOTIFY_DOWNLOAD_START, mMessageBundle, null, null);
							} break;
							case NOTIFY_DOWNLOAD_STOP:
							{
								Bundle mMessageBundle = new Bundle();
								String identifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								mMessageBundle.putString("DOWNLOAD_IDENTIFIER", identifier);

								int delta = mBundle.getInt("DELTA");
								int total = mBundle.getInt("PROGRESS");
								
								mMessageBundle.putString("DELTA", String.valueOf(delta));
								mMessageBundle.putString("PROGRESS", String.valueOf(total));
								
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.NOTIFY_DOWNLOAD_STOP, mMessageBundle, null, null);
							} break;
							case DOWNLOAD_PROGRESS:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								// The response is a one-entry Map from identifier to progress,
								// e.g. {"movie1"=42}, and a missing progress gives 0. The
								// identifier must be present, because equals is called on it
								// below.
								Integer mProgress = mBundle.getInt("DOWNLOAD_PROGRESS");
								Map<String, Integer> mMap = new HashMap<String, Integer>();
								mMap.put(mIdentifier, mProgress);	
								
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_PROGRESS, mMap, null, null);
								
								// The ProgressUpdateListener runs after the main listener, on the
								// same worker thread.
								if(mIdentifier.equals(registeredIdentifierForProgress) && progressUpdateListener != null) {
									progressUpdateListener.progressUpdateEvent(mIdentifier, mProgress);
								}
							} break;
							case DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE, mIdentifier, null, null);
							}break;		
							case DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE, mIdentifier, null, null);
							}break;
							case PATH_FIRST_TS:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								String mPathFirstTs = mBundle.getString("DOWNLOAD_PATH_FIRST_TS");
								Map<String, String> mMap = new HashMap<String, String>();
								mMap.put("DOWNLOAD_IDENTIFIER", mIdentifier);
								mMap.put("DOWNLOAD_PATH_FIRST_TS", mPathFirstTs);
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.PATH_FIRST_TS, mMap, null, null);
							}break;
							case PATH_MANIFEST:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								String mPathManifest = mBundle.getString("DOWNLOAD_PATH_MANIFEST");
								Map<String, String> mMap = new HashMap<String, String>();
								mMap.put("DOWNLOAD_IDENTIFIER", mIdentifier);
								mMap.put("DOWNLOAD_PATH_MANIFEST", mPathManifest);
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.PATH_MANIFEST, mMap, null, null);
							}break;
							case IDENTIFIER_LIST_FOR_ALL_DOWNLOADS:
							{
								// Null when the bundle lacks the key; the listener receives the
								// array object itself.
								String[] identifierList = mBundle.getStringArray("IDENTIFIER_LIST_FOR_ALL_DOWNLOADS");
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.IDENTIFIER_LIST_FOR_ALL_DOWNLOADS, identifierList, null, null);
							}break;
							case NUMBER_OF_DOWNLOADS:
							{
								// Bundle.get returns the stored object, so any Number subclass,
								// such as an Integer or a Long, passes through unchanged. A
								// missing key gives null, and a non-Number value throws
								// ClassCastException here.
								Number n = ((Number)mBundle.get("DOWNLOADS_COUNT"));
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.NUMBER_OF_DOWNLOADS, n, null, null);
							}break;
							case PATH_FOR_SRT_SUBTITLES:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								String mPathForSrt = mBundle.getString("DOWNLOAD_PATH_FOR_SRT");
								Map<String, String> mMap = new HashMap<String, String>();
								mMap.put("DOWNLOAD_IDENTIFIER", mIdentifier);
								mMap.put("DOWNLOAD_PATH_FOR_SRT", mPathForSrt);
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.PATH_FOR_SRT_SUBTITLES, mMap, null, null);
							}break;
							
							case SIZE_OF_DOWNLOADED_CONTENT:
							{
								String mIdentifier = mBundle.getString("DOWNLOAD_IDENTIFIER");
								// Same cast rule as DOWNLOADS_COUNT; the Map stores the identifier
								// and that Number under their bundle keys.
								Number sizeOfDownloadedContent = (Number) mBundle.get("DOWNLOADED_SIZE");
								Map<String, Object> mMap = new HashMap<String, Object>();
								mMap.put("DOWNLOAD_IDENTIFIER", mIdentifier);
								mMap.put("DOWNLOADED_SIZE", sizeOfDownloadedContent);
								if(downloadManagerListener != null)
									downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.SIZE_OF_DOWNLOADED_CONTENT, mMap, null, null);						}
							default: break;
							}
						}
					}
				 break;
			default:
				break;
			}
		}
	};

	/**
	 * Enum for possible States of downloads
	 *
	 */
	public enum DOWNLOAD_STATES
	{
		/**
		 * Carried as the state argument of DOWNLOAD_STATUS events; only DOWNLOAD_IS_READY_TO_START
		 * changes the shape of the response.
		 */
		DOWNLOAD_IS_STARTED,
		DOWNLOAD_IS_READY_TO_START,
		DOWNLOAD_IS_ENQUEUED,
		DOWNLOAD_IS_PAUSED,
		DOWNLOAD_IS_PAUSED_BY_ERROR,
		DOWNLOAD_IS_COMPLETED,
		DOWNLOAD_IS_NOT_PRESENT;
	}
	
	/**
	 * List of Events raised by DownloadManager
	 * 
	 *
	 */
	public enum DOWNLOAD_MANAGER_EVENTS{
		/**
		 * ClientThread raises DOWNLOAD_MANAGER_IS_READY for code 2, and the command methods raise
		 * DOWNLOAD_ERROR locally. The other forwarded events are named by the
		 * DOWNLOAD_MANAGER_EVENT key of code 17 bundles, and values without a case in ClientThread
		 * are dropped.
		 */
		DOWNLOAD_MANAGER_IS_READY,
		DOWNLOAD_ERROR,
		DOWNLOAD_STATUS,
		PATH_FIRST_TS,
		PATH_MANIFEST,
		PATH_FOR_SRT_SUBTITLES,
		QUEUE_FLUSHED,
		SIZE_OF_DOWNLOADED_CONTENT,
		ENQUEUED_DOWNLOAD,
		NUMBER_OF_DOWNLOADS,
		DOWNLOAD_PROGRESS,
		DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE,
		DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE,
		IDENTIFIER_LIST_FOR_ALL_DOWNLOADS,
		QUEUE_IS_EMPTY,
		NOTIFY_DOWNLOAD_START,
		NOTIFY_DOWNLOAD_STOP
	}
	
	/**
	 * List of possible errors reported by DownloadManager
	 *
	 */
	public enum DOWNLOAD_MANAGER_ERRORS
	{
		/**
		 * Of these, this class raises only DOWNLOAD_SERVICE_IS_UNBOUND and BITRATE_IS_NOT_VALID
		 * itself. Every other value reaches the listener only as read from a service bundle.
		 */
		DOWNLOAD_SERVICE_IS_UNBOUND,
		FAILED_TO_BIND_DOWNLOAD_MANAGER,
        DOWNLOAD_IS_NOT_PRESENT_ON_LOCAL_STORAGE,
        NOT_ENOUGH_SPACE,
        NO_NETWORK,
        DOWNLOAD_FROM_MOBILE_NOT_ALLOWED,
        MALFORMED_PLAYLIST,
        FAILED_TO_DELETE_CONTENT,
        CONTENT_URL_IS_NOT_VALID,
        CONTENT_URL_IS_NOT_REACHABLE,
        IDENTIFIER_IS_NOT_VALID,
        IDENTIFIER_IS_NOT_FOUND,
        IDENTIFIER_ALREADY_PRESENT,
        DURATION_IS_NOT_VALID,
        BITRATE_IS_NOT_FOUND,
        BITRATE_IS_NOT_VALID,
        SRT_ERROR,
        QUEUE_IS_EMPTY,
        FAILED_TO_REMOVE_DOWNLOAD_FROM_QUEUE,
		TIMED_OUT,
        UNKNOWN_ERROR,
		NO_ERROR,
		NO_ERROR_CHUNK_ALREADY_PRESENT
	}
	
	public enum LANGUAGE_TYPE {AUDIO_LANGUAGE, SUBTITLES_LANGUAGE}
	
	public enum BITRATE_TYPE {VIDEO_BITRATE, AUDIO_BITRATE, SUBTITLES_BITRATE}

	/**
	 * Called from two threads: command methods report errors on the caller's thread, while service
	 * events arrive on the executor's worker thread. An implementation that touches UI or shared
	 * state must hand off or synchronise. Depending on the event, the response argument is null, a
	 * String, a Map, a Bundle, a String[] or a Number.
	 */
	public interface DownloadManagerListener
	{
		/**
		 * Use it to receive events from Download Service 
		 * @param downloadManagerEvent Events raised by DownloadManager Service 
		 * @param response raw response from Service 
		 * @param state state of the download, if any
		 * @param error error reported, if any
		 */
		public void downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS downloadManagerEvent, Object response, DOWNLOAD_STATES state, DOWNLOAD_MANAGER_ERRORS error);
	}

	/**
	 * Get the actual version of TVC Download Manager
	 */
	public String getVersion(){
		// Unlike the commands, this method runs its bound check whether or not a listener is set.
		// With no listener and no binding, it returns null without raising any event.
		String mStr = null;
		if (!mDLServiceIsBound){
			if(downloadManagerListener != null)
				downloadManagerListener.downloadManagerEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, null, null, DOWNLOAD_MANAGER_ERRORS.DOWNLOAD_SERVICE_IS_UNBOUND);
		}else{
			mStr = TVC_DM_VERSION;
		}
			
		return mStr;
	}
	
	/**
	 * ProgressUpdateListener called when a new progress update is available
	 */
	public interface ProgressUpdateListener {

		/**
		* Use it to receive progress
		* @param identifier Identifier of download
		* @param progress The progress
		*/
		public void progressUpdateEvent(String identifier, int progress);
	}
}
