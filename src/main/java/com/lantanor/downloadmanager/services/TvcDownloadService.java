/*
 * Runs the download engine behind the client's messenger. Client messages arrive one at a time on
 * the thread that created the service, its main thread. Each one looks up its item in the
 * DownloadQueque singleton, changes that item's state, saves the queue and answers through
 * sendEvent. REGISTER_CLIENT must come first, because until it sets mClient every other code is
 * dropped. Scheduling is a handshake: scheduleNext marks one enqueued item READY_TO_START, and the
 * client's START_DOWNLOAD_NOW calls start, which runs download() on a worker thread. That thread
 * and the main thread share only mRunning: clearing or replacing it stops the worker at its next
 * chunk, and the worker then leaves the item's state alone.
 */
package com.lantanor.downloadmanager.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_EVENTS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;
import com.lantanor.downloadmanager.messages.Messages;
import com.lantanor.downloadmanager.model.Chunk;
import com.lantanor.downloadmanager.model.DownloadItem;
import com.lantanor.downloadmanager.model.DownloadQueque;
import com.lantanor.downloadmanager.net.helpers.http.HttpHelper;
import com.lantanor.downloadmanager.utils.NetUtils;
import com.lantanor.downloadmanager.utils.PreferenceManager;
import com.lantanor.downloadmanager.utils.parser.m3u8.M3U8ParserUtils;

import java.io.File;
import java.io.Serializable;

/**
 * The download engine bound by TVCDownloadManager. It receives the Messages codes with their
 * bundles and answers through the client's messenger: code 2 once registered, code 17 with a
 * DOWNLOAD_MANAGER_EVENT for everything else. One download runs at a time, on its own thread:
 * the HLS playlists are parsed by M3U8ParserUtils and the chunks fetched by HttpHelper under
 * basePath/identifier.
 */
public class TvcDownloadService extends Service {

