/* Stand-in for the native side of com.telvanex.vodownloader.VODownloader (its JNI library is not to be had):
 * a Robolectric shadow of the native methods. It fetches the HLS stream it is given (master or media playlist
 * and the segments, over HTTP) into <download root>/<media id>/, writes a local playlist there for the local
 * server, and reports prepared, progress, completion and errors through VODownloader's own event path
 * (postEventFromNative on the downloader's event handler). It takes the licence path the app hands the
 * engine and, as the engine would, prepares nothing without a licence there (VOLicenceCheck): the prepare
 * fails with the downloader's error event (DOWNLOADER_ERROR_UNKNOWN). Native methods not shadowed here keep
 * Robolectric's default (no-op, null or 0). Register in robolectric.properties: shadows=com.telvanex.shadows.ShadowVODownloader,
 * instrumentedPackages=com.telvanex.vodownloader. */
package com.telvanex.shadows;

import android.os.Handler;

import com.telvanex.common.VOLicenceCheck;
import com.telvanex.vodownloader.VODownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(className = "com.telvanex.vodownloader.VODownloader")
public class ShadowVODownloader {

    private static final Pattern BANDWIDTH = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private static final String LOCAL_PLAYLIST = "index.m3u8";

    @RealObject
    private VODownloader realObject;

    private Object weakThis;
    private String mediaId;
    private String rootPath;
    private String localServerUrl;
    private String sourceUri;
    private String licencePath;

    /* one entry per quality of the stream, filled by the prepare */
    private final List<Variant> variants = new ArrayList<Variant>();
    private int selected = 0;
    /* bumped by stop, release and delete: events and work of an older run are dropped */
    private volatile int generation = 0;

    private static class Variant {
        int bandwidth;
        List<String> lines = new ArrayList<String>();
        List<URL> segmentUrls = new ArrayList<URL>();
        List<Integer> segmentDurations = new ArrayList<Integer>();
    }

