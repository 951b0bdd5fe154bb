package com.telvanex.drm;

/**
 * VOWidevineAgent provides the methods that are implemented by the Widevine DRM agent.
 * 
 */
public interface VOWidevineAgent extends VOCommonDrmAgent {

    /** Kind of licence requested from the licence server */
    public static enum EDrmLicenseAcquisitionType {
        PERSISTENT, TEMPORARY
    }

    /**
     * Set the kind of licence to acquire: PERSISTENT (kept for offline play) or TEMPORARY.
     */
    public void setLicenseAcquisitionType(EDrmLicenseAcquisitionType eLicenseType);

}
