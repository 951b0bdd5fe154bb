package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

/**
 * VOViaccessAgent provides the methods that are implemented by the Broadcast DRM agent.
 * 
 */
public interface VOViaccessAgent extends VOCommonDrmAgent {

    /**
     * Delete the DRM rights of the given asset.
     */
    public void deleteRights(String assetId) throws VOException;

    /**
     * Delete all the DRM rights on the device.
     */
    public void deleteRights() throws VOException;

    /**
     * Get the DRM rights information on the asset (set by calling setContentIdentifier before starting playback).
     * 
     * @return An array of VODrmRightsInfo that contain the rights related to this content.
     */
    public VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo() throws VOException;

    /**
     * Get the DRM rights information on a given asset.
     * 
     * @param assetId
     *        Content ID of the file.
     * @return An array of VODrmRightsInfo that contain the rights related to this content.
     */
    public VOCommonDrmAgent.VODrmRightsInfo[] getRightsInfo(String assetId) throws VOException;

    /**
     * @return True if the asset (set by calling setContentIdentifier before starting playback) has DRM rights.
     */
    public boolean verifyRights() throws VOException;

    /**
     * Check if the provided asset has DRM rights.
     * 
     * @param assetId
     *        Content ID of the asset.
     * @return True if the provided content has DRM rights.
     */
    public boolean verifyRights(String assetId) throws VOException;

    /**
     * Acquires the DRM rights of the given asset.
     * 
     * @param assetId
     *        Content ID of the asset for which to acquire rights.
     */
    public void acquireRights(String assetId) throws VOException;

    /**
     * Set user-defined public data that will be sent with the personalization request.
     */
    public void setPersonalizationPublicData(String publicData);

    /**
     * Set user-defined private data that will be sent with the personalization request.
     */
    public void setPersonalizationPrivateCustomData(String privateData);

    /**
     * Generate a trusted time challenge.
     * 
     * @return Time challenge to the DRM server.
     */
    public VOCommonDrmAgent.VODrmChallenge generateTrustedTimeChallenge() throws VOException;

    /**
     * Get the minimum rating threshold allowing the User to deactivate Parental Rights.
     * 
     * @return An integer representing the threshold.
     */
    public int getContentMaturityRatingThreshold() throws VOException;

    /**
     * Get the maximum threshold authorizing a User to deactivate Parental Rights.
     * 
     * @return An integer representing the threshold.
     */
    public int getMaturityRatingMaxAuthorizedThreshold() throws VOException;

    /**
     * Get the last set rating threshold under which Parental Rights are deactivated.
     * 
     * @return The last set maturity rating threshold under which Parental Rights are deactivated.
     */
    public int getMaturityRatingThreshold() throws VOException;

    /**
     * Set a new maturity rating threshold under which Parental Rights are deactivated.
     */
    public void setMaturityRatingThreshold(int p_maturityRatingThreshold) throws VOException;

}
