/*
 * Wraps a native DRM engine, reached through JniDrmManager, behind one agent object per DRM type,
 * and sets up the shared native state that every agent relies on. Most public calls first run
 * checkEnvironment, which does a one-time initialize and a one-time OS check under the class lock,
 * then pass drmType and the stored personalization or license settings to the native layer. Native
 * results arrive as a status code, often paired with a value; non-success codes are turned into
 * VOException by DrmHelperUtils. Content is reached through integer handles: the no-argument calls
 * reuse a cached handle opened from the DRM header or the player's stream URI, while the path and
 * byte-array overloads open a temporary handle and dispose of it in a finally block.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.net.Uri;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOSoapException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Locale;
import java.util.Map.Entry;

/**
 * Base class for DRM agent implementations
 *
 */
public class DrmAgent implements VOCommonDrmAgent {
	
	/**
	 * The label is what toString returns, so DRM_TYPE_PLAYREADY prints as "PLAYREADY" rather than
	 * as the constant name.
	 */
	public static enum EDrmType {
		DRM_TYPE_UNKNOWN("UNKNOWN"), DRM_TYPE_PLAYREADY("PLAYREADY"), DRM_TYPE_WIDEVINE("WIDEVINE"), DRM_TYPE_VODRM("VODRM"), DRM_TYPE_VERIMATRIX("VERIMATRIX"), DRM_TYPE_MARLIN("MARLIN");

		/** String representation */
		private String label;

		/** Constructor for enum type */
		private EDrmType(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}
	}
	
	/**
	 * Values rise with the amount of detail, from 0 for fatal to 0x3C (60) for verbose;
	 * configureFramework sends getValue() to the native layer, not the ordinal.
	 */
	public static enum EDrmLogVerbosity {
		
		DRM_LOG_VERBOSITY_FATAL(0x0),
		DRM_LOG_VERBOSITY_ERROR(0xA),
		DRM_LOG_VERBOSITY_WARNING(0x1E),
		DRM_LOG_VERBOSITY_INFO(0x28),
		DRM_LOG_VERBOSITY_DEBUG(0x32),
		DRM_LOG_VERBOSITY_VERBOSE(0x3C);
		
		private EDrmLogVerbosity(int value) {
			this.value = value;
		}
		
		public final int getValue() {
			return value;
		}
		
		private int value;
		
	};
	
	/**
	 * The comment on each key gives the value type that configureFramework checks with instanceof;
	 * a value of any other type is rejected with ERROR_BAD_ARGUMENTS.
	 */
	public static enum EDrmFrameworkConfigurationKey {
		DRM_KEY_NETWORK_TIMEOUT, // integer value, in seconds
		DRM_KEY_VODRM_HEAD_END_URL, // string value
		DRM_KEY_LOG_VERBOSITY_DRM, // value from EDrmLogVerbosity
		DRM_KEY_HOUSE_HOLD, // string value
	}
	
	/**
	 * The personalization fields are read by generatePersonalizationChallenge and
	 * performPersonalization; performPersonalization may rewrite personalizationServerUrl in place
	 * to add an http scheme.
	 */
	private String personalizationServerUrl = null;
	private String personalizationAppVersion = null;
	private String personalizationPublicData = null;
	private String personalizationPrivateCustomData = null;
	protected String personalizationExtraData = null;
	/**
	 * The license acquisition fields are read only when acquireRightsByHandle runs, so a setter
	 * call takes effect on the next acquisition and not on one already running.
	 */
	private String licenseAcquisitionCustomData = null;
	private String licenseAcquisitionURL = null;
	private String licenseAcquisitionURLParameters = null;
	private String[] licenseAcquisitionCookies = null;

	/**
	 * The static fields are shared by every agent in the process and are only changed while the
	 * DrmAgent.class lock is held, inside initialize and checkEnvironment.
	 */
	private static PlayerIdInitializer bootstrapThread = null;
	private static boolean initialized = false;
	/**
	 * Once the native OS check has returned something other than ERROR_NOT_INITIALIZED, osChecked
	 * stays true and the polling in checkEnvironment is skipped for the rest of the process.
	 */
	private static boolean osChecked = false;

	protected static String operatorId = null;

	/**
	 * When drmHeader is set, openContent and isDrmContent use it in preference to the player's
	 * stream URI.
	 */
	private byte[] drmHeader = null;

