/* Stand-in for the device's crypto object android.media.MediaCrypto (a Robolectric shadow: the host
 * has no DRM module). It binds to a session opened on the ShadowMediaDrm stand-in and refuses an
 * unknown one; nothing is decrypted. */
package com.telvanex.shadows;

import android.media.MediaCrypto;
import android.media.MediaCryptoException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(MediaCrypto.class)
public class ShadowMediaCrypto {

    private String session;

    @Implementation
    protected void __constructor__(UUID uuid, byte[] sessionId) throws MediaCryptoException {
        if (!ShadowMediaDrm.WIDEVINE.equals(uuid))
            throw new MediaCryptoException("scheme not supported: " + uuid);
        setMediaDrmSession(sessionId);
    }

    @Implementation
    protected boolean requiresSecureDecoderComponent(String mime) {
        return false;
    }

    @Implementation
    protected void setMediaDrmSession(byte[] sessionId) throws MediaCryptoException {
        String key = ShadowMediaDrm.hex(sessionId);
        if (!ShadowMediaDrm.OPEN_SESSIONS.containsKey(key))
            throw new MediaCryptoException("session not opened: " + key);
        session = key;
    }

    @Implementation
    protected void release() {
        session = null;
    }
}
