package it.mediaset.premiumplay;

import static it.mediaset.premiumplay.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;
import it.mediaset.premiumplay.widget.RatingView;

/** Steps shared by the detail tests: open a detail as a user taps it, log in, read dialogs. */
final class DetailSteps {

    private DetailSteps() {
    }

    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    private static Application servicesOf;

    /** Runs the services the app asked to start, as the system would: one instance each, each intent to it. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void runStartedServices() throws Exception {
        if (servicesOf != RuntimeEnvironment.getApplication()) {
            services.clear();
            servicesOf = RuntimeEnvironment.getApplication();
        }
        for (Intent i; (i = shadowOf(servicesOf).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                services.put(name, service);
            } else {
                service.withIntent(i);
            }
            service.startCommand(0, services.size());
        }
    }

    /** Taps the tile of a content (its view carries the content as tag) and builds the detail it starts. */
    static DetailActivity openDetail(Activity from, int contentId) throws Exception {
        runStartedServices();
        waitFor("tile " + contentId, () -> findByTag(from.getWindow().getDecorView(), contentId) != null || scrollDown(from));
        assertTrue(findByTag(from.getWindow().getDecorView(), contentId).performClick());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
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

    /** The shown view whose tag is the content with this id. */
    static View findByTag(View view, int contentId) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getTag() instanceof GenericData && Integer.valueOf(contentId).equals(((GenericData) view.getTag()).getContentId())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), contentId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The detail page (pager fragment view) whose title shows this text, once loaded. */
    static View page(FragmentActivity detail, int titleId, String title) throws Exception {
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

    /** The dialog of the DialogFragment shown under this tag, or null. */
    static Dialog shownDialog(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                && ((DialogFragment) f).getDialog().isShowing()) {
            return ((DialogFragment) f).getDialog();
        }
        return null;
    }

    static Dialog waitForDialog(FragmentActivity activity, String tag) throws Exception {
        waitFor(tag, () -> shownDialog(activity, tag) != null);
        return shownDialog(activity, tag);
    }

    /** The message of the latest plain alert (CustomAlertDialog) once it shows one containing text. */
    static Dialog waitForAlert(String text) throws Exception {
        waitFor("alert " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString().contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the LoginDialog shown in the activity and logs in; returns once the profile closed it. */
    static void logIn(FragmentActivity activity, String email, String password) throws Exception {
        Dialog login = waitForDialog(activity, "LoginDialog");
        ((EditText) login.findViewById(R.id.login_dialog_email_edittext)).setText(email);
        ((EditText) login.findViewById(R.id.login_dialog_password_edittext)).setText(password);
        assertTrue(login.findViewById(R.id.login_dialog_login_button).performClick());
        waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null
                && shownDialog(activity, "LoginDialog") == null);
    }

    /** Logs in from the home menu's user area, as a phone user does. */
    static void logInOnHome(FragmentActivity home, String email, String password) throws Exception {
        assertTrue(home.findViewById(R.id.menu_user_container).performClick());
        logIn(home, email, password);
    }

    static int starsShowing(RatingView rating, int resId) {
        int n = 0;
        for (int i = 0; i < rating.getChildCount(); i++) {
            if (shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId() == resId) {
                n++;
            }
        }
        return n;
    }

    /** Asks the stand-in an action in the app's current session (its avs_cookie); returns the reply. */
    static String askStandIn(String query) throws Exception {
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
    }
}
