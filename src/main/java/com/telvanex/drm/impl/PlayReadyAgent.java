/*
 * PlayReady agent built on DrmAgent that adds initiator handling, a local personalization path and
 * a customer identifier field. Initiators arrive as a Uri or a String: http and https links go to
 * the native URL call, and anything else ends up as a file path that must exist. Personalization
 * branches on the server URL held by the base class. All public methods except resetHandle are
 * synchronized, so the two executeInitiator overloads can call each other while holding the lock.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.telvanex.common.VOLogger;
import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOSoapException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class PlayReadyAgent extends DrmAgent implements VOPlayreadyAgent {
	// ------------------------------------------------------------------------------------------------------------
	// - ctor
	// ------------------------------------------------------------------------------------------------------------
	public PlayReadyAgent(final Context context, final VOPlayer aVOPlayer) {
		super(context, EDrmType.DRM_TYPE_PLAYREADY, aVOPlayer);
		// An initialization failure is only logged, so construction never fails on a VOException;
		// the methods below that call ensureInitialized check the state again.
		try {
			super.initialize(context);
		} catch (VOException e) {
			VOLogger.w("PlayreadyAgent", "initialize throw VOException with status code: " + e.getStatus());
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled PlayReady/provisioning.dat asset into the app's DxDrm directory, then
	 * asks native code to personalize from that directory. An IOException, such as a missing asset
	 * or a failed write, becomes ERROR_GENERAL_FAILURE.
	 */
	private synchronized void performLocalPersonalization() throws VOException {
		try {
			ensureInitialized();
			Context ctx = DrmHelperUtils.getContext();
			AssetManager manager = ctx.getAssets(); 
			InputStream is = manager.open("PlayReady/provisioning.dat"); 
			// The buffer only sets the chunk size: a 20000-byte asset is copied in reads of 8000,
			// 8000 and 4000 bytes before read returns -1.
			byte[] buffer = new byte[8000]; 
			int bytesRead;
			// Mode 0 is Context.MODE_PRIVATE, and each run overwrites any provisioning.dat already
			// in the directory.
			File openFileInput = ctx.getDir("DxDrm", 0);
			String filename = openFileInput.toString() + "/provisioning.dat";
			try {
				FileOutputStream os = new FileOutputStream(filename); 
				try {
					while ((bytesRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
				} finally {
					// The output is closed before the input, and the asset stream is still closed
					// if opening the output file throws.
					os.close();
				}
			} finally {
				is.close();
			}
			// Native code receives the directory path, not the path of the copied file.
			VOStatusCode result = JniDrmManager.PerformLocalPersonalization(openFileInput.toString());
			if (result != VOStatusCode.SUCCESS) {
				DrmHelperUtils.throwVOException(result);
			}
		} catch (IOException e) {
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	// - own public methods
	// ------------------------------------------------------------------------------------------------------------

	public final String resetHandle() {
		// Returns personalizationExtraData, the field that setPersonalizationCustomerIdentifier
		// writes.
		return super.personalizationExtraData;
	}

	// ------------------------------------------------------------------------------------------------------------
	// - implementation of VOPlayreadyAgent interface
	// ------------------------------------------------------------------------------------------------------------

	@Override 
	public final synchronized void executeInitiator(final Uri intentData) throws VOException {
		ensureInitialized();
		if (intentData == null) {
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		// Only http and https strings are run as URLs. A file Uri passes its path, and anything else
		// goes to the String overload as a file path.
		final String scheme = intentData.toString();
		if (scheme.startsWith("http://") || scheme.startsWith("https://")) {
			final JniDrmUserMessage umsg = new JniDrmUserMessage();
			// Cookies set on the base agent go out as a header. If the call fails and umsg was
			// set, the error is thrown as a VOSoapException with the SOAP message, custom data and
			// redirect URL; otherwise it is thrown as a plain status exception.
			final VOStatusCode result = JniDrmManager.ExecuteInitiatorUrl(scheme, generateCookiesHeader(super.getLicenseAcquisitionCookies()), umsg);
			if (result != VOStatusCode.SUCCESS) {
				if (umsg.isSet()) {
					throw new VOSoapException(result, umsg.getSoapMessage(), umsg.getCustomData(), umsg.getRedirectUrl());
				} else {
					DrmHelperUtils.throwVOException(result);
				}
			}
		}
		else {
			this.executeInitiator("file".equalsIgnoreCase(intentData.getScheme()) ? intentData.getPath() : scheme);
		}
	}

	@Override
	public final synchronized void executeInitiator(final String intentData) throws VOException {
		ensureInitialized();
		if (intentData == null) {
			throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
		}
		else if (intentData.startsWith("http://") || intentData.startsWith("https://")) {
			// Java locks are reentrant, so this nested call to the synchronized Uri overload does
			// not block.
			this.executeInitiator(Uri.parse(intentData));
		}
		else {
			final File file = new File(intentData);
			if (file.exists()) {
				final JniDrmUserMessage umsg = new JniDrmUserMessage();
				final VOStatusCode result = JniDrmManager.ExecuteInitiatorFile(intentData,
						generateCookiesHeader(super.getLicenseAcquisitionCookies()), umsg);
				if (result != VOStatusCode.SUCCESS) {
					if (umsg.isSet()) {
						throw new VOSoapException(result, umsg.getSoapMessage(), umsg.getCustomData(), umsg.getRedirectUrl());
					} else {
						DrmHelperUtils.throwVOException(result);
					}
				}
			} 
			else {
				throw new VOException(VOStatusCode.ERROR_FILE_ACCESS);
			}
		}
	}

	@Override 
	public final synchronized VOCommonDrmAgent.VODrmChallenge generateInitiatorChallenge(final String intentData) throws VOException {
		ensureInitialized();
		final Map.Entry<VOStatusCode, Integer> challenge = JniDrmManager.GenerateChallengeFromInitiator(this.drmType, intentData);
		if (challenge == null) {
			throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
		}
		if (challenge.getKey() != VOStatusCode.SUCCESS) {
			DrmHelperUtils.throwVOException(challenge.getKey());
		}
		// NativeDrmChallenge rejects handle 0, so a SUCCESS status with a zero handle still throws
		// ERROR_GENERAL_FAILURE.
		return new NativeDrmChallenge(challenge.getValue().intValue());
	}

	@Override
	public final synchronized void performPersonalization() throws VOException {
		final String url = super.getPersonalizationServerUrl();
		if (url == null) {
			VOException voexc = new VOException(VOStatusCode.ERROR_GENERAL_FAILURE, "Personalization server URL null");
			throw voexc;
		}
		else if (url.equals("debug://localpersonalization")) {
			this.performLocalPersonalization();
		}
		else {
			super.performPersonalization();
		}
	}

	@Override
	public final synchronized void setPersonalizationCustomData(final String customData) {
		super.setPersonalizationPublicData(customData);
	}

	@Override
	public final synchronized void setPersonalizationCustomerIdentifier(final String customerIdentifier) {
		// resetHandle later returns this same value.
		super.personalizationExtraData = customerIdentifier;
	}
}
