/*
 * Fetches a URL into a file on local storage and reports the result as a DOWNLOAD_MANAGER_ERRORS
 * value instead of throwing. downloadFromUrl writes a named file inside a folder and skips the
 * transfer when the file's size already equals the server's reported length. downloadChunk does
 * the same for a Chunk, stores the server length back on the chunk and uses it for its skip test.
 * Both read the whole body into memory before opening the output file. On I/O failure both ask
 * NetUtils and FileUtils to classify the cause, so NetUtils.init must have run first.
 */
package com.lantanor.downloadmanager.net.helpers.http;

import android.util.Log;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;
import com.lantanor.downloadmanager.model.Chunk;
import com.lantanor.downloadmanager.utils.Constants;
import com.lantanor.downloadmanager.utils.FileUtils;
import com.lantanor.downloadmanager.utils.NetUtils;
import com.lantanor.downloadmanager.utils.parser.m3u8.M3U8ParserUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpHelper {

    /**
     * Created on the first getInstance call and then shared; the class holds no other changing
     * state.
     */
    private static HttpHelper _instance = null;
    /**
     * 60000 ms, used only as the connect timeout; no read timeout is set here, so a stalled body
     * read waits as long as the connection's own setting allows.
     */
    private static final int TIMEOUT = 60 * 1000;

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        if (_instance == null) {
            _instance = new HttpHelper();
        }
        return _instance;
    }

    /**
     * Download the content of the url and save the result in the path.
     */
    public TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS downloadFromUrl(String url, String path, String filename) {
        TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS result;
        try {
            // Check file.
            File f = new File(path);
            // mkdirs also creates missing parent folders; its result is not checked, so a folder
            // that cannot be made only shows up later when the output file is opened.
            if (!f.exists()) {
                f.mkdirs();
            }

            URL myFileURL = new URL(url);
            File outputFile = new File(f, filename);
            URLConnection ucon = myFileURL.openConnection();
            ucon.setConnectTimeout(TIMEOUT);
            // getContentLength connects and returns -1 when the server sends no length, and -1
            // never equals a file size, so in that case the download always runs. Example: a saved
            // 1024-byte file and a reported length of 1024 skip the transfer and return NO_ERROR.
            if (outputFile.exists() && ucon.getContentLength() == outputFile.length()) {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR;
            } else {
                InputStream inputStream = ucon.getInputStream();
                BufferedInputStream bufferinstream = new BufferedInputStream(inputStream);
                // The body is read 50 bytes at a time into a growing in-memory buffer, and the
                // output file is opened only after the stream ends, so a failed read leaves any
                // earlier file on disk unchanged.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4096);
                byte[] data = new byte[50];
                int current = 0;
                try {
                    while ((current = bufferinstream.read(data, 0, data.length)) != -1) {
                        outputStream.write(data, 0, current);
                    }
                } finally {
                    bufferinstream.close();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                fos.write(outputStream.toByteArray());
                fos.flush();
                fos.close();
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR;
            }
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            Log.d(Constants.TAG_TVC_DM, "Connection timeout: " + url);
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.TIMED_OUT;
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.TIMED_OUT;
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.CONTENT_URL_IS_NOT_VALID;
        } catch (IOException e) {
            e.printStackTrace();
            // Network state is checked before free space, the reverse of downloadChunk; free space
            // below 10000 as reported by FileUtils gives NOT_ENOUGH_SPACE.
            if (NetUtils.getInstance().NetworkStatus() == Constants.NETWORK_STATUS_UNCONNECTED) {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_NETWORK;
            } else if (FileUtils.getInstance().getAvailableSpace() < 10000L) {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NOT_ENOUGH_SPACE;
            } else {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
        }
        return result;
    }

    /**
     * Downloads chunk.getUrl() to chunk.getPath(), creating the folder that M3U8ParserUtils
     * derives from that path, and records the server's content length on the chunk. Returns
     * NO_ERROR_CHUNK_ALREADY_PRESENT when the file already matches the recorded length, and
     * NO_ERROR for a null chunk or null path without touching the network.
     */
    public TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS downloadChunk(Chunk chunk) {
        TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS result;
        try {
            Log.d(Constants.TAG_TVC_DM, "downloadChunk");
            if (chunk != null && chunk.getPath() != null) {
                URL myFileURL = new URL(chunk.getUrl());
                File outputFile = new File(chunk.getPath());
                String basePathChunk = M3U8ParserUtils.getInstance().getBasePathComponent(chunk.getPath());
                File f = new File(basePathChunk);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // A recorded length of 0 means the chunk has never been measured, so it is always
                // fetched. Example: recorded 2048 and a 2048-byte file skip the request; recorded
                // 2048 and a 1000-byte file, or no file, fetch again.
                if (chunk.getContentLength() == 0 || !outputFile.exists() || outputFile.length() != chunk.getContentLength()) {
                    // Donwload file.
                    URLConnection ucon = myFileURL.openConnection();
                    ucon.setConnectTimeout(TIMEOUT);

                    // Check length.
                    if (ucon.getContentLength() > 0) {
                        chunk.setContentLength(ucon.getContentLength());
                    }
                    InputStream inputStream = ucon.getInputStream();
                    BufferedInputStream bufferinstream = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4096);
                    byte[] data = new byte[50];
                    int current;
                    try {
                        while ((current = bufferinstream.read(data, 0, data.length)) != -1) {
                            outputStream.write(data, 0, current);
                        }
                    } finally {
                        bufferinstream.close();
                    }
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    fos.write(outputStream.toByteArray());
                    fos.flush();
                    fos.close();
                    result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR;
                } else {
                    Log.d(Constants.TAG_TVC_DM, "NO_ERROR_CHUNK_ALREADY_PRESENT");
                    result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR_CHUNK_ALREADY_PRESENT;
                }
            } else {
                Log.d(Constants.TAG_TVC_DM, "chunk == null");
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_ERROR;
            }
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.TIMED_OUT;
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.TIMED_OUT;
        } catch (IOException e) {
            e.printStackTrace();
            // Free space is checked before network state; when neither applies, the error is
            // unknown.
            if (FileUtils.getInstance().getAvailableSpace() < 10000L) {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NOT_ENOUGH_SPACE;
            } else if (NetUtils.getInstance().NetworkStatus() == Constants.NETWORK_STATUS_UNCONNECTED) {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.NO_NETWORK;
            } else {
                result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
        }
        return result;
    }
}
