/*
 * Drives one Widevine MediaDrm session per instance, from init-data preparation through
 * provisioning, license acquisition and teardown. The constructor creates the MediaDrm and
 * prepares the init data, and in persistent mode it loads the stored key set ids from
 * wvOffline.json. open() starts a HandlerThread that hosts both PostRequestHandler, which performs
 * the HTTP calls, and PostResponseHandler, which feeds the replies to onProvisionResponse and
 * onKeyResponse, so those calls run one after another on that thread. The state moves CLOSED,
 * OPENING, OPENED, OPENED_WITH_KEYS, or to ERROR, and numeric events reach the listener along the
 * way. close(), or abort() which delays close(), releases everything, while a static lock guards a
 * session counter shared by all instances.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCrypto;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Class simplifying usage of Widevine
 * At the moment Widevine Modular DRM
 */
public final class VOWidevineDrmManager {
    /**
     * Base headers for key requests; executeKeyRequest copies them into a fresh HashMap before
     * changing anything, because a singletonMap cannot be modified.
     */
    private static final Map DEFAULT_HEADERS = Collections.singletonMap("Content-Type", "application/octet-stream");
    /**
     * Incremented once per construction and used only to give each instance a distinct log tag
     * suffix.
     */
    private static int s_instanceId = 0;

    // Constants for state
    /** State value indicating this object is closed */
    private static final int STATE_CLOSED = 1;
    /** State value indicating this object is opening */
    private static final int STATE_OPENING = 2;
    /** State value indicating this object is open for key acquisition */
    private static final int STATE_OPENED = 3;
    /** State value indicating this object is open with keys acquired */
    private static final int STATE_OPENED_WITH_KEYS = 4;
    /** State value indicating an error occurred */
    private static final int STATE_ERROR = 5;

    // Mesages for handling provision / key requests and responses
    private static final int MSG_PROVISION = 0;
    /**
     * Message codes carried in msg.what; PostRequestHandler echoes the same code to
     * PostResponseHandler, which uses it to route the reply to onProvisionResponse or
     * onKeyResponse.
     */
    private static final int MSG_KEYS = 1;


    /**
     * Needed later by updateOfflineKeys to locate the files directory that holds wvOffline.json.
     */
    private Context m_appContext = null;

    /**
     * Set by abort() and not cleared anywhere in this class; once true, the openInternal loop
     * stops, listener events are suppressed, and provisioning or key responses are ignored.
     */
    private boolean         m_aborted = false;
    /** MediaDrm object used to register keys and open sessions */
    private MediaDrm mediaDrm = null;
    /** MediaCrypto object passed to certain player components */
    private MediaCrypto mMediaCrypto = null;
    /** Id of the opened session (singular here) */
    private byte[] sessionId = null;

    /** Executes license requests against the license server */
    private WidevineMediaDrmCallback mediaDrmCallback = null;

    /**
     * Created in open() and nulled in close(); PostRequestHandler reads it once per message, so a
     * response that arrives after close() is dropped.
     */
    private PostResponseHandler responseHandler = null;

    /** Initial state of this object - closed */
    private int state = STATE_CLOSED;

    /** Flag about provision status */
    private boolean mProvisioning = false;

    /**
     * Receives the event ids 3 when a key request is posted, 4 after a key response is accepted, 1
     * once keys are loaded or restored, and 2 from onError.
     */
    private OnDrmManagerListener m_listener = null;

    // Key type, request data and request retry information for the current key request.
    private int keyType = 0;
    /**
     * The data and type of the last key request are saved so that repostLastKeyRequest can repeat
     * it once; the retry flag is reset only in close().
     */
    private byte[] keyRequestData = null;
    private boolean keyRequestRetried = false;

    // Handling in/out messages for provision and key requests
    private HandlerThread handlerThread = null;
    /**
     * Both handlers run on handlerThread; mainHandler instead posts eventListener callbacks to the
     * main looper.
     */
    private Handler requestHandler = null;
    private Handler mainHandler = null;

    /** Helper internal listener class that singles out as relevant DRM events */
    MediaDrmEventListener eventListener = null;

    // Helper variables
    /*** The initialization data used for DRM session opening requests */
    private byte[] m_initData = null;
    /*** The mime type used for DRM session opening requests */
    private String m_mimeType = null;

    private Exception m_lastError = null;

    // widevine cookies defaults to null
    private String m_VOWidevineLicenseServerUrl = null;
    /**
     * Joined into a single "cookie" header for each key request; joinCookies replaces null entries
     * of this very array with empty strings.
     */
    private String[] m_VOwidevineCookies = null;
    /**
     * Maps the hex form of the init data to the hex form of a key set id; it stays null in
     * temporary mode, which turns updateOfflineKeys into a no-op.
     */
    private JSONObject mJsonOfflineData = null;
    private String  m_logTag = null;

    /**
     * Counts sessions opened by all instances together; openInternal decides on a retry from it,
     * and every change to it is made while mLockForSession is held.
     */
    private  static int mNbSessionOpened = 0;
    private static ReentrantLock mLockForSession = null;

    // Persistent or temporary DRM
    private byte[] mOfflineLicenseKeySetId = null;
    /**
     * open() checks for 1 after its first openInternal; the value is set by restoreOfflineKeys,
     * onKeyResponse and MediaDrm key events.
     */
    private int     mLicenseState = 0; //0:unknown, 1:expired, 2:valid

    // License step selecting the doLicense flow
    private int     mLicenseStep = 0;
    /**
     * TEMPORARY makes doLicense ask for streaming keys, while PERSISTENT stores offline keys in
     * wvOffline.json and restores them on later opens.
     */
    private VOWidevineAgent.EDrmLicenseAcquisitionType  mLicenseAcquisitionMode = VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT;

    /**
     * When enabled, executeKeyRequest wraps the license challenge in a JSON body together with the
     * operator id and the token.
     */
    private boolean mUseVOSecurityGateway = false;
    private String  mSecurityGatewayToken = null;
    protected String m_VOSecurityGatewayOperatorId = null;

    // Live instances
    private static Vector<VOWidevineDrmManager> s_instanceArray = new Vector<VOWidevineDrmManager>();

