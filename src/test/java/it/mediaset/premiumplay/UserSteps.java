package it.mediaset.premiumplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.activity.CheckPermissionsActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;
import it.mediaset.premiumplay.utils.MediaRouterHelper;

/** Steps a user takes, shared by UserTest and SearchTest. */
final class UserSteps {

    static final String MARIO = "mario.rossi@example.com";
    static final String ANNA = "anna.bianchi@example.com";

    private UserSteps() {
    }

    /** The app is closed and opened again: its singletons and cookies go, the backend and preferences stay. */
    static void restartApp() throws Exception {
        for (Class<?> type : new Class<?>[] {ServerDataManager.class, DownloadManager.class, CastManager.class,
                MediaRouterHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AbstractHttpTask.getCookieStore().clear();
    }

    /** Launches the launcher as AppStart does, without resetting anything, and returns HomeActivity just created. */
    static HomeActivity launch() throws Exception {
        CheckPermissionsActivity launcher = Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        AppStart.waitFor("permission request or next screen", () -> shadow.getLastRequestedPermission() != null
                || shadow.peekNextStartedActivity() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        AppStart.waitFor("HomeActivity started", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Waits until the dialog fragment with this tag is showing and returns it. */
    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        AppStart.waitFor(tag + " shown", () -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static boolean showing(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing();
    }

    /** Waits for a plain dialog (an alert) whose texts contain this text, and returns it. */
    static Dialog alert(String text) throws InterruptedException {
        AppStart.waitFor("alert " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** All texts under a view, shown or not. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the first text under root equal to this text (any case): the tap lands on the text or the row holding it. */
    static void clickText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!found.hasOnClickListeners() && !(found instanceof android.widget.CompoundButton) && found != root
                && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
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

    /** Opens the menu and taps its user area, which opens the login dialog when nobody is logged in. */
    static DialogFragment openLogin(HomeActivity home) throws InterruptedException {
        view(home, R.id.header_fragment_menu_button).performClick();
        view(home, R.id.menu_user_container).performClick();
        return dialog(home, "LoginDialog");
    }

    /** Types the credentials in the login dialog and taps the login button. */
    static void typeLogin(DialogFragment login, String email, String password, boolean remember) {
        ((TextView) login.getDialog().findViewById(R.id.login_dialog_email_edittext)).setText(email);
        ((TextView) login.getDialog().findViewById(R.id.login_dialog_password_edittext)).setText(password);
        ((android.widget.CheckBox) login.getDialog().findViewById(R.id.login_dialog_automatic_login_checkbox)).setChecked(remember);
        login.getDialog().findViewById(R.id.login_dialog_login_button).performClick();
    }

    /** Logs in from the menu and waits for the profile. */
    static void login(HomeActivity home, String email, String password, boolean remember) throws InterruptedException {
        typeLogin(openLogin(home), email, password, remember);
        AppStart.waitFor("logged in", () -> ServerDataManager.getInstance().getDataModel().getUser() != null
                && !showing(home, "LoginDialog"));
    }

    /** A call to the backend stand-in in the app's session (its avs_cookie), as another device of the user would make. */
    static String backend(String query) throws Exception {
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
