package it.mediaset.premiumplay.download;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;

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
        freshQueue();
        home = AppStart.toHome();
        BackendServer.setPaid(paid);
        if (loggedIn) {
            home.findViewById(R.id.header_fragment_menu_button).performClick();
            home.findViewById(R.id.menu_user_container).performClick();
            Dialog login = dialog(home, "LoginDialog").getDialog();
            ((TextView) login.findViewById(R.id.login_dialog_email_edittext)).setText(user);
            ((TextView) login.findViewById(R.id.login_dialog_password_edittext)).setText(password);
            login.findViewById(R.id.login_dialog_login_button).performClick();
            waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null && !login.isShowing());
        }
        waitFor("download manager", () -> runServices() && DownloadManager.getInstance() != null);
        waitFor("tile", () -> findTile(home.getWindow().getDecorView(), shown) != null);
        findTile(home.getWindow().getDecorView(), shown).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
    }

    /** A new run of the app: the download queue's singleton goes with the process (its file stays). */
    static void freshQueue() throws Exception {
        Field instance = DownloadQueue.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void tapDownload(DetailActivity detail) throws InterruptedException {
        tapDownload(detail, true);
    }

    /**
     * Taps the detail screen's download button, runs the services the app starts, and goes back home. Without
     * a licence, the user's subscription ends between the CDN answer and the download's start (its licence call).
     */
    void tapDownload(DetailActivity detail, boolean licensed) throws InterruptedException {
        View button = detail.findViewById(R.id.movie_detail_download_button);
        waitFor("download button", button::isShown);
        button.performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor("download requested", () -> shadowOf(app).peekNextStartedService() != null
                && shadowOf(app).peekNextStartedService().hasExtra(DownloadService.EXTRA_START_DOWNLOAD));
        BackendServer.setPaid(licensed);
        waitFor("download queued", () -> runServices() && DownloadQueue.getInstance().getItemById(FILM) != null);
        detail.finish();
    }

    /** Runs the DownloadService commands the app started, as the system would. */
    static boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
        return true;
    }

    /** Opens the download list from the menu and returns its list view once it shows the film. */
    ListView openDownloadList() throws InterruptedException {
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        findText(home.findViewById(R.id.menu_fragment_container), "Download").performClick();
        waitFor("download list", () -> home.findViewById(R.id.download_fragment_list) != null
                && ((ListView) home.findViewById(R.id.download_fragment_list)).getChildCount() > 0);
        return (ListView) home.findViewById(R.id.download_fragment_list);
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor(tag, () -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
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

    static View findTile(View view, int contentId) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getTag() instanceof GenericData && Integer.valueOf(contentId).equals(((GenericData) view.getTag()).getContentId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findTile(((ViewGroup) view).getChildAt(i), contentId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
