package it.mediaset.premiumplay.cast;

import static it.mediaset.premiumplay.AppStart.visibleTexts;
import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.telvanex.common.VOLicenceCheck;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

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
            VOLicenceCheck.setPassedForTests(true);
            stack.push(home);
            BackendServer.setPaid(true);
            AppStart.runStartedServices();
            logIn(MARIO, "Password1");
        }

        /** Logs in from the home menu's user area, as a phone user does. */
        void logIn(String email, String password) throws Exception {
            Steps.logIn((FragmentActivity) top(), email, password);
        }

        void logOut() throws Exception {
            Steps.logOut((FragmentActivity) top());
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

        /** Opens the film's detail, connects to the stand-in device with its cast button and taps play; returns the player once the film plays on the device. */
        OrcaPlayerActivity castFromDetail(int contentId) throws Exception {
            detail(contentId);
            connect(top());
            OrcaPlayerActivity player = playOnDetail();
            waitFor("playing on the device", () -> remoteMedia() != null && CastManager.isPlaying());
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
            Matcher m = Pattern.compile("\"bookmark\":(\\d+)").matcher(Steps.backend(query));
            return m.find() ? Integer.parseInt(m.group(1)) : -1;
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
        waitFor("view", () -> (found[0] = Steps.findShown(root, matches)) != null);
        return found[0];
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
