/*
 * Checks the rules playback rests on under Robolectric, using the PlayerSteps helpers. It covers
 * an unpaid user's detail screen for film 1001, a trailer fast-forwarded to its end, and a playing
 * film whose player is paused. Results are read from the backend calls received by action name and
 * from the activities' state.
 */
package it.mediaset.premiumplay.player;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

/** The rules playback rests on: the rights gate, what a trailer skips, the position reported when the player goes. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * home(false) starts without payment. The missing play and download buttons only count once
     * the rights answer and the availability text have arrived, and every GetCDN request must be
     * for a trailer.
     */
    @Test
    public void unpaidUserGetsNoPlayButtonAndNoStream() throws Exception {
        DetailActivity detail = openDetail(home(false), 1001);
        View page = Steps.page(detail, R.id.movie_detail_title, "La Rotta del Nord");
        waitFor("rights answered", () -> !received("CheckAggregatedContentRights").isEmpty());
        waitFor("availability shown", () -> AppStart.visibleTexts(detail).stream().anyMatch(t -> t.startsWith("Disponibile fino al")));
        assertFalse(page.findViewById(R.id.movie_detail_play_button).isShown());
        assertFalse(page.findViewById(R.id.movie_detail_download_button).isShown());
        assertTrue(received("GetCDN").stream().allMatch(call -> call.contains("type=TRAILER")));
    }

    @Test
    public void trailerEndsWithoutStopContentOrEndScreen() throws Exception {
        OrcaPlayerActivity player = trailerFromDetail(home(true), 1001, "La Rotta del Nord");
        assertTrue(player.findViewById(R.id.fast_forward_image_view).performClick());
        waitFor("trailer finished", player::isFinishing);
        // Every activity the finished trailer starts must be HomeActivity, so no end screen opens
        // and no StopContent is sent.
        for (Intent started; (started = shadowOf(player).getNextStartedActivity()) != null; ) {
            assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        }
        assertTrue(received("StopContent").isEmpty());
    }

    @Test
    public void contentPlayerSentToTheBackgroundReportsItsPositionAndCloses() throws Exception {
        OrcaPlayerActivity player = playingFromDetail(home(true), 1001, "La Rotta del Nord");
        waitFor("a few seconds in", () -> seekBar(player).getProgress() >= 3000);
        // Pausing the player after at least 3000 of progress must send a StopContent for 1001
        // whose bookmark is not 0, and the player must then be finishing.
        lastPlayer.pause();
        waitFor("stop content", () -> !received("StopContent").isEmpty());
        assertTrue(received("StopContent").get(0).contains("contentId=1001"));
        assertFalse(received("StopContent").get(0).contains("bookmark=0,"));
        assertTrue(player.isFinishing());
    }
}
