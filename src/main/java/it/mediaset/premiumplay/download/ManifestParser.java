/*
 * Downloads a Smooth Streaming manifest into a per-content cache folder and reports the language
 * of each audio stream it declares. downloadAndParseManifest queues a DownloadManifestTask on the
 * serial AsyncTask executor, and its background step saves the file as "manifest" under
 * mDownloadPath. Then, on the main thread and only if the download returned NO_ERROR, the file is
 * read with an XmlPullParser. Each StreamIndex start tag whose Type equals "audio" (ignoring case)
 * adds its Language attribute to a list, which goes to the listener given to the constructor.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import it.mediaset.premiumplay.InfinityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ManifestParser {

    private final static String SSM = "SmoothStreamingMedia";
    private final static String STREAM_INDEX = "StreamIndex";
    private final static String STREAM_TYPE = "Type";
    private final static String STREAM_LANG = "Language";
    private final static String FILE_NAME = "manifest";
    private final static String VIDEO = "video";
    private final static String AUDIO = "audio";

    /**
     * Built once in the constructor and used by both the download and the later read, so the file
     * is read back from the same place it was written.
     */
    private String mDownloadPath;
    private ManifestParserListener mListener;

    public interface ManifestParserListener {
        void onAudioTracksParsed(List<String> audioTracks);
    }

    public ManifestParser(Context context, int contentId, @NonNull ManifestParserListener listener) {
        mListener = listener;

        String externalPath = InfinityApplication.getContext().getFilesDir().getAbsolutePath();
        String package_name = context.getApplicationContext().getPackageName();
        String[] app_data_path = {externalPath, package_name, "qp_cache", "cast", String.valueOf(contentId)};

        // <files dir>/<package>/qp_cache/cast/<contentId>
        mDownloadPath = TextUtils.join(File.separator, app_data_path);
    }

    /**
     * The serial executor makes repeated calls download and parse one after another rather than in
     * parallel; every call uses the same target file name.
     */
    public void downloadAndParseManifest(String manifestUrl) {
        new DownloadManifestTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, manifestUrl);
    }

    private class DownloadManifestTask extends AsyncTask<String, Void, DownloadError> {
        @Override
        protected DownloadError doInBackground(String... strings) {
            DownloadManager downloadManager = DownloadManager.getInstance();
            return downloadManager.downloadFromUrl(strings[0], mDownloadPath, FILE_NAME);
        }

        @Override
        protected void onPostExecute(DownloadError error) {
            super.onPostExecute(error);

            // On any other result nothing is parsed and the listener is not called.
            if (DownloadError.NO_ERROR.equals(error)) {
                try {
                    String path = TextUtils.join(File.separator, new String[]{mDownloadPath, FILE_NAME});
                    File manifest = new File(path);
                    parseManifest(manifest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseManifest(File manifest) {

        // A missing or unreadable file skips parsing entirely, so the listener is not called in
        // that case either.
        if (manifest != null && manifest.canRead()) {
            String audioLang = "Language";
            InputStream is = null;
            List<String> audioTracks = new ArrayList<>();

            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                XmlPullParser parser = parserFactory.newPullParser();
                is = new FileInputStream(manifest);
                parser.setInput(is, null);

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        switch (parser.getName()) {
                            case STREAM_INDEX:
                                String type = parser.getAttributeValue(null, STREAM_TYPE);
                                if (AUDIO.equalsIgnoreCase(type)) {
                                    // When a StreamIndex has no Language attribute,
                                    // getAttributeValue returns null and a null entry is added;
                                    // list order follows the order of the audio StreamIndex
                                    // elements in the file.
                                    String lang = parser.getAttributeValue(null, audioLang);
                                    audioTracks.add(lang);
                                }
                                break;
                            case SSM:
                            default:
                                break;
                        }
                    }

                    if (eventType == XmlPullParser.END_TAG) {
                        if (STREAM_INDEX.equalsIgnoreCase(parser.getName())) {

                        }
                    }

                    eventType = parser.next();
                }

                parser.setInput(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (mListener != null) {
                mListener.onAudioTracksParsed(audioTracks);
            }
        }
    }
}
