/*
 * Plays an episode of a series from the home screen through to the next one, under Robolectric.
 * The test opens series 3000, waits for its two seasons, sets the backend to paid, logs in, and
 * opens season 1 and then its first episode's page. It then passes the advert with the skip button
 * and lets the short stream reach the watch-next banner. Tapping the banner starts
 * StartPlayerActivity for episode 3102, whose player must show the next title and stream.
 * playButton finds the play button on whichever fragment shows the wanted synopsis.
 */
package it.mediaset.premiumplay.player;

import static it.mediaset.premiumplay.AppStart.visibleTexts;
import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.Steps;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.EpisodeDetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

/** Episode playback: near an episode's end the watch-next banner starts the next episode of the season. */
@RunWith(RobolectricTestRunner.class)
public class EpisodePlayerTest {

    @Test
    public void watchNextEpisodeBannerStartsTheNextEpisode() throws Exception {
        HomeActivity home = startApp();
        openDetail(home, 3000);
        DataModel model = ServerDataManager.getInstance().getDataModel();
        waitFor("seasons of the series", () -> Steps.seasons(model) != null && Steps.seasons(model).size() == 2);
        // The backend is set to paid and the started services run before the login, so the
        // logged-in user can play the episode.
        BackendServer.setPaid(true);
        AppStart.runStartedServices();
        Steps.logIn(home, "mario.rossi@example.com", "Password1");
        Steps.startSeason(home, model.getContentList(300).get(0));
        DetailActivity detail = build(DetailActivity.class, nextStarted(home));
        waitFor("episodes of season 1", () -> visibleTexts(detail).contains("L'arrivo"));
        // The episode row is looked up by view id 3101, the same number the StopContent check at
        // the end expects as the contentId of the first episode.
        assertTrue(detail.findViewById(3101).findViewById(R.id.serie_episode_item_header).performClick());
        EpisodeDetailActivity episode = build(EpisodeDetailActivity.class, nextStarted(detail));
        View play = playButton(episode, "Una nave sconosciuta entra in porto.");
        assertTrue(play.performClick());
        Intent advert = nextStarted(episode);
        sendDetailsToBackground();
        AdvOrcaPlayerActivity adv = advertUntilSkip(advert);
        adv.findViewById(R.id.skip_button).performClick();
        OrcaPlayerActivity player = player(nextStarted(adv));
        assertEquals("Il Porto - L'arrivo", text(player, R.id.mediaNameText));
        // near the episode's end (all of this short stream) the watch-next banner offers the next one
        View banner = player.findViewById(R.id.watch_next_episode_layout);
        // Passing banner::isShown as the condition rechecks the banner's visibility on every poll
        // and not just once.
        waitFor("watch-next banner", banner::isShown);
        assertTrue(visibleTexts(player).stream().anyMatch(t -> t.startsWith("Il prossimo episodio inizia tra")));
        assertTrue(player.findViewById(R.id.watch_episode_go_to_button).performClick());
        Intent start = nextStarted(player);
        assertEquals(StartPlayerActivity.class.getName(), start.getComponent().getClassName());
        // The next episode goes back through StartPlayerActivity with extra_content_id 3102. Its
        // player's stream URL ends in /hls/53102/master.m3u8.
        assertEquals(3102, start.getIntExtra("extra_content_id", 0));
        OrcaPlayerActivity second = player(start);
        waitFor("next episode playing", () -> seekBar(second).getProgress() > 0);
        assertEquals("Il Porto - La tempesta", text(second, R.id.mediaNameText));
        assertTrue(second.getIntent().getDataString().endsWith("/hls/53102/master.m3u8"));
        // The first StopContent received is for 3101, so leaving for the next episode reports the
        // stop of the one that was playing.
        assertTrue(received("StopContent").get(0).contains("contentId=3101"));
    }

    /** The play button of the episode page showing this synopsis, once shown. */
    private static View playButton(FragmentActivity activity, String synopsis) throws Exception {
        // A one-slot array lets the lambda hand the found view out, because a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        waitFor("play button of " + synopsis, () -> {
            // Every fragment is searched because several episode pages can hold a play button with
            // the same id. Only a shown button on a page containing this synopsis is taken, and
            // null fragments or fragments without a view are skipped.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                View v = f == null ? null : f.getView();
                View play = v == null ? null : v.findViewById(R.id.movie_detail_play_button);
                if (play != null && play.isShown() && Steps.findText(v, synopsis) != null) {
                    found[0] = play;
                    return true;
                }
            }
            return false;
        });
        // Set by the lambda at the moment it returned true, so it is the matching play button.
        return found[0];
    }
}