	protected Context context = null;
	protected VOPlayer player = null;
	protected com.telvanex.drm.impl.DrmAgent.EDrmType drmType = com.telvanex.drm.impl.DrmAgent.EDrmType.DRM_TYPE_UNKNOWN;
	
	/**
	 * -1 means no cached handle is open; resetHandle and disposeHandle both treat -1 as nothing to
	 * release.
	 */
	protected int contentHandle = -1;

	protected boolean enabled = false;

	protected String contentIdentifier = null;

	static {
		// On SDK levels above 17 the player-id bootstrap thread is started as soon as the class
		// loads, so it can run in the background before initialize waits for isReady.
		if ((VOUtils.SDK_INT > 17) && ((bootstrapThread = PlayerIdInitializer.getInstance()) != null)) {
			bootstrapThread.start();
		}
	}

	protected DrmAgent( Context context, com.telvanex.drm.impl.DrmAgent.EDrmType drmType, VOPlayer player){
		this.context = context;
		this.drmType = drmType;
		this.player = player;
	}

	/**
	 * Resolves the path through DrmHelperUtils.getLocalPath, then opens it natively; a null entry
	 * from the native call becomes ERROR_GENERAL_FAILURE, and on success the returned integer is
	 * the new handle, which the caller must dispose of.
	 */
	private synchronized int openContentByPath( String filePath) throws VOException {
		checkEnvironment( context);
		
		if (filePath == null) {
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		
		filePath = DrmHelperUtils.getLocalPath( this, filePath);

		Entry<VOStatusCode, Integer> result = JniDrmManager.OpenDrmContentByPath( drmType, filePath);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		return result.getValue();
	}

	private synchronized int openContentByData( byte[] data) throws VOException {
		checkEnvironment( context);
		
		// A null or zero-length array is rejected before any native call, so the native layer
		// never sees empty data.
		if ((data == null) || (data.length <= 0)) {
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
		}

		Entry<VOStatusCode, Integer> result = JniDrmManager.OpenDrmContentByData( drmType, data);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		return result.getValue();
	}

	/**
	 * Only a real handle is passed to DisposeContentHandler; callers start their local handle at
	 * -1, so a failed open leaves nothing to dispose of.
	 */
	private synchronized void disposeHandle( int handle) {
		if (handle != -1) {
			JniDrmManager.DisposeContentHandler( handle);
		}
	}

	/**
	 * Every public operation calls this first: initialize runs the one-time setup, permissions are
	 * checked on each call, and the native OS check is polled only until it first succeeds.
	 */
	private static void checkEnvironment( Context context) throws VOException {
		initialize( context);
		DrmHelperUtils.checkPermissions();

		synchronized (DrmAgent.class) {
			if (!osChecked) {
				boolean success = false;
				VOStatusCode status = VOStatusCode.SUCCESS;

				long startTime = System.currentTimeMillis();
				long currentTime = startTime;
				
				// Polls about every 50 ms for up to 6000 ms, so roughly 120 attempts, until the
				// native side stops answering ERROR_NOT_INITIALIZED; any other status, tampered or
				// not, counts as ready here.
				while (((currentTime - startTime) < 6000L) && !success) {
					status = JniDrmManager.isOsTampered();
					if (VOStatusCode.ERROR_NOT_INITIALIZED != status) {
						success = true;
						break;
					}
	
					try {
						Thread.sleep( 50L);
					} catch (InterruptedException e) {
						success = true;
						break;
					}
					
					currentTime = System.currentTimeMillis();
				}
				
				if (!success) {
					throw new VOException( VOStatusCode.ERROR_NOT_INITIALIZED);
				}

				osChecked = true;
			}
		}
	}

	/**
	 * Follows the native iteration protocol: prepare, read the count, fetch each entry by index,
	 * then terminate. Terminate sits in the finally block, so it runs after a successful prepare
	 * even if a fetch throws; a failed prepare throws before the try and skips terminate.
	 */
	private VODrmRightsInfo[] getRightsInfoByHandle(int handle) throws VOException {
		VOStatusCode status = JniDrmManager.PrepareRightsObjectIterationByHandler( handle);
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		try {
		Entry<VOStatusCode, Integer> result = JniDrmManager.GetRightsObjectCountByHandler( handle);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}

		status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}
		
		int rightsCount = result.getValue().intValue();
		// With a count of zero the method returns null, not an empty array, so callers must test
		// for null.
		VODrmRightsInfo[] rightsInfo = null;
		
		if (rightsCount > 0) {
			rightsInfo = new VODrmRightsInfo[rightsCount];
			for (int i = 0; i < rightsInfo.length; i++) {
				Entry<VOStatusCode, VODrmRightsInfo> entry = JniDrmManager.GetRightsObjectAtIndexByHandler( drmType, handle, i);
				if ((entry == null) || (entry.getKey() != VOStatusCode.SUCCESS)) {
					DrmHelperUtils.throwVOException( (entry == null) ? VOStatusCode.ERROR_GENERAL_FAILURE : entry.getKey());
				}
				rightsInfo[i] = entry.getValue();
			}
		}
		
		return rightsInfo;
		} finally {
			JniDrmManager.TerminateRightsObjectIterationByHandler( handle);
		}
	}

	/**
	 * Drops the cached handle and puts the -1 sentinel back, so the next no-argument call reopens
	 * the content.
	 */
	private synchronized void resetHandle() {
		disposeHandle( contentHandle);
		contentHandle = -1;
	}

	private synchronized boolean verifyRightsByHandle(int handle) throws VOException {
		VOStatusCode status = JniDrmManager.VerifyRightsByHandler( handle);

		// ERROR_DRM_NO_RIGHTS is a normal answer here and makes the method return false; SUCCESS
		// returns true and any other status throws.
		switch (status) {
		case SUCCESS:
		case ERROR_DRM_NO_RIGHTS:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		return (status == VOStatusCode.SUCCESS);
	}

	/**
	 * Global settings, not tied to an agent instance. The network timeout is kept on the Java
	 * side, while log verbosity and the string keys go to the native configuration store.
	 */
	public static void configureFramework( Context context, EDrmFrameworkConfigurationKey key, Object value) throws VOException {
		checkEnvironment( context);
		
		switch (key) {
		case DRM_KEY_NETWORK_TIMEOUT:
			if (!(value instanceof Integer)) {
				throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
			}

			// The timeout is clamped to 5..300 seconds, so 2 becomes 5, 600 becomes 300, and 45 is
			// kept unchanged.
			int timeout = (Integer)value;
			if (timeout < 5) {
				timeout = 5;
			} else if (timeout > 300) {
				timeout = 300;
			}

			DrmHelperUtils.setHttpTimeoutInSec( timeout);
			break;

		case DRM_KEY_LOG_VERBOSITY_DRM:
			if (!(value instanceof EDrmLogVerbosity)) {
				throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
			}
			
			VOStatusCode status = JniDrmManager.SetConfigurationWithInteger( key, ((EDrmLogVerbosity)value).getValue());
			if (status != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException( status);
			}
			
			break;
			
		case DRM_KEY_VODRM_HEAD_END_URL:
		case DRM_KEY_HOUSE_HOLD:
			if (!(value instanceof String)) {
				throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
			}
			
			status = JniDrmManager.SetConfigurationWithString( key, (String)value);
			if (status != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException( status);			
			}
			
			break;

		default:
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
	}

	private synchronized void deleteRightsByHandle(int handle) throws VOException {
		VOStatusCode status = JniDrmManager.DeleteRightsByHandler( handle);
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}
	}

	/**
	 * The cookies are joined into one header string on each call, and the native call receives all
	 * the stored license settings plus a message object it may fill in.
	 */
	private synchronized void acquireRightsByHandle(int handle) throws VOException {
		String cookiesHeader = generateCookiesHeader( licenseAcquisitionCookies);

		JniDrmUserMessage drmMsg = new JniDrmUserMessage();
		VOStatusCode status = JniDrmManager.AcquireRightsByHandler( handle, licenseAcquisitionCustomData, licenseAcquisitionURL, licenseAcquisitionURLParameters, cookiesHeader, drmMsg);
		if (status != VOStatusCode.SUCCESS) {
			// When the native layer filled drmMsg, the failure is thrown as VOSoapException
			// carrying the SOAP message, custom data and redirect URL, so callers can act on the
			// server's reply; otherwise a plain VOException for the status is thrown.
			if (drmMsg.isSet()) {
				throw new VOSoapException( status, drmMsg.getSoapMessage(), drmMsg.getCustomData(), drmMsg.getRedirectUrl());
			} 

			DrmHelperUtils.throwVOException( status);
		}
	}

	public static String getDeviceID( Context context, VOPlayer.EUniqueIdentifierType id) throws VOException {
		checkEnvironment( context);
		
		Entry<VOStatusCode, String> result = JniDrmManager.GetDeviceUniqueID( id);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		switch (status) {
		case SUCCESS:
			break;
			
		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}
		
		return result.getValue();
	}

	public static String getDrmVersion( Context context) throws VOException {
		checkEnvironment( context);

		Entry<VOStatusCode, String> result = JniDrmManager.GetDrmVersion();
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}
		
		return result.getValue();
	}

	/**
	 * Idempotent one-time setup guarded by the class lock. A null context is rejected on every
	 * call, even after setup is done.
	 */
	public static void initialize( Context context) throws VOException {
		synchronized (DrmAgent.class) {
			if (context == null) {
				throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
			}

			if (!initialized) {
				long startTime = System.currentTimeMillis();
				long currentTime = startTime;
				
				boolean isInit = false;
				// On SDK levels above 17, waits up to 6000 ms in 50 ms steps for the bootstrap
				// thread to report ready; on 17 or below the first pass ends the loop.
				while (((currentTime - startTime) < 6000L) && !isInit) {
					if ((VOUtils.SDK_INT <= 17) || (true == bootstrapThread.isReady())) {
						isInit = true;
					}

					if (!isInit) {
						try {
							Thread.sleep( 50L);
						} catch (InterruptedException e) {
							isInit = true;
						}
					}
					
					currentTime = System.currentTimeMillis();
				}

				// Whatever ended the loop, including an interrupt, setup proceeds only if the
				// bootstrap thread is actually ready.
				if ((VOUtils.SDK_INT > 17) && !bootstrapThread.isReady()) {
					throw new VOException( VOStatusCode.ERROR_NOT_INITIALIZED);
				}

				try {
					// The application context is stored instead of the caller's, so helpers keep a
					// context that lives as long as the process.
					context = context.getApplicationContext();

					try {						
						DrmHelperUtils.moveAssetFileInApplicationFolder( context, "quickplayer.lic", null);
	                } catch( VOException e) {
						// failure to copy the licence file is ignored
	                }
	                
					DrmHelperUtils.setContext( context);
					DrmHelperUtils.checkPermissions( context, true);
					
					JniDrmManager.Init();
					DrmBroadcastReceiver.getInstance();
	
					operatorId = JniDrmManager.GetOPID();
	
					// initialized is set only after every step has succeeded, so a failed setup is
					// retried in full on the next call.
					initialized = true;
				} catch (VOException e) {
					throw e;
				} catch (Exception e) {
					throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
				}
			}
		}
	}

	public static boolean isOsTampered( Context context) throws VOException {
		checkEnvironment( context);

		VOStatusCode status = JniDrmManager.isOsTampered();

		switch (status) {
		case SUCCESS:
		case ERROR_SECURITY_OS_TAMPERED:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		// Returns true only for ERROR_SECURITY_OS_TAMPERED; SUCCESS returns false and every other
		// status throws.
		return (status == VOStatusCode.ERROR_SECURITY_OS_TAMPERED);
	}

	/**
	 * Closes any cached handle first, then opens a new one from drmHeader if it is set, else from
	 * the player's stream URI; with neither, it throws ERROR_BAD_ARGUMENTS and leaves the handle
	 * at -1.
	 */
	protected final synchronized void openContent() throws VOException {
		resetHandle();

		if (drmHeader != null) {
			contentHandle = openContentByData( drmHeader);
		} else if (player != null) {

			contentHandle = openContentByPath(player.getStreamUri());
		} else {
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
	}
	
	@Override
	public synchronized void acquireRights() throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "acquireRights");
		// Reuses the cached handle if one is open; after acquisition the handle stays cached for
		// later calls.
		if ( contentHandle == -1) {
			openContent();
		}
		acquireRightsByHandle(contentHandle);
	}

	public synchronized void acquireRights( String filePath) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "acquireRights", filePath);
		// Starts at -1 so that the finally block disposes of nothing when openContentByPath
		// throws.
		int handle = -1;

		try {
			handle = openContentByPath( filePath);
			acquireRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	public synchronized void acquireRights( byte[] data) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "acquireRights", data);
		int handle = -1;
		
		try {
			handle = openContentByData( data);
			acquireRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	protected final void ensureInitialized() throws VOException {
		checkEnvironment( context);
	}

	@Override
	public synchronized void deletePersonalization() throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "deletePersonalization");
		checkEnvironment( context);
		VOStatusCode status = JniDrmManager.DeletePersonalization( drmType);
		// The cached handle is dropped before the status is checked, so it is cleared even when
		// the native delete fails.
		resetHandle();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}
	}

	public synchronized void deleteRights() throws VOException {
		// Unlike acquireRights, the cached handle is always reset afterwards, whether the delete
		// succeeds or throws.
		if ( contentHandle == -1) {
			openContent();
		}
		try {
			deleteRightsByHandle( contentHandle);
		} finally {
			resetHandle();
		}
	}

	public synchronized void deleteRights( String filePath) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "deleteRights", filePath);
		int handle = -1;
		try {
			handle = openContentByPath( filePath);
			deleteRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	public synchronized void deleteRights( byte[] data) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "deleteRights by data");
		int handle = -1;
		try {
			handle = openContentByData( data);
			deleteRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	@Override
	public synchronized void deleteStore() throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "deleteStore");
		checkEnvironment( context);
		VOStatusCode status = JniDrmManager.DeleteDrmAssets( drmType);
		// As in deletePersonalization, the cached handle is cleared whether or not the native
		// delete succeeded.
		resetHandle();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}
	}

	@Override
	protected void finalize() {
		// Releasing at finalization deletes the content cache and any native handle that was still
		// open.
		release();
	}
	
	/**
	 * Joins the entries as "a; b; " with a trailing separator, so {"a","b"} gives "a; b; ". A null
	 * or empty array gives null, and null entries are written back into the array as empty
	 * strings, so {null} gives "; ".
	 */
	public synchronized String generateCookiesHeader( String[] cookies) {
		String cookiesHeader = null;

		if ((cookies != null) && (cookies.length > 0)) {
			cookiesHeader = "";

			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i] == null) {
					cookies[i] = "";
				}
				cookiesHeader += cookies[i] + "; ";
			}
		}

		return cookiesHeader;
	}

	public synchronized VODrmChallenge generateLicenseAcquisitionChallenge() throws VOException {
		return null;
	}

	public synchronized VODrmChallenge generateLicenseAcquisitionChallenge(String contentId, String contentURL) throws VOException {
		checkEnvironment( context);
		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateLicenseChallengeFromContent(drmType, contentId, contentURL );
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		// The native call returns an integer that is wrapped in NativeDrmChallenge and not exposed
		// directly.
		return new NativeDrmChallenge( result.getValue().intValue());
	}

	public synchronized VODrmChallenge generateLicenseChallengeFromDrmHeader(String drmHeader) throws VOException {
		checkEnvironment( context);
		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateLicenseChallengeFromDrmHeader(drmType, drmHeader  );
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		return new NativeDrmChallenge( result.getValue().intValue());
	}

	@Override
	public synchronized VODrmChallenge generatePersonalizationChallenge() throws VOException {
		checkEnvironment( context);
		// All four personalization fields are passed as stored and may be null; the native layer
		// decides what is required.
		Entry<VOStatusCode, Integer> result = JniDrmManager.GeneratePersonalizationChallenge( drmType, personalizationAppVersion, personalizationPublicData, 
				personalizationPrivateCustomData, personalizationExtraData);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		switch (status) {
		case SUCCESS:
			break;
			
		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		return new NativeDrmChallenge( result.getValue().intValue());
	}

	public synchronized VODrmChallenge generateTrustedTimeChallenge() throws VOException {
		checkEnvironment( context);
		Entry<VOStatusCode, Integer> result = JniDrmManager.GenerateTrustedTimeChallenge( drmType);
		if (result == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		
		VOStatusCode status = result.getKey();
		if (status != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException( status);
		}

		return new NativeDrmChallenge( result.getValue().intValue());
	}

	public byte[] getDrmHeader() {
		return drmHeader;
	}
	
	public String[] getLicenseAcquisitionCookies() {
		VOLogger.logMethod("AbstractCspDrm", "getLicenseAcquisitionCookies");
		return licenseAcquisitionCookies;
	}

	public String getLicenseAcquisitionCustomData() {
		VOLogger.i("AbstractCspDrm", "getLicenseAcquisitionCustomData returns " + licenseAcquisitionCustomData);
		return licenseAcquisitionCustomData;
	}

	public String getLicenseAcquisitionURL() {
		VOLogger.i("AbstractCspDrm", "getLicenseAcquisitionURL returns " + licenseAcquisitionURL);
		return licenseAcquisitionURL;
	}

	public String getLicenseAcquisitionURLParameters() {
		VOLogger.i("AbstractCspDrm", "getLicenseAcquisitionURLParameters returns " + licenseAcquisitionURLParameters);
		return licenseAcquisitionURLParameters;
	}

	public String getPersonalizationAppVersion() {
		return personalizationAppVersion;
	}

	public String getPersonalizationPrivateCustomData() {
		return personalizationPrivateCustomData;
	}

	public String getPersonalizationPublicData() {
		return personalizationPublicData;
	}

	public String getPersonalizationServerUrl() {
		return personalizationServerUrl;
	}

	/**
	 * Opens and caches a handle if none is open; unlike verifyRights, the handle stays cached
	 * after the call.
	 */
	public VODrmRightsInfo[] getRightsInfo() throws VOException {
		if (contentHandle == -1) {
			openContent();
		}
		return getRightsInfoByHandle(contentHandle);
	}

	public VODrmRightsInfo[] getRightsInfo(String filePath) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "getRightsInfo", filePath);
		int handle = -1;

		try {
			handle = openContentByPath( filePath);
			return getRightsInfoByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	public VODrmRightsInfo[] getRightsInfo( byte[]data) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "getRightsInfo by data");
		int handle = -1;
		
		try {
			handle = openContentByData( data);
			return getRightsInfoByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	@Override
	public synchronized boolean isDrmContent() throws VOException {
		boolean isDrm;
		if (drmHeader != null) {
			isDrm = isDrmContent(drmHeader);
		} else if (player != null) {
			// Without a DRM header, the check runs on the player's stream URI through the path
			// overload.
			isDrm = isDrmContent(player.getStreamUri());
		} else {
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS, "isDrmContent setDataSource first ");
		}
		return isDrm;
	}


	@Override
	public synchronized boolean isDrmContent(String filePath) throws VOException {
		checkEnvironment( context);
		
		// The path goes through getLocalPath first, the same resolution used when content is
		// opened by path.
		filePath = DrmHelperUtils.getLocalPath( this, filePath);
		VOStatusCode status = JniDrmManager.CheckDrmProtection( drmType, filePath);

		// ERROR_DRM_CONTENT_NOT_RECOGNIZED means clear content and gives false; any status other
		// than SUCCESS or this one throws.
		switch (status) {
		case SUCCESS:
		case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		VOLogger.v("AbstractCspDrm", "isDrmContent returns " + (status == VOStatusCode.SUCCESS));
		return (status == VOStatusCode.SUCCESS);
	}

	public synchronized boolean isDrmContent( byte[] data) throws VOException {
		checkEnvironment( context);
		
		VOStatusCode status = JniDrmManager.CheckDrmProtectionByData( drmType, data);

		switch ( status ) {
		case SUCCESS:
		case ERROR_DRM_CONTENT_NOT_RECOGNIZED:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		VOLogger.v("AbstractCspDrm", "isDrmContent returns " + (status == VOStatusCode.SUCCESS));
		return (status == VOStatusCode.SUCCESS);
	}

	@Override
	public synchronized void performPersonalization() throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "performPersonalization");
		checkEnvironment( context);

		// A URL is required here; setPersonalizationURL already rejects null, so this only catches
		// a URL that was never set.
		if (personalizationServerUrl == null) {
			throw new VOException( VOStatusCode.ERROR_GENERAL_FAILURE, "Personalization server URL null");
		}

		// The scheme is lowercased with Locale.US so that "HTTPS" matches "https" under any
		// default locale.
		String urlScheme = Uri.parse( personalizationServerUrl).getScheme();
		if (urlScheme != null) {
			urlScheme = urlScheme.toLowerCase( Locale.US);
		}

		if (!"http".equals( urlScheme) && !"https".equals( urlScheme) && !"mms".equals( urlScheme) && !"rtsp".equals( urlScheme) && !"file".equals( urlScheme)) {
			VOLogger.w("AbstractCspDrm", "missing scheme , adding http");
            personalizationServerUrl = "http://" + personalizationServerUrl;
		}

		VOStatusCode status = JniDrmManager.PerformPersonalization( drmType, personalizationAppVersion, personalizationServerUrl, personalizationPublicData, 
				personalizationPrivateCustomData, personalizationExtraData);

		switch (status) {
		case SUCCESS:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}
	}

	/**
	 * Called by finalize and safe to call more than once, since resetHandle ignores the -1
	 * sentinel.
	 */
	public void release() {
		DrmHelperUtils.deleteContentCache( this);
		resetHandle();
	}

	@Override
	public synchronized void setContentIdentifier(String identifier) throws VOException {
		throw new VOException( VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * The new header is used only by later opens; a handle that is already cached is not reopened
	 * until resetHandle or openContent runs.
	 */
	public synchronized void setDrmHeader(byte[] drmHeader) {
		this.drmHeader = drmHeader;
	}

	@Override
	public synchronized void setLicenseAcquisitionCookies( String[] cookies) {
		VOLogger.logMethod("AbstractCspDrm", "setLicenseAcquisitionCookies");
		this.licenseAcquisitionCookies = cookies;
	}

	@Override
	public synchronized void setLicenseAcquisitionCustomData(String customData) {
		VOLogger.logMethod("AbstractCspDrm", "setLicenseAcquisitionCustomData", customData);
		this.licenseAcquisitionCustomData = customData;
	}

	@Override
	public synchronized void setLicenseAcquisitionURL(String url) {
		VOLogger.logMethod("AbstractCspDrm", "setLicenseAcquisitionURL", url);
		this.licenseAcquisitionURL = url;
	}

	@Override
	public synchronized void setLicenseAcquisitionURLParameters( String urlParameters) {
		VOLogger.logMethod("AbstractCspDrm", "setLicenseAcquisitionURLParameters", urlParameters);
		this.licenseAcquisitionURLParameters = urlParameters;
	}

	public synchronized void setPersonalizationAppVersion(String appVersion) throws VOException {
		this.personalizationAppVersion = appVersion;
	}

	public synchronized void setPersonalizationPrivateCustomData(String privateCustomData) {
		this.personalizationPrivateCustomData = privateCustomData;
	}

	public synchronized void setPersonalizationPublicData(String publicData) {
		this.personalizationPublicData = publicData;
	}

	@Override
	public synchronized void setPersonalizationURL(String url) throws VOException {
		if (url == null) {
			throw new VOException( VOStatusCode.ERROR_BAD_ARGUMENTS);
		}

		personalizationServerUrl = url;
	}

	@Override
	public synchronized void useVOSecurityGateway(boolean useVOSecurityGateway) throws VOException {
		throw new VOException( VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public synchronized boolean verifyPersonalization() throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "verifyPersonalization");
		checkEnvironment( context);
		VOStatusCode status = JniDrmManager.VerifyPersonalization( drmType);

		switch (status) {
		case SUCCESS:
		// ERROR_DRM_PROVISIONING_NOT_SET means the device is not yet personalized and gives false;
		// any status other than SUCCESS or this one throws.
		case ERROR_DRM_PROVISIONING_NOT_SET:
			break;

		default:
			DrmHelperUtils.throwVOException( status);
			break;
		}

		return (status == VOStatusCode.SUCCESS);
	}

	public synchronized boolean verifyRights() throws VOException {
		// Opens a handle if needed and always releases it in finally, so each call to this
		// overload reopens the content.
		if (contentHandle == -1) {
			openContent();
		}
		try {
			return verifyRightsByHandle( contentHandle);
		} finally {
			resetHandle();
		}
	}

	public synchronized boolean verifyRights( String filePath) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "verifyRights", filePath);
		int handle = -1;

		// Opens a temporary handle for the path and disposes of it in finally; the cached
		// contentHandle is left untouched.
		try {
			handle = openContentByPath( filePath);
			return verifyRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}

	public synchronized boolean verifyRights(  byte[]data) throws VOException {
		VOLogger.logMethod("AbstractCspDrm", "verifyRights by data");
		int handle = -1;
		
		// The byte-array form of the temporary-handle pattern; empty or null data is rejected
		// inside openContentByData before any native call.
		try {
			handle = openContentByData( data);
			return verifyRightsByHandle( handle);
		} finally {
			disposeHandle( handle);
		}
	}
}
