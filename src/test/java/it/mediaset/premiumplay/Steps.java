package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.apache.http.cookie.Cookie;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.DataModel;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;

/** Steps a user takes on the app's screens, shared by the tests of every package: menu, login, dialogs, tiles, texts. */
public final class Steps {

    private Steps() {
    }

    // ------------------------------------------------------------------ menu, login, logout

    /** Opens the menu and taps its user area; returns the dialog it opens (login, or logout when logged in). */
    public static Dialog menuDialog(FragmentActivity home, String tag) throws InterruptedException {
        home.findViewById(R.id.header_fragment_menu_button).performClick();
        home.findViewById(R.id.menu_user_container).performClick();
        return dialog(home, tag);
    }

    /** Opens the menu and taps its user area, which opens the login dialog when nobody is logged in. */
    public static Dialog openLogin(FragmentActivity home) throws InterruptedException {
        return menuDialog(home, "LoginDialog");
    }

    /** Types the credentials in the login dialog and taps the login button. */
    public static void typeLogin(Dialog login, String email, String password, boolean remember) {
        ((TextView) login.findViewById(R.id.login_dialog_email_edittext)).setText(email);
        ((TextView) login.findViewById(R.id.login_dialog_password_edittext)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_dialog_automatic_login_checkbox)).setChecked(remember);
        assertTrue(login.findViewById(R.id.login_dialog_login_button).performClick());
    }

    /** Logs in from the menu (remembered or not) and returns once the profile closed the login dialog. */
    public static void logIn(FragmentActivity home, String email, String password, boolean remember) throws InterruptedException {
        typeLogin(openLogin(home), email, password, remember);
        waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null
                && shownDialog(home, "LoginDialog") == null);
    }

    /** Logs in from the menu, not remembered, as a phone user does. */
    public static void logIn(FragmentActivity home, String email, String password) throws InterruptedException {
        logIn(home, email, password, false);
    }

    /** Logs out from the menu, confirming the question, and returns once the user is gone. */
    public static void logOut(FragmentActivity home) throws InterruptedException {
        menuDialog(home, "LogoutDialog").findViewById(R.id.login_dialog_logout_button).performClick();
        alert("Confermi il logout?").findViewById(R.id.positive_button).performClick();
        waitFor("logged out", () -> ServerDataManager.getInstance().getDataModel().getUser() == null);
    }

    // ------------------------------------------------------------------ dialogs

    /** The dialog of the DialogFragment shown under this tag, or null. */
    public static Dialog shownDialog(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing()) {
            return ((DialogFragment) f).getDialog();
        }
        return null;
    }

    /** Waits until the DialogFragment with this tag shows its dialog, and returns the dialog. */
    public static Dialog dialog(FragmentActivity activity, String tag) throws InterruptedException {
        waitFor(tag + " shown", () -> shownDialog(activity, tag) != null);
        return shownDialog(activity, tag);
    }

    /** Waits for a plain alert (CustomAlertDialog) whose message contains this text, and returns it. */
    public static Dialog alert(String text) throws InterruptedException {
        waitFor("alert " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    // ------------------------------------------------------------------ tiles and detail pages

    /** Taps the tile of a content (its view carries the content as tag), scrolling the home rails to it, and returns the detail it starts. */
    public static Intent tapTile(Activity from, int contentId) throws InterruptedException {
        waitFor("tile " + contentId, () -> findByTag(from.getWindow().getDecorView(), contentId) != null || scrollDown(from));
        assertTrue(findByTag(from.getWindow().getDecorView(), contentId).performClick());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Scrolls the home rails one row further down (from the last row back to the top), as a user swipes; false (keep waiting) in any case. */
    private static boolean scrollDown(Activity from) {
        View list = from.findViewById(R.id.home_list_container);
        if (list instanceof ListView && list.isShown()) {
            ListView rails = (ListView) list;
            // from the last row the user goes back to the top, where a rail may have filled meanwhile
            rails.setSelection(rails.getLastVisiblePosition() >= rails.getCount() - 1 ? 0 : rails.getLastVisiblePosition() + 1);
        }
        return false;
    }

    /** The shown view whose tag is the content with this id, or null. */
    public static View findByTag(View view, int contentId) {
        return findShown(view, v -> v.getTag() instanceof GenericData
                && Integer.valueOf(contentId).equals(((GenericData) v.getTag()).getContentId()));
    }

    /** The first shown view under root (root included) that matches, or null. */
    public static View findShown(View root, Predicate<View> matches) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (matches.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findShown(((ViewGroup) root).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the button shows, and taps it; returns whether it took the tap. */
    public static boolean tapWhenShown(View button) throws InterruptedException {
        waitFor(button.getResources().getResourceEntryName(button.getId()) + " shown", button::isShown);
        return button.performClick();
    }

    /** The detail page (pager fragment view) whose title shows this text, once loaded. */
    public static View page(FragmentActivity detail, int titleId, String title) throws InterruptedException {
        View[] found = new View[1];
        waitFor("page " + title, () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                View v = f == null ? null : f.getView();
                TextView t = v == null ? null : (TextView) v.findViewById(titleId);
                if (t != null && title.equalsIgnoreCase(t.getText().toString())) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The seasons of the series 3000 its page asked for (the model keeps no lists before the first reply), or null. */
    public static ArrayList<GenericData> seasons(DataModel model) {
        try {
            return model.getContentList(300);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /** Opens a season as HomeFragment opens one from a rail: the detail list holds only it. */
    public static void startSeason(HomeActivity home, GenericData season) {
        ServerDataManager.getInstance().getDataModel().setDetailData(new ArrayList<GenericData>(Arrays.asList(season)));
        home.startDetailActivity(true, season.getContentId(), null);
    }

    // ------------------------------------------------------------------ texts

    /** The shown text view with exactly this text, or null. */
    public static TextView findText(View root, String text) {
        return (TextView) findShown(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** All texts under a view, shown or not. */
    public static List<String> texts(View view) {
        return AppStart.texts(view);
    }

    /** Taps the first text under root equal to this text (any case, shown or not); see {@link #tap}. */
    public static boolean clickText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        return tap(root, found);
    }

    /** Taps a view under root as a finger does: the tap lands on it or on the row holding it that takes taps. */
    public static boolean tap(View root, View view) {
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && view != root
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the stand-in

    /** A call to the backend stand-in in the app's session (its avs_cookie), as another device of the user would make. */
    public static String backend(String query) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.getPort() + "/AVS/besc?" + query)
                    .openConnection();
            for (Cookie cookie : AbstractHttpTask.getCookieStore().getCookies()) {
                if (cookie.getName().equals("avs_cookie")) {
                    c.setRequestProperty("Cookie", "avs_cookie=" + cookie.getValue());
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
