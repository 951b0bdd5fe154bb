/* Stand-in for the device's Widevine content decryption module behind android.media.MediaDrm (a
 * Robolectric shadow: the host has no DRM module). It opens sessions, builds a licence challenge
 * from the init data, accepts the licence server's reply as the session's keys (a refusal or an
 * empty reply is denied), keeps offline licences under key set ids for restoreKeys, and reports the
 * key status the player checks. It decrypts nothing. */
package com.telvanex.shadows;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {

    public static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /** Sessions open on the device, shared with ShadowMediaCrypto. */
    static final Map<String, ShadowMediaDrm> OPEN_SESSIONS = new ConcurrentHashMap<String, ShadowMediaDrm>();
    /** Offline licences kept on the device, by key set id. */
    private static final Map<String, byte[]> OFFLINE_LICENCES = new ConcurrentHashMap<String, byte[]>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Integer> requestedKeyType = new HashMap<String, Integer>();
    private final Map<String, Boolean> loadedKeys = new HashMap<String, Boolean>();
    private MediaDrm.OnEventListener eventListener;

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!WIDEVINE.equals(uuid))
            throw new UnsupportedSchemeException("scheme not supported: " + uuid);
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected void setOnEventListener(MediaDrm.OnEventListener listener) {
        eventListener = listener;
    }

    @Implementation
    protected String getPropertyString(String propertyName) {
        // Fixed values here, and an empty string for any other name, where a real device reports
        // its own module's properties.
        if ("securityLevel".equals(propertyName))
            return "L3";
        if ("vendor".equals(propertyName))
            return "Robolectric stand-in";
        if ("version".equals(propertyName))
            return "1.0";
        if ("algorithms".equals(propertyName))
            return "AES/CBC/NoPadding,HmacSHA256";
        return "";
    }

    @Implementation
    protected synchronized byte[] openSession() throws NotProvisionedException {
        // Unlike a real module, this never throws NotProvisionedException and never runs out of
        // sessions.
        byte[] sessionId = new byte[8];
        RANDOM.nextBytes(sessionId);
        OPEN_SESSIONS.put(hex(sessionId), this);
        return sessionId;
    }

    @Implementation
    protected synchronized void closeSession(byte[] sessionId) {
        String key = hex(sessionId);
        OPEN_SESSIONS.remove(key);
        requestedKeyType.remove(key);
        loadedKeys.remove(key);
    }

    /** The challenge carries the session, the key type and the init data (the PSSH). */
    @Implementation
    protected synchronized MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws NotProvisionedException {
        String session = hex(scope);
        if (keyType != MediaDrm.KEY_TYPE_RELEASE && !OPEN_SESSIONS.containsKey(session))
            throw new IllegalStateException("session not opened: " + session);
        requestedKeyType.put(session, keyType);
        // The challenge is readable text and the default URL is always empty, where a real module
        // returns an opaque signed request.
        String challenge = "widevine-challenge;session=" + session + ";type=" + keyType + ";mime=" + mimeType
                + ";pssh=" + (init != null ? Base64.getEncoder().encodeToString(init) : "");
        try {
            Constructor<MediaDrm.KeyRequest> constructor = MediaDrm.KeyRequest.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            MediaDrm.KeyRequest request = constructor.newInstance();
            set(request, "mData", challenge.getBytes(Charset.forName("UTF-8")));
            set(request, "mDefaultUrl", "");
            set(request, "mRequestType",
                    keyType == MediaDrm.KEY_TYPE_RELEASE ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
            return request;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build the key request", e);
        }
    }

    /**
     * Loads the licence server's reply as the session's keys. Returns the key set id of an offline
     * licence, or an empty id for a streaming one.
     */
    @Implementation
    protected synchronized byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        // Any non-empty reply is accepted as a licence, while a real module verifies it and throws
        // DeniedByServerException when it rejects it.
        if (response == null || response.length == 0)
            throw new DeniedByServerException("no licence in the server reply");
        String session = hex(scope);
        if (!OPEN_SESSIONS.containsKey(session))
            throw new IllegalStateException("session not opened: " + session);
        Integer keyType = requestedKeyType.get(session);
        if (keyType == null)
            throw new IllegalStateException("no key request for session " + session);
        loadedKeys.put(session, keyType == MediaDrm.KEY_TYPE_OFFLINE);
        if (keyType == MediaDrm.KEY_TYPE_OFFLINE) {
            byte[] keySetId = new byte[16];
            RANDOM.nextBytes(keySetId);
            // Offline licences are kept only in this map for the life of the process, while a real
            // device keeps them in storage across restarts.
            OFFLINE_LICENCES.put(hex(keySetId), response.clone());
            return keySetId;
        }
        return new byte[0];
    }

    @Implementation
    protected synchronized void restoreKeys(byte[] sessionId, byte[] keySetId) {
        String session = hex(sessionId);
        if (!OPEN_SESSIONS.containsKey(session))
            throw new IllegalStateException("session not opened: " + session);
        if (keySetId == null || !OFFLINE_LICENCES.containsKey(hex(keySetId)))
            throw new IllegalArgumentException("no offline licence for this key set id");
        loadedKeys.put(session, true);
    }

    @Implementation
    protected synchronized void removeKeys(byte[] sessionId) {
        loadedKeys.remove(hex(sessionId));
    }

    @Implementation
    protected synchronized HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        // Fixed figures for any session with loaded keys, where a real module reports the
        // licence's own terms.
        HashMap<String, String> status = new HashMap<String, String>();
        Boolean offline = loadedKeys.get(hex(sessionId));
        if (offline != null) {
            status.put("LicenseType", offline ? "Offline" : "Streaming");
            status.put("PlayAllowed", "True");
            status.put("PersistAllowed", offline ? "True" : "False");
            status.put("RenewAllowed", "False");
            status.put("LicenseDurationRemaining", "86400");
            status.put("PlaybackDurationRemaining", "86400");
            status.put("RenewalServerUrl", "");
        }
        return status;
    }

    @Implementation
    protected synchronized void close() {
        OPEN_SESSIONS.values().removeIf(owner -> owner == this);
        requestedKeyType.clear();
        loadedKeys.clear();
        eventListener = null;
    }

    @Implementation
    protected void release() {
        close();
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static String hex(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
