package com.telvanex.drm.impl;

import android.util.Base64;

import com.telvanex.drm.VOCommonDrmAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.util.Map;

/**
 * Holds a native challenge handle. The handle is disposed only in finalize, so the native
 * challenge lives as long as this object.
 */
final class NativeDrmChallenge implements VOCommonDrmAgent.VODrmChallenge {

    /**
     * processServerResponse treats this handle value as the end of the exchange and returns no
     * further challenge.
     */
    public static int nullChallengeId = 0;

    private int handle = -1;

    protected NativeDrmChallenge(final int handle) throws VOException {
	// A zero handle means native creation failed, so no instance ever holds handle 0.
	if (handle == 0) {
	    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE,
		    "failed to generate personalization challenge.");
	}
	this.handle = handle;
    }

    @Override
    protected final void finalize() {
	try {
	    // Any error here, including one from super.finalize, is swallowed.
	    JniDrmManager.DisposeChallenge(this.handle);
	    super.finalize();
	} catch (final Throwable e) {
	}
    }

    @Override
    public final byte[] getChallengeBytes() throws VOException {
	final String challenge = getChallengeString();
	// A null or empty challenge gives an empty array without decoding.
	if (challenge == null || challenge.length() == 0) {
	    return new byte[0];
	} else {
	    // Base64.DEFAULT also accepts text that contains line breaks.
	    return Base64.decode(challenge, Base64.DEFAULT);
	}
    }

    @Override
    public final String getChallengeString() throws VOException {
	Map.Entry<VOStatusCode, String> challenge;
	// Native code returns a status and value pair. A null pair is a general failure, and a
	// non-success status is passed to DrmHelperUtils.throwVOException.
	challenge = JniDrmManager.GetChallengeString(this.handle);
	if (challenge == null) {
	    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	}
	if (challenge.getKey() != VOStatusCode.SUCCESS) {
	    DrmHelperUtils.throwVOException(challenge.getKey());
	}
	return challenge.getValue();
    }

    /**
     * Get server url
     * 
     * @return Server url
     * @throws VOException
     * 
     */
    @Override
    public final String getServerUrl() throws VOException {
	Map.Entry<VOStatusCode, String> serverUrl;
	serverUrl = JniDrmManager.GetChallengeServerUrl(this.handle);
	if (serverUrl == null) {
	    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	}
	if (serverUrl.getKey() != VOStatusCode.SUCCESS) {
	    DrmHelperUtils.throwVOException(serverUrl.getKey());
	}
	return serverUrl.getValue();
    }

    @Override
    public final String getSoapAction() throws VOException {
	Map.Entry<VOStatusCode, String> action;
	action = JniDrmManager.GetChallengeSoapAction(this.handle);
	if (action == null) {
	    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	}
	if (action.getKey() != VOStatusCode.SUCCESS) {
	    DrmHelperUtils.throwVOException(action.getKey());
	}
	return action.getValue();
    }

    /**
     * Processes DRM server response to an earlier generated challenge.
     * 
     * @param response
     *            Server response in Base64 encoded format.
     * @return A new 'challenge' object, or null when the native layer
     *         returns no further challenge.
     * @throws VOException
     */
    @Override
    public final VOCommonDrmAgent.VODrmChallenge processServerResponse(final String response)
	    throws VOException {
	Map.Entry<VOStatusCode, Integer> entry;
	entry = JniDrmManager.ProcessServerResponse(this.handle, response);
	if (entry == null) {
	    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
	}
	if (entry.getKey() != VOStatusCode.SUCCESS) {
	    DrmHelperUtils.throwVOException(entry.getKey());
	}
	// Unboxing a null Integer here would throw NullPointerException.
	final int handle = entry.getValue();

	// A handle of 0 ends the exchange. Any other handle starts the next round with a new challenge
	// object.
	return (handle == nullChallengeId) ? null : new NativeDrmChallenge(handle);
    }

    /**
     * Processes a DRM server response to a previously generated challenge.
     * 
     * @param response
     *            DRM server response to a previous challenge as a byte array.
     * @return A new challenge object if required, null otherwise.
     * @throws VOException
     */
    @Override
    public final VOCommonDrmAgent.VODrmChallenge processServerResponse(final byte[] response)
	    throws VOException {
	// NO_WRAP keeps the encoding on one line. For example, the bytes {1, 2, 3} become "AQID".
	return processServerResponse(Base64.encodeToString(response,
		Base64.NO_WRAP));
    }
}
