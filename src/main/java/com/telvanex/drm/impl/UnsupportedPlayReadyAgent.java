/*
 * Implements the PlayReady agent interface with no DRM behaviour. It keeps four configuration
 * strings that are set through its setters and read back through getters. Each rights, challenge,
 * initiator, personalization and verification operation throws a VOException with
 * ERROR_OPERATION_NOT_SUPPORTED. The cookie, personalization custom data and customer identifier
 * setters discard their input without throwing, so a caller's setup sequence completes and the
 * first unsupported operation is where an exception appears.
 */
package com.telvanex.drm.impl;

import android.net.Uri;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

/**
 * This class is a no op implementation of PlayreadyAgent. It only stores the
 * license acquisition and personalization settings; other operations are not supported.
 * 
 */
public final class UnsupportedPlayReadyAgent implements VOPlayreadyAgent {
	/**
	 * All four fields start as null, and only their setters write them.
	 */
	private String customData = null;
	private String licenseAcquisitionUrl = null;
	private String licenseAcquisitionUrlParameters = null;
	private String personalizationUrl = null;

	public final String getPersonalizationUrl() {
		return personalizationUrl;
	}

	/**
	 * Both acquireRights overloads throw whatever page URL is given.
	 */
	@Override
	public final void acquireRights() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void acquireRights(final String licensePageUrl) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	public final String getLicenseAcquisitionCustomData() {
		return customData;
	}

	public final String getLicenseAcquisitionUrl() {
		return licenseAcquisitionUrl;
	}

	public final String getLicenseAcquisitionUrlParameters() {
		return licenseAcquisitionUrlParameters;
	}

	/**
	 * Personalization, rights and store deletion are all unsupported, so no state can be cleared
	 * through this agent.
	 */
	@Override
	public final void deletePersonalization() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void deleteRights() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void deleteRights(final String rightsId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void deleteStore() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Neither initiator overload looks at its argument, so a null Uri or path also gets
	 * ERROR_OPERATION_NOT_SUPPORTED, not the ERROR_BAD_ARGUMENTS that PlayReadyAgent reports.
	 */
	@Override
	public final void executeInitiator(final Uri Link) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void executeInitiator(final String filePath) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge generateInitiatorChallenge(final String initiatorFile)throws VOException{
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Every challenge generator throws, so this class never produces a VODrmChallenge.
	 */
	@Override
	public final VOCommonDrmAgent.VODrmChallenge generateLicenseAcquisitionChallenge() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge generateLicenseAcquisitionChallenge(final String contentId, final String keyId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge generatePersonalizationChallenge() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final VOCommonDrmAgent.VODrmChallenge generateTrustedTimeChallenge() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Rights queries throw instead of returning an empty array.
	 */
	@Override
	public final VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo(final String contentId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Throws rather than returning false, so callers cannot use it to detect clear content.
	 */
	@Override
	public final boolean isDrmContent() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final boolean isDrmContent(final String contentId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Throws even after setPersonalizationURL has stored a URL.
	 */
	@Override
	public final void performPersonalization() throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final void setContentIdentifier(final String contentId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Cookies are dropped: no field keeps them and no exception is raised.
	 */
	@Override
	public final void setLicenseAcquisitionCookies(final String[] cookies) {
	}

	/**
	 * The license acquisition setters replace the stored value under the agent's lock, and a null
	 * argument resets it.
	 */
	@Override
	public final synchronized void setLicenseAcquisitionCustomData(final String customData) {
		this.customData = customData;
	}

	@Override
	public final synchronized void setLicenseAcquisitionURL(final String url) {
		licenseAcquisitionUrl = url;
	}

	@Override
	public final synchronized void setLicenseAcquisitionURLParameters(final String parameters) {
		// The parameter string is stored whole, without parsing.
		licenseAcquisitionUrlParameters = parameters;
	}

	/**
	 * Unlike the other personalization setters, this one throws.
	 */
	@Override
	public final void setPersonalizationAppVersion(final String appVersion) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	/**
	 * Discards the data, whereas PlayReadyAgent forwards it to the base class.
	 */
	@Override
	public final void setPersonalizationCustomData(final String customData) {
	}

	/**
	 * Discards the identifier, whereas PlayReadyAgent stores it for resetHandle.
	 */
	@Override
	public final void setPersonalizationCustomerIdentifier(final String customerIdentifier) {
	}

	@Override
	public final void setPersonalizationURL(final String url) {
		// Stored as given, with no check of the URL.
		this.personalizationUrl = url;
	}

	@Override
	public final void useVOSecurityGateway(final boolean enable) throws VOException {
		// Throws whether enabling or disabling is requested.
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final boolean verifyPersonalization() throws VOException {
		// Verification throws rather than returning false.
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final boolean verifyRights() throws VOException {
		// Both verifyRights overloads throw whatever content id is given.
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}

	@Override
	public final boolean verifyRights(final String contentId) throws VOException {
		throw new VOException(VOStatusCode.ERROR_OPERATION_NOT_SUPPORTED);
	}
}
