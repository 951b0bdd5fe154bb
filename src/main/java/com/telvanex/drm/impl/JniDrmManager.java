/*
 * Declares the DRM layer's static native entry points, none with a Java body. Each call goes
 * straight into native code and throws UnsatisfiedLinkError if no native implementation is linked
 * when it is first invoked. Results come back in three shapes. Most calls return a VOStatusCode,
 * and a few return a plain value: a boolean from Init, a String from GetOPID, an int from
 * SetEventKey. The rest return a raw Map.Entry whose key and value types the declaration leaves
 * open. Content and challenge handles cross the boundary as plain ints, and the two Dispose
 * methods return nothing.
 */
package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.util.Map.Entry;

class JniDrmManager {
    /**
     * Reports its result as a boolean rather than a VOStatusCode.
     */
    public native static final boolean Init();

    public native static final String GetOPID();

    /**
     * Returns a plain int instead of a VOStatusCode.
     */
    public native static final int SetEventKey(String key, String value);

    public native static final VOStatusCode isOsTampered();

    public static final native VOStatusCode ExecuteInitiatorUrl(
            String initiatorUrl, String authenticationData,
            JniDrmUserMessage userMessage);

    public static final native VOStatusCode ExecuteInitiatorFile(
            String initiatorFilePath, String authenticationData,
            JniDrmUserMessage userMessage);

    /**
     * initiatorSize is passed separately rather than taken from the array's length, so the caller
     * supplies it.
     */
    public static final native VOStatusCode ExecuteInitiatorBuffer(
            byte[] initiatorBuffer, int initiatorSize,
            String authenticationData, JniDrmUserMessage userMessage);

    public static final native VOStatusCode PerformLocalPersonalization(
            final String configuration);

    /**
     * Every Entry-returning method here uses the raw type. Callers must cast the key and value to
     * whatever types the native side stores, and a wrong cast fails at runtime with
     * ClassCastException.
     */
    public static final native Entry GetMaturityRatingThreshold(
            DrmAgent.EDrmType drmType);

    public static final native VOStatusCode SetMaturityRatingThreshold(
            DrmAgent.EDrmType drmType, int threshold);

    public static final native VOStatusCode PerformPersonalization(
            DrmAgent.EDrmType drmScheme, String sdProfile,
            String licenseServerUrl, String userName,
            String accountPassword, String personalizationKey);

    public static final native VOStatusCode NetworkConnectionChanged(
            boolean isNetworkConnected);

    public static final native VOStatusCode HandlePlaybackStart();

    public static final native Entry GetDrmVersion();

    public static final native Entry GetMaturityRatingMaxAuthorizedThreshold(
            DrmAgent.EDrmType drmType);

    public static final native VOStatusCode SetConfigurationWithInteger(
            DrmAgent.EDrmFrameworkConfigurationKey key, int value);

    public static final native VOStatusCode VerifyRightsByData(
            DrmAgent.EDrmType drmType, byte[] buffer);

    /**
     * Handler variants take an int content handle instead of a URL or byte buffer.
     */
    public static final native VOStatusCode VerifyRightsByHandler(
            int m_iContentHandle);

    public static final native VOStatusCode AcquireRights(
            DrmAgent.EDrmType drmType, String url, String siteId,
            String deviceId, String revocationUrl, String customData,
            JniDrmUserMessage userMessage);

    public static final native VOStatusCode AcquireRightsByData(
            DrmAgent.EDrmType drmType, byte[] buffer,
            String siteId, String deviceId,
            String revocationUrl, String customData,
            JniDrmUserMessage userMessage);

    public static final native VOStatusCode AcquireRightsByHandler(
            int contentHandle, String siteId,
            String deviceId, String revocationUrl,
            String customData, JniDrmUserMessage userMessage);

    public static final native VOStatusCode CheckDrmProtection(
            DrmAgent.EDrmType drmType, String sUrl);

    public static final native VOStatusCode CheckDrmProtectionByData(
            DrmAgent.EDrmType drmType, byte[] buffer);

    public static final native VOStatusCode DeleteRightsByData(
            DrmAgent.EDrmType drmType, byte[] buffer);

    public static final native VOStatusCode DeleteRightsByHandler(
            int m_iContentHandle);

    public static final native Entry GenerateLicenseChallengeFromContent(
            DrmAgent.EDrmType drmType, String sUrl, String sCustomData);

    public static final native Entry OpenDrmContentByData(
            DrmAgent.EDrmType drmType, byte[] buffer);

    public static final native Entry GetContentMaturityRatingThreshold(
            DrmAgent.EDrmType drmType, String sUrl);

    public static final native Entry GetContentMaturityRatingThresholdByData(
            DrmAgent.EDrmType drmType, byte[] buffer);

    public static final native Entry GetContentMaturityRatingThresholdByHandler(
            int m_iContentHandle);

    public static final native Entry GeneratePersonalizationChallenge(
            DrmAgent.EDrmType drmType, String sdParameters,
            String username, String password,
            String personalizationKey);

    public static final native VOStatusCode DeletePersonalization(
            DrmAgent.EDrmType drmType);

    public static final native VOStatusCode DeleteDrmAssets(
            DrmAgent.EDrmType drmType);

    public static final native Entry GenerateTrustedTimeChallenge(
            DrmAgent.EDrmType drmType);

    public static final native VOStatusCode VerifyPersonalization(
            DrmAgent.EDrmType drmType);

    public static final native VOStatusCode VerifyRights(DrmAgent.EDrmType drmType,
            String sUrl);

    public static final native VOStatusCode DeleteRights(DrmAgent.EDrmType drmType,
            String sUrl);

    public static final native Entry OpenDrmContentByPath(DrmAgent.EDrmType drmType,
            String sPath);

    public static final native Entry GenerateLicenseChallengeFromDrmHeader(
            DrmAgent.EDrmType drmHeader, String sTypeIn);

    public static final native VOStatusCode isInitialized();

    /**
     * Both Dispose methods take an int handle and return void, so no failure status reaches Java.
     */
    public static final native void DisposeContentHandler(int aHandle);

    public static final native void DisposeChallenge(int aHandle);

    /**
     * These three getters take the int challenge handle also used by DisposeChallenge and
     * ProcessServerResponse.
     */
    public static final native Entry GetChallengeServerUrl(int aChallenge);

    public static final native Entry GetChallengeSoapAction(int aChallenge);

    public static final native Entry GetChallengeString(int aChallenge);

    public static final native Entry GenerateChallengeFromInitiator(
            DrmAgent.EDrmType drmHeader, String sTypeOut);

    public static final native Entry ProcessServerResponse(int aChallenge,
            String aResponse);

    public static final native Entry GetAvailableDrmSchemes();

    public static final native VOStatusCode SetConfigurationWithString(
            DrmAgent.EDrmFrameworkConfigurationKey key, String value);

    /**
     * The VOPlayer enum argument selects which identifier type is requested.
     */
    public static final native Entry GetDeviceUniqueID(
            VOPlayer.EUniqueIdentifierType aType);

    /**
     * The Prepare, count, index and Terminate declarations all take the same int content handle.
     * Only the index lookup also takes the DRM type and an index.
     */
    public static final native VOStatusCode PrepareRightsObjectIterationByHandler(
            int aContentHandle);

    public static final native Entry GetRightsObjectCountByHandler(
            int aContentHandle);

    public static final native Entry GetRightsObjectAtIndexByHandler(
            DrmAgent.EDrmType drmType, int aContentHandle,
            int aRightsIndex);

    public static final native VOStatusCode TerminateRightsObjectIterationByHandler(
            int aContentHandle);
}
