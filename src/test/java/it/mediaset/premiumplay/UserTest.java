/*
 * End-to-end tests that drive the user's screens from the app's start, through the Steps helpers
 * and AppStart, against the local BackendServer. Each test opens home, acts as a finger would
 * (menu, dialogs, lists), and then polls with AppStart.waitFor until the app's state catches up.
 * Results are checked in three places: the views, the shared ServerDataManager model or data
 * store, and the server itself, which Steps.backend queries with the app's own avs_cookie. The
 * restart tests call finish, endProcess and launch in that order, so that only what the app stored
 * survives into the second start.
 */
package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.UserSteps.ANNA;
import static it.mediaset.premiumplay.UserSteps.MARIO;
import static it.mediaset.premiumplay.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.activity.UpdateActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.user.settings.SettingsFactory;

/** Login, silent re-login, logout and the user's own sections, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Joins the menu's info line with the name line, adding the name only while its view is
     * VISIBLE. A hidden name view that still holds an old name therefore cannot satisfy a contains
     * check. For example, with info "Accedi" and the name hidden, the result is "Accedi ".
     */
    private static String menuUser(HomeActivity home) {
        return ((TextView) view(home, R.id.menu_user_info)).getText() + " "
                + (view(home, R.id.menu_user_name).getVisibility() == View.VISIBLE
                        ? ((TextView) view(home, R.id.menu_user_name)).getText() : "");
    }

    @Test
    public void loginFromTheMenuShowsTheUserAndHisSections() throws Exception {
        HomeActivity home = AppStart.toHome();
        String before = menuUser(home);
        Steps.logIn(home, MARIO, "Password1", false);
        AppStart.waitFor("menu shows Mario", () -> menuUser(home).contains("Mario"));
        // The snapshot was taken before logging in, so this proves the name came from the login
        // and was not already in the menu.
        assertFalse(before, before.contains("Mario"));
        assertTrue(Steps.texts(view(home, R.id.menu_fragment_container)).toString(),
                Steps.texts(view(home, R.id.menu_fragment_container)).contains("PREFERITI"));
    }

    @Test
    public void loginWithAnEmptyPasswordSendsNothing() throws Exception {
        HomeActivity home = AppStart.toHome();
        Dialog login = Steps.openLogin(home);
        Steps.typeLogin(login, MARIO, "", false);
        // a second on the clock (ten rounds of the looper) for any call the click started to reach the stand-in
        int[] rounds = {0};
        AppStart.waitFor("a second on the clock", () -> ++rounds[0] > 10);
        // A disabled button and an open dialog mean the empty password was refused on the phone
        // itself.
        assertFalse(login.findViewById(R.id.login_dialog_login_button).isEnabled());
        assertTrue(login.isShowing());
        assertNull(ServerDataManager.getInstance().getDataModel().getUser());
        // Matching "action=Login," or "action=Login}" catches the Login call whether another
        // parameter follows it or it closes the parameter map. A longer action name that only
        // begins with Login does not match.
        assertTrue(BackendServer.received().toString(), BackendServer.received().stream()
                .noneMatch(call -> call.contains("action=Login,") || call.contains("action=Login}")));
    }

    @Test
    public void aWrongPasswordShowsTheServersRefusal() throws Exception {
        HomeActivity home = AppStart.toHome();
        Dialog login = Steps.openLogin(home);
        Steps.typeLogin(login, MARIO, "wrong", false);
        TextView error = (TextView) login.findViewById(R.id.login_dialog_error_message);
        AppStart.waitFor("error shown", () -> error.getVisibility() == View.VISIBLE);
        // The whole message is compared, so it must carry the server's refusal text and its code
        // exactly. A re-enabled button lets the user try again.
        assertEquals("Nome utente o password errati (codice 2001).", error.getText().toString());
        assertTrue(login.findViewById(R.id.login_dialog_login_button).isEnabled());
        assertNull(ServerDataManager.getInstance().getDataModel().getUser());
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() throws Exception {
        HomeActivity home = AppStart.toHome();
        Steps.logIn(home, MARIO, "Password1", false);
        Steps.logOut(home);
        AppStart.waitFor("menu without Mario", () -> !menuUser(home).contains("Mario"));
        // The query reuses the cookie the app held, so getting ACN_3001 back shows the server
        // closed that session, not only the menu.
        assertTrue(Steps.backend("action=GetProfile").contains("ACN_3001"));
        assertFalse(Steps.texts(view(home, R.id.menu_fragment_container)).contains("PREFERITI"));
    }

    @Test
    public void aRememberedUserIsLoggedInSilentlyAtTheNextStart() throws Exception {
        HomeActivity first = AppStart.toHome();
        Steps.logIn(first, MARIO, "Password1", true);
        // The activity is finished before the process ends, so the next launch builds everything
        // again. Only what the data store kept can bring the user back.
        first.finish();
        AppStart.endProcess();
        HomeActivity home = AppStart.launch();
        // Both the user and the HomeFragment are awaited, so the silent login must finish without
        // the login dialog standing in front of home.
        AppStart.waitFor("silent login and home", () -> ServerDataManager.getInstance().getDataModel().getUser() != null
                && home.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        AppStart.waitFor("menu shows Mario", () -> menuUser(home).contains("Mario"));
        assertEquals("Mario", ServerDataManager.getInstance().getDataModel().getUser().getProfileData().getFirstName());
    }

    @Test
    public void aRememberedUserTheServerNoLongerKnowsStartsLoggedOut() throws Exception {
        HomeActivity first = AppStart.toHome();
        Steps.logIn(first, MARIO, "Password1", true);
        first.finish();
        AppStart.endProcess();
        BackendServer.stop(); // the server forgets its sessions and remembered devices
        BackendServer.start();
        HomeActivity home = AppStart.launch();
        // Waiting for a rail title makes sure the start went all the way through after the silent
        // login failed.
        AppStart.waitFor("home", () -> home.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null
                && AppStart.visibleTexts(home).contains("FILM D'AZIONE"));
        assertNull(ServerDataManager.getInstance().getDataModel().getUser());
        // The remembered flag is cleared as well, so the next start will not try again with
        // credentials the server rejects.
        assertFalse(ServerDataManager.getInstance().getDataStore().retrieveLoginRememberUser());
    }

    @Test
    public void logoutForgetsTheRememberedUser() throws Exception {
        HomeActivity first = AppStart.toHome();
        Steps.logIn(first, MARIO, "Password1", true);
        Steps.logOut(first);
        first.finish();
        AppStart.endProcess();
        HomeActivity home = AppStart.launch();
        // The user was remembered before the logout, so a null user here shows the logout also
        // dropped what the store would replay.
        AppStart.waitFor("home", () -> home.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null
                && AppStart.visibleTexts(home).contains("FILM D'AZIONE"));
        assertNull(ServerDataManager.getInstance().getDataModel().getUser());
    }

    @Test
    public void afterLoginTheLiveChoiceOpensTheLiveCategory() throws Exception {
        HomeActivity home = AppStart.toHome();
        // This account's login opens GetSettingsDialog, whose live button leads to a category leaf
        // rather than to the home rails.
        Steps.logIn(home, "giorgio.bruni@example.com", "Password5", false);
        Dialog choice = Steps.dialog(home, "GetSettingsDialog");
        choice.findViewById(R.id.go_to_live_button).performClick();
        AppStart.waitFor("live category", () -> home.getSupportFragmentManager().findFragmentByTag("CategoryLeafFragment") != null
                && AppStart.visibleTexts(home).contains("Film d'azione"));
        // The dialog must be dismissed, not just covered by the category.
        assertFalse(Steps.shownDialog(home, "GetSettingsDialog") != null);
    }

    @Test
    public void aNewUserPicksPreferencesAndTheVoteReachesTheServer() throws Exception {
        HomeActivity home = AppStart.toHome();
        Steps.logIn(home, ANNA, "Password2", false);
        // A user with no votes gets the cold-start dialog right after login.
        Dialog coldStart = Steps.dialog(home, "ColdStartFragment");
        GridView grid = (GridView) coldStart.findViewById(R.id.cold_start_gridView);
        assertTrue(grid.getAdapter().getCount() > 0);
        View close = coldStart.findViewById(R.id.dialog_fragment_close_button);
        assertFalse("closing needs the minimum of votes", close.isEnabled());
        // Uses the grid's laid-out first child when there is one. Otherwise it builds the row from
        // the adapter, so the click has a view even if layout has not run.
        View first = grid.getChildCount() > 0 ? grid.getChildAt(0) : grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(first, 0, grid.getAdapter().getItemId(0));
        coldStart.findViewById(R.id.dialog_fragment_bottom_text1).performClick();
        int id = ((GenericData) grid.getAdapter().getItem(0)).getContentId();
        // Polls the server for the first item's rating. Any exception from the HTTP call counts as
        // not stored yet, so the wait continues instead of failing.
        AppStart.waitFor("vote stored", () -> {
            try {
                return Steps.backend("action=GetUserRating&contentId=" + id).contains("\"userExplRating\":5");
            } catch (Exception e) {
                return false;
            }
        });
        // The close button is enabled only after the vote, which is the minimum the disabled check
        // above referred to.
        assertTrue(close.isEnabled());
        close.performClick();
        AppStart.waitFor("back home", () -> Steps.shownDialog(home, "ColdStartFragment") == null
                && home.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
    }

    @Test
    public void theFavouritesSectionShowsTheUsersListsAndALastViewedItemCanBeRemoved() throws Exception {
        HomeActivity home = AppStart.toHome();
        Steps.logIn(home, MARIO, "Password1", false);
        // The favourite and the last-viewed item are set directly on the server with the app's
        // session, as another device of the user would set them.
        Steps.backend("action=SetFavorite&contentId=1001&isFavorite=Y");
        Steps.backend("action=KeepAlive&contentId=1003");
        view(home, R.id.header_fragment_menu_button).performClick();
        Steps.clickText(view(home, R.id.menu_fragment_container), "PREFERITI");
        TextView title = view(home, R.id.overlay_header_title);
        // "(1)" in the header and the checked favourites toggle mean the favourites tab is open
        // and has loaded the one favourite.
        AppStart.waitFor("favourites", () -> home.findViewById(R.id.favourites_fragment_list) != null
                && ((TextView) view(home, R.id.overlay_header_title)).getText().toString().endsWith("(1)")
                && ((ToggleButton) view(home, R.id.favorites_button)).isChecked());
        view(home, R.id.seeing_button).performClick();
        ListView list = view(home, R.id.favourites_fragment_list);
        View remove = null;
        // Each row is built from the adapter, and both the grid cell and the list item remove
        // buttons are tried. The loop stops at the first row that shows either button.
        for (int i = 0; remove == null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int buttonId : new int[] {R.id.content_array_element_remove_button, R.id.content_list_item_remove_fav_button}) {
                if (row.findViewById(buttonId) != null && row.findViewById(buttonId).getVisibility() == View.VISIBLE) {
                    remove = row.findViewById(buttonId);
                }
            }
        }
        remove.performClick();
        // The confirmation is found by its message text.
        Steps.alert("Ultimi Visti").findViewById(R.id.positive_button).performClick();
        AppStart.waitFor("removed", () -> view(home, R.id.type_no_result).getVisibility() == View.VISIBLE);
        // on a phone the list empties at once, before the removal reaches the server
        AppStart.waitFor("last viewed removed on the server",
                () -> !Steps.backend("action=GetArrayContentList&categoryId=-2").contains("Il Faro"));
        // The other list, fetched with categoryId=-3, still holds the favourite, so only the item
        // from the seeing tab was removed.
        assertTrue(Steps.backend("action=GetArrayContentList&categoryId=-3").contains("La Rotta del Nord"));
    }

    /** The favourites the list shows (the cells with a remove button), by content id, with their remove buttons. */
    private static Map<Integer, View> favouritesShown(ListView list) {
        // A LinkedHashMap keeps the adapter's order, so the key list can be compared with an
        // ordered expectation.
        Map<Integer, View> shown = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter with no recycled view, so the result does not
            // depend on which rows are on screen. Each row holds several cells.
            ViewGroup cells = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.content_grid_row_elements_container);
            for (int k = 0; cells != null && k < cells.getChildCount(); k++) {
                View remove = cells.getChildAt(k).findViewById(R.id.content_array_element_remove_button);
                // Only cells tagged with a content and showing their remove button count, so empty
                // fillers and cells without removal are left out.
                if (cells.getChildAt(k).getTag() instanceof GenericData && remove != null && remove.getVisibility() == View.VISIBLE) {
                    shown.put(((GenericData) cells.getChildAt(k).getTag()).getContentId(), remove);
                }
            }
        }
        return shown;
    }

    @Test
    public void twoFavouritesRemovedBeforeTheServerRepliesAreBothGone() throws Exception {
        HomeActivity home = AppStart.toHome();
        Steps.logIn(home, MARIO, "Password1", false);
        // Three favourites fill one row of cells, which the order check below reads as 1001, 1002,
        // 1004.
        for (int id : new int[] {1001, 1002, 1004}) {
            Steps.backend("action=SetFavorite&contentId=" + id + "&isFavorite=Y");
        }
        view(home, R.id.header_fragment_menu_button).performClick();
        Steps.clickText(view(home, R.id.menu_fragment_container), "PREFERITI");
        AppStart.waitFor("favourites", () -> home.findViewById(R.id.favourites_fragment_list) != null
                && ((TextView) view(home, R.id.overlay_header_title)).getText().toString().endsWith("(3)")
                && ((ToggleButton) view(home, R.id.favorites_button)).isChecked());
        ListView list = view(home, R.id.favourites_fragment_list);
        assertEquals(Arrays.asList(1001, 1002, 1004), new ArrayList<>(favouritesShown(list).keySet()));
        // two removals confirmed one after the other; the looper does not run, so no reply arrives in between
        favouritesShown(list).get(1001).performClick();
        // The latest dialog is the confirmation the remove tap just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        favouritesShown(list).get(1002).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Both removals must survive the replies that arrive later. If the second reply restored
        // the first item, 1001 would come back.
        AppStart.waitFor("the two removed favourites gone from the list",
                () -> !favouritesShown(list).containsKey(1001) && !favouritesShown(list).containsKey(1002));
        assertEquals(Arrays.asList(1004), new ArrayList<>(favouritesShown(list).keySet()));
        String left = Steps.backend("action=GetArrayContentList&categoryId=-3");
        // On the server only the untouched favourite remains, and both removed titles are absent.
        assertTrue(left, left.contains("Vacanze in Riviera") && !left.contains("La Rotta del Nord") && !left.contains("Fuoco Incrociato"));
    }

    @Test
    public void settingsShowTheThreeSettingsAndStoreAChange() throws Exception {
        HomeActivity home = AppStart.toHome();
        view(home, R.id.header_fragment_menu_button).performClick();
        Steps.clickText(view(home, R.id.menu_fragment_container), "IMPOSTAZIONI");
        AppStart.waitFor("settings", () -> home.findViewById(R.id.settings_fragment_settings_container) != null);
        ViewGroup settings = view(home, R.id.settings_fragment_settings_container);
        // Exactly three rows must show, so an extra or a missing setting fails here before the
        // texts are checked.
        assertEquals(3, settings.getChildCount());
        List<String> texts = Steps.texts(settings);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("DOWNLOAD AUTOMATICO", "DOWNLOAD SU RETE MOBILE", "Qualit\u00e0 download")));
        Steps.clickText(settings, "Qualit\u00e0 download");
        Steps.clickText(view(home, R.id.settings_fragment_detail_radiogroup), "Alta");
        // Choosing "Alta" must store the value SettingsFactory gives for index 2 under
        // DownloadQualityKey, right after the tap with no wait.
        assertEquals(SettingsFactory.getDownloadQualityValue(2),
                ServerDataManager.getInstance().getDataStore().retrieveSettingsList("DownloadQualityKey", null));
    }

    @Test
    public void losingTheConnectionShowsTheNoConnectionMessageUntilItIsBack() throws Exception {
        HomeActivity home = AppStart.toHome();
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // A null active network, announced by the broadcast, is how the app learns that the
        // connection is gone.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Dialog noConnection = Steps.alert("Nessuna connessione e nessun contenuto scaricato.");
        view(home, R.id.header_fragment_menu_button).performClick();
        // the drawer's slide stepped as each frame would (Robolectric draws none): it does not come out
        DrawerLayout drawer = view(home, R.id.drawer_layout);
        for (int frame = 0; frame < 20; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // With the message up, the menu button must not open the drawer.
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));

        // A connected wifi network is announced the same way, and the message must then close by
        // itself.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.waitFor("message gone", () -> !noConnection.isShowing());
    }

    @Test
    public void aNewerPublishedVersionOpensTheUpdateScreen() throws Exception {
        Path data = Files.createTempFile("backend-data", ".json");
        // A copy of the server data raises the published version code from 991 to 992. The file in
        // the project is left untouched.
        Files.write(data, new String(Files.readAllBytes(Paths.get(BackendServer.DATA_FILE)), StandardCharsets.UTF_8)
                .replace("\"app.versionCode\": \"991\"", "\"app.versionCode\": \"992\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("premiumplay.backendData", data.toString());
        // The property is set only while freshProcess runs and is cleared in finally, so the next
        // tests go back to the default data file even if the start throws.
        try {
            AppStart.freshProcess();
        } finally {
            System.clearProperty("premiumplay.backendData");
        }
        AppStart.launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppStart.waitFor("update screen started", () -> {
            // other screens the start opens meanwhile are passed over
            while (app.peekNextStartedActivity() != null
                    && !app.peekNextStartedActivity().getComponent().getClassName().endsWith("UpdateActivity")) {
                app.getNextStartedActivity();
            }
            return app.peekNextStartedActivity() != null;
        });
        // Robolectric records started activities without creating them, so the update screen is
        // built here from the recorded intent.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, app.getNextStartedActivity()).setup().get();
        AppStart.waitFor("update screen", () -> AppStart.visibleTexts(update).contains("Aggiorna"));
        // The menu items stay null or empty because the start stopped at the version check.
        assertTrue("an outdated app loads no catalogue", ServerDataManager.getInstance().getDataModel().getMenuItems() == null
                || ServerDataManager.getInstance().getDataModel().getMenuItems().isEmpty());
    }

    @Test
    public void backOnHomeAsksToExitAndConfirmingClosesTheApp() throws Exception {
        HomeActivity home = AppStart.toHome();
        // Back on home asks for confirmation instead of closing right away.
        home.onBackPressed();
        Steps.alert("Vuoi uscire dall'applicazione?").findViewById(R.id.positive_button).performClick();
        // Confirming the alert makes home finish, which is awaited rather than asserted at once.
        AppStart.waitFor("app closed", home::isFinishing);
    }
}
