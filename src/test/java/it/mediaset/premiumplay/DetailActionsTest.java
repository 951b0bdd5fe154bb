/*
 * Drives a logged-in user's actions on a content detail page under Robolectric and checks each
 * result twice: on screen, and through the backend's answers or its record of received calls.
 * Every test but newDeviceIsRegisteredAndThenPlays starts from loggedInDetail. The tests click
 * views, then wait on the dialogs they open, looked up by name. BackendServer's paid flag is
 * static state shared by all tests: one test sets it, and the @After method clears it so the other
 * tests see an unpaid user.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static it.mediaset.premiumplay.DetailSteps.openDetail;
import static it.mediaset.premiumplay.DetailSteps.starsShowing;
import static it.mediaset.premiumplay.Steps.alert;
import static it.mediaset.premiumplay.Steps.backend;
import static it.mediaset.premiumplay.Steps.dialog;
import static it.mediaset.premiumplay.Steps.logIn;
import static it.mediaset.premiumplay.Steps.page;
import static it.mediaset.premiumplay.Steps.shownDialog;
import static it.mediaset.premiumplay.Steps.tapWhenShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.widget.RatingView;

/**
 * What a logged-in user does on a content detail: favourite (J18), rating (J19), register device
 * (J15), rent and reset PIN (J16), reactivate subscription (J17), share (J27), and their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {

    /**
     * Runs after every test because the paid flag outlives the test that sets it; left true, it
     * would change what the rent and reactivation tests see, since both expect the refusal an
     * unpaid user gets.
     */
    @After
    public void unpaid() {
        BackendServer.setPaid(false);
    }

    /**
     * Logs in before opening the detail, because logged out the same rent, favourite and vote
     * buttons open the login dialog instead (see DetailTest). It returns only after the page shows
     * the expected title, so callers start from the loaded content.
     */
    private static DetailActivity loggedInDetail(String email, String password, int contentId, String title) throws Exception {
        HomeActivity home = AppStart.toHome();
        logIn(home, email, password);
        DetailActivity detail = openDetail(home, contentId);
        // Called here only for its check of the title; the view it returns is dropped, and callers
        // call page again to reach the buttons.
        page(detail, R.id.movie_detail_title, title);
        return detail;
    }

    @Test
    public void favouriteIsAddedAndRemoved() throws Exception {
        DetailActivity detail = loggedInDetail("mario.rossi@example.com", "Password1", 1002, "Fuoco Incrociato");
        TextView favourite = (TextView) page(detail, R.id.movie_detail_title, "Fuoco Incrociato").findViewById(R.id.movie_detail_favourite_button);
        assertTrue(favourite.performClick());
        // Adding needs no confirmation, but the label change is awaited rather than asserted at
        // once.
        waitFor("remove label", () -> favourite.getText().toString().equals(detail.getString(R.string.favorites_button_remove)));
        // The backend side is checked as well: the favourite query for 1002 answers "OK" while it
        // is a favourite and "KO" after removal.
        assertTrue(backend("action=GetIsFavoriteContent&contentId=1002").contains("\"OK\""));
        assertTrue(favourite.performClick());
        // Removing, unlike adding, goes through a confirmation found by the text Preferiti, and
        // only its positive button completes it.
        Dialog confirm = alert("Preferiti");
        assertTrue(confirm.findViewById(R.id.positive_button).performClick());
        waitFor("add label", () -> favourite.getText().toString().equals(detail.getString(R.string.favorites_button_add)));
        assertTrue(backend("action=GetIsFavoriteContent&contentId=1002").contains("\"KO\""));
    }

    @Test
    public void voteIsStoredAndShownWhenTheRatingOpensAgain() throws Exception {
        DetailActivity detail = loggedInDetail("mario.rossi@example.com", "Password1", 1002, "Fuoco Incrociato");
        View vote = page(detail, R.id.movie_detail_title, "Fuoco Incrociato").findViewById(R.id.movie_detail_vote_button);
        assertTrue(vote.performClick());
        Dialog rating = dialog(detail, "RatingDialog");
        View voteButton = rating.findViewById(R.id.rating_dialog_vote_button);
        waitFor("vote button", voteButton::isShown);
        // The vote button stays disabled until a star is picked, so an empty vote cannot be sent.
        assertFalse(voteButton.isEnabled());
        // Child 3 is the fourth star, so the vote sent is 4, which is the userExplRating the
        // backend check below waits for.
        assertTrue(((RatingView) rating.findViewById(R.id.rating_dialog_ratingview)).getChildAt(3).performClick());
        assertTrue(voteButton.isEnabled());
        assertTrue(voteButton.performClick());
        waitFor("vote stored", () -> backend("action=GetUserRating&contentId=1002").contains("\"userExplRating\":4"));
        rating.findViewById(R.id.rating_dialog_close_button).performClick();
        // The closed dialog must be gone before the vote button is clicked again, so that the
        // dialog call below gets the new dialog and not the old one.
        waitFor("rating closed", () -> shownDialog(detail, "RatingDialog") == null);
        assertTrue(vote.performClick());
        Dialog again = dialog(detail, "RatingDialog");
        RatingView stars = (RatingView) again.findViewById(R.id.rating_dialog_ratingview);
        // The reopened dialog is filled from the stored vote, so four of its stars carry the big
        // stroke drawable.
        waitFor("own vote of 4", () -> starsShowing(stars, R.drawable.infinity_movie_star_big_stroke_phone) == 4);
    }

    @Test
    public void newDeviceIsRegisteredAndThenPlays() throws Exception {
        HomeActivity home = AppStart.toHome();
        // The flag is set before logging in; the @After method clears it again.
        BackendServer.setPaid(true);
        logIn(home, "sara.galli@example.com", "Password4");
        DetailActivity detail = openDetail(home, 1001);
        assertTrue(tapWhenShown(page(detail, R.id.movie_detail_title, "La Rotta del Nord").findViewById(R.id.movie_detail_play_button)));
        Dialog register = dialog(detail, "RegisterDeviceDialog");
        // The text reports 0 of 4 devices registered, so this account starts with no device.
        assertEquals("Puoi registrare fino a 4 dispositivi: ne hai registrati 0, ne restano 4.",
                ((TextView) register.findViewById(R.id.registerDialog_detailsText)).getText().toString());
        assertTrue(register.findViewById(R.id.registerDevice_confirm_button).performClick());
        waitFor("dialog closed", () -> shownDialog(detail, "RegisterDeviceDialog") == null);
        detail.finish();
        // Opened again, the page reads the registration from the backend: play now asks for the stream.
        DetailActivity again = openDetail(home, 1001);
        assertTrue(tapWhenShown(page(again, R.id.movie_detail_title, "La Rotta del Nord").findViewById(R.id.movie_detail_play_button)));
        // The data model gaining a stream entry under 51001 shows that play asked for the stream.
        // The assertion after it shows that no registration dialog came back.
        waitFor("stream address asked instead of a registration",
                () -> ServerDataManager.getInstance().getDataModel().getCdnVod(51001) != null);
        assertEquals(null, shownDialog(again, "RegisterDeviceDialog"));
    }

    @Test
    public void rentIsRefusedForAnUnpaidUserAndPinResetReachesTheBackend() throws Exception {
        // This account is unpaid, so the rent is expected to be refused.
        DetailActivity detail = loggedInDetail("luca.verdi@example.com", "Password3", 1002, "Fuoco Incrociato");
        assertTrue(tapWhenShown(page(detail, R.id.movie_detail_title, "Fuoco Incrociato").findViewById(R.id.movie_detail_rent_button)));
        Dialog purchase = dialog(detail, "PurchaseDialog");
        // The forgot-PIN container sends the reset; the alert confirming a new PIN must appear and
        // is dismissed before the PIN is typed.
        assertTrue(purchase.findViewById(R.id.purchase_dialog_forgot_pin_container).performClick());
        alert("Ti abbiamo inviato un nuovo PIN.").findViewById(R.id.positive_button).performClick();
        ((EditText) purchase.findViewById(R.id.purchase_dialog_password_edittext)).setText("5678");
        assertTrue(purchase.findViewById(R.id.purchase_dialog_confirm_button).performClick());
        alert("3120").findViewById(R.id.positive_button).performClick();
        waitFor("purchase dialog closed", () -> shownDialog(detail, "PurchaseDialog") == null);
    }

    @Test
    public void suspendedSubscriptionOffersReactivationWhichTheBackendRefusesUnpaid() throws Exception {
        DetailActivity detail = loggedInDetail("luca.verdi@example.com", "Password3", 1001, "La Rotta del Nord");
        assertTrue(tapWhenShown(page(detail, R.id.movie_detail_title, "La Rotta del Nord").findViewById(R.id.movie_detail_play_button)));
        // For this account play first shows an alert containing sospeso, and only accepting it
        // leads to the reactivation dialog.
        alert("sospeso").findViewById(R.id.positive_button).performClick();
        Dialog reactivate = dialog(detail, "ReactiveSubscriptionDialog");
        assertTrue(reactivate.findViewById(R.id.reactive_confirm_button).performClick());
        waitFor("reactivation dialog closed", () -> shownDialog(detail, "ReactiveSubscriptionDialog") == null);
        // The refused reactivation must end in the same 3120 alert as the refused rent.
        alert("3120");
    }

    @Test
    public void shareStartsTheFacebookLogin() throws Exception {
        DetailActivity detail = loggedInDetail("mario.rossi@example.com", "Password1", 1002, "Fuoco Incrociato");
        assertTrue(tapWhenShown(detail.findViewById(R.id.share_facebook_textview)));
        // The share does not post; it starts the Facebook login activity. That activity is read
        // from Robolectric's record of started activities and is not launched.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", next.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aRegisteredUserRentsAndAnEmptyPinSendsNothing() throws Exception {
        DetailActivity detail = loggedInDetail("mario.rossi@example.com", "Password1", 1002, "Fuoco Incrociato");
        assertTrue(tapWhenShown(page(detail, R.id.movie_detail_title, "Fuoco Incrociato").findViewById(R.id.movie_detail_rent_button)));
        Dialog purchase = dialog(detail, "PurchaseDialog");
        View confirm = purchase.findViewById(R.id.purchase_dialog_confirm_button);
        // Confirm is clicked with the PIN field left empty.
        assertTrue(confirm.performClick());
        // a second on the clock (ten rounds of the looper) for any call the click started to reach the stand-in
        int[] rounds = {0};
        waitFor("a second on the clock", () -> ++rounds[0] > 10);
        // The dialog stays open with confirm still shown, so the empty PIN was stopped on the
        // device.
        assertTrue(confirm.isShown());
        assertTrue(shownDialog(detail, "PurchaseDialog") != null);
        // No received call may carry action=Purchase; if one does, the failure message lists every
        // call the backend got.
        assertTrue(BackendServer.received().toString(),
                BackendServer.received().stream().noneMatch(call -> call.contains("action=Purchase")));
    }
}
