/* Stand-in for the media engine's native library loader (the engine's native libraries are a
 * renderer/device that cannot be had here): it tries to load them and reports whether it could. */
package com.telvanex.common;

public final class VOLibraryLoader {
    private static final String[] LIBRARIES = { "voplayer" };
    private static Boolean loaded = null;

    private VOLibraryLoader() {
    }

    /**
     * Loads the engine's native libraries once. Returns false when they are not present.
     */
    public static synchronized boolean loadLibraries() {
        if (loaded == null) {
            boolean ok = true;
            for (String library : LIBRARIES) {
                try {
                    System.loadLibrary(library);
                } catch (UnsatisfiedLinkError | SecurityException e) {
                    VOLogger.w("VOLibraryLoader", "native library " + library + " not available: " + e.getMessage());
                    ok = false;
                }
            }
            loaded = ok;
        }
        return loaded;
    }

    /**
     * The Amlogic decoder needs the engine's native libraries and an Amlogic platform.
     */
    public static boolean isAmlogicAvailable() {
        return loadLibraries() && android.os.Build.HARDWARE != null && android.os.Build.HARDWARE.toLowerCase().contains("amlogic");
    }
}
