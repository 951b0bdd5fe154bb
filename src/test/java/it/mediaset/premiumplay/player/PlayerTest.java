/*
 * Drives playback end to end under Robolectric: each test gets home through PlayerSteps, opens a
 * content's detail, presses play and follows the screens the app starts (advert,
 * StartPlayerActivity, OrcaPlayerActivity, EndPlayerActivity), building each from the intent it
 * pulls. Assertions read the player's views (seek bar, title, splash) and the calls BackendServer
 * recorded, filtered through PlayerSteps.received. Because PlayerSteps keeps the last player and
 * the background details in static fields, a test relies on startApp clearing them at its start.
 * Positions are checked as lower bounds or ranges, never as exact values, since time passes inside
 * the waits.
 */
package it.mediaset.premiumplay.player;

import static it.mediaset.premiumplay.AppStart.visibleTexts;
import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.discretix.EndPlayerActivity;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

/**
 * Playback from a content's detail page: advert, player, licence, tracks, controls and
 * the session reports. The stand-in's licence server answers only once a test has set it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void contentPlaysTheStandInsStreamOnceItsLicenceIsGranted() throws Exception {
        // A paid home lets the licence be granted, so playingFromDetail returns only once the seek
        // bar has moved past zero.
        OrcaPlayerActivity player = playingFromDetail(home(true), 1001, "La Rotta del Nord");
        assertEquals("La Rotta del Nord", text(player, R.id.mediaNameText));
        // The intent's data is the HLS master playlist on BackendServer's local port, under the
        // stream's cp_id 51001 rather than the content id 1001.
        assertEquals("http://127.0.0.1:" + BackendServer.getPort() + "/hls/51001/master.m3u8", player.getIntent().getDataString());
        assertEquals(20000, seekBar(player).getMax());
        // The position is sampled and then must grow by at least 1000 on the seek bar, which shows
        // playback keeps going rather than a single progress update.
        int at = seekBar(player).getProgress();
        waitFor("position advancing", () -> seekBar(player).getProgress() >= at + 1000);
        assertFalse(player.findViewById(R.id.player_splash_image).isShown());
        // Exactly one licence request is expected for the play, and it must carry the stream's
        // cp_id.
        assertEquals(1, received("GetWidevineExternalKey").size());
        assertTrue(received("GetWidevineExternalKey").get(0).contains("cp_id=51001"));
        // The keep-alive is waited for rather than asserted at once; while the player is still
        // open no StopContent may have been sent.
        waitFor("keep-alive", () -> !received("KeepAlive").isEmpty());
        assertTrue(received("KeepAlive").get(0).contains("contentId=1001"));
        assertTrue(received("StopContent").isEmpty());
    }

    @Test
    public void unpaidLicenceIsRefusedAndTheContentDoesNotPlay() throws Exception {
        // The advert is skipped by hand so that BackendServer can be switched to unpaid between
        // the rights check and the licence request, which playFromDetail leaves no room for.
        AdvOrcaPlayerActivity adv = advertUntilSkip(pressPlay(detailPage(home(true), 1001, "La Rotta del Nord")));
        adv.findViewById(R.id.skip_button).performClick();
        // rights and stream were granted; the licence server now answers as for an unpaid user
        BackendServer.setPaid(false);
        // The player is built only after the switch, so its licence request meets the unpaid
        // answer.
        OrcaPlayerActivity player = player(nextStarted(adv));
        // The refusal is detected in the log: a line of the OrcaPlayerActivity tag starting with
        // the MEDIA_ERROR_DRM_FAIL error.
        waitForLicenceRefusal();
        // The licence was still requested for cp_id=51001, so the refusal is the server's answer
        // and not a request that was never made.
        assertTrue(received("GetWidevineExternalKey").get(0).contains("cp_id=51001"));
        assertEquals("La Rotta del Nord", text(player, R.id.mediaNameText));
        // the screen stays on the content's splash: nothing plays and no session starts
        assertTrue(player.findViewById(R.id.player_splash_image).isShown());
        assertEquals(0, seekBar(player).getProgress());
        assertTrue(received("KeepAlive").isEmpty());
    }

    @Test
    public void trailerPlaysFromTheDetailsExtrasWithoutAdvertOrLicence() throws Exception {
        // No login follows, so runStartedServices is called by hand as home(...) would call it;
        // the trailer must play without a user or a paid flag.
        HomeActivity home = startApp();
        AppStart.runStartedServices();
        // trailerFromDetail goes from the detail's extras straight to StartPlayerActivity, with no
        // advert screen in between.
        OrcaPlayerActivity player = trailerFromDetail(home, 1001, "La Rotta del Nord");
        assertEquals("http://127.0.0.1:" + BackendServer.getPort() + "/hls/51001/trailer.m3u8", player.getIntent().getDataString());
        assertEquals("La Rotta del Nord", text(player, R.id.mediaNameText));
        assertEquals(20000, seekBar(player).getMax());
        int at = seekBar(player).getProgress();
        waitFor("position advancing", () -> seekBar(player).getProgress() >= at + 1000);
        // Neither a licence nor an advert call may reach BackendServer for the trailer, which is
        // served as trailer.m3u8 under the same cp_id.
        assertTrue(received("GetWidevineExternalKey").isEmpty());
        assertTrue(received("GetAdv").isEmpty());
    }

    @Test
    public void advertPlaysBeforeTheContentReportsItsImpressionAndHandsOverWhenComplete() throws Exception {
        // The advert is built step by step here instead of through advertUntilSkip, so the
        // countdown can be seen before any skip button.
        Intent advert = pressPlay(detailPage(home(true), 1001, "La Rotta del Nord"));
        assertEquals(AdvOrcaPlayerActivity.class.getName(), advert.getComponent().getClassName());
        AdvOrcaPlayerActivity adv = Robolectric.buildActivity(AdvOrcaPlayerActivity.class, advert).setup().get();
        adv.surfaceCreated(null);
        waitFor("countdown", () -> adv.findViewById(R.id.countdown_text_view).isShown());
        // While the countdown shows, skip must stay hidden; the test then lets the advert run out
        // instead of tapping skip.
        assertFalse(adv.findViewById(R.id.skip_button).isShown());
        // The impression path names the advert ADV1 and the content 1001; it is awaited before the
        // hand-over so the count below proves it was sent once and not again at completion.
        waitFor("impression reported", () -> !received("/adv/impression/ADV1/1001").isEmpty());
        Intent start = nextStarted(adv);
        assertEquals(1, received("/adv/impression/ADV1/1001").size());
        assertEquals(StartPlayerActivity.class.getName(), start.getComponent().getClassName());
        // The hand-over intent carries the content id and the same master playlist that the
        // content test plays.
        assertEquals(1001, start.getIntExtra("extra_content_id", 0));
        assertTrue(start.getStringExtra("video_url").endsWith("/hls/51001/master.m3u8"));
    }

    @Test
    public void settingsListTheStreamsTracksAndAChoiceIsApplied() throws Exception {
        OrcaPlayerActivity player = playingFromDetail(home(true), 1001, "La Rotta del Nord");
        // openSettings waits for exactly four rows, which mix subtitle and audio choices.
        ListView list = openSettings(player, 4);
        assertEquals(Arrays.asList("NO SUB", "SUB ITALIANO", "AUDIO ITA", "AUDIO ENG"), rows(list));
        // Row 2, the first audio track, starts checked; choosing row 3 must uncheck it, so audio
        // choices exclude each other.
        assertTrue(checked(list, 2));
        choose(player, list, 3);
        assertFalse(checked(list, 2));
        // Row 1 turns the Italian subtitles on, whose first cue the steps below look for.
        choose(player, list, 1);
        // back to the start, where the subtitle file's first cue (the title) shows over the video
        assertTrue(player.findViewById(R.id.fast_backward_image_view).performClick());
        // The cue is searched in a WebView under the video surface, by the data last loaded into
        // it with loadDataWithBaseURL.
        waitFor("subtitle cue", () -> {
            WebView cues = findWebView(player.findViewById(R.id.VideoSurface));
            return cues != null && shadowOf(cues).getLastLoadDataWithBaseURL() != null
                    && shadowOf(cues).getLastLoadDataWithBaseURL().data.contains("La Rotta del Nord");
        });
    }

    @Test
    public void pauseResumeSeekAndTheSavedBookmarkTheNextPlayStartsFrom() throws Exception {
        HomeActivity home = home(true);
        OrcaPlayerActivity player = playingFromDetail(home, 1001, "La Rotta del Nord");
        View playPause = player.findViewById(R.id.player_playpause_btn);
        // The first click pauses; the position is read right after so the idle below can show it
        // holds.
        assertTrue(playPause.performClick());
        int paused = seekBar(player).getProgress();
        // two seconds go by on the clock while paused: the position holds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, seekBar(player).getProgress());
        assertTrue(playPause.performClick());
        // After resuming, the same two seconds of idle must advance the seek bar by at least 1000;
        // the message shows both values on failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seekBar(player).getProgress() + " after " + paused, seekBar(player).getProgress() >= paused + 1000);
        // A user's drag is imitated by its three calls: start tracking, set progress to 12000,
        // stop tracking, after which the player seeks.
        player.onStartTrackingTouch(seekBar(player));
        seekBar(player).setProgress(12000);
        player.onStopTrackingTouch(seekBar(player));
        waitFor("at 12 s", () -> seekBar(player).getProgress() >= 12000);
        // The player is paused near 12 s before exiting; the bookmark is then accepted from 12000
        // up to but not including 14000, allowing for time passed in the waits.
        assertTrue(playPause.performClick());
        assertTrue(player.findViewById(R.id.exitPlayer).performClick());
        waitFor("stop reported", () -> !received("StopContent").isEmpty());
        // The bookmark is read from the text of the first recorded StopContent call, for example
        // bookmark=12400 gives 12400.
        Matcher m = Pattern.compile("bookmark=(\\d+)").matcher(received("StopContent").get(0));
        assertTrue(m.find());
        int bookmark = Integer.parseInt(m.group(1));
        assertTrue("bookmark " + bookmark, bookmark >= 12000 && bookmark < 14000);
        // Exiting the player starts EndPlayerActivity, which the test only checks by class and
        // does not build.
        assertEquals(EndPlayerActivity.class.getName(), nextStarted(player).getComponent().getClassName());
        // the next play of the content shows the advert again, then starts from the bookmark the stand-in saved
        AdvOrcaPlayerActivity adv = advertUntilSkip(pressPlay(detailPage(home, 1001, "La Rotta del Nord")));
        adv.findViewById(R.id.skip_button).performClick();
        Intent start = nextStarted(adv);
        // The second play's intent must carry the saved bookmark; the default of -1 makes a
        // missing extra fail instead of matching 0.
        assertEquals(bookmark, start.getIntExtra("extra_bookmark", -1));
        OrcaPlayerActivity again = player(start);
        // Progress at or past the bookmark shows the new player started from it and not from zero.
        waitFor("playing from the bookmark", () -> seekBar(again).getProgress() >= bookmark);
    }

    @Test
    public void theMenuKeyOpensTheAdditionalMenuWhichListsTheUsersFavourites() throws Exception {
        HomeActivity home = home(true);
        // The favourite is set directly on BackendServer before playing, so the menu has exactly
        // one to list.
        Steps.backend("action=SetFavorite&contentId=1002&isFavorite=Y");
        OrcaPlayerActivity player = playingFromDetail(home, 1001, "La Rotta del Nord");
        // The menu key is sent as its key-up event, and the player must report it handled.
        assertTrue(player.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // The search starts at the root view holding favorites_text_view, so it covers the whole
        // menu.
        View menu = player.findViewById(R.id.favorites_text_view).getRootView();
        assertTrue(Steps.clickText(menu, "Preferiti"));
        // The favourite row is found by its tag, the content id 1002, and the count (1) among the
        // menu's texts.
        waitFor("the favourite listed", () -> Steps.findByTag(menu, 1002) != null);
        assertTrue(Steps.texts(menu).toString(), Steps.texts(menu).contains("(1)"));
    }

    @Test
    public void contentWatchedToTheEndOpensTheEndOfPlayerScreenAndSavesNoBookmark() throws Exception {
        OrcaPlayerActivity player = playingFromDetail(home(true), 1001, "La Rotta del Nord");
        // a jump forward lands a second before the end
        assertTrue(player.findViewById(R.id.fast_forward_image_view).performClick());
        // The jump near the end makes the app start EndPlayerActivity by itself, with no exit tap.
        Intent end = nextStarted(player);
        assertEquals(EndPlayerActivity.class.getName(), end.getComponent().getClassName());
        EndPlayerActivity screen = Robolectric.buildActivity(EndPlayerActivity.class, end).setup().get();
        waitFor("end screen", () -> visibleTexts(screen).contains("LA ROTTA DEL NORD"));
        // the end screen covers the player, which the system then pauses
        lastPlayer.pause();
        // StopContent comes only after the pause; bookmark=0 must be followed by a comma so a
        // longer number starting with 0 does not match.
        waitFor("stop content", () -> !received("StopContent").isEmpty());
        assertTrue(received("StopContent").get(0), received("StopContent").get(0).contains("bookmark=0,"));
    }

    @Test
    public void aFilmStillPlayingWhenTheAppEndsIsReportedAtTheNextStartWithItsBookmarkShareOfTheDuration() throws Exception {
        HomeActivity home = home(true);
        // the user stopped the film earlier at 3060 (the stand-in's duration of it is 6120)
        Steps.backend("action=StopContent&contentId=1001&bookmark=3060");
        playingFromDetail(home, 1001, "La Rotta del Nord");
        // the app's process ends while the film plays, before the player reports its stop
        AppStart.endProcess();
        // Launching again sends the pending report; it is told apart from other StopContent calls
        // by its visionPercentage field.
        AppStart.launch();
        waitFor("stop content of the last play", () -> received("StopContent").stream().anyMatch(c -> c.contains("visionPercentage=")));
        String stop = received("StopContent").stream().filter(c -> c.contains("visionPercentage=")).findFirst().get();
        assertTrue(stop, stop.contains("contentId=1001,") && stop.contains("bookmark=3060,"));
        Matcher share = Pattern.compile("visionPercentage=([^,}]*)").matcher(stop);
        assertTrue(stop, share.find());
        // The share is compared as Java prints the double: 3060 / 6120.0 = 0.5, so the field must
        // read 0.5.
        assertEquals(stop, String.valueOf(3060 / 6120.0), share.group(1));
    }

    // ------------------------------------------------------------------ settings list, subtitles

    private static ListView openSettings(OrcaPlayerActivity player, int rows) throws Exception {
        // The settings action sits in the player controls, which may have faded; showControls taps
        // them back first.
        showControls(player);
        assertTrue(player.findViewById(R.id.playerSettingsMenuAction).performClick());
        ListView list = (ListView) player.findViewById(R.id.setting_list_view);
        // Waiting for the row count as well as visibility means the adapter has filled the list,
        // not only opened it.
        waitFor("settings list", () -> list.isShown() && list.getChildCount() == rows);
        return list;
    }

    private static List<String> rows(ListView list) {
        // Only the list's child views are read, which are the rows currently laid out.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((CheckedTextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static boolean checked(ListView list, int row) {
        // Each row is taken to be a CheckedTextView; any other row view would throw
        // ClassCastException.
        return ((CheckedTextView) list.getChildAt(row)).isChecked();
    }

    /** Picks a row of the settings list (which closes it) and reopens the list once it has applied it. */
    private static void choose(OrcaPlayerActivity player, ListView list, int row) throws Exception {
        // Position and id are passed as the same number, as for an adapter whose ids are its
        // positions.
        list.performItemClick(list.getChildAt(row), row, row);
        assertFalse(list.isShown());
        showControls(player);
        assertTrue(player.findViewById(R.id.playerSettingsMenuAction).performClick());
        // The reopened list must show the row checked, proving the choice was applied and not only
        // tapped.
        waitFor("row " + row + " chosen", () -> list.isShown() && checked(list, row));
    }

    /**
     * Depth-first search: the view itself, then each child in order; the first WebView found is
     * returned, null if none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition makes a plain View skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
