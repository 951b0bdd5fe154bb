/*
 * Exposes maturity-rating queries and a setter for the DRM_TYPE_VODRM agent by calling
 * JniDrmManager and turning its status codes into VOExceptions. The constructor calls initialize
 * and only logs a VOException, so a failed initialisation does not stop construction. The three
 * getters share one pattern: a null entry becomes ERROR_GENERAL_FAILURE, a key other than SUCCESS
 * goes to DrmHelperUtils.throwVOException, and otherwise the entry's value is returned. The
 * content threshold is looked up by contentHandle, while the other methods call ensureInitialized
 * and pass drmType.
 */
package com.telvanex.drm.impl;

import android.content.Context;

import com.telvanex.common.VOLogger;
import com.telvanex.drm.VOViaccessAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Map;

public final class VoDrmAgent extends DrmAgent implements VOViaccessAgent {

    public VoDrmAgent(Context context, VOPlayer player) {
        super(context, EDrmType.DRM_TYPE_VODRM, player);
        try {
            initialize(context);
        } catch (VOException e) {
            VOLogger.w("VoDrmAgent", "initialize throw VOException with status code: " + e.getStatus());
            e.printStackTrace();
        }
    }

    @Override
    public int getContentMaturityRatingThreshold() throws VOException {
        // try to open the content if not already open
        if (-1 == contentHandle)
            openContent();
        // Looked up by handle, so this relies on openContent having set contentHandle; -1 means no
        // content is open.
        Map.Entry<VOStatusCode, Integer> entry = JniDrmManager
                .GetContentMaturityRatingThresholdByHandler(contentHandle);
        if (entry == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        VOStatusCode statusCode = entry.getKey();
        if (statusCode != VOStatusCode.SUCCESS) {
            DrmHelperUtils.throwVOException(statusCode);
        }
        return entry.getValue();
    }

    @Override
    public int getMaturityRatingMaxAuthorizedThreshold() throws VOException {
        ensureInitialized();
        // Unlike the content threshold, this reads a per-DRM-type value and does not need open
        // content.
        Map.Entry<VOStatusCode, Integer> entry = JniDrmManager.GetMaturityRatingMaxAuthorizedThreshold(drmType);
        if (entry == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        VOStatusCode statusCode = entry.getKey();
        if (statusCode != VOStatusCode.SUCCESS) {
            DrmHelperUtils.throwVOException(statusCode);
        }
        return entry.getValue();
    }

    @Override
    public int getMaturityRatingThreshold() throws VOException {
        ensureInitialized();
        // Same checks as the other getters: a null entry and a non-SUCCESS status both end in an
        // exception before the value is read.
        Map.Entry<VOStatusCode, Integer> entry = JniDrmManager.GetMaturityRatingThreshold(drmType);
        if (entry == null) {
            throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        VOStatusCode statusCode = entry.getKey();
        if (statusCode != VOStatusCode.SUCCESS) {
            DrmHelperUtils.throwVOException(statusCode);
        }
        return entry.getValue();
    }

    @Override
    public void setMaturityRatingThreshold(int maturityRatingThreshold) throws VOException {
        ensureInitialized();
        // Unlike the getters, a failed status is thrown directly as a VOException rather than
        // through DrmHelperUtils.
        VOStatusCode statusCode = JniDrmManager.SetMaturityRatingThreshold(drmType, maturityRatingThreshold);
        if (statusCode != VOStatusCode.SUCCESS) {
            throw new VOException(statusCode);
        }
    }
}
