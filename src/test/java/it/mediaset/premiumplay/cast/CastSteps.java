package it.mediaset.premiumplay.cast;

import static it.mediaset.premiumplay.AppStart.visibleTexts;
import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;

/** Steps of the cast tests: the screens a user goes through, the cast button and dialogs, the stand-in device. */
final class CastSteps {

    static final String TITLE = "La Rotta del Nord";
    static final String MARIO = "mario.rossi@example.com";

    private CastSteps() {
    }

    /**
     * The app's screens as the system stacks them: Mario logged in on home (paid user), each screen
     * opened on top pauses the one below, back finishes the top one and resumes the one below.
     */
    static final class Screens {
        private final Deque<Activity> stack = new ArrayDeque<>();
        private final Instrumentation system = InstrumentationRegistry.getInstrumentation();

        Screens() throws Exception {
            HomeActivity home = AppStart.toHome();
            stack.push(home);
            BackendServer.setPaid(true);
            runServices();
            logIn(MARIO, "Password1");
        }

        /** Logs in from the home menu's user area, as a phone user does. */
        void logIn(String email, String password) throws Exception {
            Dialog login = menuDialog("LoginDialog");
            ((TextView) login.findViewById(R.id.login_dialog_email_edittext)).setText(email);
            ((TextView) login.findViewById(R.id.login_dialog_password_edittext)).setText(password);
            login.findViewById(R.id.login_dialog_login_button).performClick();
            waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null && !login.isShowing());
        }

        void logOut() throws Exception {
            menuDialog("LogoutDialog").findViewById(R.id.login_dialog_logout_button).performClick();
            waitFor("logout confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
            waitFor("logged out", () -> ServerDataManager.getInstance().getDataModel().getUser() == null);
        }

        private Dialog menuDialog(String tag) throws Exception {
            FragmentActivity home = (FragmentActivity) top();
            home.findViewById(R.id.header_fragment_menu_button).performClick();
            home.findViewById(R.id.menu_user_container).performClick();
            waitFor(tag + " shown", () -> {
                DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
                return f != null && f.getDialog() != null && f.getDialog().isShowing();
            });
            return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        }

        Activity top() {
            return stack.peek();
        }

        <T extends Activity> T open(Class<T> type, Intent intent) {
            system.callActivityOnPause(top());
            T next = Robolectric.buildActivity(type, intent).setup().get();
            system.callActivityOnStop(top());
            stack.push(next);
            return next;
        }

        /** Taps the film's tile on home and opens its detail. */
        DetailActivity detail(int contentId) throws Exception {
            Activity home = top();
            assertTrue(find(home.getWindow().getDecorView(), v -> v.getTag() instanceof GenericData
                    && ((GenericData) v.getTag()).getContentId() == contentId).performClick());
            DetailActivity detail = open(DetailActivity.class, nextStarted(home, DetailActivity.class));
            waitFor("detail of " + contentId, () -> visibleTexts(detail).stream().anyMatch(TITLE::equalsIgnoreCase));
            return detail;
        }

        /** Taps play on the detail and follows the start to the player, whose surface then comes up. */
        OrcaPlayerActivity playOnDetail() throws Exception {
            Activity detail = top();
            assertTrue(find(detail.getWindow().getDecorView(), v -> v.getId() == R.id.movie_detail_play_button).performClick());
            Intent next = nextStarted(detail, StartPlayerActivity.class, AdvOrcaPlayerActivity.class);
            if (next.getComponent().getClassName().equals(AdvOrcaPlayerActivity.class.getName())) {
                // the advert comes first; the user skips it as soon as the player lets him
                AdvOrcaPlayerActivity advert = open(AdvOrcaPlayerActivity.class, next);
                advert.surfaceCreated(null);
                View skip = advert.findViewById(R.id.skip_button);
                waitFor("skip button", skip::isShown);
                assertTrue(skip.performClick());
                next = nextStarted(advert, StartPlayerActivity.class);
                stack.remove(advert);
            }
            StartPlayerActivity start = open(StartPlayerActivity.class, next);
            OrcaPlayerActivity player = open(OrcaPlayerActivity.class, nextStarted(start, OrcaPlayerActivity.class));
            stack.remove(start);
            player.surfaceCreated(null);
            return player;
        }

        /** Leaves the top screen with its exit button or back, as a user does. */
        void back() throws Exception {
            Activity top = top();
            View exit = top.findViewById(R.id.exitPlayer);
            if (exit != null) {
                assertTrue(exit.performClick());
            } else {
                top.onBackPressed();
            }
            assertTrue(top.isFinishing());
            system.callActivityOnPause(stack.pop());
            system.callActivityOnRestart(top());
            system.callActivityOnStart(top());
            system.callActivityOnResume(top());
            system.callActivityOnStop(top);
            system.callActivityOnDestroy(top);
            waitFor("back", () -> true);
        }
    }

    static MediaRouter router() {
        return MediaRouter.getInstance(RuntimeEnvironment.getApplication());
    }

    static VideoCastManager device() {
        return VideoCastManager.getInstance();
    }

    static MediaInfo remoteMedia() {
        try {
            return device().getRemoteMediaInformation();
        } catch (Exception e) {
            return null;
        }
    }

    /** Taps the cast button once it shows and returns the dialog it opens. */
    static Dialog openChooser(Activity activity) throws Exception {
        View button = activity.findViewById(R.id.media_route_button);
        waitFor("cast button shown", button::isShown);
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(button.performClick());
        waitFor("cast dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the stand-in device with the activity's cast button. */
    static void connect(Activity activity) throws Exception {
        ListView list = (ListView) openChooser(activity).findViewById(android.R.id.list);
        waitFor("device listed", () -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitFor("connected", CastManager::isConnected);
    }

    /** Runs the services the app started (the download service creates the DownloadManager), as the system would. */
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Opens the controller dialog with the activity's cast button and taps "Stop casting". */
    static void stopCasting(Activity activity) throws Exception {
        assertTrue(openChooser(activity).findViewById(android.R.id.button1).performClick());
        waitFor("disconnected", () -> !CastManager.isConnected());
    }

    /** The bookmark the backend stand-in keeps for the logged-in user and this cp id (asked in the app's session). */
    static int backendBookmark(String cpId) {
        try {
            String query = "action=CheckAggregatedContentRights&reqJSON="
                    + URLEncoder.encode("{\"variantsList\":[{\"cp_id\":\"" + cpId + "\"}]}", "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.getPort() + "/AVS/besc?" + query)
                    .openConnection();
            for (Cookie cookie : AbstractHttpTask.getCookieStore().getCookies()) {
                if (cookie.getName().equals("avs_cookie")) {
                    c.setRequestProperty("Cookie", "avs_cookie=" + cookie.getValue());
                }
            }
            try (InputStream in = c.getInputStream()) {
                Matcher m = Pattern.compile("\"bookmark\":(\\d+)").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return m.find() ? Integer.parseInt(m.group(1)) : -1;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** The first shown view under root that matches, once there is one. */
    static View find(View root, Predicate<View> matches) throws Exception {
        View[] found = new View[1];
        waitFor("view", () -> (found[0] = findNow(root, matches)) != null);
        return found[0];
    }

    private static View findNow(View view, Predicate<View> matches) {
        if (!view.isShown() || matches.test(view)) {
            return view.isShown() ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findNow(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next activity of one of these types the given one starts (others, such as a restarted home, are let go). */
    static Intent nextStarted(Activity from, Class<?>... types) throws Exception {
        waitFor(types[0].getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && Arrays.stream(types).noneMatch(t -> t.getName().equals(next.getComponent().getClassName()))) {
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }
}