    /**
     * The Handler takes the looper of the constructing thread, so onClientMessage and the helpers
     * it calls never overlap each other. Only the download thread runs beside them. The same
     * messenger is also passed as the sender of every reply.
     */
    private final Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onClientMessage(msg);
        }
    });
    /**
     * The reply target. It is null until the first REGISTER_CLIENT, and each later registration
     * replaces it.
     */
    private Messenger mClient;
    // the download being fetched and its thread; a replaced or cleared value stops the thread
    private volatile DownloadItem mRunning;

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * item is null when the bundle has no identifier or the queue holds no such entry, and every
     * case below handles that null.
     */
    private void onClientMessage(Message msg) {
        Bundle data = msg.getData();
        String identifier = data.getString("DOWNLOAD_IDENTIFIER");
        DownloadQueque queue = DownloadQueque.getInstance();
        DownloadItem item = identifier != null ? queue.getDownloadItemByIdentifier(identifier) : null;
        // With no client there is nowhere to reply and the queue has not been loaded, so any code
        // except registration is ignored without an answer.
        if (msg.what != Messages.REGISTER_CLIENT && mClient == null) {
            return;
        }
        switch (msg.what) {
            case Messages.REGISTER_CLIENT:
                // a client registering again only replaces the options; the queue is loaded once
                if (mClient == null) {
                    PreferenceManager.instance().init(getApplicationContext());
                    NetUtils.getInstance().init(getApplicationContext());
                    queue.init(getApplicationContext());
                }
                mClient = msg.replyTo;
                // If the bundle carries no limit, the limit stored is 1. Absent boolean options
                // are stored as false.
                PreferenceManager.instance().storeOptionMaxSimultaneusDownload(data.getInt("MAX_SIMULTANEUS_DOWNLOAD", 1));
                PreferenceManager.instance().storeOptionBasePath(data.getString("DOWNLOAD_BASE_PATH"));
                PreferenceManager.instance().storeOptionIsAutoresumeEnabled(data.getBoolean("AUTO_RESUME"));
                PreferenceManager.instance().storeOptionIsDownloadFromMobileAllowed(data.getBoolean("ALLOW_DOWNLOAD_FROM_MOBILE"));
                // The registration reply goes out before any auto-resume, so the client is
                // registered before status events for resumed items reach it.
                Messages.getInstance().sendMessage(mMessenger, mClient, null, Messages.CLIENT_REGISTERED);
                if (data.getBoolean("AUTO_RESUME")) {
                    resumeAll();
                }
                break;
            case Messages.ENQUEUE_DOWNLOAD:
                // A missing identifier is reported ahead of a missing url. With a null identifier,
                // the error event carries no identifier key.
                if (identifier == null || data.getString("DOWNLOAD_URL") == null) {
                    sendError(identifier, identifier == null ? DOWNLOAD_MANAGER_ERRORS.IDENTIFIER_IS_NOT_VALID : DOWNLOAD_MANAGER_ERRORS.CONTENT_URL_IS_NOT_VALID);
                } else if (item != null) {
                    sendError(identifier, DOWNLOAD_MANAGER_ERRORS.IDENTIFIER_ALREADY_PRESENT);
                } else {
                    item = new DownloadItem();
                    item.setIdentifier(identifier);
                    item.setMainManifest(data.getString("DOWNLOAD_URL"));
                    item.setDuration(data.getLong("DOWNLOAD_DURATION"));
                    item.setUrlSubtitles(data.getString("DOWNLOAD_SUBTITLE_URL"));
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
                    // The first statuses report IS_FIRST_START true. start() clears the flag only
                    // after sending STARTED.
                    item.setFirstStart(true);
                    queue.addToTail(item);
                    queue.saveQueue(false);
                    // Copying the request bundle echoes the url, duration and subtitle url back to
                    // the client alongside the event type.
                    Bundle event = new Bundle(data);
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.ENQUEUED_DOWNLOAD, event);
                }
                break;
            case Messages.START_DOWNLOAD:
                // This only offers the next item. It does nothing while a download runs or another
                // item is already READY_TO_START.
                scheduleNext();
                break;
            case Messages.START_DOWNLOAD_NOW:
                if (item == null) {
                    sendError(identifier, DOWNLOAD_MANAGER_ERRORS.IDENTIFIER_IS_NOT_FOUND);
                } else if (item != mRunning && item.getState() != DOWNLOAD_STATES.DOWNLOAD_IS_COMPLETED) {
                    pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                    start(item);
                }
                break;
            case Messages.ASK_FOR_PROGRESS:
                if (item != null) {
                    Bundle event = new Bundle();
                    event.putInt("DOWNLOAD_PROGRESS", item.getProgress());
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_PROGRESS, identifier, event);
                }
                break;
            case Messages.PAUSE_DOWNLOAD_BY_ID:
                if (item != null) {
                    // Pausing the running item frees the single slot, so the next enqueued item is
                    // offered right away. A waiting item only has its stored state changed.
                    if (item == mRunning) {
                        pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                        scheduleNext();
                    } else {
                        queue.setStateForDownloadItem(identifier, DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                        queue.saveQueue(false);
                    }
                    sendStatus(item);
                }
                break;
            case Messages.RESUME_DOWNLOAD_BY_ID:
                // Items in any other state are left as they are, with no reply. A resumed item
                // only rejoins the queue, so scheduleNext may offer a different one first.
                if (item != null && (item.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED || item.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED_BY_ERROR)) {
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
                    queue.saveQueue(false);
                    scheduleNext();
                }
                break;
            case Messages.RE_ENQUEUE_DOWNLOAD_BY_ID:
                if (item != null) {
                    if (item == mRunning) {
                        // The running item is stopped straight into ENQUEUED, so the worker's
                        // completion step skips it and it can be offered again.
                        pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
                    }
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
                    item.setMarkForReEnqueueContent(true);
                    queue.saveQueue(false);
                    scheduleNext();
                }
                break;
            case Messages.CANCEL_DOWNLOAD_BY_ID:
            case Messages.DELETE_CONTENT_BY_ID:
                if (item == null) {
                    sendError(identifier, DOWNLOAD_MANAGER_ERRORS.IDENTIFIER_IS_NOT_FOUND);
                    break;
                }
                // The worker is stopped before its files are deleted. A chunk in flight still
                // completes, but the loop then returns without reporting.
                if (item == mRunning) {
                    pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                }
                if (item.getBasePath() != null) {
                    delete(new File(item.getBasePath()));
                }
                // CANCEL drops the entry entirely. DELETE keeps it as NOT_PRESENT with its
                // progress and downloaded size reset to 0.
                if (msg.what == Messages.CANCEL_DOWNLOAD_BY_ID) {
                    queue.removeDownloadItemByIdentifier(identifier);
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE_AND_QUEUE, identifier, new Bundle());
                } else {
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_NOT_PRESENT);
                    item.setPathSubtitles(null);
                    item.setProgress(0);
                    item.setDownloadedSize(0);
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_REMOVED_FROM_LOCAL_STORAGE, identifier, new Bundle());
                }
                queue.saveQueue(false);
                scheduleNext();
                break;
            case Messages.DOWNLOAD_STATUS_BY_ID:
                if (item != null) {
                    sendStatus(item);
                } else {
                    Bundle event = new Bundle();
                    event.putSerializable("DOWNLOAD_STATUS", DOWNLOAD_STATES.DOWNLOAD_IS_NOT_PRESENT);
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_STATUS, identifier, event);
                }
                break;
            case Messages.PATH_MANIFEST:
                // The key is put even when the path is null, which happens for an unknown item or
                // a path not yet set.
                sendPath(DOWNLOAD_MANAGER_EVENTS.PATH_MANIFEST, identifier, "DOWNLOAD_PATH_MANIFEST", item != null ? item.getPathForManifest() : null);
                break;
            case Messages.PATH_FIRST_TS:
                sendPath(DOWNLOAD_MANAGER_EVENTS.PATH_FIRST_TS, identifier, "DOWNLOAD_PATH_FIRST_TS", item != null ? item.getPathFirstTs() : null);
                break;
            case Messages.PATH_FOR_SRT:
                sendPath(DOWNLOAD_MANAGER_EVENTS.PATH_FOR_SRT_SUBTITLES, identifier, "DOWNLOAD_PATH_FOR_SRT", item != null ? item.getPathSubtitles() : null);
                break;
            case Messages.SIZE_OF_DOWNLOADED_CONTENT_BY_ID:
                // Unknown identifiers get no reply here, as with ASK_FOR_PROGRESS.
                if (item != null) {
                    Bundle event = new Bundle();
                    event.putLong("DOWNLOADED_SIZE", item.getDownloadedSize());
                    sendEvent(DOWNLOAD_MANAGER_EVENTS.SIZE_OF_DOWNLOADED_CONTENT, identifier, event);
                }
                break;
            case Messages.PAUSE_ALL_DOWNLOADS:
            case Messages.SUSPEND:
                // Nothing is scheduled afterwards, so no item is offered until a resume.
                pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                queue.setStateForAllDownloadItems(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                queue.saveQueue(false);
                break;
            case Messages.RESUME_ALL_DOWNLOADS:
            case Messages.RESUME:
                resumeAll();
                break;
            case Messages.FLUSH_QUEUE:
                pauseRunning(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED);
                // Copying to an array first means the removals do not change the collection being
                // iterated.
                for (DownloadItem d : queue.getAllDownloadItems().toArray(new DownloadItem[0])) {
                    queue.removeDownloadItemByIdentifier(d.getIdentifier());
                }
                queue.saveQueue(false);
                sendEvent(DOWNLOAD_MANAGER_EVENTS.QUEUE_FLUSHED, null, new Bundle());
                break;
            case Messages.NUMBER_OF_DOWNLOADS: {
                Bundle event = new Bundle();
                event.putInt("DOWNLOADS_COUNT", queue.getNumberOfDownload());
                sendEvent(DOWNLOAD_MANAGER_EVENTS.NUMBER_OF_DOWNLOADS, null, event);
                break;
            }
            case Messages.IDENTIFIER_LIST_FOR_ALL_DOWNLOADS: {
                Bundle event = new Bundle();
                event.putStringArray("IDENTIFIER_LIST_FOR_ALL_DOWNLOADS", queue.getIdentifierListForAllDownloads());
                sendEvent(DOWNLOAD_MANAGER_EVENTS.IDENTIFIER_LIST_FOR_ALL_DOWNLOADS, null, event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Paused items go back to the queue; the next one is offered to the client.
     */
    private void resumeAll() {
        // The items the queue reports as resumable go back to ENQUEUED in one pass and are saved
        // once. Then at most one of them is offered.
        for (DownloadItem d : DownloadQueque.getInstance().getResumableDownloaItems()) {
            d.setState(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
        }
        DownloadQueque.getInstance().saveQueue(false);
        scheduleNext();
    }

    /**
     * With nothing running or offered, the next enqueued item becomes READY_TO_START and the client
     * is told; the client checks the rights and answers with START_DOWNLOAD_NOW.
     */
    private void scheduleNext() {
        DownloadQueque queue = DownloadQueque.getInstance();
        // This keeps at most one item running or offered at a time. A READY_TO_START item still
        // waiting for the client's answer blocks further offers.
        if (mRunning != null || queue.getReadyToStartedDownloadCount() > 0) {
            return;
        }
        DownloadItem next = queue.getNextItemToDownload();
        if (next != null) {
            next.setState(DOWNLOAD_STATES.DOWNLOAD_IS_READY_TO_START);
            queue.saveQueue(false);
            sendStatus(next);
        } else if (queue.getNumberOfDownload() == 0) {
            sendEvent(DOWNLOAD_MANAGER_EVENTS.QUEUE_IS_EMPTY, null, new Bundle());
        }
    }

    /**
     * The field is read once into a local. mRunning is cleared before the state is set, so the
     * worker sees it replaced both in its chunk loop and in its completion check, and does not
     * overwrite this state. Saving the queue is left to callers.
     */
    private void pauseRunning(DOWNLOAD_STATES state) {
        DownloadItem running = mRunning;
        if (running != null) {
            mRunning = null;
            running.setState(state);
            notifyDownload(running, false);
        }
    }

    private void start(final DownloadItem item) {
        // The lock pairs with the worker's completion check, so a new item cannot be set between
        // that check and the clearing of the field.
        synchronized (this) {
            mRunning = item;
        }
        item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_STARTED);
        // STARTED goes out while firstStart still holds its old value. Later statuses report
        // false.
        sendStatus(item);
        item.setFirstStart(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs outside the lock. Stop requests reach it only through the
                // volatile field.
                DOWNLOAD_MANAGER_ERRORS error = download(item);
                synchronized (TvcDownloadService.this) {
                    // The main thread has already paused, re-enqueued or replaced this item and
                    // reported it, so the worker exits without touching state or the queue.
                    if (mRunning != item) {
                        return;
                    }
                    mRunning = null;
                }
                // Failed items become PAUSED_BY_ERROR, which RESUME_DOWNLOAD_BY_ID accepts.
                // Success forces progress to 100 even after integer rounding.
                if (error != null) {
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED_BY_ERROR);
                    sendError(item.getIdentifier(), error);
                } else {
                    item.setState(DOWNLOAD_STATES.DOWNLOAD_IS_COMPLETED);
                    item.setProgress(100);
                }
                notifyDownload(item, false);
                sendStatus(item);
                DownloadQueque.getInstance().saveQueue(false);
                // The next offer is posted to the main looper, so scheduleNext runs on the same
                // thread as onClientMessage.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleNext();
                    }
                });
            }
        }, "TvcDownload-" + item.getIdentifier()).start();
    }

    /**
     * Parses the playlists (once per item), fetches the subtitles and every missing chunk, and
     * reports progress. Returns null when done or stopped, else the error.
     */
    private DOWNLOAD_MANAGER_ERRORS download(DownloadItem item) {
        // Playlists are parsed only while the item has no chunks, so a resumed or restarted item
        // reuses its chunk list. A url containing ".mpd" takes the DASH parser.
        if (item.getChunks() == null || item.getChunks().isEmpty()) {
            item.setError(null);
            if (item.getMainManifest().contains(".mpd")) {
                M3U8ParserUtils.getInstance().parseMPD(item, item.getMainManifest(), null);
            } else {
                M3U8ParserUtils.getInstance().parseHLS(item, item.getMainManifest(), null);
            }
            // The parsers report failure through the item's error. A parse that yields no chunks
            // and no error counts as MALFORMED_PLAYLIST.
            if (item.getError() != null || item.getChunks() == null || item.getChunks().isEmpty()) {
                return item.getError() != null ? item.getError() : DOWNLOAD_MANAGER_ERRORS.MALFORMED_PLAYLIST;
            }
        }
        String subtitles = item.getUrlSubtitles();
        // Subtitles are fetched once. A failure does not stop the download and is reported under
        // the identifier with "_srt" appended.
        if (subtitles != null && item.getPathSubtitles() == null) {
            String name = M3U8ParserUtils.getInstance().getLastPathComponent(subtitles);
            if (HttpHelper.getInstance().downloadFromUrl(subtitles, item.getBasePath(), name) == DOWNLOAD_MANAGER_ERRORS.NO_ERROR) {
                item.setPathSubtitles(M3U8ParserUtils.getInstance().addPathComponent(item.getBasePath(), name));
            } else {
                sendError(item.getIdentifier() + "_srt", DOWNLOAD_MANAGER_ERRORS.SRT_ERROR);
            }
        }
        // NOTIFY_DOWNLOAD_START follows parsing and subtitles, and records the progress that later
        // DELTA values count from.
        notifyDownload(item, true);
        int count = item.getChunks().size();
        // The size is summed from the files on disk, already present chunks included. A resumed
        // item therefore reports its full size on disk, not only what this run fetched.
        long downloaded = 0;
        for (int i = 0; i < count; i++) {
            // Checked before each chunk. The chunk in flight is never interrupted, and a stop
            // returns null like success.
            if (mRunning != item) {
                return null;
            }
            Chunk chunk = item.getChunks().get(i);
            DOWNLOAD_MANAGER_ERRORS result = HttpHelper.getInstance().downloadChunk(chunk);
            // An already present chunk counts as done. A null result becomes UNKNOWN_ERROR.
            if (result != DOWNLOAD_MANAGER_ERRORS.NO_ERROR && result != DOWNLOAD_MANAGER_ERRORS.NO_ERROR_CHUNK_ALREADY_PRESENT) {
                return result != null ? result : DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
            }
            if (i == 0 || item.getPathFirstTs() == null) {
                item.setPathFirstTs(chunk.getPath());
            }
            downloaded += new File(chunk.getPath()).length();
            item.setDownloadedSize(downloaded);
            // Multiplying first keeps integer division from rounding to 0. With count 7 and i 2: 3
            // * 100 / 7 = 42, and the last chunk gives exactly 100.
            item.setProgress((i + 1) * 100 / count);
            DownloadQueque.getInstance().saveQueue(true);
            Bundle event = new Bundle();
            event.putInt("DOWNLOAD_PROGRESS", item.getProgress());
            sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_PROGRESS, item.getIdentifier(), event);
        }
        return null;
    }

    /**
     * NOTIFY_DOWNLOAD_START when a run begins, NOTIFY_DOWNLOAD_STOP when it ends; DELTA is the
     * progress made since the start.
     */
    private void notifyDownload(DownloadItem item, boolean start) {
        Bundle event = new Bundle();
        // DELTA is computed before setDelta overwrites the baseline. Starting at 30 stores 30 and
        // sends DELTA 0; stopping at 75 sends DELTA 45.
        event.putInt("DELTA", start ? 0 : item.getProgress() - item.getDelta());
        event.putInt("PROGRESS", item.getProgress());
        if (start) {
            item.setDelta(item.getProgress());
        }
        sendEvent(start ? DOWNLOAD_MANAGER_EVENTS.NOTIFY_DOWNLOAD_START : DOWNLOAD_MANAGER_EVENTS.NOTIFY_DOWNLOAD_STOP, item.getIdentifier(), event);
    }

    private void sendStatus(DownloadItem item) {
        Bundle event = new Bundle();
        event.putSerializable("DOWNLOAD_STATUS", item.getState());
        // This lets the client tell a first start from a resume.
        event.putBoolean("IS_FIRST_START", item.isFirstStart());
        sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_STATUS, item.getIdentifier(), event);
    }

    private void sendPath(DOWNLOAD_MANAGER_EVENTS type, String identifier, String key, String path) {
        Bundle event = new Bundle();
        event.putString(key, path);
        sendEvent(type, identifier, event);
    }

    private void sendError(String identifier, DOWNLOAD_MANAGER_ERRORS error) {
        Bundle event = new Bundle();
        event.putSerializable("DOWNLOAD_MANAGER_ERROR", error);
        sendEvent(DOWNLOAD_MANAGER_EVENTS.DOWNLOAD_ERROR, identifier, event);
    }

    private void sendEvent(DOWNLOAD_MANAGER_EVENTS type, String identifier, Bundle event) {
        // Queue-wide events pass null and carry no identifier key.
        if (identifier != null) {
            event.putString("DOWNLOAD_IDENTIFIER", identifier);
        }
        sendEvent(type, event);
    }

    private void sendEvent(DOWNLOAD_MANAGER_EVENTS type, Bundle event) {
        // Every reply uses the single DOWNLOAD_EVENT code, with the event type stored in the
        // bundle.
        event.putSerializable("DOWNLOAD_MANAGER_EVENT", (Serializable) type);
        Messages.getInstance().sendMessage(mMessenger, mClient, event, Messages.DOWNLOAD_EVENT);
    }

    /**
     * Children are deleted before their folder because File.delete does not remove a folder that
     * still has entries. listFiles returns null for plain files, which ends the recursion. Failed
     * deletions are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
