package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Static wrapper around MediaDrm calls. NullPointerExceptions raised by the calls are ignored.
 *
 */
public final class VoMediaDrm {

	/**
	 * Close session.
	 * @param sessionId
	 * 		The session ID for the session to be closed, as obtained from MediaDrm.openSession.
	 */
	public static void closeSession(final MediaDrm mediaDrm, final byte[] sessionId) {
		try {
			// A null mediaDrm ends in a swallowed NullPointerException, so the call then does
			// nothing.
			mediaDrm.closeSession(sessionId);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Get crypto session.
	 *  @param sessionId
	 *  		The session ID for the MediaDrm session to use.
	 *  @param cipherAlgorithm	
	 *  		The algorithm to use for the crypto operation.
	 *  @param macAlgorithm
	 *  		The algorithm to use for calculating the HMAC.
	 *@return CryptoSession 
	 * 			 Crypto session associated with the session id
	 */
	public static MediaDrm.CryptoSession getCryptoSession(final MediaDrm mediaDrm, final byte[] sessionId, final String cipherAlgorithm, final String macAlgorithm) {
		MediaDrm.CryptoSession cryptoSession = null;
		try {
			// Null comes back both for a null mediaDrm and for any swallowed NullPointerException,
			// so callers must null-check the result.
			cryptoSession = mediaDrm.getCryptoSession(sessionId, cipherAlgorithm, macAlgorithm);
		} catch (NullPointerException e) {
		}
		return cryptoSession;
	}

	/**
	 * Get device id in bytes.
	 *  This method returns the deviceUniqueId property value as a byte[].
	 * @return deviceID 
	 * 		Device Unique ID as byte array .
	 */
	public static byte[] getDeviceIDByteArray(final MediaDrm mediaDrm) {
		// Gives null when the query fails with NullPointerException. Other exceptions from
		// MediaDrm reach the caller.
		return getPropertyByteArray(mediaDrm, "deviceUniqueId");
	}

	/**
	 * Generate a key request. Requires an open session
	 * @param sessionId
	 * 		The ID for the session on which to construct the key request.	
	 * @param data
	 * 		The data from PSSH.
	 * @param mimeType
	 * 		The type of the media.
	 * @param keyType
	 * 		The type of the request.
	 * @param optionalParameters
	 * 		Optional parameters as a string of the form "key;value;key;value".
	 *
	 * @return KeyRequest on success.Null on failure
	 * @throws NotProvisionedException
	 */
	public static MediaDrm.KeyRequest getKeyRequest(final MediaDrm mediaDrm,
			final byte[] sessionId, final byte[] data, final String mimeType,
			final int keyType, final String optionalParameters)
					throws NotProvisionedException {
		MediaDrm.KeyRequest keyRequest = null;
		try {
			HashMap<String, String> optionalParametersMap = null;
			// Parameters alternate key and value. For example, "a;1;b;2" becomes {a=1, b=2}, and
			// "a;1;" becomes {a=1} because split drops trailing empty strings. A null string
			// passes a null map to MediaDrm.
			if ((optionalParameters != null) && (optionalParameters.split(";") != null)) {
				optionalParametersMap = new HashMap<>();
				String[] parameters = optionalParameters.split(";");
				for (int i = 0; i + 1 < parameters.length; i += 2) {
					optionalParametersMap.put(parameters[i],
							parameters[i + 1]);
				}
			}
			// Only NullPointerException is absorbed here, and it yields null.
			// NotProvisionedException passes through, so the caller has to provision the device
			// before retrying.
			keyRequest = mediaDrm.getKeyRequest(sessionId, data, mimeType,	keyType, optionalParametersMap);
		} catch (NullPointerException e) {
		}
		return keyRequest;
	}

	/**
	 * Get property byte array.
	 * @param propertyName 
	 * 		The property name to query
	 * @return propertyValue
	 * 		  Requested property.
	 */
	public static byte[] getPropertyByteArray(final MediaDrm mediaDrm, final String propertyName) {
		byte[] propertyValue = null;
		try {
			propertyValue = mediaDrm.getPropertyByteArray(propertyName);
		} catch (NullPointerException e) {
		}
		return propertyValue;
	}

	/**
	 * Get property string
	 * @param prop 
	 * 		The property name to query
	 * @return propertyValue
	 * 		  Requested property
	 */
	public static String getPropertyString(final MediaDrm mediaDrm, final String prop) {
		String propertyValue = null;
		try {
			propertyValue = mediaDrm.getPropertyString(prop);
		} catch (NullPointerException e) {
		}
		return propertyValue;
	}

	/**
	 * Get a provisioning request. 
	 * @return ProvisionRequest on success.null on failure
	 */
	public static MediaDrm.ProvisionRequest getProvisionRequest(final MediaDrm mediaDrm) {
		MediaDrm.ProvisionRequest provisionRequest = null;
		try {
			// Null here means mediaDrm was null or the call raised NullPointerException.
			provisionRequest = mediaDrm.getProvisionRequest();
		} catch (NullPointerException e) {
		}
		return provisionRequest;
	}

	/**
	 * Check if a cryptoscheme is available
	 * @param mostSigBits
	 * 		Most significant bits of the UUID of the crypto scheme to query.	
	 * @param leastSigBits
	 * 		Least significant bits of the UUID of the crypto scheme to query.
	 * @return Boolean True for boolean available, false for not available
	 */
	public static boolean isCryptoSchemeSupported(final long mostSigBits,
			final long leastSigBits) {
		// The two longs are the high and low halves of the scheme UUID. For example, new UUID(1L,
		// 2L) is 00000000-0000-0001-0000-000000000002.
		final UUID uuid = new UUID(mostSigBits, leastSigBits);
		return MediaDrm.isCryptoSchemeSupported(uuid);
	}

	/**
	 * This method returns a MediaDrm object for the given crypto scheme whose events are forwarded to native code.
	 * @param mostSigBits
	 * 		Most significant bits of the UUID of the crypto scheme.	
	 * @param leastSigBits
	 * 		Least significant bits of the UUID of the crypto scheme.
	 * @return modular DRM object
	 * @throws UnsupportedSchemeException 
	 */
	public static MediaDrm mediaDrm(final long mostSigBits, final long leastSigBits)
			throws UnsupportedSchemeException {
		final UUID uuid = new UUID(mostSigBits, leastSigBits);
		// An unknown scheme throws UnsupportedSchemeException, which is not caught here.
		final MediaDrm mediaDrm = new MediaDrm(uuid);
		// Every event of this MediaDrm, for any of its sessions, is logged and then forwarded
		// unchanged to the native VoMediaDrmOnEvent.
		mediaDrm.setOnEventListener(new MediaDrm.OnEventListener() {
			@Override
			public final void onEvent(final MediaDrm md,
					final byte[] sessionId, final int event,
					final int extra, final byte[] data) {
				Log.v("VoMediaDrm","Widevine event :" + event);
				VoMediaDrmOnEvent(md, sessionId,
						event, extra, data);
			}
		});
		return mediaDrm;
	}

	/**
	 * Open session
	 * @return SessionID on success
	 * @throws NotProvisionedException
	 * @throws ResourceBusyException
	 */
	public static byte[] openSession(final MediaDrm mediaDrm)
			throws NotProvisionedException, ResourceBusyException {
		byte []sessionId =null;
		try{
			// NotProvisionedException and ResourceBusyException reach the caller. Null is returned
			// only when NullPointerException is swallowed.
			sessionId=mediaDrm.openSession();
		}
		catch (NullPointerException e) {
		}
		return sessionId;
	}

	/**
	 * A key response is received from the license server by the app, then it is provided to MediaDrm via this method.
	 * @param sessionId 
	 * 		The ID of the session for request to the response it receives from the server.	
	 * @param response 
	 * 		Response from the server to the the restore key or the get key request
	 * @return key set id on success.Null on failure
	 * @throws NotProvisionedException 
	 * @throws DeniedByServerException 
	 */
	public static byte[] provideKeyResponse(final MediaDrm mediaDrm,
			final byte[] sessionId, final byte[] response)
					throws NotProvisionedException, DeniedByServerException {
		byte[] keySetId =null;
		try{
			// The returned key set ID is the value later given to removeKeys or restoreKeys.
			keySetId = mediaDrm.provideKeyResponse(
					sessionId, response);
		}
		catch (NullPointerException e) {
		}
		return keySetId;
	}

	/**
	 * A provision response is received from the provisioning server by the app, then it is provided to MediaDrm via this method.
	 * @param response 
	 * 		Response from the server to the get provision reqeust
	 * @throws DeniedByServerException 
	 */
	public static void provideProvisionResponse(final MediaDrm mediaDrm, final byte []response) throws DeniedByServerException {
		try {
			mediaDrm.provideProvisionResponse(response);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Query this DRM plugin for key status information. 
	 * @param sessionId 
	 * 		The Id of the session for request to the response it receives from the server.
	 * @return key status information each entry is formatted as "key;value;".
	 */
	public static String queryKeyStatus(final MediaDrm mediaDrm, final byte[] sessionId) {
		String keyStatus=null;
		HashMap<String, String> map = null;
		try{
			map = mediaDrm.queryKeyStatus(sessionId);
			// An empty or null map leaves the result null rather than "". For example, {A=1, B=2}
			// gives "A;1;B;2;", in HashMap iteration order, which is unspecified.
			if((map!=null)&&(map.size()>0)){
				keyStatus="";
				for (final String key : map.keySet()) {
					keyStatus=keyStatus + key + ";" + map.get(key) + ";";
				}
			}
		}
		catch(NullPointerException e) {
		}catch(IllegalStateException e){
			// An IllegalStateException is logged and the method returns null, as for an empty map.
			Log.e("VoMediaDrm", e.getMessage());
		}
		return keyStatus;
	}

	/**
	 * The native MediaDrm instance is released when this method returns... 
	 */
	public static void release(final MediaDrm mediaDrm) {
		try{
			// After release the MediaDrm object must not be used again. A null mediaDrm makes this
			// a no-op.
			mediaDrm.release();
		}
		catch (NullPointerException e) {
		}
	}

	/**
	 * Remove the keys associated with a license
	 * @param keySetId 
	 * 		The keySetId as returned by a previous provideKeyResponse call.
	 */
	public static void removeKeys(final MediaDrm mediaDrm, final byte[] keySetId) {
		try {
			mediaDrm.removeKeys(keySetId);
		} catch (NullPointerException e) {
		}
	}

	/** 
	 * Restore persisted offline keys into a new session. keySetId identifies the keys to load.
	 * @param sessionId 
	 * 		The identifier of the session.
	 * @param keySetId
	 * 		Identifier of the offline key.
	 */
	public static void restoreKeys(final MediaDrm mediaDrm, final byte[] sessionId,
			final byte[] keySetId) {
		try {
			// The keys are loaded into the already open session given by sessionId.
			mediaDrm.restoreKeys(sessionId, keySetId);
		} catch (NullPointerException e) {
		}
	}

	/**
	 *  This method sets the specified byte array property value.
	 *  @param propertyName
	 *  		The property name to set
	 *  @param propertyValue
	 *  		The byte array to set the property
	 */
	public static void setPropertyByteArray(final MediaDrm mediaDrm, final String propertyName,
			final byte[] propertyValue) {
		try {
			mediaDrm.setPropertyByteArray(propertyName, propertyValue);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * This method sets the specified string property value.
	 *  @param propertyName
	 *  		The property name to set
	 *  @param propertyValue
	 *  		The String to set the property
	 */
	public static void setPropertyString(final MediaDrm mediaDrm, final String propertyName,
			final String propertyValue) {
		try {
			mediaDrm.setPropertyString(propertyName, propertyValue); 
		} catch (NullPointerException e) {
		}
	}

	/**
	 * mediadrm onEvent callback
	 * @param mediaDrm
	 * 		MediaDrm object
	 * @param sessionId 
	 * 		The ID of the session for the event
	 * @param event 
	 * 		Type of event
	 * @param extra
	 * 		Extra integer data applicable to the event.
	 * @param data
	 * 		Optional byte array of data applicable to the event.
	 */
	private static native void VoMediaDrmOnEvent(MediaDrm mediaDrm,
			byte[] sessionId, int event, int extra, byte[] data);
}