    /* native setup: keep the weak reference and the media id, and mark the native context as set */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123004(Object weakThis, String applicationPath, String mediaId) {
        this.weakThis = weakThis;
        this.mediaId = mediaId;
        try {
            Field context = VODownloader.class.getDeclaredField("mNativeContext");
            context.setAccessible(true);
            // The low bit keeps the stored value non-zero whatever identityHashCode returns, so
            // the downloader sees its native context as set. No native context stands behind the
            // value; all state stays in this shadow's fields.
            context.setInt(realObject, System.identityHashCode(this) | 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /* set the download root path */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300o(String downloadRootPath) {
        rootPath = downloadRootPath;
    }

    /* set the local server url */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300p(String url) {
        localServerUrl = url;
    }

    /* set the licence file path (null when the app could not copy the licence) */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12301G(String licencePath) {
        this.licencePath = licencePath;
    }

    /* set the data source */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300w(String uri) {
        sourceUri = uri;
    }

    /* prepare asynchronously: read the playlists, then report prepared (or an error) */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123007() {
        final int run = generation;
        final String source = sourceUri;
        if (!VOLicenceCheck.check(licencePath)) {
            // A missing or refused licence fails at once, before any playlist is fetched. The
            // event is still posted with the current run, so a stop or release before the handler
            // runs drops it.
            post(run, VODownloader.DOWNLOADER_ERROR_UNKNOWN, VODownloader.DOWNLOADER_ERROR_UNKNOWN, 0);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Variant> found = new ArrayList<Variant>();
                try {
                    URL url = new URL(source);
                    List<String> lines = fetchLines(url);
                    if (!lines.contains("#EXTM3U")) {
                        throw new IOException("not an HLS playlist: " + source);
                    }
                    boolean master = false;
                    for (int i = 0; i < lines.size(); i++) {
                        String line = lines.get(i);
                        if (line.startsWith("#EXT-X-STREAM-INF:")) {
                            master = true;
                            Variant variant = new Variant();
                            Matcher m = BANDWIDTH.matcher(line);
                            variant.bandwidth = m.find() ? Integer.parseInt(m.group(1)) : 0;
                            while (++i < lines.size() && (lines.get(i).isEmpty() || lines.get(i).startsWith("#"))) {
                            }
                            if (i < lines.size()) {
                                URL playlist = new URL(url, lines.get(i));
                                readMediaPlaylist(variant, playlist, fetchLines(playlist));
                                found.add(variant);
                            }
                        }
                    }
                    if (!master) {
                        Variant variant = new Variant();
                        readMediaPlaylist(variant, url, lines);
                        found.add(variant);
                    }
                } catch (IOException | RuntimeException e) {
                    post(run, VODownloader.DOWNLOADER_ERROR_UNKNOWN, VODownloader.DOWNLOADER_ERROR_BAD_URL, 0);
                    return;
                }
                synchronized (ShadowVODownloader.this) {
                    if (run != generation) {
                        return;
                    }
                    variants.clear();
                    variants.addAll(found);
                    selected = 0;
                }
                post(run, 0, 0, 0);
            }
        }, "VODownloader-prepare-" + mediaId).start();
    }

    @Implementation
    protected synchronized int SqNfDlDGDFGDHDZARDDEOUA12300F() {
        return variants.size();
    }

    @Implementation
    protected synchronized int SqNfDlDGDFGDHDZARDDEOUA12300a(int index) {
        checkIndex(index);
        return variants.get(index).bandwidth;
    }

    @Implementation
    protected synchronized void SqNfDlDGDFGDHDZARDDEOUA12300hByIndex(int index) {
        checkIndex(index);
        selected = index;
    }

    /* bitrate of the selected quality */
    @Implementation
    protected synchronized int SqNfDlDGDFGDHDZARDDEOUA12300b() {
        return variants.isEmpty() ? 0 : variants.get(selected).bandwidth;
    }

    /* media duration in ms */
    @Implementation
    protected synchronized int SqNfDlDGDFGDHDZARDDEOUA12300e() {
        return variants.isEmpty() ? 0 : sum(variants.get(selected).segmentDurations, null);
    }

    /* downloaded time in ms: the segments of the selected quality that are on disk */
    @Implementation
    protected synchronized int SqNfDlDGDFGDHDZARDDEOUA12300c() {
        return variants.isEmpty() ? 0 : sum(variants.get(selected).segmentDurations, variants.get(selected));
    }

    @Implementation
    protected String SqNfDlDGDFGDHDZARDDEOUA12300q() {
        return localServerUrl + mediaId + "/" + LOCAL_PLAYLIST;
    }

    /* start: write the local playlist, then fetch the missing segments on a worker thread */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300x() {
        final Variant variant;
        final int run;
        synchronized (this) {
            if (variants.isEmpty()) {
                throw new IllegalStateException("not prepared");
            }
            variant = variants.get(selected);
            run = ++generation;
        }
        final File dir = contentDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dir.mkdirs();
                    writeLocalPlaylist(variant, new File(dir, LOCAL_PLAYLIST));
                    post(run, VODownloader.DOWNLOADER_INFO_UNKNOWN, VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS, progress(variant));
                    for (int i = 0; i < variant.segmentUrls.size(); i++) {
                        if (run != generation) {
                            return;
                        }
                        File file = new File(dir, localName(variant, i));
                        if (file.exists()) {
                            continue;
                        }
                        File part = new File(dir, file.getName() + ".part");
                        fetchToFile(variant.segmentUrls.get(i), part);
                        if (!part.renameTo(file)) {
                            throw new IOException("cannot write " + file);
                        }
                        post(run, VODownloader.DOWNLOADER_INFO_UNKNOWN, VODownloader.DOWNLOADER_INFO_DOWNLOAD_PROGRESS, progress(variant));
                    }
                    post(run, VODownloader.DOWNLOADER_INFO_UNKNOWN, VODownloader.DOWNLOADER_INFO_DOWNLOAD_COMPLETED, 0);
                } catch (IOException e) {
                    // Every IOException here ends up as one of two codes, including an HTTP status
                    // other than 200 and a failed rename. It is "no more space" only when under
                    // 1,048,576 usable bytes remain, and "network broken" otherwise.
                    int error = dir.getUsableSpace() < 1024 * 1024 ? VODownloader.DOWNLOADER_ERROR_NOMORESPACE
                            : VODownloader.DOWNLOADER_ERROR_NETWORK_BROKEN;
                    post(run, VODownloader.DOWNLOADER_ERROR_UNKNOWN, error, 0);
                }
            }
        }, "VODownloader-" + mediaId).start();
    }

    /* stop */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA12300y() {
        // Stopping only advances the run counter. A worker that is fetching a segment finishes it,
        // then sees the new generation and quits before the next one. Files already on disk stay
        // and are skipped by the next start.
        generation++;
    }

    /* release the native resources */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123006() {
        // Nothing is freed here. Advancing the counter only makes pending events and the running
        // worker of the old run drop out.
        generation++;
    }

    /* delete the local downloaded data */
    @Implementation
    protected void SqNfDlDGDFGDHDZARDDEOUA123008() {
        generation++;
        if (rootPath != null && mediaId != null) {
            delete(contentDir());
        }
    }

    private File contentDir() {
        return new File(rootPath, mediaId);
    }

    private void checkIndex(int index) {
        if (index >= variants.size()) {
            throw new IllegalArgumentException("index " + index + " >= " + variants.size());
        }
    }

    /* total of the durations; with a variant, only of its segments on disk */
    private int sum(List<Integer> durations, Variant onDisk) {
        int total = 0;
        for (int i = 0; i < durations.size(); i++) {
            if (onDisk == null || new File(contentDir(), localName(onDisk, i)).exists()) {
                total += durations.get(i);
            }
        }
        return total;
    }

    private int progress(Variant variant) {
        int duration = sum(variant.segmentDurations, null);
        return duration > 0 ? (int) (100L * sum(variant.segmentDurations, variant) / duration) : 0;
    }

    private static String localName(Variant variant, int index) {
        String path = variant.segmentUrls.get(index).getPath();
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : ".ts";
        return "q" + variant.bandwidth + "_" + index + extension;
    }

    private static void readMediaPlaylist(Variant variant, URL url, List<String> lines) throws IOException {
        // Only complete on-demand playlists are accepted. A playlist without an end tag, such as a
        // live one, makes the whole prepare fail with the bad-URL error.
        if (!lines.contains("#EXT-X-ENDLIST")) {
            throw new IOException("live stream or incomplete playlist: " + url);
        }
        int duration = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                duration = Math.round(Float.parseFloat(comma >= 0 ? value.substring(0, comma) : value) * 1000);
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                variant.segmentUrls.add(new URL(url, line));
                variant.segmentDurations.add(duration);
                duration = 0;
            }
            variant.lines.add(line);
        }
    }

    /* the media playlist with each segment pointing at its local file */
    private static void writeLocalPlaylist(Variant variant, File file) throws IOException {
        Writer writer = new java.io.OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            int segment = 0;
            for (String line : variant.lines) {
                // Only plain URI lines are rewritten to local names. URIs inside tags, such as
                // keys or init maps, are written out unchanged.
                writer.write(!line.isEmpty() && !line.startsWith("#") ? localName(variant, segment++) : line);
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }

    private static List<String> fetchLines(URL url) throws IOException {
        HttpURLConnection connection = open(url);
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } finally {
            connection.disconnect();
        }
        return lines;
    }

    private static void fetchToFile(URL url, File file) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /* what the native side does: hand the event to VODownloader.postEventFromNative on the downloader's own
     * handler thread; an event of a stopped run is dropped there */
    private void post(final int run, final int what, final int arg1, final int arg2) {
        try {
            Field field = VODownloader.class.getDeclaredField("eventHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(realObject);
            final Method postEvent = VODownloader.class.getDeclaredMethod("postEventFromNative",
                    Object.class, int.class, int.class, int.class, Object.class);
            postEvent.setAccessible(true);
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (run != generation) {
                        return;
                    }
                    try {
                        postEvent.invoke(null, weakThis, what, arg1, arg2, null);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
