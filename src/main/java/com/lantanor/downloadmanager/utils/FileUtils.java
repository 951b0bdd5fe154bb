package com.lantanor.downloadmanager.utils;

import android.os.StatFs;

import java.io.File;

/**
 * Singleton; reports the free bytes of the filesystem holding the download base path.
 * PreferenceManager.init(Context) must run first, since the base path is read from it.
 */
public class FileUtils {

    private static FileUtils _instance = null;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (_instance == null) {
            _instance = new FileUtils();
        }
        return _instance;
    }

    public long getAvailableSpace() {
        // The base path may not exist yet; its nearest existing parent is on the same filesystem.
        File dir = new File(PreferenceManager.instance().getOptionBasePath());
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getAbsolutePath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
