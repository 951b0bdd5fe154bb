package it.mediaset.premiumplay.player;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvanex.common.VOLicenceCheck;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

/** Steps shared by the player tests: start and log in, open a detail as a user taps it, follow the screens it starts. */
final class PlayerSteps {

    /** The detail screens built so far, which the system sends to the background when a screen starts over them. */
    private static final List<ActivityController<? extends Activity>> behind = new ArrayList<ActivityController<? extends Activity>>();

    /** The controller of the last player screen built, to move it through its lifecycle as the system does. */
    static ActivityController<OrcaPlayerActivity> lastPlayer;

    private PlayerSteps() {
    }

    // ------------------------------------------------------------------ start, login, detail

    /** The app's start to home, as a new run, its media engine past the SDK licence check (as tests alone may put it). */
    static HomeActivity startApp() throws Exception {
        behind.clear();
        HomeActivity home = AppStart.toHome();
        VOLicenceCheck.setPassedForTests(true);
        return home;
    }

    /** Home with a logged-in user; the stand-in answers as for a paying user or not. */
    static HomeActivity home(boolean paid) throws Exception {
        HomeActivity home = startApp();
        BackendServer.setPaid(paid);
        AppStart.runStartedServices();
        Steps.logIn(home, "mario.rossi@example.com", "Password1");
        return home;
    }

    /** Taps the tile of a content on home (scrolling the rails as a user does) and builds the detail it starts. */
    static DetailActivity openDetail(Activity from, int contentId) throws Exception {
        return build(DetailActivity.class, Steps.tapTile(from, contentId));
    }

    /** Builds a detail screen as the system does; it is paused when the app starts a player over it. */
    static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        behind.add(controller);
        return controller.get();
    }

    /** Pauses and stops the detail screens, as the system does when a screen starts over them. */
    static void sendDetailsToBackground() {
        for (ActivityController<? extends Activity> controller : behind) {
            controller.pause().stop();
        }
        behind.clear();
    }

    /** The detail page of a content, opened from home, showing its play button. */
    static View detailPage(Activity home, int contentId, String title) throws Exception {
        DetailActivity detail = openDetail(home, contentId);
        View page = Steps.page(detail, R.id.movie_detail_title, title);
        View play = page.findViewById(R.id.movie_detail_play_button);
        waitFor("play button", play::isShown);
        while (shadowOf(detail).getNextStartedActivity() != null) {
        }
        return page;
    }

    // ------------------------------------------------------------------ advert and player screens

    /** Taps play on the detail page and returns the screen the app starts. */
    static Intent pressPlay(View page) throws Exception {
        assertTrue(page.findViewById(R.id.movie_detail_play_button).performClick());
        Intent next = nextStarted(activityOf(page));
        sendDetailsToBackground();
        return next;
    }

    /** The advert player, its surface made as the system does; returns it once the skip button shows. */
    static AdvOrcaPlayerActivity advertUntilSkip(Intent advert) throws Exception {
        assertEquals(AdvOrcaPlayerActivity.class.getName(), advert.getComponent().getClassName());
        AdvOrcaPlayerActivity adv = Robolectric.buildActivity(AdvOrcaPlayerActivity.class, advert).setup().get();
        adv.surfaceCreated(null);
        waitFor("skip button", () -> adv.findViewById(R.id.skip_button).isShown());
        return adv;
    }

    /** StartPlayerActivity as the system builds it from the intent, then the player screen it starts. */
    static OrcaPlayerActivity player(Intent startPlayer) throws Exception {
        assertEquals(StartPlayerActivity.class.getName(), startPlayer.getComponent().getClassName());
        StartPlayerActivity start = Robolectric.buildActivity(StartPlayerActivity.class, startPlayer).setup().get();
        Intent orca = nextStarted(start);
        assertEquals(OrcaPlayerActivity.class.getName(), orca.getComponent().getClassName());
        lastPlayer = Robolectric.buildActivity(OrcaPlayerActivity.class, orca).setup();
        OrcaPlayerActivity player = lastPlayer.get();
        // the player is made when the video surface is created
        player.surfaceCreated(null);
        return player;
    }

    /** Detail, play, the advert skipped: the player screen of the content. */
    static OrcaPlayerActivity playFromDetail(Activity home, int contentId, String title) throws Exception {
        AdvOrcaPlayerActivity adv = advertUntilSkip(pressPlay(detailPage(home, contentId, title)));
        adv.findViewById(R.id.skip_button).performClick();
        return player(nextStarted(adv));
    }

    /** The same, once the content plays (the stand-in set paid, so its licence granted). */
    static OrcaPlayerActivity playingFromDetail(Activity home, int contentId, String title) throws Exception {
        OrcaPlayerActivity player = playFromDetail(home, contentId, title);
        waitFor("playing", () -> seekBar(player).getProgress() > 0);
        return player;
    }

    /** The detail page's trailer (in its extras), tapped: the player screen of the trailer, playing. */
    static OrcaPlayerActivity trailerFromDetail(Activity home, int contentId, String title) throws Exception {
        View page = Steps.page(openDetail(home, contentId), R.id.movie_detail_title, title);
        waitFor("trailer in the extras", () -> Steps.findText(page, "Trailer " + title) != null);
        assertTrue(Steps.tap(page, Steps.findText(page, "Trailer " + title)));
        Intent start = nextStarted(activityOf(page));
        sendDetailsToBackground();
        OrcaPlayerActivity player = player(start);
        waitFor("trailer playing", () -> seekBar(player).getProgress() > 0);
        return player;
    }

    /** Waits until the player reports the error of a refused licence. */
    static void waitForLicenceRefusal() throws Exception {
        waitFor("licence refused", () -> ShadowLog.getLogsForTag("OrcaPlayerActivity").stream()
                .anyMatch(l -> l.msg.startsWith("onError player: MEDIA_ERROR_DRM_FAIL")));
    }

    /** Taps the player screen if its controls have faded, as a user does to bring them back. */
    static void showControls(Activity player) throws Exception {
        View controls = player.findViewById(R.id.mediaplayer_layout);
        if (!controls.isShown()) {
            long now = SystemClock.uptimeMillis();
            player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            waitFor("controls shown", controls::isShown);
        }
    }

    /** The next activity the app starts, once it does (a home intent left over from the start skipped). */
    static Intent nextStarted(Activity from) throws Exception {
        Intent next;
        do {
            waitFor("activity started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
            next = shadowOf(from).getNextStartedActivity();
        } while (next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        return next;
    }

    // ------------------------------------------------------------------ views and the stand-in

    static SeekBar seekBar(Activity player) {
        return (SeekBar) player.findViewById(R.id.player_seekbar);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Activity activityOf(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    /** The calls of this action (or to this path) the stand-in received, in order. */
    static List<String> received(String actionOrPath) {
        List<String> calls = new ArrayList<String>();
        for (String call : BackendServer.received()) {
            if (call.contains("action=" + actionOrPath + ",") || call.contains("action=" + actionOrPath + "}")
                    || call.startsWith(actionOrPath + " ")) {
                calls.add(call);
            }
        }
        return calls;
    }
}
