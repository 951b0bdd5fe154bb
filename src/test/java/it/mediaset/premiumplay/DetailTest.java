/*
 * Checks what the film and series detail pages show and where their controls lead, starting from
 * home with no login. Each test opens a detail through openDetail, which taps the content's tile
 * and builds the activity that tile starts. Screen values are polled with waitFor rather than read
 * once. Drawn stars are counted by the drawable resource each star image was created from.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.AppStart.visibleTexts;
import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.DetailSteps.openDetail;
import static it.mediaset.premiumplay.DetailSteps.starsShowing;
import static it.mediaset.premiumplay.Steps.dialog;
import static it.mediaset.premiumplay.Steps.findByTag;
import static it.mediaset.premiumplay.Steps.page;
import static it.mediaset.premiumplay.Steps.shownDialog;
import static it.mediaset.premiumplay.Steps.tapWhenShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.EpisodeDetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.widget.RatingView;

/** Content and series detail (J11, J12), opened from a home rail as a user taps it, and its logged-out rules. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Test
    public void filmDetailShowsSynopsisSimilarTitlesRentPriceAndAverageRating() throws Exception {
        HomeActivity home = AppStart.toHome();
        DetailActivity detail = openDetail(home, 1002);
        View page = page(detail, R.id.movie_detail_title, "Fuoco Incrociato");
        TextView synopsis = (TextView) page.findViewById(R.id.movie_detail_synopsis);
        waitFor("synopsis", () -> synopsis.getText().toString().equals("Due agenti sulle tracce di un trafficante d'armi."));
        // A similar title is found by its content id 1006 set as a view tag, the way tiles carry
        // their content.
        waitFor("similar title of the same genre", () -> findByTag(page, 1006) != null);
        TextView rent = (TextView) page.findViewById(R.id.movie_detail_rent_button);
        waitFor("rent offer with its price", () -> rent.isShown() && rent.getText().toString().equals("Noleggia \u20AC 3.99"));
        RatingView rating = (RatingView) page.findViewById(R.id.movie_detail_rating);
        // An average of 3.6 is drawn as three full stars for the whole part and one half star for
        // the 0.6.
        waitFor("average rating 3.6", () -> starsShowing(rating, R.drawable.infinity_movie_star_medium_full_phone) == 3
                && starsShowing(rating, R.drawable.infinity_movie_star_medium_half_phone) == 1);
    }

    @Test
    public void seriesPageListsTheFirstSeasonsEpisodesAndAPhoneTapOpensTheEpisode() throws Exception {
        HomeActivity home = AppStart.toHome();
        DetailActivity detail = openDetail(home, 3000);
        waitFor("episodes of season 1", () -> visibleTexts(detail).contains("L'arrivo") && visibleTexts(detail).contains("La tempesta"));
        // On a phone, a tap on the header of the episode row with view id 3101 starts
        // EpisodeDetailActivity. That activity is then built from the recorded intent to check its
        // synopsis.
        assertTrue(detail.findViewById(3101).findViewById(R.id.serie_episode_item_header).performClick());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), next.getComponent().getClassName());
        EpisodeDetailActivity episode = Robolectric.buildActivity(EpisodeDetailActivity.class, next).setup().get();
        waitFor("episode synopsis", () -> visibleTexts(episode).contains("Una nave sconosciuta entra in porto."));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletSeriesPageSwitchesSeasonsWithItsSeasonChoice() throws Exception {
        // The sw600dp-land qualifier gives the tablet layout, where seasons are picked from a
        // radio group instead.
        DetailActivity detail = openDetail(AppStart.toHome(), 3000);
        waitFor("episodes of season 1", () -> visibleTexts(detail).contains("L'arrivo"));
        RadioGroup seasons = (RadioGroup) detail.findViewById(R.id.serie_detail_serie_radiogroup);
        // Series 3000 has two seasons, one radio button each.
        assertEquals(2, seasons.getChildCount());
        assertTrue(seasons.isShown());
        // a radio button takes the tap by checking itself
        seasons.getChildAt(1).performClick();
        // Season 2's episodes must replace season 1's, so the old title has to be gone as well as
        // the new one present.
        waitFor("episodes of season 2", () -> visibleTexts(detail).contains("Il ritorno") && !visibleTexts(detail).contains("L'arrivo"));
    }

    // ------------------------------------------------------------------ rules when logged out

    @Test
    public void loggedOutRentFavouriteAndVoteOpenTheLoginDialog() throws Exception {
        HomeActivity home = AppStart.toHome();
        DetailActivity detail = openDetail(home, 1002);
        View page = page(detail, R.id.movie_detail_title, "Fuoco Incrociato");
        // The three buttons are tapped in turn, and each one must open the login dialog.
        for (int id : new int[] { R.id.movie_detail_rent_button, R.id.movie_detail_favourite_button, R.id.movie_detail_vote_button }) {
            assertTrue(tapWhenShown(page.findViewById(id)));
            dialog(detail, "LoginDialog").findViewById(R.id.login_dialog_close_button).performClick();
            // Waiting for the closed dialog to go lets the next pass find a fresh login dialog and
            // not the one just closed.
            waitFor("login dialog closed", () -> shownDialog(detail, "LoginDialog") == null);
        }
        // Tapping vote must not have opened the rating dialog behind the login.
        assertEquals(null, shownDialog(detail, "RatingDialog"));
    }
}
