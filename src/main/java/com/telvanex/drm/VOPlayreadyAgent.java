/*
 * Extends the common DRM agent contract with per-asset rights handling, personalization settings,
 * initiator execution and challenge generation. Most rights calls come in pairs: one acting on the
 * content set earlier and one taking an asset id.
 */
package com.telvanex.drm;

import android.net.Uri;

import com.telvanex.exceptions.VOException;

public interface VOPlayreadyAgent extends VOCommonDrmAgent {
	
	public void deleteRights() throws VOException;

	public void deleteRights(String assetId) throws VOException;

	public VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo() throws VOException;

	public VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo(String p_assetId) throws VOException;

	public boolean verifyRights() throws VOException;

	public boolean verifyRights(String p_assetId) throws VOException;

	/**
	 * Overloads the inherited acquireRights() with an explicit asset id.
	 */
	public void acquireRights(String assetId) throws VOException;

	public void setPersonalizationCustomerIdentifier(String customerIdentifier);

	public void setPersonalizationAppVersion(String appVersion) throws VOException;

	public void setPersonalizationCustomData(String customData);

	/**
	 * Builds a challenge from an initiator string, to be sent and answered through VODrmChallenge.
	 */
	public VOCommonDrmAgent.VODrmChallenge generateInitiatorChallenge(String initiatorString) throws VOException;

	/**
	 * Accepts the initiator either as a Uri or, in the next overload, as a URL string.
	 */
	public void executeInitiator(Uri initiatorUri) throws VOException;

	public void executeInitiator(String initiatorUrl) throws VOException;

	public VOCommonDrmAgent.VODrmChallenge generateLicenseAcquisitionChallenge() throws VOException;

	/**
	 * Takes both an asset id and a playlist URL, unlike the no-argument form.
	 */
	public VOCommonDrmAgent.VODrmChallenge generateLicenseAcquisitionChallenge(String p_assetId, String p_playlistUrl) throws VOException;

	public VOCommonDrmAgent.VODrmChallenge generateTrustedTimeChallenge() throws VOException;

}
