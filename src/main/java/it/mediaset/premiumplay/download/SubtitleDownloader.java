/*
 * Downloads a set of subtitle files in parallel into a per-content cache folder and reports one
 * result per URL once all have finished. startDownload sizes a result array and a one-element
 * countdown from the URL count, then starts one DownloadSubtitleTask per URL on the thread pool
 * executor. Each task saves its file under the last path segment of its URL, writes either the
 * local path or the error text into its own slot, and decrements the counter. The task that brings
 * the counter to zero passes the array to the listener.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

public class SubtitleDownloader {
    private String mDownloadPath;
    private int mDownloadCount;
    private Context mContext;
    private SubtitleDownloadListener mListener;
    private String[] mSubtitlePaths;
    /**
     * A single-element array lets every task share and decrement one counter through a final
     * reference.
     */
    private int[] mRemaining;

    public interface SubtitleDownloadListener {
        void onSubtitlesDownloaded(String[] paths);
    }

    public SubtitleDownloader(Context context, int contentId, SubtitleDownloadListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;

        String externalPath = mContext.getFilesDir().getAbsolutePath();
        String package_name = mContext.getPackageName();
        String[] app_data_path = {externalPath, package_name, "qp_cache", "subtitles", String.valueOf(contentId)};

        // <files dir>/<package>/qp_cache/subtitles/<contentId>
        mDownloadPath = TextUtils.join(File.separator, app_data_path);
    }

    /**
     * Returns false and starts nothing for a null or empty array; otherwise it returns true at
     * once, before any download has completed.
     */
    public boolean startDownload(String[] urls) {
        if (urls != null && urls.length != 0) {
            mDownloadCount = urls.length;
            mSubtitlePaths = new String[mDownloadCount];
            mRemaining = new int[]{mDownloadCount};

            // execute asynctask for every url to be downloaded
            for (int i=0; i<urls.length; i++) {
                // Index i ties each task to slot i, so results keep the order of urls whatever
                // order the downloads finish in.
                new DownloadSubtitleTask(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls[i]);
            }
        } else {
            return false;
        }
        return true;
    }


    private class DownloadSubtitleTask extends AsyncTask<String, Void, DownloadError> {
        private int subtitleIndex;
        private String subtitlePath;
        private final String[] paths = mSubtitlePaths;
        private final int[] remaining = mRemaining;

        public DownloadSubtitleTask(int subtitleIndex) {
            this.subtitleIndex = subtitleIndex;
        }

        @Override
        protected DownloadError doInBackground(String... strings) {
            String subtitleURL = strings[0];

            // extract file name
            String[] fileSplit = subtitleURL.split("/");
            // For example, a URL ending in "/subs/it.vtt" gives the file name "it.vtt".
            String fileName = fileSplit[fileSplit.length-1];

            // build path name for subtitle
            subtitlePath = TextUtils.join(File.separator, new String[]{ mDownloadPath,  fileName});

            // do the actual download
            DownloadManager downloadManager = DownloadManager.getInstance();
            return downloadManager.downloadFromUrl(subtitleURL, mDownloadPath, fileName);
        }

        @Override
        protected void onPostExecute(DownloadError error) {
            super.onPostExecute(error);

            // On success the slot holds the local path; on failure it holds the error's text
            // instead, or UNKNOWN_ERROR when no error object came back, so callers tell the two
            // apart by content.
            if (DownloadError.NO_ERROR.equals(error)) {
                // store in output array
                paths[subtitleIndex] = subtitlePath;
            } else {
                // an error occurred
                paths[subtitleIndex] = (error != null) ? error.toString() : DownloadError.UNKNOWN_ERROR.toString();
            }

            // decrease subtitles to be downloaded
            remaining[0]--;

            // Each task keeps the counter and array of the startDownload call that created it.
            if (remaining[0] == 0) {
                // onPostExecute runs on the main thread for every task, so the decrements before
                // this check never overlap. With three URLs the counter goes 3, 2, 1, 0, and only
                // the last task to finish calls the listener.
                mListener.onSubtitlesDownloaded(paths);
            }
        }
    }
}
