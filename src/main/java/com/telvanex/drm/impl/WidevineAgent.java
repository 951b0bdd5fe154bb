/*
 * Links the player to a VOWidevineDrmManager for one DRM scheme UUID, and acquires licenses by
 * preparing a second, local VOPlayer. Setters store the content type, listener, license type,
 * content identifier and gateway flag, and checkEnvironment passes them into a newly built
 * manager; open, close and abort forward to that manager. acquireRights copies the license
 * settings into the local player's own agent and starts prepareAsync. It then polls the acquiring
 * flag every 50 ms until onInfo (extra 3002), onError or onPrepared clears it, and maps the
 * recorded outcome to an exception. deleteStore restores and removes each stored offline key set,
 * then deletes their JSON file.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;
import com.telvanex.voplayer.VOPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class WidevineAgent extends DrmAgent implements VOWidevineAgent, VOPlayer.OnErrorListener,
        VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener {
    private String logTag = "WidevineAgent";
    private ContentType contentType = ContentType.UNKNOWN;
    private VOWidevineDrmManager.OnDrmManagerListener drmManagerListener = null;
    private VOWidevineDrmManager drmManager = null;
    /**
     * Volatile because callbacks and closeDrmManager or abortDrmManager may clear it on another
     * thread while acquireRights polls it.
     */
    private volatile boolean acquiring = false;
    /**
     * Set to true only on the helper agent that acquireRights configures on its local player;
     * isLocal reports it.
     */
    private boolean local = false;
    /**
     * Outcome flags read after the wait in acquireRights and reset before each preparation.
     */
    private boolean generalError = false;
    private boolean notRecognized = false;
    public enum ContentType {
        AUDIO, VIDEO, UNKNOWN
    }
    /**
     * Read only when checkEnvironment builds a manager, so changes affect only managers built
     * afterwards.
     */
    private VOWidevineAgent.EDrmLicenseAcquisitionType licenseAcquisitionType = VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT;
    /**
     * Same value as the scheme UUID in PlayerIdInitializer; deleteStore uses it for every MediaDrm
     * it opens.
     */
    public static final UUID drmSchemeUuid = new UUID(-1301668207276963122L, -6645017420763422227L);


    public WidevineAgent(Context context, VOPlayer player) {
        super(context, DrmAgent.EDrmType.DRM_TYPE_WIDEVINE, player);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // VOWidevineDrmManager
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    public VOWidevineDrmManager checkEnvironment(Context context) {
        // Each call replaces drmManager with a manager built from the current settings, so
        // settings changed later take effect only on the next call.
        drmManager = new VOWidevineDrmManager(context, licenseAcquisitionType,
                getLicenseAcquisitionURL(), getLicenseAcquisitionCookies(),
                getDrmHeader(), contentType, drmManagerListener,
                enabled, operatorId, contentIdentifier);
        VOLogger.i(logTag,"WidevineAgent:createDrmManager");
        return drmManager;
    }

    // expose widevine DRM manager listener
    public void setDrmManagerListener(VOWidevineDrmManager.OnDrmManagerListener listener) {
        this.drmManagerListener = listener;
        VOLogger.i(logTag, "WidevineAgent:setDrmManagerListener");
    }

    // expose widevine content type
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
        VOLogger.i(logTag,"WidevineAgent:setContentDrmHeader mContnentType = " + contentType);
    }

    /** {@hide} */
    @Override
    public synchronized void acquireRights() throws VOException {
        VOLogger.logMethod(logTag, "acquireRights");
        // This player exists only to drive license acquisition; this agent's listeners watch it,
        // and its own Widevine agent receives this agent's license settings.
        VOPlayer localPlayer = new VOPlayer(context);
        localPlayer.setOnInfoListener(this);
        localPlayer.setOnErrorListener(this);
        localPlayer.setOnPreparedListener(this);
        try {
            // On either failure the local player is released before the error is reported.
            localPlayer.setDataSource(player.getStreamUri());
        } catch (IOException e) {
            e.printStackTrace();
            localPlayer.release();
            DrmHelperUtils.throwVOException(VOStatusCode.ERROR_FILE_ACCESS);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            localPlayer.release();
            DrmHelperUtils.throwVOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }
        // The cast requires the local player's Widevine agent to be a WidevineAgent; the copied
        // fields are the ones its own acquisition uses.
        WidevineAgent agentWidevine = (WidevineAgent) localPlayer.getAgentWidevine();
        agentWidevine.setLicenseAcquisitionURL(getLicenseAcquisitionURL());
        agentWidevine.setLicenseAcquisitionURLParameters(getLicenseAcquisitionURLParameters());
        agentWidevine.setLicenseAcquisitionCookies(getLicenseAcquisitionCookies());
        agentWidevine.local = true;
        agentWidevine.contentIdentifier = contentIdentifier;
        agentWidevine.enabled = enabled;

        // The flags are reset before prepareAsync so that a callback from this preparation cannot
        // be overwritten by a later reset.
        acquiring = true;
        generalError = false;
        notRecognized = false;
        VOLogger.i(logTag,"localPlayer.prepareAsync");
        localPlayer.prepareAsync();
        // The wait has no timeout; it ends only when a callback, closeDrmManager or
        // abortDrmManager clears the flag, and the agent's lock is held throughout.
        while (acquiring) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt does not end the wait: the download manager's shutdownNow comes
                // while it blocks the main looper that delivers the result.
                e.printStackTrace();
            }
        }
        VOLogger.i(logTag,"Right acquired, return");
        // The local player is released after the wait, whatever the outcome.
        localPlayer.release();

        // Reaching onPrepared means the stream prepared without the license event, which is
        // reported as content not recognised; this is checked before generalError, so if both
        // flags are set it wins.
        if (notRecognized)
            DrmHelperUtils.throwVOException(VOStatusCode.ERROR_DRM_CONTENT_NOT_RECOGNIZED);

        if (generalError) {
            DrmHelperUtils.throwVOException(VOStatusCode.ERROR_GENERAL_FAILURE);
        }
        VOLogger.i(logTag,"acquireRights End successfully");
    }

    /**
     * Returns the current manager's MediaCrypto, or null before checkEnvironment or after
     * closeDrmManager has dropped the manager.
     */
    public MediaCrypto resetHandle() {
        MediaCrypto mediaCrypto = null;
        if (drmManager != null) {
            VOLogger.i(logTag, "WidevineAgent:getMediaCrypto");
            mediaCrypto = drmManager.getMediaCrypto();
        } else {
            VOLogger.i(logTag, "WidevineAgent:getMediaCrypto returns null");
        }
        return mediaCrypto;
    }

    public boolean isLocal() {
        return local;
    }

    /** {@hide} */
    @Override
    public synchronized void deleteStore() throws VOException {
        VOLogger.logMethod(logTag, "deleteStore");
        if (VOUtils.SDK_INT < 18) {
            // Widevine DRM needs API level 18
            VOLogger.v(logTag,"deleteStore - API < 18, Widevine DRM not supported");
            DrmHelperUtils.throwVOException(VOStatusCode.ERROR_NOT_SUPPORTED);
        }
        // Keys of the loaded object name stored key sets; each value is decoded with hexToBytes
        // into a key set ID.
        JSONObject wvKeySetIDsArray = VOWidevineDrmManager.loadOfflineData(context);
        if (wvKeySetIDsArray != null && wvKeySetIDsArray.length() > 0) {
            Iterator<?> keySetIDsIter = wvKeySetIDsArray.keys();
            boolean doNext = true;
            // Each entry gets its own MediaDrm, released at the end of the iteration;
            // NotProvisionedException stops the loop, and any other exception moves on to the next
            // entry.
            while(keySetIDsIter.hasNext() && doNext) {
                String wvKeySetIDString = (String)keySetIDsIter.next();
                byte[] wvKeySetID = null;
                VOLogger.i(logTag,"deleteStore : create mediaDrm");
                MediaDrm mediaDrm = null;
                try {
                    mediaDrm = new MediaDrm(drmSchemeUuid);
                } catch (UnsupportedSchemeException e) {
                    VOLogger.e(logTag,"deleteStore UnsupportedSchemeException");
                    DrmHelperUtils.throwVOException(VOStatusCode.ERROR_NOT_SUPPORTED);
                }
                try {
                    String wvKeySetIDBase64 = wvKeySetIDsArray.getString(wvKeySetIDString);
                    if (wvKeySetIDBase64 != null && wvKeySetIDBase64.length() > 0)
                        wvKeySetID = VOWidevineDrmManager.hexToBytes(wvKeySetIDBase64);
                } catch (JSONException e) {
                    VOLogger.e(logTag,"deleteStore : WidevineAgent JSONException : "+e.getMessage());
                    e.printStackTrace();
                }
                if (wvKeySetID != null && wvKeySetID.length > 0) {
                    byte[] sessionId = null;
                    try {
                        VOLogger.i(logTag,"deleteStore : mediaDrm restoreKeys of keySetID = "+wvKeySetIDString);
                        sessionId = mediaDrm.openSession();
                        // Restoring loads the stored offline keys into the session so that
                        // removeKeys can release them.
                        mediaDrm.restoreKeys(sessionId, wvKeySetID);
                        VOLogger.i(logTag,"deleteStore : mediaDrm removeKeys of sessionId = "+sessionId);
                        mediaDrm.removeKeys(sessionId);
                        VOLogger.i(logTag,"deleteStore : mediaDrm removeKeys done");
                    } catch (NotProvisionedException e) {
                        VOLogger.e(logTag,"deleteStore : WidevineAgent NotProvisionedException : "+e.getMessage());
                        e.printStackTrace();
                        doNext = false;
                    }  catch (Exception e) {
                        VOLogger.e(logTag,"deleteStore : WidevineAgent Exception : "+e.getMessage());
                        e.printStackTrace();
                    }

                    // The session is closed even when restoring or removing failed after it was
                    // opened.
                    if (sessionId != null) {
                        VOLogger.i(logTag,"deleteStore : close session");
                        mediaDrm.closeSession(sessionId);
                    }
                }
                mediaDrm.release();
            }
            // The file is deleted only when key sets were found, including when the loop stopped
            // early; a failed delete reports ERROR_FILE_ACCESS, and a null files directory skips
            // the delete.
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                String offlineKeysetsFileName = "wvOffline.json";
                File wvOfflineKeysetsFile = new File(filesDir.getAbsolutePath(), offlineKeysetsFileName);
                if (wvOfflineKeysetsFile.delete() == false)
                    DrmHelperUtils.throwVOException(VOStatusCode.ERROR_FILE_ACCESS);
            }

            VOLogger.i(logTag,"deleteStore End successfully");
        }
        else
            VOLogger.i(logTag,"deleteStore End successfully, No KeySetIDs to release");
    }

    // expose widevine DRM manager open
    public void openDrmManager() {
        VOLogger.i(logTag,"WidevineAgent:openDrmManager  ");
        if (drmManager != null)
            drmManager.open();
    }

    // expose widevine DRM manager close
    public void closeDrmManager() {
        VOLogger.i(logTag,"WidevineAgent:closeDrmManager");
        // Clearing acquiring ends any wait in acquireRights, which then reports success unless an
        // error flag was set.
        acquiring = false;
        // close the manager and drop the reference
        if (drmManager != null) {
            drmManager.close();
            drmManager = null;
        }
    }

    // expose widevine DRM manager abort
    public void abortDrmManager() {
        VOLogger.i(logTag,"WidevineAgent:abortDrmManager");
        // Ends any wait in acquireRights like closeDrmManager, but keeps the manager reference.
        acquiring = false;
        if (drmManager != null)
            drmManager.abort();
    }

    /** {@hide} */
    @Override
    public boolean onError(VOPlayer player, int what, int extra) {
        // Any error from the local player ends the wait and makes acquireRights throw
        // ERROR_GENERAL_FAILURE.
        acquiring = false;
        generalError = true;
        return false;
    }

    /** {@hide} */
    @Override
    public boolean onInfo(VOPlayer player, int what, int extra) {
        // info extra 3002 ends the wait in acquireRights
        if (3002 == extra) {
            acquiring = false;
        }
        // Other info events leave the wait running.
        return false;
    }

    /** {@hide} */
    @Override
    public void onPrepared(VOPlayer player) {
        // Preparation finishing before the 3002 event makes acquireRights report
        // ERROR_DRM_CONTENT_NOT_RECOGNIZED.
        acquiring = false;
        notRecognized = true;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // VOWidevineAgent
    // //////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setContentIdentifier(String contentIdentifier)	throws VOException {
        // Stored in contentIdentifier, which checkEnvironment() passes to the manager and acquireRights()
        // copies to the helper agent.
        this.contentIdentifier = contentIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLicenseAcquisitionType(EDrmLicenseAcquisitionType eLicenseType) {
        // Takes effect only for managers built by later checkEnvironment calls.
        this.licenseAcquisitionType = eLicenseType;
        VOLogger.i(logTag,"WidevineAgent:setLicenseType bLicenseType = "+licenseAcquisitionType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void useVOSecurityGateway(boolean enabled) throws VOException {
        // Passed to the manager by checkEnvironment and copied to the helper agent by
        // acquireRights.
        this.enabled = enabled;
    }
}
