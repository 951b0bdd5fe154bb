/* Stand-in for the media engine's SDK licence check (done by its native libraries, which cannot be had
 * here), shared by the VOPlayer stand-in and the VODownloader shadow. The engine reads its licence,
 * quickplayer.lic, where the app copies it (its files folder: VODownloader.copyLicenceToAppFolder,
 * DrmAgent.initialize) and opens no stream without a valid one. No licence file is shipped and this
 * stand-in has no key to verify one, so the check refuses: it passes only once test code has put the
 * engine in the state after a passed check (setPassedForTests, called from tests alone). */
package com.telvanex.common;

import java.io.File;

public final class VOLicenceCheck {
    private static final String TAG = "VOLicenceCheck";
    private static volatile boolean passedForTests = false;

    private VOLicenceCheck() {
    }

    /**
     * Tests only: puts the engine stand-ins in the state after a passed licence check (true), or back
     * in the state of a new process (false).
     */
    public static void setPassedForTests(boolean passed) {
        passedForTests = passed;
    }

    /**
     * The engine's check of the licence at licencePath (null when the app could not copy it): false,
     * with the reason logged, unless a test put the engine in the state after a passed check.
     */
    public static boolean check(String licencePath) {
        if (passedForTests) {
            return true;
        }
        if (licencePath == null || !new File(licencePath).isFile()) {
            VOLogger.e(TAG, "SDK licence refused: no licence file" + (licencePath == null ? "" : " at " + licencePath));
        } else {
            VOLogger.e(TAG, "SDK licence refused: " + licencePath + " cannot be verified without the SDK's key");
        }
        return false;
    }
}
