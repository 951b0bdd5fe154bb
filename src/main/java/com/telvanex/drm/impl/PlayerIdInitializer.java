/*
 * Checks whether the device's DRM scheme (the UUID constant) needs provisioning when constructed,
 * and performs the provisioning when run as a thread. The constructor sets ready at once in these
 * cases: API level below 18, an unsupported scheme, a security level other than "L3", or an L3
 * session that opens and closes without error. Otherwise ready stays false and the MediaDrm is
 * kept for run(). run() gets a provision request and posts it through postProvisionRequest, which
 * retries every two seconds until a response body arrives, and then releases the MediaDrm.
 * getInstance hands out one shared instance, and isReady reports the flag.
 */
package com.telvanex.drm.impl;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import com.telvanex.common.VOLogger;
import com.telvanex.common.VOUtils;

import java.nio.charset.Charset;
import java.util.UUID;

final class PlayerIdInitializer extends Thread {
    /**
     * Created lazily in getInstance under the class lock; nothing shown here starts the thread, so
     * provisioning happens only once a caller starts it.
     */
    private static PlayerIdInitializer instance = null;
    private static final UUID drmSchemeUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
    /**
     * Volatile because run() sets it on the worker thread while other threads read it through
     * isReady.
     */
    private volatile boolean ready = false;
    /**
     * Stays null below API 18 or when the scheme is unsupported, which makes run() do nothing;
     * otherwise run() releases it when it ends.
     */
    private MediaDrm mediaDrm = null;

    public static PlayerIdInitializer getInstance() {
        synchronized (PlayerIdInitializer.class) {
            if (instance == null) {
                instance = new PlayerIdInitializer();
            }
        }
        return instance;
    }

    private PlayerIdInitializer() {
        if (VOUtils.SDK_INT < 18) {
            VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer api level < 18");
            ready = true;
            return;
        }
        try {
            VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer create mediaDrm");
            mediaDrm = new MediaDrm(drmSchemeUuid);
            String securitylevel = mediaDrm.getPropertyString("securityLevel");
            VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer device secLevel:" + securitylevel);
            // Only an L3 device is probed with a session; any other reported level counts as ready
            // without opening one.
            if (securitylevel.equals("L3")) {
                byte[] sessionId = null;
                boolean status = false;
                try {
                    VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer open session");
                    // On a device that is not provisioned, opening a session throws
                    // NotProvisionedException; the session only serves as a probe, so it is closed
                    // at once.
                    sessionId = mediaDrm.openSession();
                    mediaDrm.closeSession(sessionId);
                    status = true;
                } catch (NotProvisionedException e) {
                    VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer NotProvisionedException received during session open");
                } catch (Exception e) {
                    // any other failure leaves the initializer not ready
                }
                if (status) {
                    ready = true;
                    VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer initialized");
                    return;
                }
            } else {
                ready = true;
                VOLogger.i("VOPlayerIDInitializer", "VOPlayerIDInitializer initialized");
            }
        } catch (UnsupportedSchemeException e2) {
            VOLogger.e("VOPlayerIDInitializer", "VOPlayerIDInitializer UnsupportedSchemeException");
            ready = true;
        }
    }

    private void postProvisionRequest(String url) {
        boolean wait = true;
        // The loop ends only when a response body is accepted; a null response or body sleeps 2000
        // ms and retries with no limit, and DeniedByServerException returns with ready still
        // false.
        while (wait) {
            VOUtils.HttpResult response = VOUtils.sendHTTPRequest(url, "POST", null, null);
            if (response != null && response.body != null) {
                try {
                    mediaDrm.provideProvisionResponse(response.body);
                    ready = true;
                    wait = false;
                } catch (DeniedByServerException e) {
                    return;
                }
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e2) {
                }
            }
        }
    }

    public synchronized boolean isReady() {
        return ready;
    }

    @Override
    public final void run() {
        if (mediaDrm != null) {
            if (!ready) {
                try {
                    MediaDrm.ProvisionRequest provisionRequest = mediaDrm.getProvisionRequest();
                    // The request data is decoded with the platform default charset and appended
                    // to the default URL as the signedRequest query parameter.
                    String mURL = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData(), Charset.defaultCharset());
                    postProvisionRequest(mURL);
                } catch (IllegalStateException e) {
                    VOLogger.e("VOPlayerIDInitializer", "VOPlayerIDInitializer IllegalStateException!" + e.getMessage());
                }
            }
            // Released whether provisioning succeeded, was denied or hit IllegalStateException.
            mediaDrm.release();
        }
    }
}
