/*
 * Runs the download flows end to end under Robolectric. tapDownload queues the film from its
 * detail screen, and the started services fetch its two .ts segments. The tests then drive the
 * download list in HomeActivity: progress, storage info, periodic notifications, pause and resume
 * all, licence retry, removal, offline play, and download-now on a tablet. State is shared through
 * DownloadSteps' fields and the DownloadQueue and DownloadManager singletons. BackendServer's paid
 * and hold-stream switches decide whether the licence is granted and how far the fetch gets.
 * closeApp in DownloadSteps shuts the service down after each test.
 */
package it.mediaset.premiumplay.download;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;
import it.mediaset.premiumplay.utils.Utils;

/** Downloads and offline play: from the film's detail screen and the download list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends DownloadSteps {

    /**
     * A full download yields two segments, a final stop=Y total=100 notification and exactly one
     * licence call. The row may only show GUARDA after it redraws, hence the wait before the
     * Completato check.
     */
    @Test
    public void downloadFromTheDetailScreenFetchesTheFilmAndListsIt() throws Exception {
        tapDownload(filmDetail(true));
        waitFor("download completed", () -> state() == DownloadState.COMPLETED);
        assertEquals(2, segments());
        assertTrue(notified().toString(), notified().contains("stop=Y total=100"));
        View row = openDownloadList().getChildAt(0);
        waitFor("row shows play", () -> texts(row).contains("GUARDA"));
        assertTrue(texts(row).toString(), texts(row).contains("Completato"));
        assertEquals(1, licenceCalls());
    }

    /**
     * tapDownload(..., false) turns paid off after the start command is sent. The segments still
     * arrive and the state reaches COMPLETED, but the licence call is refused, so the row offers
     * RETRY.
     */
    @Test
    public void aDownloadWithoutLicenceOffersRetryWhichAcquiresItOnceTheUserPaysAgain() throws Exception {
        tapDownload(filmDetail(true), false);
        waitFor("download completed", () -> state() == DownloadState.COMPLETED);
        View row = openDownloadList().getChildAt(0);
        waitFor("row offers retry", () -> texts(row).contains("RETRY"));
        assertEquals(2, segments());
        long refused = licenceCalls();
        assertTrue(refused > 0);
        // Paying again before RETRY lets the next licence call succeed. The stored container then
        // records the licence, and the reopened list shows GUARDA.
        BackendServer.setPaid(true);
        Steps.clickText(row, "RETRY");
        waitFor("licence acquired", () -> Utils.getStoredContainer(String.valueOf(FILM)).isLicenseDownloaded());
        openDownloadList();
        waitFor("row shows play", () -> texts(home.findViewById(R.id.download_fragment_list)).contains("GUARDA"));
        // A licence call count above the refused count shows that RETRY asked the backend again.
        assertTrue(licenceCalls() > refused);
    }

    @Test
    public void theDownloadListShowsProgressAndStorageInfo() throws Exception {
        downloadHeldHalfway();
        View row = openDownloadList().getChildAt(0);
        // With one segment of two on disk, the row reads In download 50%.
        waitFor("row shows 50%", () -> texts(row).contains("In download 50%"));
        home.findViewById(R.id.info_smartphone_button).performClick();
        Dialog info = Steps.dialog(home, "InfoDownloadDialog");
        // GB is 262144 blocks of 4 KB. registerStats(4 * GB total, GB free, GB available) gives 1
        // GB free and 4 - 1 = 3 GB used, the two figures the dialog prints.
        assertEquals("1 Gb", ((TextView) info.findViewById(R.id.diskFree)).getText().toString());
        assertEquals("3 Gb", ((TextView) info.findViewById(R.id.diskUsed)).getText().toString());
    }

    @Test
    public void aRunningDownloadIsNotifiedToTheServerPeriodically() throws Exception {
        DetailActivity detail = filmDetail(true);
        BackendServer.holdStream(true);
        tapDownload(detail);
        // With the stream held, the download stays running long enough for at least three periodic
        // notifications, and every one of them must be stop=N. Releasing the hold lets it finish
        // with stop=Y total=100.
        waitFor("three notifications while downloading", () -> notified().size() >= 3);
        for (String call : notified()) {
            assertTrue(notified().toString(), call.startsWith("stop=N"));
        }
        BackendServer.holdStream(false);
        waitFor("final notification", () -> notified().contains("stop=Y total=100"));
    }

    @Test
    public void pauseAllAndResumeAllFromTheDownloadList() throws Exception {
        downloadHeldHalfway();
        View row = openDownloadList().getChildAt(0);
        TextView pauseResume = (TextView) home.findViewById(R.id.action_smartphone_button);
        assertEquals("Sospendi tutti", pauseResume.getText().toString());
        // One header button toggles. Sospendi tutti pauses the download, relabels itself Riprendi
        // tutti and sends stop=Y total=50. The hold is released before resuming so the second
        // segment can arrive.
        pauseResume.performClick();
        waitFor("paused", () -> state() == DownloadState.PAUSED);
        assertEquals("Riprendi tutti", pauseResume.getText().toString());
        waitFor("stop notified", () -> notified().contains("stop=Y total=50"));
        BackendServer.holdStream(false);
        pauseResume.performClick();
        waitFor("resumed and completed", () -> state() == DownloadState.COMPLETED && texts(row).contains("Completato"));
        assertEquals(2, segments());
    }

    @Test
    public void removeDeletesTheFilesAndTheRow() throws Exception {
        tapDownload(filmDetail(true));
        waitFor("download completed", () -> state() == DownloadState.COMPLETED);
        ListView list = openDownloadList();
        // Deleting asks for confirmation. After Conferma, the row, the film's directory and the
        // queue item are all gone, and the header count reads (0).
        list.getChildAt(0).findViewById(R.id.download_delete_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Vuoi eliminare questo contenuto?"));
        Steps.clickText(confirm.getWindow().getDecorView(), "Conferma");
        waitFor("row removed", () -> list.getAdapter().getCount() == 0);
        assertFalse(filmDir().exists());
        assertNull(DownloadQueue.getInstance().getItemById(FILM));
        assertEquals(" (0)", ((TextView) home.findViewById(R.id.overlay_header_elements_number)).getText().toString());
    }

    @Test
    public void playOfflineOpensThePlayerOnTheLocalServer() throws Exception {
        tapDownload(filmDetail(true));
        waitFor("download completed", () -> state() == DownloadState.COMPLETED);
        View row = openDownloadList().getChildAt(0);
        waitFor("row shows play", () -> texts(row).contains("GUARDA"));
        Steps.clickText(row, "GUARDA");
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(StartPlayerActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8889/1002/index.m3u8", start.getStringExtra("video_url"));
        StartPlayerActivity starter = Robolectric.buildActivity(StartPlayerActivity.class, start).setup().get();
        Intent play = shadowOf(starter).getNextStartedActivity();
        assertEquals(OrcaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8889/1002/index.m3u8", play.getDataString());
        ActivityController<OrcaPlayerActivity> player = Robolectric.buildActivity(OrcaPlayerActivity.class, play).setup();
        try {
            player.get().surfaceCreated(null);
            waitFor("playing", () -> ((SeekBar) player.get().findViewById(R.id.player_seekbar)).getProgress() > 0);
            // Still only the single licence call from the download, so starting offline playback
            // makes no licence call of its own.
            assertEquals(1, licenceCalls());
            assertTrue(DownloadManager.getInstance().isLocalServerRunning());
            String playlist = fetch(play.getDataString());
            // #EXT-X-ENDLIST marks the HLS playlist the local server returns as a complete,
            // finished list.
            assertTrue(playlist, playlist.contains("#EXT-X-ENDLIST"));
        } finally {
            // The player is torn down in finally so it ends even when an assertion fails. The
            // check after the block expects the local server to stop once the player is destroyed.
            player.pause().stop().destroy();
        }
        assertFalse(DownloadManager.getInstance().isLocalServerRunning());
    }

    /**
     * The sw600dp-land qualifier selects tablet resources. Here the film's row is child 1 of the
     * list, and its play button carries the download-now drawable.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    public void downloadNowOnATabletRestartsAFailedDownloadOnceThereIsSpace() throws Exception {
        tapDownload(filmDetail(false));
        waitFor("no space", () -> state() == DownloadState.ERROR);
        ListView list = openDownloadList();
        ImageView now = (ImageView) list.getChildAt(1).findViewById(R.id.download_play_button);
        assertTrue(now.isShown() && now.isEnabled());
        assertEquals(R.drawable.btn_download_now_tablet, shadowOf(now.getDrawable()).getCreatedFromResId());
        // Registering free space before the click lets the restarted download pass the space check
        // and fetch both segments.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 4 * GB, GB, GB);
        now.performClick();
        waitFor("downloaded", () -> state() == DownloadState.COMPLETED
                && texts(list.getChildAt(1)).contains("Download completato"));
        assertEquals(2, segments());
    }

    @Test
    public void aDownloadQueuedAfterOneThatFailedStartsAndCompletes() throws Exception {
        // A failed item must not block the queue. tapDownload's own wait checks FILM (1002), which
        // is already queued in ERROR, so it returns at once, and the wait that follows watches
        // 1001 reach COMPLETED while 1002 stays in ERROR.
        tapDownload(filmDetail(false));
        waitFor("no space", () -> state() == DownloadState.ERROR);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 4 * GB, GB, GB);
        tapDownload(Robolectric.buildActivity(DetailActivity.class, Steps.tapTile(home, 1001)).setup().get());
        waitFor("second film downloaded", () -> DownloadQueue.getInstance().getItemById(1001) != null
                && DownloadQueue.getInstance().getItemById(1001).getState() == DownloadState.COMPLETED);
        assertEquals(DownloadState.ERROR, state());
    }
}
