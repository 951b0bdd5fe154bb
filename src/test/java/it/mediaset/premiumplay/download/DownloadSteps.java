package it.mediaset.premiumplay.download;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.common.VOLicenceCheck;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;

/**
 * Steps of the download tests: a user on a device opens the film's detail screen, taps download, opens
 * the download list; the services the app starts run as the system would, and the app closes after
 * each test.
 */
abstract class DownloadSteps {

    static final String MARIO = "mario.rossi@example.com";
    static final int FILM = 1002;
    /** StatFs blocks of 4 KB: 1 GB free of 4 GB. */
    static final int GB = 262144;

    HomeActivity home;
    /** The user and device that open the film's detail screen; tests of the gates change them. */
    boolean onWifi = true;
    boolean paid = true;
    boolean loggedIn = true;
    String user = MARIO;
    String password = "Password1";
    int shown = FILM;
    /** The media engine past its SDK licence check (as tests alone may put it; no licence is shipped). */
    boolean engineLicensed = true;

    /**
     * The app closes: HomeActivity's shutdown command stops the download manager and its timers. A licence
     * step still running ends first (its answer comes through the main looper, which the manager's close
     * would block for 10 s waiting on it).
     */
    @After
    public void closeApp() throws Exception {
        Field pooler = DownloadManager.class.getDeclaredField("poolerExecutor");
        pooler.setAccessible(true);
        ThreadPoolExecutor drm = DownloadManager.getInstance() == null ? null : (ThreadPoolExecutor) pooler.get(DownloadManager.getInstance());
        waitFor("licence step over", () -> drm == null || drm.getActiveCount() == 0 && drm.getQueue().isEmpty());
        Intent shutdown = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class);
        shutdown.putExtra(DownloadService.EXTRA_SHUTDOWN, true);
        Robolectric.buildService(DownloadService.class, shutdown).create().startCommand(0, 1);
    }

    /**
     * The user (a subscriber, unless a test says otherwise) on Wi-Fi with 1 GB free (or none) starts the
     * app, logs in from the menu and opens the content's detail screen from its home tile.
     */
    DetailActivity filmDetail(boolean space) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                onWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        if (space) {
            ShadowStatFs.registerStats(app.getFilesDir(), 4 * GB, GB, GB);
        }
        home = AppStart.toHome();
        VOLicenceCheck.setPassedForTests(engineLicensed);
        BackendServer.setPaid(paid);
        if (loggedIn) {
            Steps.logIn(home, user, password);
        }
        waitFor("download manager", () -> {
            AppStart.runStartedServices();
            return DownloadManager.getInstance() != null;
        });
        return Robolectric.buildActivity(DetailActivity.class, Steps.tapTile(home, shown)).setup().get();
    }

    void tapDownload(DetailActivity detail) throws InterruptedException {
        tapDownload(detail, true);
    }

    /**
     * Taps the detail screen's download button, runs the services the app starts, and goes back home. Without
     * a licence, the user's subscription ends between the CDN answer and the download's start (its licence call).
     */
    void tapDownload(DetailActivity detail, boolean licensed) throws InterruptedException {
        Steps.tapWhenShown(detail.findViewById(R.id.movie_detail_download_button));
        Application app = RuntimeEnvironment.getApplication();
        waitFor("download requested", () -> shadowOf(app).peekNextStartedService() != null
                && shadowOf(app).peekNextStartedService().hasExtra(DownloadService.EXTRA_START_DOWNLOAD));
        BackendServer.setPaid(licensed);
        waitFor("download queued", () -> {
            AppStart.runStartedServices();
            return DownloadQueue.getInstance().getItemById(FILM) != null;
        });
        detail.finish();
    }

    /** The film's download from its detail screen, which the stand-in holds halfway (one segment of two fetched). */
    void downloadHeldHalfway() throws Exception {
        DetailActivity detail = filmDetail(true);
        BackendServer.holdStream(true);
        tapDownload(detail);
        waitFor("half downloaded", () -> state() == DownloadState.DOWNLOADING && segments() == 1);
    }

    /** Opens the download list from the menu and returns its list view once it shows the film. */
    ListView openDownloadList() throws InterruptedException {
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        Steps.clickText(home.findViewById(R.id.menu_fragment_container), "Download");
        waitFor("download list", () -> home.findViewById(R.id.download_fragment_list) != null
                && ((ListView) home.findViewById(R.id.download_fragment_list)).getChildCount() > 0);
        return (ListView) home.findViewById(R.id.download_fragment_list);
    }

    static DownloadState state() {
        DownloadVideoItem item = DownloadQueue.getInstance().getItemById(FILM);
        return item == null ? null : item.getState();
    }

    static File filmDir() {
        return new File(DownloadManager.LOCAL_SERVER_WWWROOT, String.valueOf(FILM));
    }

    static int segments() {
        String[] ts = filmDir().list((dir, name) -> name.endsWith(".ts"));
        return ts == null ? 0 : ts.length;
    }

    /** The NotifyDownload calls the backend received for the film, each as "stop=N total=50". */
    static List<String> notified() {
        List<String> calls = new ArrayList<>();
        for (String call : BackendServer.received()) {
            if (call.contains("action=NotifyDownload,") && call.contains("contentId=" + FILM + ",") && call.contains("type=VOD")) {
                calls.add(call.replaceAll(".*(stop=.), total=(\\d+).*", "$1 total=$2"));
            }
        }
        return calls;
    }

    /** The content licence calls the backend received. */
    static long licenceCalls() {
        return BackendServer.received().stream().filter(call -> call.contains("action=GetWidevineExternalKey,")).count();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
