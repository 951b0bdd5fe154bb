/*
 * Starts a download for a DownloadItem: it makes the item's folder under the base path, fetches
 * the main manifest into that folder through HttpHelper.downloadFromUrl, then reopens the saved
 * manifest and reads it line by line. A failed fetch returns that error at once, and a saved
 * manifest that cannot be opened or read gives UNKNOWN_ERROR. One lazily created instance is
 * shared.
 */
package com.lantanor.downloadmanager.utils;

import android.net.Uri;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;
import com.lantanor.downloadmanager.model.DownloadItem;
import com.lantanor.downloadmanager.net.helpers.http.HttpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DownloatUtils {

    private static DownloatUtils _instance = null;

    private DownloatUtils() {
    }

    public static DownloatUtils getInstance() {
        if (_instance == null) {
            _instance = new DownloatUtils();
        }
        return _instance;
    }

    /**
     * Start the donwload operation.
     * @return NO_ERROR, the error of the manifest download, or UNKNOWN_ERROR if it cannot be read
     */
    public TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS startDownload(DownloadItem downloadItem) {
        // Create the directory.
        createContentDirectory(downloadItem.getBasePath(), downloadItem.getIdentifier());

        // Download the m3u8 main.
        Uri urlString = Uri.parse(downloadItem.getBaseUrl());
        // withAppendedPath adds the manifest name as a new path segment after a slash, so base b
        // and manifest m give b/m as the request URL.
        Uri urlManifest = Uri.withAppendedPath(urlString, downloadItem.getMainManifest());


        Uri pathOutput = Uri.parse(downloadItem.getBasePath());
        // basePath/identifier is the folder createContentDirectory made, so the manifest is saved
        // as basePath/identifier/mainManifest, the same file reopened below.
        Uri finalPath = Uri.withAppendedPath(pathOutput, downloadItem.getIdentifier());
        TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS result = HttpHelper.getInstance().downloadFromUrl(urlManifest.toString(), finalPath.toString(), downloadItem.getMainManifest());
        if (result != TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR) {
            return result;
        }


        // 2. Parser del file.
        InputStream instream = null;
        try {
            instream = new FileInputStream(Uri.withAppendedPath(finalPath, downloadItem.getMainManifest()).toString());

            // if file the available for reading
            if (instream != null) {

                // prepare the file for reading
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;

                // read every line of the file into the line-variable, on line at the time
                while ((line = buffreader.readLine()) != null) {

                    if (line.startsWith("EXT-X-MEDIA:")) {
                    }

                    if (line.startsWith("EXT-X-STREAM-INF:")) {
                    }

                }

            }

        } catch (Exception e) {
            // Replaces the NO_ERROR from the fetch, so the caller sees the read failure.
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
        } finally {
            // Errors from closing are dropped so they cannot change the result.
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * mkdir creates only the last folder and returns false if settingsPath is missing, but
     * downloadFromUrl later calls mkdirs on the same path, which also creates the parents.
     */
    public void createContentDirectory(String settingsPath, String id) {
        File dir = new File(settingsPath, id);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }


}
