/*
 * Gathers display, build, CPU and H.264 decoder details into a VOSystemInfo and caches the result
 * in a static field. getSystemInfo is the entry point. Its first call with a context runs
 * fillSystemInfo, which calls fillCodecInfo, reads the display size, build fields and system
 * properties, and runs platform benchmarks. Later calls reuse the cached object and fill in only
 * codec data or a codec type exception that is still missing, while a null context yields an
 * uncached, partly filled object. runDeferredCpuBenchmark adds the CPU benchmark score to the
 * cached object once it is called off the main thread, and two native methods consume the filled
 * object.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.telvanex.common.VOLogger;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class VOSystemInfoRetriever {

    /**
     * Set only when getSystemInfo is called with a non-null context and nothing is cached yet;
     * later calls return this same object.
     */
    private static VOSystemInfo cachedSystemInfo = null;
    /**
     * Becomes true once the CPU benchmark score has been written into cachedSystemInfo.
     */
    private static boolean cpuBenchmarkDone = false;

    /**
     * Reads a system property by reflection on the android.os.SystemProperties class. Returns
     * null, after printing the stack trace, when the class or its get method cannot be found or
     * invoked.
     */
    private static String getSystemProperty(final String propName) {
        String retval = null;
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            try {
                final Method get = systemProperties.getDeclaredMethod("get", String.class);
                try {
                    retval = (String) get.invoke(null, propName);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Fills the object in a fixed order: codec data, display size, build identity, emulator and TV
     * flags, architecture and platform strings, benchmarks, and finally the scaled CPU score. A
     * null context is tolerated: the codec fallback and the TV check are skipped, and the display
     * step throws inside its try block and is logged.
     */
    private static void fillSystemInfo(Context applicationContext,
                                       VOSystemInfo retvalSystemInfo) {
        VOPlayer.getDRMAgentVersion();

    /* CODEC RETRIEVING */
        fillCodecInfo(applicationContext, retvalSystemInfo);

    /* Window Manager & Display Metrics */
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            // From API 23 the physical mode size is read by reflection; API 17 to 22 use
            // getRealMetrics; older releases try the raw size getters by reflection and fall back
            // to getMetrics.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    Object mode = wm.getDefaultDisplay().getClass().getMethod("getMode").invoke(wm.getDefaultDisplay());
                    Class<?> modeClass = Class.forName("android.view.Display$Mode");
                    Method getPhysicalWidth = modeClass.getMethod("getPhysicalWidth");
                    Method getPhysicalHeight = modeClass.getMethod("getPhysicalHeight");
                    retvalSystemInfo.screenWidth = (Integer) getPhysicalWidth.invoke(mode);
                    retvalSystemInfo.screenHeight = (Integer) getPhysicalHeight.invoke(mode);
                    VOLogger.d("VOSystemInfoRetriever", "retrieveWindowManagerInfo get physical size: " + retvalSystemInfo.screenWidth + "x" + retvalSystemInfo.screenHeight);
                } else {
                    wm.getDefaultDisplay().getRealMetrics(dm);
                    retvalSystemInfo.screenWidth = dm.widthPixels;
                    retvalSystemInfo.screenHeight = dm.heightPixels;
                }
                // These two models get a fixed 3840x2160 size that overrides whatever the display
                // reported.
                if (android.os.Build.MODEL.equals("MIBOX3") || android.os.Build.MODEL.equals("globe")) {
                    retvalSystemInfo.screenWidth = 3840;
                    retvalSystemInfo.screenHeight = 2160;
                }
            } else {
                try {
                    Method methodHeight = Display.class.getMethod("getRawHeight");
                    Method methodWidth = Display.class.getMethod("getRawWidth");
                    retvalSystemInfo.screenWidth = (Integer) methodWidth.invoke(wm.getDefaultDisplay());
                    retvalSystemInfo.screenHeight = (Integer) methodHeight.invoke(wm.getDefaultDisplay());
                } catch (Exception e) {
                    wm.getDefaultDisplay().getMetrics(dm);
                    retvalSystemInfo.screenWidth = dm.heightPixels;
                    retvalSystemInfo.screenHeight = dm.widthPixels;
                }
            }
            // Normalises orientation so that width is the longer side; for example, a reported
            // 1080x1920 becomes 1920x1080.
            if (retvalSystemInfo.screenHeight > retvalSystemInfo.screenWidth) {
                int swap = retvalSystemInfo.screenHeight;
                retvalSystemInfo.screenHeight = retvalSystemInfo.screenWidth;
                retvalSystemInfo.screenWidth = swap;
            }
        } catch (Exception e) {
            VOLogger.e("VOSystemInfoRetriever", "Exception when retrieving WindowManager info " + e.getMessage());
        }

    /* Android Version*/
        retvalSystemInfo.androidVersion = android.os.Build.VERSION.SDK_INT;

    /* Device Info*/
        retvalSystemInfo.deviceModel = android.os.Build.MODEL;
        retvalSystemInfo.deviceManufacturer = android.os.Build.MANUFACTURER;
        retvalSystemInfo.deviceProduct = android.os.Build.PRODUCT;
        retvalSystemInfo.deviceBrand = android.os.Build.BRAND;
        retvalSystemInfo.deviceName = android.os.Build.DEVICE;
        retvalSystemInfo.deviceBoard = android.os.Build.BOARD;

        // A match on any one of these build strings marks the device as an emulator.
        retvalSystemInfo.isEmulator = android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT);


        retvalSystemInfo.isTV = false;
        if (applicationContext != null) {
            PackageManager pm = applicationContext.getPackageManager();
            if (pm != null) {
                // A device lacking all three features (touchscreen, telephony and camera) is
                // marked as a TV; without a context or package manager the flag stays false.
                if ((!pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                        && (!pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                        && (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
                    retvalSystemInfo.isTV = true;
                }
            }
        }

    /* OS ARCH & CPU RELATED INFO / DEVICE PLATFORM */
        retvalSystemInfo.osArch = getSystemProperty("ro.product.cpu.abi");
        // When the ABI property is unreadable, the build ABIs decide. A primary ABI without "arm",
        // or a known secondary ABI without "arm", maps to x86; otherwise the primary ABI is kept.
        // For example, CPU_ABI armeabi-v7a with CPU_ABI2 unknown keeps armeabi-v7a.
        if (retvalSystemInfo.osArch == null) {
            boolean notArmArchitecture = !(android.os.Build.CPU_ABI.contains("arm"));
            notArmArchitecture = notArmArchitecture
                    || ((!(android.os.Build.CPU_ABI2.equalsIgnoreCase("unknown"))) && (!(android.os.Build.CPU_ABI2.contains("arm"))));
            if (notArmArchitecture) {
                retvalSystemInfo.osArch = new String("x86");
            } else {
                retvalSystemInfo.osArch = android.os.Build.CPU_ABI;
            }
        }
        // Tries three properties in turn, treating null or a value of at most one character as
        // missing. The third is accepted even if short, and only a null result becomes "unknown".
        retvalSystemInfo.devicePlatform = getSystemProperty("ro.mediatek.platform");
        if (retvalSystemInfo.devicePlatform == null || retvalSystemInfo.devicePlatform.length() <= 1) {
            retvalSystemInfo.devicePlatform = getSystemProperty("ro.chipname");
        }
        if (retvalSystemInfo.devicePlatform == null || retvalSystemInfo.devicePlatform.length() <= 1) {
            retvalSystemInfo.devicePlatform = getSystemProperty("ro.board.platform");
        }
        if (retvalSystemInfo.devicePlatform == null) {
            retvalSystemInfo.devicePlatform = new String("unknown");
        }
        // The hardware name is always appended; for example, platform abc with hardware xyz gives
        // abc_xyz.
        if (android.os.Build.HARDWARE != null) {
            retvalSystemInfo.devicePlatform = retvalSystemInfo.devicePlatform + "_" + android.os.Build.HARDWARE;
        } else {
            retvalSystemInfo.devicePlatform = retvalSystemInfo.devicePlatform + "_unknown";
        }
        // An exception here skips the remaining steps of this block, leaving their fields unset by
        // this call.
        try {
            retvalSystemInfo.cpuMaxFrequency = VOPlatformAnalyzer.getAverageCpuMaxFrequency();
            retvalSystemInfo.cpuCount = countCpuCores();
            // Zero cores from sysfs, meaning nothing matched or the listing failed, falls back to
            // the runtime's processor count.
            if (retvalSystemInfo.cpuCount == 0)
                retvalSystemInfo.cpuCount = Runtime.getRuntime().availableProcessors();

            retvalSystemInfo.gpuTextureUpScore = VOPlatformAnalyzer.doGPUBenchmark();

            retvalSystemInfo.copyBenchmarkScore = VOPlatformAnalyzer.doCopyBenchmark();

            retvalSystemInfo.libArch = VOPlatformAnalyzer.getLibraryArch();

        } catch (Exception e) {
            VOLogger.e("VOSystemInfoRetriever", "Exception when retrieving PlatformAnalyzer info: " + e.getMessage());
        }


    /* FALLBACK CURATED BENCHMARK */
        retvalSystemInfo.cpuScore = VODeviceAdaptation.computeScaledScore();

        VOLogger.v("VOSystemInfoRetriever", "parseAllSystemInfo - restul = \n" + retvalSystemInfo.toString());
    }

    /**
     * Synchronized on the class, so two callers cannot both run the benchmark or both set the
     * flag.
     */
    protected synchronized static boolean runDeferredCpuBenchmark() {
        // Run the CPU benchmark once, outside the UI thread;
        // returns false only when called on the UI thread before the benchmark ran
        if ((null != VOSystemInfoRetriever.cachedSystemInfo) && (!VOSystemInfoRetriever.cpuBenchmarkDone)) {
            // On the main thread the method returns false and leaves cpuBenchmarkDone unset, so a
            // later call from another thread still runs the benchmark.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                VOSystemInfoRetriever.cachedSystemInfo.cpuBenchmarkScore = VOPlatformAnalyzer.doCPUBenchmark();
                VOSystemInfoRetriever.cpuBenchmarkDone = true;
                return true;
            }
            return false;
        }
        // With nothing cached there is no object to fill, so this case also reports true.
        return true;
    }

    /**
     * Counts entries in /sys/devices/system/cpu named "cpu" followed by exactly one digit, so cpu0
     * to cpu9 match while cpufreq or cpuidle do not. Any failure, including a null listing when
     * the directory cannot be read (which makes files.length throw), returns 0.
     */
    private static int countCpuCores() {
        int cores;

        try {
            class CpuDirectoryFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // all file nodes named CPU#
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }

            // Get directory with CPU info
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirectoryFilter());

            // Return value is the number of cores (eg. # of CPU## dir)
            cores = files.length;

        } catch (Exception e) {
            //Default is 0
            cores = 0;
            VOLogger.e("VOSystemInfoRetriever", "getNumberOfCores failed");
            e.printStackTrace();
        }

        return cores;
    }

    /**
     * Scans decoders for video/avc. The first H.264 decoder supplies the codec name and
     * adaptive-playback flag, and usually the color format; the secure name comes from the first
     * one that qualifies. Returns as soon as both names are set; otherwise it derives a default
     * secure name. When no codec name was found and a context exists, it asks VOPlatformAnalyzer
     * instead. The color format is reset to 0 first, and 0 means no format has been chosen yet.
     */
    private static void fillCodecInfo(Context context, VOSystemInfo retvalSystemInfo) {
        try {
            retvalSystemInfo.codecColorFormat = 0;

            if (android.os.Build.VERSION.SDK_INT >= 16) {

                final String MIME_H264 = "video/avc";

                int codecCount = 0;

                MediaCodecList codecList = null;

                // From Lollipop the codec list object is used; earlier releases use the static
                // index-based calls. Both branches index codecs the same way in the loop below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                    codecCount = codecList.getCodecInfos().length;
                } else {
                    codecCount = MediaCodecList.getCodecCount();
                }

                // try to find a proper H264 decoder and color format
                for (int i = 0; i < codecCount; i++) {
                    MediaCodecInfo info;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        info = codecList.getCodecInfos()[i];
                    } else {
                        info = MediaCodecList.getCodecInfoAt(i);
                    }

                    // skip encoders
                    if (info.isEncoder())
                        continue;

                    String[] types = info.getSupportedTypes();
                    // Find a decoder for supported formats
                    for (int j = 0; j < types.length; j++) {
                        if (types[j].equalsIgnoreCase(MIME_H264)) {
                            // Retrieve a color format for the H264 decoder
                            try {
                                if (0 == retvalSystemInfo.codecColorFormat) {
                                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(MIME_H264);

                                    // An empty format list throws here and is caught below,
                                    // leaving the format at 0 so the next H.264 decoder can supply
                                    // it.
                                    retvalSystemInfo.codecColorFormat = capabilities.colorFormats[0];
                                    // Trace: if the second format is not excluded it is taken; if
                                    // every format is excluded, the last one checked is kept.
                                    for (int k = 0; k < capabilities.colorFormats.length; k++) {
                                        // Take the first color format that is none of these three (the last two only from API 19)
                                        if ((2135033992 != capabilities.colorFormats[k]) &&
                                                ((2141391875 != capabilities.colorFormats[k]) || (19 > Build.VERSION.SDK_INT)) &&
                                                ((2141391876 != capabilities.colorFormats[k]) || (19 > Build.VERSION.SDK_INT)))
                                        {
                                            retvalSystemInfo.codecColorFormat = capabilities.colorFormats[k];
                                            break;
                                        }
                                        // Keep the current color format in case no other one is found
                                        retvalSystemInfo.codecColorFormat = capabilities.colorFormats[k];
                                    }
                                }
                            } catch (Exception e) {
                                VOLogger.w("VOSystemInfoRetriever", "Impossible to get the color format: " + e.getMessage());
                            }

                            // Retrieve the codec name and the adaptative playback feature
                            if (null == retvalSystemInfo.codecName) {
                                // Only the first H.264 decoder found sets the codec name, and the
                                // adaptive-playback flag is read from that same decoder.
                                retvalSystemInfo.codecName = info.getName();

                                // Check adaptative playback feature
                                if (19 <= Build.VERSION.SDK_INT) {

                                    retvalSystemInfo.codecAdaptivePlaybackSupported = info.getCapabilitiesForType(types[j]).
                                            isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                                    // Adaptive playback is disabled for the Nvidia h264 decoder on flounder/flounder_lte/grouper/tilapia devices
                                    // before Android 7.0
                                    if (null != retvalSystemInfo.codecName && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        if (("OMX.Nvidia.h264.decode".equals(retvalSystemInfo.codecName) || "OMX.Nvidia.h264.decode.secure".equals(retvalSystemInfo.codecName))
                                                && ("flounder".equals(android.os.Build.DEVICE) || "flounder_lte".equals(android.os.Build.DEVICE)
                                                || "grouper".equals(android.os.Build.DEVICE) || "tilapia".equals(android.os.Build.DEVICE))) {
                                            VOLogger.w("VOSystemInfoRetriever", "Adaptive playback not supported by codec on this device");
                                            retvalSystemInfo.codecAdaptivePlaybackSupported = false;
                                        }
                                    }
                                } else {
                                    retvalSystemInfo.codecAdaptivePlaybackSupported = false;
                                }
                            }

                            // Retrieve the secure codec name
                            if (null == retvalSystemInfo.secureCodecName) {
                                // On x86 platforms, use the non secure codec
                                String osArch = getSystemProperty("ro.product.cpu.abi");
                                // On x86 ABIs the plain decoder name is reused as the secure name.
                                // Elsewhere, from API 19, the first H.264 decoder advertising
                                // secure playback supplies it; before API 19 none is chosen here
                                // and the default below applies.
                                if (null != osArch &&
                                        (   "i686".contentEquals(osArch)
                                                || "x86_64".contentEquals(osArch)
                                                || "x86".contentEquals(osArch) )) {

                                    retvalSystemInfo.secureCodecName = retvalSystemInfo.codecName;
                                } else if (19 <= Build.VERSION.SDK_INT) {
                                    MediaCodecInfo.CodecCapabilities videoCaps = info.getCapabilitiesForType(types[j]);
                                    if (videoCaps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                                        retvalSystemInfo.secureCodecName = info.getName();
                                    }

                                }
                            }

                            // If both names are found, stop parsing
                            if ((null != retvalSystemInfo.codecName) && (null != retvalSystemInfo.secureCodecName)) {
                                // Returning here skips the default secure-name step below.
                                return;
                            }
                        }
                    }
                }

                // Default secure codec name when none was found
                if (null == retvalSystemInfo.secureCodecName) {
                    // osArch is used when already filled, as on a cached object; inside
                    // fillSystemInfo this runs before osArch is set, so the property is read
                    // instead. On x86 the plain name is reused; otherwise ".secure" is appended,
                    // so OMX.abc.h264 gives OMX.abc.h264.secure.
                    String osArch = (null != retvalSystemInfo.osArch) ? retvalSystemInfo.osArch : getSystemProperty("ro.product.cpu.abi");
                    if (null != osArch && ("i686".contentEquals(osArch)
                            || "x86_64".contentEquals(osArch)
                            || "x86".contentEquals(osArch))) {
                        retvalSystemInfo.secureCodecName = retvalSystemInfo.codecName;
                    } else {
                        retvalSystemInfo.secureCodecName = retvalSystemInfo.codecName + ".secure";
                    }
                }
            }

            // Fall back to the platform analyzer when no codec name was found
            if ((null == retvalSystemInfo.codecName) && (null != context)) {
                retvalSystemInfo.codecName = VOPlatformAnalyzer.getCodecName(context);
                retvalSystemInfo.secureCodecName = retvalSystemInfo.codecName;
                retvalSystemInfo.codecColorFormat = VOPlatformAnalyzer.getCodecColorFormat(context);
            }
        } catch (Exception e) {
            VOLogger.e("VOSystemInfoRetriever", "Exception when retrieving Codec info: " + e.getMessage());
        }
    }

    public static int getCodecsType(Context applicationContext) {
        // Builds or reuses the system info and hands it to native code as a plain Object.
        return nativeSI_GetCodecsType(getSystemInfo(applicationContext));
    }

    private native static int nativeSI_GetCodecsType(Object pSystemInfo);

    /**
     * With a cached object and a context, fills only the parts that may be missing: the codec type
     * exception while it holds -1, and codec data while codecName is null. Without a cache, a null
     * context returns a fresh, uncached object, so each such call refills everything; a non-null
     * context creates and caches the object.
     */
    public static VOSystemInfo getSystemInfo(Context applicationContext) {
        VOLogger.logMethod("VOSystemInfoRetriever", "getSystemInfo", applicationContext);
        VOLogger.logCallStack("VOSystemInfoRetriever", "getSystemInfo");

        VOSystemInfo retvalSystemInfo = null;

    /* Check if static system info is already registered */
        if (null != cachedSystemInfo) {
            VOLogger.d("VOSystemInfoRetriever", "getSystemInfo - static system info is already registered, use it directly");
            if (applicationContext != null) {
                if (-1 == cachedSystemInfo.codecTypeException) {
                    cachedSystemInfo.codecTypeException = VOFragmentationManager.getCodecTypeException(applicationContext, false);
                }
                if (null == cachedSystemInfo.codecName) {
                    fillCodecInfo(applicationContext, cachedSystemInfo);
                }
            }

            retvalSystemInfo = cachedSystemInfo;
        } else {
            VOLogger.d("VOSystemInfoRetriever", "getSystemInfo - static system info is not already registered try to create it");
            if (null == applicationContext) {
                VOLogger.w("VOSystemInfoRetriever", "getSystemInfo called with null Context => returned VOSystemInfo will not be complete !");
                retvalSystemInfo = new VOSystemInfo();
                fillSystemInfo(null, retvalSystemInfo);
            } else {
                // Create the whole system info once and cache it
                cachedSystemInfo = new VOSystemInfo();
                fillSystemInfo(applicationContext, cachedSystemInfo);
                cachedSystemInfo.codecTypeException = VOFragmentationManager.getCodecTypeException(applicationContext, false);
                retvalSystemInfo = cachedSystemInfo;
            }
        }

        return retvalSystemInfo;
    }

    public static boolean isAmlogicDecoderEnabled(Context applicationContext) {
        // Same pattern as getCodecsType, with a boolean answer from native code.
        return nativeSI_IsAmlogicDecoderEnabled(getSystemInfo(applicationContext));
    }

    private native static boolean nativeSI_IsAmlogicDecoderEnabled(Object pSystemInfo);
}
