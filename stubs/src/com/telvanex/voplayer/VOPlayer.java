/* Stand-in for the media engine's front class VOPlayer (the engine is a native decoder/renderer and
 * a device that cannot be had here). It decodes and renders no picture or sound. It keeps a
 * MediaPlayer-like state, reads the stream it is given (an HLS playlist, a DASH manifest or a local
 * file, over HTTP when the URI is http/https) for its duration, video size and audio/subtitle tracks,
 * advances the position with the clock while playing, shows the cues of an opened SRT/WebVTT file on
 * the VOSurfaceView, and reports the engine's events (prepared, buffering 0/100, seek complete,
 * completion, errors 4001/4002/4004) through a Handler on the main looper, so a Robolectric host
 * runs them when it idles the main looper. Its identifier, benchmark and version answers are its own.
 * It opens no stream without the engine's SDK licence (VOLicenceCheck): prepareAsync then fails with
 * error 1, extra 0. */
package com.telvanex.voplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import com.telvanex.common.VOLicenceCheck;
import com.telvanex.common.VOLogger;
import com.telvanex.drm.VOPlayreadyAgent;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.drm.impl.UnsupportedPlayReadyAgent;
import com.telvanex.drm.impl.WidevineAgent;
import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOPlayer {

    private static final String TAG = "VOPlayer";
    private static final String SDK_VERSION = "1.0.0-standin";
    private static final String BENCHMARK_PREFS = "VOPlayerStandInBenchmark";
    /**
     * The clock is checked every 200 ms while playing. Completion is therefore seen on the first
     * tick at or past the duration: with a 10,000 ms stream started at 0, it is reported at up to
     * about 10,200 ms.
     */
    private static final int TICK_MS = 200;

    // ====================================== listeners ======================================

    public interface OnPreparedListener {
        void onPrepared(VOPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(VOPlayer player, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(VOPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(VOPlayer player);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(VOPlayer player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VOPlayer player, int width, int height);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(VOPlayer player, int percent);
    }

    public interface OnDownloadUpdateListener {
        void onDownloadUpdate(VOPlayer player, int percent);
    }

    // ====================================== types ======================================

    public enum EUniqueIdentifierType {
        DEFAULT_ID
    }

    public enum DRMAgentVersion {
        VERSION_1
    }

    public enum DebugOption {
        DBG_OPT_SHOW_PLAYER_INFO
    }

    public enum ScrubbingSpriteServiceType {
        VOD
    }

    public static class ScrubbingSpriteInfo {
        public String mResolution;
        public int mSpriteLines;
        public int mSpriteColums;
        public int mInterval;
    }

    private enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END
    }

    private static final class Cue {
        final int start;
        final int end;
        final String text;

        Cue(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    // ====================================== fields ======================================

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Info events sent by the engine's helpers (what 200: arg1/arg2 go to onInfo). */
    final Handler eventHandler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 200 is handled, and only when an info listener is set. Any other
            // message on this handler is dropped.
            if (msg.what == 200 && infoListener != null)
                infoListener.onInfo(VOPlayer.this, msg.arg1, msg.arg2);
        }
    };

    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnDownloadUpdateListener downloadUpdateListener;

    private State state = State.IDLE;
    private String streamUri;
    private VOSurfaceView videoView;
    private final List<String> cookies = new ArrayList<String>();
    private int proxyType = 0;
    private int proxyPort = 0;
    private String proxyUrl;
    private int maxBitrate = 0;
    private int minBitrate = 0;
    private final HashMap<String, Object> customModes = new HashMap<String, Object>();
    private boolean looping = false;
    private boolean screenOnWhilePlaying = false;
    private int displayMode = 0;

    private int duration = 0;
    private boolean live = false;
    private int[] seekableRange;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private VOAudioTrack[] audioTracks = new VOAudioTrack[0];
    private VOSubtitleTrack[] subtitleTracks = new VOSubtitleTrack[0];

    private int positionBase = 0;
    private long playingSince = 0;
    private boolean bufferedOnce = false;

    private final List<Cue> cues = new ArrayList<Cue>();
    private boolean subtitleVisible = false;
    private boolean subtitlesOSD = true;
    private Cue shownCue = null;
    private int shownCueUid = 0;

    private WidevineAgent widevineAgent;
    private VOPlayreadyAgent playreadyAgent;
    private byte[] drmInitData = null;
    private boolean licencePending = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED)
                return;
            int position = getCurrentPosition();
            if (duration > 0 && !live && position >= duration) {
                // Looping restarts the clock at 0 with no completion, seek or buffering event.
                if (looping) {
                    positionBase = 0;
                    playingSince = SystemClock.uptimeMillis();
                } else {
                    positionBase = duration;
                    state = State.COMPLETED;
                    updateSubtitle(-1);
                    if (completionListener != null)
                        completionListener.onCompletion(VOPlayer.this);
                    return;
                }
            }
            updateSubtitle(getCurrentPosition());
            handler.postDelayed(this, TICK_MS);
        }
    };

    // ====================================== construction ======================================

    public VOPlayer(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null");
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ====================================== listeners setters ======================================

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        downloadUpdateListener = listener;
    }

    // ====================================== configuration ======================================

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null)
            throw new IllegalArgumentException("uri is null");
        setDataSource(uri.toString());
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0)
            throw new IllegalArgumentException("path is empty");
        if (state != State.IDLE)
            throw new IllegalStateException("setDataSource in state " + state);
        streamUri = path;
        state = State.INITIALIZED;
    }

    public String getStreamUri() {
        return streamUri;
    }

    public void setVideoView(VOSurfaceView view) {
        videoView = view;
        if (videoView != null && videoWidth > 0 && videoHeight > 0)
            videoView.setVideoSize(videoWidth, videoHeight);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
        if (videoView != null)
            videoView.setKeepScreenOn(screenOn && state == State.STARTED);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void changeDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (videoView != null)
            videoView.changeDisplayMode(displayMode, videoWidth, videoHeight);
    }

    public void setProxyType(int type) {
        proxyType = type;
    }

    public void setProxyPort(int port) {
        proxyPort = port;
    }

    public void setProxyUrl(String url) {
        proxyUrl = url;
    }

    /** Adds a cookie ("name=value") sent with each request for the stream. */
    public void setCookie(String cookie) {
        if (cookie != null && cookie.length() > 0)
            cookies.add(cookie);
    }

    public void setHttpStreamingMaximumBitrate(int bitrate) {
        maxBitrate = bitrate;
    }

    public void setHttpStreamingMinimumBitrate(int bitrate) {
        minBitrate = bitrate;
    }

    /** Seekable window in ms: {start, end}. Null before the stream is prepared. */
    public int[] getHttpStreamingSeekableRange() {
        return seekableRange;
    }

    public void setCustomMode(HashMap<String, Object> modes) {
        if (state != State.IDLE && state != State.INITIALIZED)
            throw new IllegalStateException("setCustomMode in state " + state);
        if (modes != null)
            customModes.putAll(modes);
    }

    public void enableSubtitlesOSD(boolean enable) {
        subtitlesOSD = enable;
        if (!enable)
            updateSubtitle(-1);
    }

    public void setVideoExperienceBenchmarkEnabled(boolean enabled) {
        // The flag is only logged; nothing is measured or reported later.
        VOLogger.d(TAG, "video experience benchmark " + enabled + " (no decoder to measure)");
    }

    /** The picture effects need the native renderer. */
    public void setVideoExperienceConfig(int mode, int value) {
        // Mode 0 is accepted and does nothing; any other mode throws, since no renderer is present
        // here.
        if (mode != 0)
            throw new UnsupportedOperationException("video experience effects need the native renderer");
    }

    /** The audio booster needs the native audio path. */
    public void setAudioBoosterMode(int mode) {
        if (mode != 0)
            throw new UnsupportedOperationException("audio booster needs the native audio path");
    }

    public void setDebugOption(DebugOption option, boolean enable) {
        if (option == DebugOption.DBG_OPT_SHOW_PLAYER_INFO && videoView != null)
            videoView.showPlayerInfo(enable ? "VOPlayer " + SDK_VERSION + " " + streamUri : null);
    }

    /** Scrubbing frames come from a sprite service this stand-in has none of; nothing is shown. */
    public void getFrameAt(int position) {
        VOLogger.d(TAG, "getFrameAt " + position + ": no scrubbing sprites");
    }

    public boolean isBufferingEnabled() {
        return state == State.STARTED;
    }

    public float getVideoPixelAspectRatio() {
        // A fixed 1.0 whatever the stream, since no video is decoded here to read an aspect from.
        return 1.0f;
    }

    // ====================================== tracks ======================================

    public VOAudioTrack[] getAudioTracks() {
        return audioTracks;
    }

    /** Selects the audio track of that name. */
    public void setAudioTrack(String name) {
        int found = -1;
        for (int i = 0; i < audioTracks.length; i++)
            if (audioTracks[i].getName().equals(name))
                found = i;
        if (found < 0)
            throw new IllegalArgumentException("no audio track " + name);
        VOAudioTrack[] updated = new VOAudioTrack[audioTracks.length];
        for (int i = 0; i < audioTracks.length; i++) {
            VOAudioTrack t = audioTracks[i];
            updated[i] = new VOAudioTrack(t.getName(), t.getLanguage(), t.getCodec(), i == found, t.IsDefault(), t.IsInband());
        }
        audioTracks = updated;
    }

    /** Selects the stream's subtitle track of that name and type; an unknown track is left unselected. */
    public void setSubtitleTrack(String name, int type) {
        boolean known = false;
        VOSubtitleTrack[] updated = new VOSubtitleTrack[subtitleTracks.length];
        for (int i = 0; i < subtitleTracks.length; i++) {
            VOSubtitleTrack t = subtitleTracks[i];
            boolean selected = t.getName().equals(name) && t.getSubtitleType() == type;
            known |= selected;
            updated[i] = new VOSubtitleTrack(t.getName(), t.getLanguage(), t.getSubtitleType(), selected, t.getSubtitleSubType());
        }
        if (known)
            subtitleTracks = updated;
        else
            VOLogger.w(TAG, "setSubtitleTrack: no subtitle track " + name + " of type " + type);
    }

    // ====================================== subtitles ======================================

    /** Opens an SRT or WebVTT file (a path, or a file/http URL). */
    public void openSubtitleFile(String path) throws IOException {
        if (path == null)
            throw new IOException("no subtitle file");
        String text = new String(read(path), "UTF-8");
        List<Cue> parsed = parseCues(text);
        if (parsed.isEmpty())
            throw new IOException("no subtitle cue in " + path);
        updateSubtitle(-1);
        cues.clear();
        cues.addAll(parsed);
        if (state == State.STARTED || state == State.PAUSED)
            updateSubtitle(getCurrentPosition());
    }

    public void closeSubtitleFile() {
        updateSubtitle(-1);
        cues.clear();
    }

    public void setSubtitleVisibility(boolean visible) {
        subtitleVisible = visible;
        updateSubtitle(visible && (state == State.STARTED || state == State.PAUSED) ? getCurrentPosition() : -1);
    }

    // ====================================== playback ======================================

    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED)
            throw new IllegalStateException("prepareAsync in state " + state);
        state = State.PREPARING;
        final String uri = streamUri;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING || !uri.equals(streamUri))
                    return;
                // the engine opens no stream without its SDK licence, in the files folder where the app copies it
                if (!VOLicenceCheck.check(new File(context.getFilesDir(), "quickplayer.lic").getPath())) {
                    state = State.ERROR;
                    if (errorListener != null)
                        errorListener.onError(VOPlayer.this, 1, 0);
                    return;
                }
                // The stream is read on the main looper's thread, inside this posted task. A slow
                // HTTP fetch therefore holds up every other event on that looper until it returns.
                int errorExtra = load(uri);
                if (state != State.PREPARING)
                    return;
                if (errorExtra != 0) {
                    state = State.ERROR;
                    if (errorListener != null)
                        errorListener.onError(VOPlayer.this, 1, errorExtra);
                    return;
                }
                if (drmInitData != null)
                    acquireLicence();
                else
                    prepared();
            }
        });
    }

    private void prepared() {
        state = State.PREPARED;
        positionBase = 0;
        bufferedOnce = false;
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoView != null)
                videoView.setVideoSize(videoWidth, videoHeight);
            if (videoSizeChangedListener != null)
                videoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight);
        }
        if (preparedListener != null)
            preparedListener.onPrepared(this);
    }

    /**
     * A Widevine-protected stream: its PSSH goes to the Widevine agent, whose DRM manager asks the
     * device's MediaDrm for a challenge and posts it to the licence URL set on the agent. Keys loaded
     * (manager event 1) give info 3000/3002 and then prepared; a failure (event 2) gives error 3102.
     * An agent made for licence acquisition only (isLocal) stops after 3002.
     */
    private void acquireLicence() {
        final WidevineAgent agent = (WidevineAgent) getAgentWidevine();
        licencePending = true;
        if (infoListener != null)
            infoListener.onInfo(this, 3000, 3001);
        agent.setDrmHeader(drmInitData);
        agent.setContentType(WidevineAgent.ContentType.VIDEO);
        agent.setDrmManagerListener(new com.telvanex.drm.impl.VOWidevineDrmManager.OnDrmManagerListener() {
            @Override
            public void onDrmEvent(final int event) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!licencePending || state != State.PREPARING)
                            return;
                        if (event == 1) {
                            licencePending = false;
                            if (infoListener != null)
                                infoListener.onInfo(VOPlayer.this, 3000, 3002);
                            if (!agent.isLocal() && state == State.PREPARING)
                                prepared();
                        } else if (event == 2) {
                            licencePending = false;
                            state = State.ERROR;
                            if (errorListener != null)
                                errorListener.onError(VOPlayer.this, 1, 3102);
                        }
                    }
                });
            }
        });
        agent.checkEnvironment(context);
        agent.openDrmManager();
    }

    public void start() {
        if (state == State.COMPLETED) {
            positionBase = 0;
        } else if (state != State.PREPARED && state != State.PAUSED && state != State.STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state == State.STARTED)
            return;
        state = State.STARTED;
        playingSince = SystemClock.uptimeMillis();
        if (videoView != null)
            videoView.setKeepScreenOn(screenOnWhilePlaying);
        // Only one buffering update, 100 percent, is sent, and only after the first start of each
        // prepare. No lower percentage is ever reported.
        if (!bufferedOnce) {
            bufferedOnce = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bufferingUpdateListener != null && state == State.STARTED)
                        bufferingUpdateListener.onBufferingUpdate(VOPlayer.this, 100);
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    public void startAt(int position) {
        seekInternal(position);
        start();
    }

    public void pause() {
        if (state == State.STARTED) {
            positionBase = getCurrentPosition();
            state = State.PAUSED;
            handler.removeCallbacks(tick);
            if (videoView != null)
                videoView.setKeepScreenOn(false);
        }
    }

    public void seekTo(int position) {
        // a player that was given no stream yet (the app casting instead) ignores it, as MediaPlayer does
        if (state == State.IDLE)
            return;
        if (state != State.PREPARED && state != State.STARTED && state != State.PAUSED && state != State.COMPLETED)
            throw new IllegalStateException("seekTo in state " + state);
        seekInternal(position);
        // The seek takes effect at once; the completion callback only waits for the main looper to
        // run. No buffering event comes with it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null)
                    seekCompleteListener.onSeekComplete(VOPlayer.this);
            }
        });
    }

    public void stop() {
        if (state == State.STARTED || state == State.PAUSED || state == State.PREPARED || state == State.COMPLETED) {
            positionBase = getCurrentPosition();
            handler.removeCallbacks(tick);
            updateSubtitle(-1);
            state = State.STOPPED;
        }
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        if (widevineAgent != null && drmInitData != null)
            widevineAgent.closeDrmManager();
        drmInitData = null;
        licencePending = false;
        updateSubtitle(-1);
        cues.clear();
        state = State.IDLE;
        streamUri = null;
        duration = 0;
        live = false;
        seekableRange = null;
        videoWidth = 0;
        videoHeight = 0;
        audioTracks = new VOAudioTrack[0];
        subtitleTracks = new VOSubtitleTrack[0];
        positionBase = 0;
        bufferedOnce = false;
        customModes.clear();
        cookies.clear();
    }

    public void release() {
        reset();
        state = State.END;
        preparedListener = null;
        infoListener = null;
        errorListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        bufferingUpdateListener = null;
        downloadUpdateListener = null;
        videoView = null;
    }

    public boolean isPlaying() {
        if (state == State.END)
            throw new IllegalStateException("player released");
        return state == State.STARTED;
    }

    /**
     * The position comes from SystemClock.uptimeMillis and the base kept at pause, seek or stop.
     * On a Robolectric host it moves only as the host's clock advances. For example, a base of
     * 5,000 ms, playing for 1,500 ms, gives 6,500 ms, capped at the duration for a stream that is
     * not live.
     */
    public int getCurrentPosition() {
        long position = positionBase;
        if (state == State.STARTED)
            position += SystemClock.uptimeMillis() - playingSince;
        if (duration > 0 && !live && position > duration)
            position = duration;
        return (int) position;
    }

    /** Duration in ms; 0 for a live stream or when the stream gives none. */
    public int getDuration() {
        return live ? 0 : duration;
    }

    private void seekInternal(int position) {
        int target = Math.max(0, position);
        if (duration > 0 && !live)
            target = Math.min(target, duration);
        positionBase = target;
        playingSince = SystemClock.uptimeMillis();
        if (state == State.COMPLETED)
            state = State.PAUSED;
        if (subtitleVisible)
            updateSubtitle(target);
    }

    // ====================================== DRM ======================================

    public VOWidevineAgent getAgentWidevine() {
        if (widevineAgent == null)
            widevineAgent = new WidevineAgent(context, this);
        return widevineAgent;
    }

    /** PlayReady needs the native DRM agent; its place is taken by the agent that reports it unsupported. */
    public VOPlayreadyAgent getAgentPlayready() {
        if (playreadyAgent == null)
            playreadyAgent = new UnsupportedPlayReadyAgent();
        return playreadyAgent;
    }

    public static DRMAgentVersion getDRMAgentVersion() {
        return DRMAgentVersion.VERSION_1;
    }

    // ====================================== device ======================================

    public static String getUniqueIdentifier(Context context) throws VOException {
        return getUniqueIdentifier(context, EUniqueIdentifierType.DEFAULT_ID);
    }

    /**
     * A stable id of this device and app: the platform's ANDROID_ID, or else a random id made once and
     * kept in the app's preferences.
     */
    public static String getUniqueIdentifier(Context context, EUniqueIdentifierType type) throws VOException {
        if (context == null || type == null)
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(BENCHMARK_PREFS, Context.MODE_PRIVATE);
            id = prefs.getString("uniqueId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uniqueId", id).commit();
            }
        }
        return id;
    }

    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    public static String getFaasSdkVersion(Context context) {
        return SDK_VERSION;
    }

    /** True once a benchmark was run with this SDK version on this OS release. */
    public static boolean isPlatformBenchmarkUpToDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BENCHMARK_PREFS, Context.MODE_PRIVATE);
        return SDK_VERSION.equals(prefs.getString("sdkVersion", null))
                && String.valueOf(Build.VERSION.RELEASE).equals(prefs.getString("osRelease", null))
                && prefs.contains("cpuScore");
    }

    /**
     * Measures a short CPU workload (operations per ms) and stores it with the SDK version and OS
     * release. It runs again only when forced or when the stored result is out of date.
     */
    public static void runPlatformBenchmark(Context context, boolean force, boolean allowNetwork) {
        if (!force && isPlatformBenchmarkUpToDate(context))
            return;
        long start = System.nanoTime();
        long acc = 0;
        int ops = 0;
        // The loop runs for about 20 ms of wall time, so the score is roughly the operations done
        // divided by the elapsed milliseconds.
        while (System.nanoTime() - start < 20000000L) {
            for (int i = 0; i < 10000; i++)
                acc = acc * 31 + i;
            ops += 10000;
        }
        long elapsedMs = Math.max(1, (System.nanoTime() - start) / 1000000L);
        context.getSharedPreferences(BENCHMARK_PREFS, Context.MODE_PRIVATE).edit()
                .putString("sdkVersion", SDK_VERSION)
                .putString("osRelease", String.valueOf(Build.VERSION.RELEASE))
                .putInt("cpuScore", (int) (ops / elapsedMs))
                .putLong("checksum", acc)
                .commit();
    }

    // ====================================== stream reading ======================================

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final Pattern DASH_DURATION = Pattern.compile("mediaPresentationDuration=\"PT(?:([0-9.]+)H)?(?:([0-9.]+)M)?(?:([0-9.]+)S)?\"");
    private static final Pattern DASH_SET = Pattern.compile("<AdaptationSet([^>]*)>");
    private static final Pattern XML_ATTRIBUTE = Pattern.compile("([A-Za-z]+)=\"([^\"]*)\"");

    /** Reads the stream; returns 0 or the error extra (4001 network down, 4002 no file, 4004 bad URL). */
    private int load(String uri) {
        drmInitData = null;
        try {
            String text = new String(read(uri), "UTF-8");
            if (text.startsWith("#EXTM3U")) {
                loadHls(uri, text);
            } else if (text.contains("<MPD")) {
                loadDash(text);
            } else {
                VOLogger.w(TAG, "unknown stream format, no duration or tracks: " + uri);
            }
            // The window is always {0, duration}, even for a live playlist. There the duration is
            // the sum of the segments listed when the playlist was read; for example, three 6 s
            // segments give {0, 18000}.
            seekableRange = new int[] { 0, duration };
            return 0;
        } catch (MalformedURLException e) {
            VOLogger.e(TAG, "bad URL " + uri);
            return 4004;
        } catch (FileNotFoundException e) {
            VOLogger.e(TAG, "no file at " + uri);
            return 4002;
        } catch (IOException e) {
            VOLogger.e(TAG, "cannot read " + uri + ": " + e);
            return 4001;
        }
    }

    private void loadHls(String uri, String text) throws IOException {
        String[] lines = text.split("\r?\n");
        if (text.contains("#EXT-X-STREAM-INF")) {
            List<VOAudioTrack> audio = new ArrayList<VOAudioTrack>();
            List<VOSubtitleTrack> subtitles = new ArrayList<VOSubtitleTrack>();
            String variant = null;
            long variantBandwidth = -1;
            String variantResolution = null;
            String lowest = null;
            long lowestBandwidth = Long.MAX_VALUE;
            String lowestResolution = null;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#EXT-X-SESSION-KEY:")) {
                    widevineKey(attributes(line.substring(19)));
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Map<String, String> a = attributes(line.substring(13));
                    boolean isDefault = "YES".equals(a.get("DEFAULT"));
                    if ("AUDIO".equals(a.get("TYPE"))) {
                        audio.add(new VOAudioTrack(a.get("NAME"), a.get("LANGUAGE"), null, isDefault, isDefault, a.get("URI") == null));
                    } else if ("SUBTITLES".equals(a.get("TYPE"))) {
                        subtitles.add(new VOSubtitleTrack(a.get("NAME"), a.get("LANGUAGE"), VOSubtitle.Type_WEBVTT, isDefault, 0));
                    }
                } else if (line.startsWith("#EXT-X-STREAM-INF:") && i + 1 < lines.length) {
                    Map<String, String> a = attributes(line.substring(18));
                    long bandwidth = a.get("BANDWIDTH") != null ? Long.parseLong(a.get("BANDWIDTH")) : 0;
                    String next = lines[i + 1].trim();
                    // The highest bandwidth within the limits wins, with a limit of 0 or less
                    // meaning no maximum. For example, with variants of 800000, 2000000 and
                    // 5000000 and a maximum of 3000000, the 2000000 variant is chosen. With a
                    // maximum of 500000 none fits, so the lowest, 800000, is used.
                    boolean fits = (maxBitrate <= 0 || bandwidth <= maxBitrate) && bandwidth >= minBitrate;
                    if (fits && bandwidth > variantBandwidth) {
                        variant = next;
                        variantBandwidth = bandwidth;
                        variantResolution = a.get("RESOLUTION");
                    }
                    if (bandwidth < lowestBandwidth) {
                        lowest = next;
                        lowestBandwidth = bandwidth;
                        lowestResolution = a.get("RESOLUTION");
                    }
                }
            }
            if (variant == null) {
                variant = lowest;
                variantResolution = lowestResolution;
            }
            audioTracks = audio.toArray(new VOAudioTrack[audio.size()]);
            subtitleTracks = subtitles.toArray(new VOSubtitleTrack[subtitles.size()]);
            if (variantResolution != null && variantResolution.contains("x")) {
                String[] size = variantResolution.split("x");
                videoWidth = Integer.parseInt(size[0].trim());
                videoHeight = Integer.parseInt(size[1].trim());
            }
            if (variant == null)
                return;
            String variantUri = resolve(uri, variant);
            // Only the chosen variant's playlist is read. Audio and subtitle renditions are listed
            // as tracks but never fetched.
            lines = new String(read(variantUri), "UTF-8").split("\r?\n");
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                widevineKey(attributes(line.substring(11)));
            }
        }
        // Segment lengths are summed in seconds and rounded once: 6.006 + 6.006 + 4.0 gives 16.012
        // s, so 16012 ms.
        duration = (int) Math.round(seconds * 1000);
        live = !ended;
    }

    private void loadDash(String text) {
        Matcher d = DASH_DURATION.matcher(text);
        if (d.find()) {
            double seconds = 0;
            if (d.group(1) != null)
                seconds += Double.parseDouble(d.group(1)) * 3600;
            if (d.group(2) != null)
                seconds += Double.parseDouble(d.group(2)) * 60;
            if (d.group(3) != null)
                seconds += Double.parseDouble(d.group(3));
            // For example, PT1H2M3.5S gives 3600 + 120 + 3.5 = 3723.5 s, so 3723500 ms. A manifest
            // without this attribute keeps the duration from before.
            duration = (int) Math.round(seconds * 1000);
        }
        live = text.contains("type=\"dynamic\"");
        Matcher pssh = DASH_PSSH.matcher(text);
        if (pssh.find())
            drmInitData = java.util.Base64.getDecoder().decode(pssh.group(1).replaceAll("\\s", ""));
        List<VOAudioTrack> audio = new ArrayList<VOAudioTrack>();
        List<VOSubtitleTrack> subtitles = new ArrayList<VOSubtitleTrack>();
        Matcher set = DASH_SET.matcher(text);
        while (set.find()) {
            Map<String, String> a = new HashMap<String, String>();
            Matcher attr = XML_ATTRIBUTE.matcher(set.group(1));
            while (attr.find())
                a.put(attr.group(1), attr.group(2));
            String kind = a.get("contentType") != null ? a.get("contentType") : String.valueOf(a.get("mimeType"));
            String lang = a.get("lang");
            String name = a.get("id") != null ? a.get("id") : lang;
            if (kind.startsWith("audio")) {
                // Only the first audio set is marked selected and default. Every DASH track is
                // marked in-band, and subtitles are always typed TTML, whatever their MIME type.
                audio.add(new VOAudioTrack(name, lang, a.get("codecs"), audio.isEmpty(), audio.isEmpty(), true));
            } else if (kind.startsWith("text") || kind.contains("ttml") || kind.contains("vtt")) {
                subtitles.add(new VOSubtitleTrack(name, lang, VOSubtitle.Type_TTML, false, 0));
            }
        }
        audioTracks = audio.toArray(new VOAudioTrack[audio.size()]);
        subtitleTracks = subtitles.toArray(new VOSubtitleTrack[subtitles.size()]);
    }

    private static final String WIDEVINE_KEYFORMAT = "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final Pattern DASH_PSSH = Pattern.compile(
            "<ContentProtection[^>]*schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"[^>]*>\\s*<(?:cenc:)?pssh>([A-Za-z0-9+/=\\s]+)</(?:cenc:)?pssh>",
            Pattern.CASE_INSENSITIVE);

    /** Keeps the PSSH of a Widevine key line (URI="data:...;base64,<pssh>"). */
    private void widevineKey(Map<String, String> a) {
        String uri = a.get("URI");
        if (WIDEVINE_KEYFORMAT.equalsIgnoreCase(a.get("KEYFORMAT")) && uri != null && uri.startsWith("data:") && uri.contains("base64,"))
            drmInitData = java.util.Base64.getDecoder().decode(uri.substring(uri.indexOf("base64,") + 7).trim());
    }

    private static Map<String, String> attributes(String list) {
        Map<String, String> result = new HashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(list);
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2)
                value = value.substring(1, value.length() - 1);
            result.put(m.group(1), value);
        }
        return result;
    }

    private static String resolve(String base, String reference) {
        try {
            if (base.startsWith("http://") || base.startsWith("https://") || base.startsWith("file:"))
                return new URL(new URL(base), reference).toString();
        } catch (MalformedURLException e) {
            VOLogger.w(TAG, "cannot resolve " + reference + " against " + base);
        }
        if (reference.startsWith("/"))
            return reference;
        File parent = new File(base).getParentFile();
        return parent != null ? new File(parent, reference).getPath() : reference;
    }

    /** Reads a local path, a file: URI or an http(s) URL (with the cookies and proxy set on the player). */
    private byte[] read(String uri) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            URL url = new URL(uri);
            if (proxyType > 0 && proxyUrl != null && proxyPort > 0)
                connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl, proxyPort)));
            else
                connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (!cookies.isEmpty()) {
                StringBuilder header = new StringBuilder();
                for (String cookie : cookies) {
                    if (header.length() > 0)
                        header.append("; ");
                    header.append(cookie);
                }
                connection.setRequestProperty("Cookie", header.toString());
            }
            int code = connection.getResponseCode();
            if (code == 404 || code == 410)
                throw new FileNotFoundException(uri);
            if (code >= 400)
                throw new IOException("HTTP " + code + " for " + uri);
            in = connection.getInputStream();
        } else if (uri.startsWith("file:")) {
            in = new FileInputStream(new File(Uri.parse(uri).getPath()));
        } else if (uri.startsWith("/")) {
            in = new FileInputStream(new File(uri));
        } else {
            throw new MalformedURLException(uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null)
                connection.disconnect();
        }
    }

    // ====================================== subtitle cues ======================================

    private static final Pattern CUE_TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    private static List<Cue> parseCues(String text) {
        List<Cue> result = new ArrayList<Cue>();
        String[] lines = text.replace("\uFEFF", "").split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = CUE_TIMING.matcher(lines[i]);
            if (!m.find())
                continue;
            // Hours are optional. For example, "01:02:03,456" gives (3600 + 120 + 3) * 1000 + 456
            // = 3723456 ms, and "02:03.456" gives 123456 ms.
            int start = millis(m.group(1), m.group(2), m.group(3), m.group(4));
            int end = millis(m.group(5), m.group(6), m.group(7), m.group(8));
            StringBuilder cue = new StringBuilder();
            while (i + 1 < lines.length && lines[i + 1].trim().length() > 0) {
                i++;
                if (cue.length() > 0)
                    cue.append('\n');
                cue.append(lines[i].trim());
            }
            result.add(new Cue(start, end, cue.toString()));
        }
        return result;
    }

    private static int millis(String h, String m, String s, String ms) {
        return ((h != null ? Integer.parseInt(h) : 0) * 3600 + Integer.parseInt(m) * 60 + Integer.parseInt(s)) * 1000
                + Integer.parseInt(ms);
    }

    /** Shows the cue at position on the video view (position -1 removes the shown cue). */
    private void updateSubtitle(int position) {
        Cue current = null;
        if (position >= 0 && subtitleVisible && subtitlesOSD) {
            for (Cue cue : cues) {
                if (position >= cue.start && position < cue.end) {
                    current = cue;
                    break;
                }
            }
        }
        // The comparison is by object, so the same cue found again on a later tick sends nothing.
        if (current == shownCue)
            return;
        if (shownCue != null && videoView != null)
            videoView.handleSubtitleEvent(2200, shownCueUid, null);
        shownCue = current;
        if (current != null) {
            // Each newly shown cue gets the next id. Event 2100 carries it when the cue is shown,
            // and 2200 with the same id removes it.
            shownCueUid++;
            if (videoView != null)
                videoView.handleSubtitleEvent(2100, shownCueUid, new VOSubtitle(current.text));
        }
    }

    // ====================================== 360 view ======================================

    /* VOFlat360Manager's calls into the engine's 360 view: the stand-in renders no picture, so it
     * keeps the values it is given. */
    private boolean flat360Enabled;
    private int flat360Zoom;
    private float flat360AspectRatio;
    private float[] flat360HeadPosition;

    void SqNfMPGDFGDHDZARDDEOUA12303h(boolean enabled) {
        flat360Enabled = enabled;
    }

    void SqNfMPGDFGDHDZARDDEOUA12303i(int zoom) {
        flat360Zoom = zoom;
    }

    void SqNfMPGDFGDHDZARDDEOUA12303j(float aspectRatio) {
        flat360AspectRatio = aspectRatio;
    }

    void SqNfMPGDFGDHDZARDDEOUA12303k(float x, float y, float z) {
        flat360HeadPosition = new float[] {x, y, z};
    }
}
