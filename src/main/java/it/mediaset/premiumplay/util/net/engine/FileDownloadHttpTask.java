/*
 * Downloads a response body into a file instead of memory. readData, overriding the base body
 * reader, writes the stream to filePath and posts progress messages to an optional Handler. It
 * stops early once cancelDownload sets a volatile flag from another thread. On cancel the partial
 * file is deleted and the Response is marked canceled, yet the success hook still runs with null
 * data; errors go to the Response through handleError.
 */
package it.mediaset.premiumplay.util.net.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;

public class FileDownloadHttpTask extends AbstractHttpTask {

    /**
     * The what value of progress messages: arg1 holds the bytes written so far and arg2 the
     * content length cast to int.
     */
    public static final int FILE_DOWNLOAD_PROGRESS_UPDATE = 99382;
    private static final int BUFFER_SIZE = 8192;
    
    private final String filePath;
    private final Response response;
    private final Handler progressListener;
    private OutputStream os;
    private volatile boolean abortDownload;

    public FileDownloadHttpTask(Request request, String filePath, Response response, Handler progressNotificationHandler) {
        super(request);
        this.filePath = filePath;
        this.response = response;
        this.progressListener = progressNotificationHandler;
    }

    /**
     * Creates missing parent directories and makes sure the file is new and empty: if
     * createNewFile reports that it already exists, it is deleted and created again.
     */
    private void openFileOS() throws Exception {
        File f = new File(filePath);
        File parentDir = new File(f.getParent());
        if (!parentDir.exists())
            parentDir.mkdirs();
        if (!f.createNewFile()) {
            f.delete();
            f.createNewFile();
        }
        os = new FileOutputStream(f);
    }

    @Override
    protected void readData(InputStream input, long contentLength, String contentType, Header[] headers) throws Exception {
        openFileOS();
        try {
            int read;
            int cumulative = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int errorCount = 0;
            // The flag is checked before each read, so a cancel takes effect within one 8 KB
            // chunk; a read that is blocked on the network is not interrupted.
            while (!abortDownload) {
                read = input.read(buffer);
                if (read != -1) {
                    os.write(buffer, 0, read);
                    cumulative += read;
                    if (progressListener != null) {
                        // Progress is sent only while the handler's looper thread is alive;
                        // otherwise the update is counted in errorCount and the download
                        // continues. With an unknown length of -1, arg2 is -1, so receivers cannot
                        // compute a percentage.
                        Looper looper = progressListener.getLooper();
                        if (looper != null && looper.getThread().isAlive()) {
                        	Message bytes = progressListener.obtainMessage(FILE_DOWNLOAD_PROGRESS_UPDATE, cumulative, (int)contentLength);
                            progressListener.sendMessage(bytes);
                        } else {
                            errorCount++;
                        }
                    }
                } else {
                    break;
                }
            }
            os.flush();
        } finally {
            // The stream is closed even when a read or write throws; the exception then propagates
            // without the cancel cleanup below.
            os.close();
        }
        // Reached both after an aborted loop and after end of stream; only the aborted case
        // deletes the file.
        if (abortDownload) {
            File f = new File(filePath);
            if (f.exists())
                f.delete();
            if (response != null)
                response.setCanceled(true);
        }
        // Called on both completion and cancel, with null data and an empty string as additional
        // data, so the Response has to read the file itself.
        handleResponse(null,contentType,"");
    }

    public void cancelDownload() {
        abortDownload = true;
    }

    public boolean isCanceled() {
        return abortDownload;
    }

    @Override
    protected AbstractHttpTask clone() {
        return new FileDownloadHttpTask(request, filePath, response, progressListener);
    }

    @Override
    protected void handleError(Throwable t, String additionalData) {
        response.setAdditionalData(additionalData);
        response.handleError(t);
    }

    @Override
    protected void handleResponse(byte[] data, String contentType, String additionalData) throws Exception {
        response.setAdditionalData(additionalData);
        response.handleResponse(null, contentType);
    }

    /**
     * Two tasks are equal only when both have a request with a non-null URI string and those
     * strings match, so a task without a URI is not even equal to itself.
     */
    @Override
    public boolean equals(Object o) {

        if (o != null && (o instanceof FileDownloadHttpTask)) {
            FileDownloadHttpTask cast = (FileDownloadHttpTask) o;
            if (request != null && cast.request != null) {
                String thisuri = request.getUri();
                String thaturi = cast.request.getUri();
                if (thisuri != null && thaturi != null)
                    return thisuri.equals(thaturi);
                else
                    return false;
            } else
                return false;
        } else
            return false;
    }
}
