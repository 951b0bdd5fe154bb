package com.telvanex.drm;

import com.telvanex.exceptions.VOException;

import java.util.Date;

/**
 * VOCommonDrmAgent provides the methods that are implemented by all the supported Drm systems.
 * 
 */
public interface VOCommonDrmAgent {

    /**
     * One exchange with a DRM server: send getChallengeString or getChallengeBytes to
     * getServerUrl, then pass the reply to the processServerResponse overload of the same type,
     * which returns a VODrmChallenge.
     */
    public static interface VODrmChallenge {

        /**
         * Server URL gets the DRM server URL
         */
        public String getServerUrl() throws VOException;

        /**
         * Challenge prepares and returns a challenge string for the DRM server
         */
        public String getChallengeString() throws VOException;

        /**
         * Challenge prepares and returns a challenge bytes array for the DRM server
         */
        public byte[] getChallengeBytes() throws VOException;

        /**
         * @return the SOAPAction
         */
        public String getSoapAction() throws VOException;

        /**
         * Process the DRM server response of the challenge string.
         * 
         * @return DrmChallenge VODrmChallenge object.
         */
        public VODrmChallenge processServerResponse(String response) throws VOException;

        /**
         * Process the DRM server response of the challenge bytes.
         * 
         * @return DrmChallenge VODrmChallenge object.
         */
        public VODrmChallenge processServerResponse(byte[] response) throws VOException;

    }

    public static interface VODrmRightsInfo {

        /** Rights info enumeration */
        public static enum EDrmRightsInfo {
            SECURE_CLOCK_NOT_SET, MATURITY_LOCKED, FUTURE, VALID, INVALID, EXPIRED
        }

        /**
         * The date getters apply only when hasTimeConstraint is true, the counts only when
         * hasCountConstraint is true, and the interval only when hasIntervalConstraint is true.
         */
        public EDrmRightsInfo getStatus();

        /**
         * Returns the time constraint start time for this rights.
         */
        public Date getStartTime();

        /**
         * Returns the time constraint end time for this rights.
         */
        public Date getEndTime();

        /**
         * @return True if the rights have a time constraint.
         */
        public boolean hasTimeConstraint();

        /**
         * @return Count of initial (max) count of plays (if the asset has count constraints).
         */
        public long getInitialCount();

        /**
         * @return True if the rights have a count constraint.
         */
        public boolean hasCountConstraint();

        /**
         * @return Count left in this rights (if the asset has count constraints).
         */
        public long getCountLeft();

        /**
         * @return Interval limit in seconds (time from first play until which the rights are valid).
         */
        public long getIntervalPeriodInSeconds();

        /**
         * @return True if the rights have an interval constraint.
         */
        public boolean hasIntervalConstraint();

    }

    /**
     * Deletes the Call-In personalization.
     */
    public void deletePersonalization() throws VOException;

    /**
     * Verifies the Call-In personalization.
     * 
     * @return True if the agent is personalised.
     */
    public boolean verifyPersonalization() throws VOException;

    /**
     * Generate a DrmChallenge to the Call-In server. First set the Call In server URL by calling the
     * setPersonalizationURL.
     * 
     * @return Personalisation Challenge to the DRM PERSONALIZATION server.
     */
    public VODrmChallenge generatePersonalizationChallenge() throws VOException;

    /**
     * @return True if the asset (set by calling setContentIdentifier before starting playback) is protected by a DRM
     *         license.
     */
    public boolean isDrmContent() throws VOException;

    /**
     * @param p_contentUrl
     *        Content URL of the file.
     * @return True if the provided content url is protected by a DRM license.
     */
    public boolean isDrmContent(String p_contentUrl) throws VOException;

    /**
     * Set the URL of the personalization server.
     */
    public void setPersonalizationURL(String personalizationUrl) throws VOException;

    /**
     * Set the ID of the content for which the license will be acquired.
     */
    public void setContentIdentifier(String contentIdentifier) throws VOException;

    /**
     * Set the URL to acquire the license.
     */
    public void setLicenseAcquisitionURL(String licenseUrl);

    /**
     * Set the URL parameters to acquire the license.
     */
    public void setLicenseAcquisitionURLParameters(String urlParameters);

    /**
     * Set the custom data of the license.
     */
    public void setLicenseAcquisitionCustomData(String customData);

    /**
     * Set the DRM server cookies.
     */
    public void setLicenseAcquisitionCookies(String[] cookies);

    /**
     * Acquire DRM rights.
     */
    public void acquireRights() throws VOException;

    /**
     * Perform a personalization with the personalization server.
     */
    public void performPersonalization() throws VOException;

    /**
     * Delete the DRM rights store on the device.
     */
    public void deleteStore() throws VOException;

    /**
     * Enable Secure Gateway for the license acquisition.
     */
    public void useVOSecurityGateway(boolean isSGWEnabled) throws VOException;

}