    /**
     * Prepares everything needed for a session but opens none: the state ends as STATE_CLOSED, so
     * open() must be called next, and the instance is registered in s_instanceArray until close()
     * removes it.
     */
    public VOWidevineDrmManager(Context appContext, VOWidevineAgent.EDrmLicenseAcquisitionType eLicenseAcquisitionType, String licenseServerUrl, String[] Cookies, byte[] initData,
                                   WidevineAgent.ContentType contentType, OnDrmManagerListener drmEventListener,
                                   boolean useVOSecurityGateway, String VOSecurityGatewayOperatorId, String VOSecurityGatewayToken) {
        String  mimeType = null;
        // For example, the first instance created in a process logs under "VOWidevineDrmManager#0"
        // and the second under "#1".
        m_logTag = new String("VOWidevineDrmManager#"+(s_instanceId++));

        s_instanceArray.add(this);

        m_appContext = appContext;

        // The lock is static and created lazily by the first instance, after which every instance
        // shares it.
        if (mLockForSession == null) {
            VOLogger.v(m_logTag, "VOWidevineDrmManager create mLockForSession");
            mLockForSession = new ReentrantLock();
        }

        VOLogger.i(m_logTag, "VOWidevineDrmManager eLicenseAcquisitionType : " + eLicenseAcquisitionType);
        mLicenseAcquisitionMode = eLicenseAcquisitionType;
        // Only persistent mode touches the file; in temporary mode mJsonOfflineData stays null.
        if(VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT==mLicenseAcquisitionMode) {
            // load persistent offline license data
            mJsonOfflineData = loadOfflineData(appContext);
        }

        if(initData != null) {
            VOLogger.v(m_logTag, "VOWidevineDrmManager header passed = " + VOUtils.bytesToHex(initData));
            VOLogger.v(m_logTag, "VOWidevineDrmManager contnet type passed = " + contentType.toString());
            // A mime type is chosen only when init data was given; any other content type leaves
            // it null, and getKeyRequest later receives that null.
            switch(contentType) {
                case VIDEO:
                    mimeType = "video/mp4";
                    break;
                case AUDIO:
                    mimeType = "audio/mp4";
                    break;
                default:
                    mimeType = null;
                    break;
            }
        }

        // If the Widevine scheme is unsupported, the failure is only logged and mediaDrm stays
        // null; the listener registration below checks for that case.
        try {
            mediaDrm = new MediaDrm(WidevineAgent.drmSchemeUuid);
        }
        catch (UnsupportedSchemeException e) {
            VOLogger.e(m_logTag, "handleMessage UnsupportedSchemeException");
        }
        m_initData = initData;
        // Below API 21, m_initData is cleared first and set again only when the PSSH box parses,
        // so every rejected case below leaves the init data null.
        if (VOUtils.SDK_INT < 21) {
            // Prior to L the Widevine CDM requires the data extracted from the PSSH atom.
            m_initData = null;
            VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 1");
            // 32 bytes is the smallest box this parser accepts: a 4-byte size, a 4-byte type, a
            // 4-byte version/flags word, a 16-byte system id and one more 4-byte field.
            if(initData != null && initData.length < 32) {
                VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 2 : " + initData.length);
            }
            else if(initData != null) {
                // The big-endian box size must equal the array length, so the array has to hold
                // exactly one box and nothing after it.
                int blob_len = (0xFF&initData[0])<<24 | (0xFF&initData[1])<<16 | (0xFF&initData[2])<<8 | (0xFF&initData[3]);
                if(initData.length != blob_len) {
                    VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 2 : " + initData.length + blob_len);
                }
                else {
                    // Bytes 4 to 7 must spell the box type "pssh".
                    if(initData[4] != 'p' || initData[5] != 's' || initData[6] != 's' || initData[7] != 'h') {
                        VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 3");
                    }
                    else {
                        // The version byte and the three flag bytes are read together as one
                        // big-endian int, and only the values 0 and 1 pass the check below.
                        int versionAndFlag = (0xFF&initData[8])<<24 | (0xFF&initData[9])<<16 | (0xFF&initData[10])<<8 | (0xFF&initData[11]);
                        // Only versions 0 and 1 are supported
                        if (versionAndFlag>1) {
                            VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 4");
                        }
                        else {
                            // 28 skips the size, type, version/flags and 16-byte system id fields
                            // and lands on the first field after them.
                            long pos = 28;
                            if(versionAndFlag==1) {
                                VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 5");

                                int KIDCount = (0xFF&initData[28])<<24 | (0xFF&initData[29])<<16 | (0xFF&initData[30])<<8 | (0xFF&initData[31]);
                                // The KID count is masked to an unsigned value and multiplied as a
                                // long, so large counts cannot overflow; with 2 KIDs, pos becomes
                                // 28 + 4 + 32 = 64.
                                pos += 4 + 16L*(0xFFFFFFFFL & KIDCount);
                            }
                            VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 6");
                            // skip the Widevine data block size
                            pos += 4;
                            VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 7");
                            // When pos equals the length exactly, the copy below yields an empty
                            // array rather than failing.
                            if (pos > initData.length) {
                                VOLogger.v(m_logTag, "VOWidevineDrmManager - extract header 8 : " + initData.length + " " + pos);
                            }
                            else {
                                // Copies the payload that follows the data-size field; for
                                // example, a 52-byte box with the value 0 gives pos 32 and a
                                // 20-byte payload.
                                m_initData = Arrays.copyOfRange(initData, (int) pos, initData.length);
                                VOLogger.v(m_logTag, "VOWidevineDrmManager extracted header = " + VOUtils.bytesToHex(m_initData));
                            }

                        }
                    }
                }

            }
        }

        m_mimeType = mimeType;
        m_listener = drmEventListener;

        // Registering this listener lets MediaDrm report provisioning-required and
        // key-required/expired events, which onEvent handles.
        eventListener = new MediaDrmEventListener();
        if (mediaDrm != null) {
            mediaDrm.setOnEventListener(eventListener);
        }

        responseHandler = null;
        requestHandler  = null;
        m_VOWidevineLicenseServerUrl = licenseServerUrl;
        m_VOwidevineCookies = Cookies;

        mainHandler = new Handler(Looper.getMainLooper());

        // manage security gateway parameters
        if(useVOSecurityGateway) {
            mUseVOSecurityGateway = useVOSecurityGateway;
            mSecurityGatewayToken = VOSecurityGatewayToken;
            m_VOSecurityGatewayOperatorId = VOSecurityGatewayOperatorId;
        }

        // The server URL is kept as the fallback for requests whose KeyRequest carries no default
        // URL.
        mediaDrmCallback = new WidevineMediaDrmCallback(m_VOWidevineLicenseServerUrl);

        VOLogger.v(m_logTag, "VOWidevineDrmManager - state = STATE_CLOSED");
        state = STATE_CLOSED;
        VOLogger.v(m_logTag, "VOWidevineDrmManager - EXIT");
    }

