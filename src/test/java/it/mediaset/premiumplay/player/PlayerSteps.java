package it.mediaset.premiumplay.player;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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

/** Steps shared by the player tests: start and log in, open a detail as a user taps it, follow the screens it starts. */
final class PlayerSteps {

    /** The detail screens built so far, which the system sends to the background when a screen starts over them. */
    private static final List<ActivityController<? extends Activity>> behind = new ArrayList<ActivityController<? extends Activity>>();

    /** The controller of the last player screen built, to move it through its lifecycle as the system does. */
    static ActivityController<OrcaPlayerActivity> lastPlayer;

    private PlayerSteps() {
    }

    // ------------------------------------------------------------------ start, login, detail

    /** The app's start to home, as a new run. */
    static HomeActivity startApp() throws Exception {
        behind.clear();
        return AppStart.toHome();
    }

    /** Home with a logged-in user; the stand-in answers as for a paying user or not. */
    static HomeActivity home(boolean paid) throws Exception {
        HomeActivity home = startApp();
        BackendServer.setPaid(paid);
        runServices();
        logIn(home, "mario.rossi@example.com", "Password1");
        return home;
    }

    /** Runs the services the app started (the download service makes the DownloadManager), as the system would. */
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    static void logIn(FragmentActivity home, String email, String password) throws Exception {
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        home.findViewById(R.id.menu_user_container).performClick();
        waitFor("LoginDialog shown", () -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LoginDialog");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        DialogFragment login = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        ((TextView) login.getDialog().findViewById(R.id.login_dialog_email_edittext)).setText(email);
        ((TextView) login.getDialog().findViewById(R.id.login_dialog_password_edittext)).setText(password);
        login.getDialog().findViewById(R.id.login_dialog_login_button).performClick();
        waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null);
    }

    /** Taps the tile of a content on home (scrolling the rails as a user does) and builds the detail it starts. */
    static DetailActivity openDetail(Activity from, int contentId) throws Exception {
        waitFor("tile " + contentId, () -> findByTag(from.getWindow().getDecorView(), contentId) != null || scrollDown(from));
        assertTrue(findByTag(from.getWindow().getDecorView(), contentId).performClick());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        return build(DetailActivity.class, next);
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

    /** The detail page (pager fragment view) whose title shows this text, once loaded. */
    static View page(FragmentActivity detail, String title) throws Exception {
        View[] found = new View[1];
        waitFor("page " + title, () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                View v = f == null ? null : f.getView();
                TextView t = v == null ? null : (TextView) v.findViewById(R.id.movie_detail_title);
                if (t != null && title.equalsIgnoreCase(t.getText().toString())) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The detail page of a content, opened from home, showing its play button. */
    static View detailPage(Activity home, int contentId, String title) throws Exception {
        DetailActivity detail = openDetail(home, contentId);
        View page = page(detail, title);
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
        View page = page(openDetail(home, contentId), title);
        waitFor("trailer in the extras", () -> findText(page, "Trailer " + title) != null);
        View item = findText(page, "Trailer " + title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        assertTrue(item.performClick());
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

    /** The shown text view with exactly this text, or null. */
    static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** The shown view whose tag is the content with this id, or null. */
    private static View findByTag(View view, int contentId) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getTag() instanceof GenericData && Integer.valueOf(contentId).equals(((GenericData) view.getTag()).getContentId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByTag(((ViewGroup) view).getChildAt(i), contentId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the home rails one row further down, as a user swipes; false (keep waiting) in any case. */
    private static boolean scrollDown(Activity from) {
        View list = from.findViewById(R.id.home_list_container);
        if (list instanceof ListView && list.isShown()) {
            ListView rails = (ListView) list;
            rails.setSelection(Math.min(rails.getLastVisiblePosition() + 1, rails.getCount() - 1));
        }
        return false;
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
