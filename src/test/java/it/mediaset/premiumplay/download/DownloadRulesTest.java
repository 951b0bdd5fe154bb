/*
 * Checks the gates around a film download under Robolectric. Each test sets the fields
 * DownloadSteps reads (loggedIn, shown, user, password, onWifi, engineLicensed) and then calls
 * filmDetail, which reads them once to set the network, the engine check, the backend's paid flag
 * and the login. That is why those fields must change before filmDetail and not after. The test
 * then taps download or play and reads the outcome from DownloadQueue, from the .ts segments in
 * the film's directory, from the NotifyDownload and licence calls BackendServer received, and from
 * the texts of dialogs and rows.
 */
package it.mediaset.premiumplay.download;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;

/** The rules a download rests on: who may download, on which network, with how much space, past the media engine's licence. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest extends DownloadSteps {

    /**
     * With loggedIn false, filmDetail skips the menu login, and shown = 1001 opens the other tile.
     * The tap should stop at the login dialog.
     */
    @Test
    public void anAnonymousUserIsAskedToLogInAndNothingIsQueued() throws Exception {
        loggedIn = false;
        shown = 1001;
        DetailActivity detail = filmDetail(true);
        Steps.tapWhenShown(detail.findViewById(R.id.movie_detail_download_button));
        Steps.dialog(detail, "LoginDialog");
        // The started services run before the assert so that any start command the tap sent would
        // already have reached DownloadQueue. Without this step, the null check could pass only
        // because the services never ran.
        AppStart.runStartedServices();
        assertNull(DownloadQueue.getInstance().getItemById(1001));
    }

    /**
     * Logging in with a different account's credentials leads the download tap to the
     * register-device dialog, and no item is queued for FILM.
     */
    @Test
    public void anUnregisteredDeviceIsAskedToRegisterAndNothingIsQueued() throws Exception {
        user = "sara.galli@example.com";
        password = "Password4";
        DetailActivity detail = filmDetail(true);
        Steps.tapWhenShown(detail.findViewById(R.id.movie_detail_download_button));
        Steps.dialog(detail, "RegisterDeviceDialog");
        AppStart.runStartedServices();
        assertNull(DownloadQueue.getInstance().getItemById(FILM));
    }

    /**
     * onWifi false makes filmDetail report an active TYPE_MOBILE connection. The mobile download
     * setting is left as the app starts it, so the tap shows the settings message and queues
     * nothing.
     */
    @Test
    public void onMobileDataWithTheMobileDownloadSettingOffTheUserIsTold() throws Exception {
        onWifi = false;
        DetailActivity detail = filmDetail(true);
        Steps.tapWhenShown(detail.findViewById(R.id.movie_detail_download_button));
        // texts() collects the trimmed text of every visible TextView under the latest dialog's
        // decor view, and the message is matched exactly among those texts.
        waitFor("message", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains("Attiva il download su rete mobile nelle impostazioni."));
        AppStart.runStartedServices();
        assertNull(DownloadQueue.getInstance().getItemById(FILM));
    }

    @Test
    public void losingTheNetworkPausesTheRunningDownload() throws Exception {
        downloadHeldHalfway();
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both the active network and the per-type infos for Wi-Fi and mobile are cleared, so a
        // connectivity check by either route sees no connection.
        network.setActiveNetworkInfo(null);
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
        // The Wi-Fi state broadcast is what lets the app's receivers notice the change; the shadow
        // settings alone send nothing.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        waitFor("paused", () -> state() == DownloadState.PAUSED);
        // With one of two segments fetched, the final NotifyDownload carries stop=Y and total=50.
        // A completed film gives total=100.
        waitFor("stop notified", () -> notified().contains("stop=Y total=50"));
    }

    /**
     * filmDetail(false) registers no StatFs figures for the files directory, so the space check
     * fails. The item still enters the queue, since tapDownload waits for it, but it ends in ERROR
     * with zero segments.
     */
    @Test
    public void notEnoughSpaceTellsTheUserAndDownloadsNothing() throws Exception {
        tapDownload(filmDetail(false));
        waitFor("error", () -> state() == DownloadState.ERROR);
        waitFor("space message", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Spazio insufficiente per il download."));
        assertEquals(0, segments());
    }

    @Test
    public void withoutTheEnginesLicenceNeitherPlayNorDownloadOpensTheStream() throws Exception {
        engineLicensed = false;
        DetailActivity detail = filmDetail(true);
        View page = Steps.page(detail, R.id.movie_detail_title, "Fuoco Incrociato");
        // The empty loop drains the activities started while the detail screen came up. After it,
        // the next started activity is the one the play tap launches.
        while (shadowOf(detail).getNextStartedActivity() != null) {
        }
        Steps.tapWhenShown(page.findViewById(R.id.movie_detail_play_button));
        // peek leaves the intent in place, so getNextStartedActivity can take it on the next line.
        waitFor("advert screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent advert = shadowOf(detail).getNextStartedActivity();
        assertEquals(AdvOrcaPlayerActivity.class.getName(), advert.getComponent().getClassName());
        AdvOrcaPlayerActivity adv = Robolectric.buildActivity(AdvOrcaPlayerActivity.class, advert).setup().get();
        // surfaceCreated is called by hand because Robolectric creates no real surface, and this
        // call is what sets the engine on the advert.
        adv.surfaceCreated(null);
        // the engine refuses the advert: the screen keeps its loading, with no countdown or skip, and reports no impression
        Steps.dialog(adv, AdvOrcaPlayerActivity.class.getName());
        assertEquals("", ((TextView) adv.findViewById(R.id.countdown_text_view)).getText().toString());
        assertFalse(adv.findViewById(R.id.skip_button).isShown());
        // the engine refuses the download: the app takes the downloader's error and leaves the film queued, nothing fetched
        tapDownload(detail);
        // The DownloadManager log line "onError 200 0" marks the downloader's error path as taken,
        // while the row still reads In coda.
        waitFor("download error handled", () -> ShadowLog.getLogsForTag("DownloadManager").stream().anyMatch(l -> l.msg.equals("onError 200 0")));
        View row = openDownloadList().getChildAt(0);
        assertTrue(texts(row).toString(), texts(row).contains("In coda"));
        assertEquals(0, segments());
        // Zero licence calls and no /hls/ or /adv/impression/ request show that both refusals
        // happen before any stream or advert report reaches the backend.
        assertEquals(0, licenceCalls());
        assertTrue(BackendServer.received().stream().noneMatch(call -> call.startsWith("/hls/") || call.startsWith("/adv/impression/")));
    }
}