    /**
     * Returns null when appContext is null; otherwise it returns the parsed file, or an empty
     * object when the file is missing, unreadable or not valid JSON, because the "{}" object is
     * kept whenever parsing fails.
     */
    public static JSONObject loadOfflineData(Context appContext)
    {
        // loads persistent data : key set ids by init data
        JSONObject  jsonDrmData = null;
        if(appContext != null) {
            File    fileDir = appContext.getFilesDir();
            try {
                jsonDrmData = new JSONObject("{}");
                if(fileDir != null) {
                    VOLogger.v("VOWidevineDrmManager", "VOWidevineDrmManager get persistent widevine data");
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = null;
                    try {
                        File file = new File(fileDir.getAbsolutePath() + "/" + "wvOffline.json");
                        br = new BufferedReader(new FileReader(file));
                        String line;
                        // Lines are concatenated without separators, which JSON parsing tolerates
                        // because whitespace between tokens is not significant.
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                        }
                        jsonDrmData = new JSONObject(text.toString());
                        VOLogger.v("VOWidevineDrmManager", "VOWidevineDrmManager - jsonOfflineData : " + jsonDrmData.toString());
                    } catch (FileNotFoundException e) {
                        VOLogger.e("VOWidevineDrmManager", "VOWidevineDrmManager FileNotFoundException");
                    } catch (IOException e) {
                        VOLogger.e("VOWidevineDrmManager", "VOWidevineDrmManager IOException");
                    } catch (JSONException e) {
                        VOLogger.e("VOWidevineDrmManager", "VOWidevineDrmManager JSONException");
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                VOLogger.e("VOWidevineDrmManager", "VOWidevineDrmManager IOException");
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                VOLogger.e("VOWidevineDrmManager", "VOWidevineDrmManager JSONException : " + e);
            }
        }
        return  jsonDrmData;
    }


    /**
     * Called from the caller's thread and from the handler thread; the listener is read once into
     * a local, and nothing is sent after abort().
     */
    private void    sendDrmEvent(int id) {
        // warning call listener from any thread
        OnDrmManagerListener listener = m_listener;

        if(m_aborted || listener == null) {
            VOLogger.w(m_logTag, "sendDRMEvent skip id=" + id);
            return;
        }
        listener.onDrmEvent(id);
    }

    /**
     * Returns null until openInternal has created a session, and null again after close().
     */
    protected final MediaCrypto getMediaCrypto() {
        VOLogger.i(m_logTag, "getMediaCrypto returns " + mMediaCrypto);
        return mMediaCrypto;
    }

    /**
     * Opens a session, and issues appropriate key request depending on operating mode (persistent / temporary)
     */
    protected final void open() {
        // Runs openInternal on the caller's thread, so session opening and any restore of offline
        // keys happen synchronously, while network requests are handed to the handler thread.
        VOLogger.logMethod(m_logTag, "open");

        if (STATE_CLOSED != state) {
            VOLogger.w(m_logTag, "open - bad state " + state);
            return;
        }

        // create events handler
        if (handlerThread == null) {
            // A single thread serves both handlers, so an HTTP request and the handling of its
            // response never run at the same time.
            handlerThread = new HandlerThread("mHandlerThread");
            handlerThread.start();
        }
        // response
        if (responseHandler == null) {
            VOLogger.v(m_logTag, "open - creating postResponseHandler");
            responseHandler = new PostResponseHandler(handlerThread.getLooper());
        }
        // pending request, intercept from receiver thread
        if (requestHandler == null) {
            VOLogger.v(m_logTag, "open - creating postRequestHandler");
            requestHandler = new PostRequestHandler(handlerThread.getLooper());
        }

        VOLogger.v(m_logTag, "open - state = STATE_OPENING");
        state = STATE_OPENING;

        // true allows a provisioning request if the device is not provisioned yet.
        openInternal(true);
        // then recreate a session in case of an expired license
        if(mLicenseState ==1) {
            VOLogger.v(m_logTag, "open - license expired, create a new session for license acquisition");

            if (this.sessionId != null) {
                VOLogger.v(m_logTag, "open - closing session : " + this.sessionId);
                mediaDrm.closeSession(this.sessionId);
                this.sessionId = null;
                // The shared counter is decremented under the static lock and never goes below
                // zero.
                mLockForSession.lock();
                try {
                    if (0 < mNbSessionOpened)
                        mNbSessionOpened--;
                } finally {
                    mLockForSession.unlock();
                }
                VOLogger.v(m_logTag, "open - session closed");
            }
            // The state is now STATE_OPENED rather than OPENING, so if provisioning is needed
            // here, onProvisionResponse later calls doLicense instead of reopening.
            openInternal(true);
        }
    }

    /**
     * Sets m_aborted at once so that pending responses and events are ignored, then closes on a
     * separate thread after a one-second wait; if the object is already closed, only the flag
     * changes.
     */
    protected final void abort() {

        m_aborted = true;

        if (STATE_CLOSED != state) {
            VOLogger.v(m_logTag, "abort START");
            // close asynchronously after a delay
            CloseDrmManagerThread cdmt = new CloseDrmManagerThread();
            cdmt.start();
            VOLogger.v(m_logTag, "abort END");
        } else {
            VOLogger.w(m_logTag, "abort ignored " + state);
        }
    }

    /**
     * The instance is removed from s_instanceArray even when already closed; the teardown itself
     * runs under the shared lock, which also protects the session counter decrement below.
     */
    protected final void close() {
        VOLogger.logMethod(m_logTag, "close");
        s_instanceArray.remove(this);

        if (STATE_CLOSED == state) {
            VOLogger.w(m_logTag, "close - bad state " + state);
            return;
        }
        try {
            mLockForSession.lock();
            VOLogger.v(m_logTag, "close - state = STATE_CLOSED");
            // Setting CLOSED first makes onProvisionResponse, onKeyResponse and onEvent discard
            // anything that still arrives during teardown.
            state = STATE_CLOSED;

            mProvisioning      = false;
            keyRequestRetried = false;

            if (responseHandler != null) {
                // Pending messages are removed before the session and MediaDrm are released, so no
                // queued request or response reaches a released object.
                responseHandler.removeCallbacksAndMessages(null);
                responseHandler = null;
            }

            if (requestHandler != null) {
                requestHandler.removeCallbacksAndMessages(null);
                requestHandler = null;
            }

            // quit() stops the looper; messages that had not started are discarded.
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            if (mediaDrm != null) {

                if (sessionId != null) {
                    VOLogger.v(m_logTag, "close - closing session : " + sessionId);
                    mediaDrm.closeSession(sessionId);
                    sessionId = null;
                    if(0 < mNbSessionOpened)
                        mNbSessionOpened--;
                    VOLogger.v(m_logTag, "close -session closed");
                }
                VOLogger.v(m_logTag, "close -releasing mediaDrm");
                mediaDrm.release();
                mediaDrm = null;
                VOLogger.v(m_logTag, "close - mediaDrm released");
            }
            mMediaCrypto = null;

            m_lastError = null;

            // TODO : Keeping infos about expired keys ?
            mLicenseState = 0;
        } finally {
            mLockForSession.unlock();
        }
    }

    /**
     * Runs only once the instance is unreachable, and only drops references; it does not close the
     * session or release the MediaDrm, which close() does.
     */
    @Override
    protected final void finalize() {
        VOLogger.v(m_logTag, "finalize - START");
        s_instanceArray.remove(this);

        eventListener = null;
        mediaDrm = null;
        responseHandler = null;
        mainHandler = null;
        mediaDrmCallback = null;

        VOLogger.v(m_logTag, "finalize - EXIT");

    }

    /**
     * Records the error, logs it on the main thread through eventListener, and sends event 2; the
     * state becomes ERROR unless keys are already loaded, so a late failure does not mark working
     * playback as failed.
     */
    private void onError(Exception e) {
        VOLogger.logMethod(m_logTag, "onError", e);

        // Report the error.
        m_lastError = e;
        if (mainHandler != null && eventListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.sessionManagerError(e);
                }
            });
        }
        sendDrmEvent(2);
        // Set the state to STATE_ERROR unless keys are already loaded.
        if (state != STATE_OPENED_WITH_KEYS) {
            state = STATE_ERROR;
        }
    }

    /** MediaDrm event listener reporting DRM sessions/keys updates to the listener */
    final class MediaDrmEventListener implements MediaDrm.OnEventListener {

        /**
         * This and the two callbacks that follow only log; they are posted to the main thread by
         * onError, onKeyResponse and doLicense.
         */
        public final void sessionManagerError(Exception message) {
            VOLogger.logMethod(m_logTag, "MediaDrmEventListener::onDrmSessionManagerError");
            VOLogger.e(m_logTag, "MediaDrmEventListener::onDrmSessionManagerError : " + message);
        }

        public final void keysLoaded() {
            VOLogger.logMethod(m_logTag, "MediaDrmEventListener::onDrmKeysLoaded");
        }

        public final void keysRestored() {
            VOLogger.logMethod(m_logTag, "MediaDrmEventListener::onDrmKeysRestored");
        }

        @Override
        public final void onEvent(MediaDrm drm, byte[] eventSessionId, int event, int extra, byte[] data) {
            VOLogger.logMethod(m_logTag, "MediaDrmEventListener::onEvent", event, extra);
            VOLogger.v(m_logTag, "onEvent - session = " + VOUtils.bytesToHex(eventSessionId));
            // Events are acted on only once a session is open and the object is not aborted;
            // events for other states are ignored.
            if ((state == STATE_OPENED || state == STATE_OPENED_WITH_KEYS) && !m_aborted) {
                switch (event) {
                    case MediaDrm.EVENT_PROVISION_REQUIRED:
                        // Dropping back to OPENED makes onProvisionResponse call doLicense after
                        // provisioning instead of opening a new session.
                        state = STATE_OPENED;
                        postProvisionRequest();
                        break;
                    case MediaDrm.EVENT_KEY_REQUIRED:
                    case MediaDrm.EVENT_KEY_EXPIRED:
                        // drop the stored keys and acquire a new license
                        updateOfflineKeys(null);
                        VOLogger.logMethod(m_logTag, "key not valid, release it");
                        mOfflineLicenseKeySetId = null;
                        mLicenseState = 1;
                        doLicense();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Converts a hex-encoded key set identifier to bytes.
     */
    public static byte[] hexToBytes(String keySetIdString) {
        // Each pair of hex digits becomes one byte; for example, "0aff" gives the bytes 10 and -1.
        // An odd length makes charAt(i + 1) throw StringIndexOutOfBoundsException.
        int length = keySetIdString.length();
        byte[] keySetId = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            keySetId[i / 2] = (byte) ((Character.digit(keySetIdString.charAt(i), 16) << 4) +
                    Character.digit(keySetIdString.charAt(i + 1), 16));
        }
        return keySetId;
    }

    /** MediaDrm callback invoked upon key acquisition requests */
    private final class WidevineMediaDrmCallback {
        private static final String CONTENT_TYPE_HEADER = "Content-Type";
        private final String defaultUrl;

        protected WidevineMediaDrmCallback(String defaultUrl) {
            VOLogger.logMethod(m_logTag, "WidevineMediaDrmCallback::WidevineMediaDrmCallback");
            this.defaultUrl = defaultUrl;
        }
        /**
         * Returns null for a null or empty array; otherwise every entry is followed by "; ", so
         * {"a=1","b=2"} becomes "a=1; b=2; ".
         */
        private String joinCookies(String[] cookies) {
            String joined = null;

            if(cookies != null && cookies.length>0) {
                joined = "";
                for(int i=0; i<cookies.length; i++) {
                    cookies[i] = cookies[i] != null ? cookies[i] : "";
                    joined += cookies[i] + "; ";
                }
            }

            return joined;
        }
        /**
         * Runs on the handler thread. The URL comes from the request or falls back to the
         * constructor's URL, and the raw challenge or the gateway JSON is posted; the response
         * body is returned, and a missing HTTP result becomes an IOException.
         */
        protected final byte[] executeKeyRequest(MediaDrm.KeyRequest request)
                throws IOException {

            VOLogger.logMethod(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest");
            String url = request.getDefaultUrl();
            if (TextUtils.isEmpty(url)) {
                url = defaultUrl;
            }
            Map headers = new HashMap();
            headers.putAll(DEFAULT_HEADERS);

            if(VOWidevineDrmManager.this.m_VOwidevineCookies != null) {
                String cookieJoin = joinCookies(VOWidevineDrmManager.this.m_VOwidevineCookies);
                VOLogger.v(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest cookies set");
                // An empty cookie array reaches this line with a null joined value.
                headers.put("cookie", cookieJoin);
            }
            else {
                VOLogger.v(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest no cookie");
            }

            // grab the result of the request
            VOUtils.HttpResult  httpResult = null;

            // check if security gateway is activated and adjust license request accordingly
            if(VOWidevineDrmManager.this.mUseVOSecurityGateway) {
                VOLogger.v(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest mUseVOSecurityGateway is activated");
                try {
                    JSONObject jsonPayload = new JSONObject();
                    jsonPayload.put("opid", VOWidevineDrmManager.this.m_VOSecurityGatewayOperatorId);
                    jsonPayload.put("token", VOWidevineDrmManager.this.mSecurityGatewayToken);

                    // prepare data with base64
                    byte[] requestData = Base64.encode(request.getData(), Base64.DEFAULT);
                    String    requestFromBytes = new String(requestData);

                    jsonPayload.put("challenge", requestFromBytes );

                    // use appropriate method : update header to json based on security gateway parameters
                    headers.remove(CONTENT_TYPE_HEADER);
                    headers.put(CONTENT_TYPE_HEADER, "application/json");
                    httpResult = VOUtils.sendHTTPRequest(url, "POST", jsonPayload.toString().getBytes(), headers);
                }
                catch(JSONException ex) {
                    // JSON or sending failures are only logged, which leaves httpResult null and
                    // turns them into the IOException thrown below.
                    VOLogger.v(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest Fails creating json" + ex.getMessage());
                }
                catch(Exception e) {
                    VOLogger.v(m_logTag, "WidevineMediaDrmCallback::executeKeyRequest Fails" + e.getMessage());
                }
            }
            else {
                httpResult = VOUtils.sendHTTPRequest(url, "POST", request.getData(), headers);
            }
            // The IOException is caught by PostRequestHandler and delivered to onKeyResponse as
            // the response object.
            if(httpResult == null) {
                throw new IOException("WidevineMediaDrmCallback::executeKeyRequest, request failed");
            }
            return httpResult.body;
        }
    }


    // Internal.
    private void postProvisionRequest() {
        // The mProvisioning flag collapses the requests from openInternal, onEvent and onKeysError
        // into a single provisioning round trip; it is cleared by onProvisionResponse or close().
        // Without requestHandler nothing is posted and the flag is left unset.
        VOLogger.logMethod(m_logTag, "postProvisionRequest");

        if(mProvisioning) {
            VOLogger.w(m_logTag, "postProvisionRequest - request already in progress, exit");
            return;
        }
            if (requestHandler != null) {
                mProvisioning = true;
                MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
                requestHandler.obtainMessage(MSG_PROVISION, request).sendToTarget();
            }
    }

    /**
     * Runs on the handler thread. The flag is cleared first so that a later provisioning need can
     * post again even when this response is discarded.
     */
    private void onProvisionResponse(Object response) {
        VOLogger.logMethod(m_logTag, "onProvisionResponse");

        // The response is no longer pending.
        mProvisioning = false;

        // Can happen when calling release - it is safe to ignore this event
        if ((state != STATE_OPENING) &&
                (state != STATE_OPENED) &&
                (state != STATE_OPENED_WITH_KEYS) ) {
            VOLogger.e(m_logTag, "onProvisionResponse - bad state - exit");
            return;
        }

        // Check to see whether the provisioning response succeeded.
        if (m_aborted) {
             VOLogger.e(m_logTag, "onProvisionResponse - aborted");
        } else if (response instanceof Exception) {
            VOLogger.e(m_logTag, "onProvisionResponse - response is exception - exit");
            onError((Exception) response);

        } else {
            try {
                VOLogger.v(m_logTag, "onProvisionResponse - mMediaDrm.provideProvisionResponse");
                mediaDrm.provideProvisionResponse((byte[]) response);
                // OPENING means the session never opened, so openInternal(false) retries it, and a
                // second NotProvisionedException becomes an error instead of another provisioning
                // loop; otherwise a session exists and doLicense resumes.
                if (state == STATE_OPENING) {
                    openInternal(false);
                } else {
                    doLicense();
                }
            } catch (DeniedByServerException e) {
                VOLogger.e(m_logTag, "onProvisionResponse - DeniedByServerException");
                onError(e);
            }
        }
    }

    // Internal.

    private void openInternal(boolean provision) {
        // Tries to open a session, create the MediaCrypto, load the stored key set id and start
        // licensing. A generic failure is retried every 100 ms, but only while less than 1250 ms
        // have passed since the first attempt and more than two sessions are open across all
        // instances.
        VOLogger.logMethod(m_logTag, "openInternal", provision);

        final long afterMS = System.currentTimeMillis();
        int loopCount = 0;
        boolean retry  = true;
        while(retry && !m_aborted) {
            loopCount++;
            if (1 < loopCount) {
                // sleep before retry
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                    VOLogger.e("VOWidevineDrmManager", "openInternal InterruptedException" + e);
                }

            }
            try {
                // The security level is read only for logging.
                String secLevel = mediaDrm.getPropertyString("securityLevel");
                VOLogger.v(m_logTag,"openInternal secLevel=" + secLevel + ", loopCount=" + loopCount + ", mNbSessionOpened=" + mNbSessionOpened);
                try {
                    // The counter is incremented only after openSession returns, so a failed open
                    // does not count.
                    mLockForSession.lock();
                    sessionId = mediaDrm.openSession();
                    mNbSessionOpened++;
                }
                finally {
                    mLockForSession.unlock();
                }

                VOLogger.v(m_logTag, "openInternal opened session : " + sessionId);

                VOLogger.v(m_logTag, "openInternal opened session = " + VOUtils.bytesToHex(sessionId));

                mMediaCrypto = new MediaCrypto(WidevineAgent.drmSchemeUuid, sessionId);

                // The key set id must be loaded before doLicense below, which chooses between
                // restoring and requesting keys.
                loadOfflineKeySetId();

                state = STATE_OPENED;
                VOLogger.v(m_logTag, "openInternal state = STATE_OPENED");

                // Either posts an asynchronous key request or restores offline keys synchronously
                // on this thread.
                doLicense();
                // no exception, we can exit the loop
                retry = false;

            } catch (NotProvisionedException e) {
                VOLogger.e(m_logTag, "openInternal NotProvisionedException");

                // open() passes true; onProvisionResponse passes false, so the device is
                // provisioned at most once per open attempt before the failure is reported.
                if (provision) {
                    postProvisionRequest();
                } else {
                    onError(e);
                }
                retry = false;

            } catch (Exception e) {
                VOLogger.e(m_logTag, "openInternal fails: " + e.getMessage());
                // retry quickly while several sessions are already opened
                final long delta = System.currentTimeMillis() - afterMS;
                // For example, with 3 sessions open, a failure at 400 ms is retried, while a
                // failure at 1300 ms, or with only 2 sessions open, goes to onError.
                if(delta < 1250 && 2 < mNbSessionOpened) {
                    VOLogger.e(m_logTag, "openInternal try again");
                    retry = true;
                }
                else {
                    onError(e);
                    retry = false;
                }
            }
        }
    }

    // Loads the stored key set id matching the init data
    private void loadOfflineKeySetId() {
        // Resets the license step to 0 so doLicense takes its first branch. The lookup key is the
        // hex of m_initData; without a stored entry, or with null offline data in temporary mode,
        // the key set id is null.
        mLicenseStep = 0;
        String initDataHex = VOUtils.bytesToHex(m_initData);
        if (mJsonOfflineData != null && mJsonOfflineData.has(initDataHex)) {
            VOLogger.v(m_logTag, "setMode set mOfflineLicenseKeySetId");
            try {
                mOfflineLicenseKeySetId = hexToBytes(mJsonOfflineData.getString(initDataHex));
            } catch (JSONException e) {
                VOLogger.e(m_logTag, "setMode - JSONException");
            }
        } else {
            mOfflineLicenseKeySetId = null;
        }
    }

    /**
     * Does nothing in temporary mode. Non-empty data stores its hex under the init-data key, while
     * null or empty data removes that entry; the whole map is then written back to wvOffline.json.
     */
    private void updateOfflineKeys(byte[] dataOut)
    {
        if (mJsonOfflineData == null) {
            return;
        }
        try {
            if (dataOut != null && dataOut.length>0) {
                mJsonOfflineData.put(VOUtils.bytesToHex(m_initData), VOUtils.bytesToHex(dataOut));
            }
            else {
                VOLogger.v(m_logTag, "updateOfflineKeys - remove mJsonOfflineData");
                mJsonOfflineData.remove(VOUtils.bytesToHex(m_initData));
            }

            // The file is rewritten from the in-memory object each time, so its contents match
            // mJsonOfflineData after every update.
            FileWriter  writer = new FileWriter(new File(m_appContext.getFilesDir(), "wvOffline.json"));

            writer.write(mJsonOfflineData.toString());
            writer.close();
        }
        catch (IOException e) {
            VOLogger.e(m_logTag, "updateOfflineKeys IOException : " + e);
        }
        // Update the offline key set ID associated with the movie.
        catch (JSONException e) {
            VOLogger.e(m_logTag, "onKeyResponse JSONException : " + e);
        }

    }

    /**
     * Runs on the handler thread and drops responses unless a session is open. A null response is
     * retried once, and an exception goes to onKeysError; otherwise the keys are provided to the
     * session, stored in persistent mode, and events 4 and then 1 are sent.
     */
    private void onKeyResponse(Object response) {
        VOLogger.logMethod(m_logTag, "onKeyResponse", response);

        // Can happen when calling release - it is safe to ignore this event
        if ((state != STATE_OPENED) &&
            (state != STATE_OPENED_WITH_KEYS) ) {
            VOLogger.e(m_logTag, "onKeyResponse - bad state - exit");
            return;
        }

        // Check to see whether the key response was received.
        if (m_aborted) {
            VOLogger.e(m_logTag, "onKeyResponse - aborted");
        } else if (response == null && !keyRequestRetried) {
            // There was an error and we haven't retried yet. Retry the request once.
            // After repost, we have to leave since the response would come
            // asynchronously
            VOLogger.e(m_logTag, "onKeyResponse - response null try to repost");

            // The retry posts a new asynchronous request, so this call returns and waits for the
            // next response.
            repostLastKeyRequest();
        }
        else if (response instanceof Exception) {

            VOLogger.e(m_logTag, "onKeyResponse - response is exception - exit");
            onKeysError((Exception) response);

        } else {
            try {
                VOLogger.v(m_logTag, "onKeyResponse received = " + VOUtils.bytesToHex((byte[]) response));
                // set received keys to decryptor
                byte[] kResp = mediaDrm.provideKeyResponse(sessionId, (byte[]) response);
                VOLogger.v(m_logTag, "onKeyResponse kResp=" + VOUtils.bytesToHex(kResp) + ", length=" + kResp.length );

                if(mLicenseAcquisitionMode == VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT) {
                    // update persistent keys list
                    updateOfflineKeys(kResp);
                }

                sendDrmEvent(4);

                VOLogger.v(m_logTag, "onKeyResponse - state = STATE_OPENED_WITH_KEYS");
                // The state is set before the validity check, so a license found invalid still
                // leaves OPENED_WITH_KEYS, but mLicenseState becomes 1.
                state = STATE_OPENED_WITH_KEYS;

                // record whether the obtained license is valid
                if(isLicenseValid())
                    mLicenseState = 2;
                else
                    mLicenseState = 1;

                sendDrmEvent(1);

                if (mainHandler != null && eventListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.keysLoaded();
                        }
                    });
                }

            } catch (Exception e) {
                onKeysError(e);
            }
        }
    }

    /**
     * Queries the session's key status and compares the values as exact strings ("False" or "0");
     * an empty status map means the license is not valid.
     */
    private boolean isLicenseValid() {

        HashMap<String, String> status = this.mediaDrm.queryKeyStatus(sessionId);

        String lic = (String)status.get("LicenseDurationRemaining");
        VOLogger.w(m_logTag, "LicenseDurationRemaining = " + lic);

        lic = (String)status.get("PlayAllowed");
        VOLogger.w(m_logTag, "PlayAllowed = " + lic);

        lic = (String)status.get("PlaybackDurationRemaining");
        VOLogger.w(m_logTag, "PlaybackDurationRemaining = " + lic);

        lic = (String)status.get("LicenseType");
        VOLogger.w(m_logTag, "LicenseType = " + lic);

        lic = (String)status.get("PersistAllowed");
        VOLogger.w(m_logTag, "PersistAllowed = " + lic);

        lic = (String)status.get("RenewalServerUrl");
        VOLogger.w(m_logTag, "RenewalServerUrl = " + lic);

        lic = (String)status.get("RenewAllowed");
        VOLogger.w(m_logTag, "RenewAllowed = " + lic);

        if(status.isEmpty()) {
            // no data or bad format
        }
        else {
            // Below API 20 only PlayAllowed is checked, and from API 26 PlayAllowed and
            // PlaybackDurationRemaining are checked; APIs 20 to 25 check all three, so on API 23 a
            // LicenseDurationRemaining of "0" returns false.
            if(VOUtils.SDK_INT < 20) {
                if(((String)status.get("PlayAllowed")).equals("False")) {
                    VOLogger.w(m_logTag, "isLicenseValid - PlayAllowed false");
                    return false;
                }
            }
            else if (VOUtils.SDK_INT >= 26) {
                if(((String)status.get("PlayAllowed")).equals("False")) {
                    VOLogger.w(m_logTag, "isLicenseValid - PlayAllowed false");
                    return false;
                }
                else if(((String)status.get("PlaybackDurationRemaining")).equals("0")) {
                    VOLogger.w(m_logTag, "isLicenseValid - PlaybackDurationRemaining 0");
                    return false;
                }
            }
            else {
                VOLogger.w(m_logTag, "CheckLicenseDuration");
                if(((String)status.get("LicenseDurationRemaining")).equals("0")) {
                    VOLogger.w(m_logTag, "isLicenseValid - LicenseDurationRemaining 0");
                    return false;
                }
                else if(((String)status.get("PlaybackDurationRemaining")).equals("0")) {
                    VOLogger.w(m_logTag, "isLicenseValid - PlaybackDurationRemaining 0");
                    return false;
                }
                else if(((String)status.get("PlayAllowed")).equals("False")) {
                    VOLogger.w(m_logTag, "isLicenseValid - PlayAllowed false");
                    return false;
                }
            }
            VOLogger.v(m_logTag, "isLicenseValid true");

            return true;
        }
        return false;

    }

    /**
     * Chooses how keys are obtained for the current session; loadOfflineKeySetId sets the step to
     * 0, so open paths take the first branch.
     */
    private void doLicense() {
        VOLogger.logMethod(m_logTag, "doLicense", mLicenseStep);

        switch (mLicenseStep) {
            case 0:
            case 1:
                // temporary mode always requests a streaming license
                if(mLicenseAcquisitionMode ==VOWidevineAgent.EDrmLicenseAcquisitionType.TEMPORARY) {
                    postKeyRequest(sessionId, MediaDrm.KEY_TYPE_STREAMING);
                }
                // for persistent check for existing data
                else {
                    // if no offline key information found, request for one
                    if (mOfflineLicenseKeySetId == null) {
                        VOLogger.d(m_logTag, "doLicense - no key set ID found");
                        postKeyRequest(sessionId, MediaDrm.KEY_TYPE_OFFLINE);
                    } else {
                        // Offline license keys are already available. We can start playback now.

                        boolean restored = restoreOfflineKeys();

                        if(restored && !m_aborted) {
                            state = STATE_OPENED_WITH_KEYS;
                            sendDrmEvent(1);

                            // notify keys restored
                            if (mainHandler != null && eventListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        eventListener.keysRestored();
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            // Step 2 requests offline keys after restoring an existing valid set, or directly when
            // no set is stored.
            case 2:
                // if no offline key information found, request for one
                if (mOfflineLicenseKeySetId == null) {
                    postKeyRequest(sessionId, MediaDrm.KEY_TYPE_OFFLINE);
                }
                else {
                    boolean restored = restoreOfflineKeys();
                    if(restored)
                        postKeyRequest(sessionId, MediaDrm.KEY_TYPE_OFFLINE);
                }
                break;
            // Step 3 restores the stored set, then posts a release request and keeps the key set
            // id as the saved request data.
            case 3:
                boolean restored = restoreOfflineKeys();
                if(restored)
                    postKeyRequest(mOfflineLicenseKeySetId, MediaDrm.KEY_TYPE_RELEASE);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the stored keys into the current session and returns true only if isLicenseValid
     * accepts them. An invalid license marks the state as expired and deletes the stored entry
     * without reporting an error; an exception also deletes the entry but goes through onError.
     */
    private boolean restoreOfflineKeys() {
        boolean restored = false;
        try {
            VOLogger.logMethod(m_logTag, "restoreKeys");

            mediaDrm.restoreKeys(sessionId, mOfflineLicenseKeySetId);
            if(!isLicenseValid()) {
                mLicenseState = 1;

                updateOfflineKeys(null);

                // its expired we can then release it
                VOLogger.logMethod(m_logTag, "key not valid, release it");
                mOfflineLicenseKeySetId = null;
            }
            else {
                restored = true;
            }
        } catch (Exception e) {
            VOLogger.e(m_logTag, "Error trying to restore Widevine keys, keySetId will be invalidated.");
            // persistent keys seem corrupted so clear them
            updateOfflineKeys(null);
            mOfflineLicenseKeySetId = null;
            onError(e);
        }

        return restored;
    }

    // Internal.
    private void postKeyRequest(byte[] data, int keyType) {
        // Saves the type and data for a possible repost and sends event 3. It builds the request
        // from the session, init data and mime type, then queues it for the handler thread; any
        // failure goes to onKeysError.
        try {
            this.keyType = keyType;
            keyRequestData = data;
            sendDrmEvent(3);

            VOLogger.v(m_logTag, "postKeyRequest keyType=" + keyType);
            MediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, m_initData, m_mimeType,
                    keyType, null);

            requestHandler.obtainMessage(MSG_KEYS, keyRequest).sendToTarget();
        } catch (Exception e) {
            VOLogger.e(m_logTag, "postKeyRequest - Exception");
            onKeysError(e);
        }
    }

    /**
     * Setting the flag before reposting means a second null response is not retried again.
     */
    private void repostLastKeyRequest() {
        VOLogger.v(m_logTag, "repostLastKeyRequest");
        keyRequestRetried = true;
        postKeyRequest(keyRequestData, keyType);
    }

    /**
     * An unprovisioned device starts provisioning, after which onProvisionResponse calls doLicense
     * to post the key request again; every other exception goes to onError.
     */
    private void onKeysError(Exception e) {
        VOLogger.logMethod(m_logTag, "onKeysError", e);
        if(e instanceof NotProvisionedException) {
            postProvisionRequest();
        }
        else {
            onError(e);
        }
    }

    /**
     * Receives the results forwarded by PostRequestHandler on the same background thread and
     * routes them by message code.
     */
    private final class PostResponseHandler extends Handler {
        protected PostResponseHandler(Looper thisLooper) {
            super(thisLooper);
            VOLogger.logMethod(m_logTag, "PostResponseHandler::PostResponseHandler");
        }
        @Override
        public final void handleMessage(Message msg) {
            VOLogger.logMethod(m_logTag, "PostResponseHandler::handleMessage : ", msg.what);

            switch (msg.what) {
                case MSG_PROVISION:
                    VOLogger.logMethod(m_logTag, "PostResponseHandler::handleMessage MSG_PROVISION");
                    onProvisionResponse(msg.obj);
                    break;
                case MSG_KEYS:
                    VOLogger.logMethod(m_logTag, "PostResponseHandler::handleMessage MSG_KEYS");
                    onKeyResponse(msg.obj);
                    break;
                default: {
                    VOLogger.logMethod(m_logTag, "PostResponseHandler::handleMessage exit");
                    break;
                }
            }
        }
    }

    /**
     * Performs the blocking HTTP call for each message and always forwards a result with the same
     * message code: either the response body or the exception caught while making the call.
     */
    private final class PostRequestHandler extends Handler {
        protected PostRequestHandler(Looper thisLooper) {
            super(thisLooper);
            VOLogger.logMethod(m_logTag, "PostRequestHandler::PostRequestHandler");
        }
        @Override
        public final void handleMessage(Message msg) {
            VOLogger.logMethod(m_logTag, "PostRequestHandler::handleMessage", msg.what);

            Object response;
            try {
                switch (msg.what) {
                    case MSG_PROVISION: {
                        MediaDrm.ProvisionRequest request = (MediaDrm.ProvisionRequest) msg.obj;
                        VOLogger.logMethod(m_logTag, "WidevineMediaDrmCallback::executeProvisionRequest");
                        // The signed provisioning request is appended to the default URL as a
                        // query parameter and posted with no body and no headers.
                        VOUtils.HttpResult httpResult = VOUtils.sendHTTPRequest(request.getDefaultUrl() + "&signedRequest="
                                + new String(request.getData(), Charset.defaultCharset()), "POST", null, null);
                        if (httpResult == null) {
                            throw new IOException("WidevineMediaDrmCallback::executeProvisionRequest, request failed");
                        }
                        response = httpResult.body;
                        break;
                    }
                    case MSG_KEYS:
                        response = mediaDrmCallback.executeKeyRequest((MediaDrm.KeyRequest) msg.obj);
                        break;
                    default: {
                        // An unknown message code is turned into an exception response;
                        // PostResponseHandler only logs that code.
                        throw new RuntimeException();
                    }
                }
            } catch (Exception e) {
                response = e;
            }

            // Read into a local once, because close() may null the field from another thread.
            Handler handler = responseHandler;
            if (handler != null) {
                handler.obtainMessage(msg.what, response).sendToTarget();
            }

        }
    }

    /**
     * Used by abort(): it waits one second, then calls close() on this thread unless the object is
     * already closed.
     */
    private final class CloseDrmManagerThread extends Thread {
        @Override
        public final void run() {
            try {
                VOLogger.v(m_logTag, "closeDrmManagerAsync sleeping...");
                Thread.sleep(1000);
                VOLogger.v(m_logTag, "closeDrmManagerAsync sleeping done");
            } catch ( InterruptedException e) {
                VOLogger.e("VOWidevineDrmManager", "closeDrmManagerAsync InterruptedException" + e);
            }
            if (STATE_CLOSED != state) {
                VOLogger.v(m_logTag, "closeDrmManagerAsync closing...");
                close();
                VOLogger.v(m_logTag, "closeDrmManagerAsync close done");
            }
            else {
                VOLogger.v(m_logTag, "closeDrmManagerAsync skipped state=" + state);
            }
        }
    }

    /**
     * onDrmEvent receives the numeric ids sent through sendDrmEvent, on whichever thread sent
     * them.
     */
    public interface OnDrmManagerListener {
        void onDrmEvent(int event);
        }
}
