package it.mediaset.premiumplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.common.VOLicenceCheck;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import it.mediaset.premiumplay.activity.CheckPermissionsActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.DownloadQueue;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;
import it.mediaset.premiumplay.utils.MediaRouterHelper;

/**
 * Host side of the app's start under Robolectric: starts the backend stand-in, launches the launcher
 * activity, grants the permissions it asks for as a user would, and follows the start to the home screen.
 */
public final class AppStart {

    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    /** The screens the app made in this run: their timers (a player's keep-alive) end with its process. */
    private static final List<Activity> screens = new ArrayList<Activity>();
    private static Application servicesOf;

    private AppStart() {
    }

    /** Runs the start from the launcher to HomeActivity showing the home screen, and returns it. */
    public static HomeActivity toHome() throws Exception {
        freshProcess();
        HomeActivity home = launch();
        waitFor("home screen with its rails", () -> home.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null
                && home.findViewById(R.id.home_list_container) != null && home.findViewById(R.id.home_list_container).isShown()
                && ((ViewGroup) home.findViewById(R.id.home_list_container)).getChildCount() > 0);
        return home;
    }

    /** Launches the launcher, resetting nothing, grants what it asks, and returns the HomeActivity it starts, just created. */
    public static HomeActivity launch() throws Exception {
        CheckPermissionsActivity launcher = Robolectric.buildActivity(CheckPermissionsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        waitFor("permission request or next screen", () -> shadow.getLastRequestedPermission() != null
                || shadow.peekNextStartedActivity() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        waitFor("HomeActivity started", () -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Each test is a new run of the app: Robolectric gives a new Application, but the app's own
     * singletons live in statics that outlast it in the shared sandbox, and the backend keeps its data.
     */
    public static void freshProcess() throws Exception {
        endProcess();
        BackendServer.stop();
        BackendServer.start();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                screens.add(activity);
            }
            public void onActivityStarted(Activity activity) {
            }
            public void onActivityResumed(Activity activity) {
            }
            public void onActivityPaused(Activity activity) {
            }
            public void onActivityStopped(Activity activity) {
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The app is closed and its process ends: the statics of its singletons (and the activity the data
     * manager keeps) and its cookies go; the backend and the preferences stay.
     */
    public static void endProcess() throws Exception {
        for (Class<?> type : new Class<?>[] {ServerDataManager.class, DownloadManager.class, DownloadQueue.class,
                CastManager.class, MediaRouterHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        AbstractHttpTask.getCookieStore().clear();
        // the channel is read once per process, from the screen size of that run
        Constants.CHANNEL = null;
        Constants.BASE_CHANNEL = null;
        for (Activity screen : screens) {
            for (Class<?> type = screen.getClass(); type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == Timer.class && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Timer timer = (Timer) field.get(screen);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            }
        }
        screens.clear();
        // a new process finds the media engine behind its SDK licence check again
        VOLicenceCheck.setPassedForTests(false);
    }

    /** Runs the services the app asked to start, as the system would: one instance each, each intent to it. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void runStartedServices() {
        if (servicesOf != RuntimeEnvironment.getApplication()) {
            services.clear();
            servicesOf = RuntimeEnvironment.getApplication();
        }
        for (Intent i; (i = shadowOf(servicesOf).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("no service " + name, e);
                }
                services.put(name, service);
            } else {
                service.withIntent(i);
            }
            service.startCommand(0, services.size());
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views the activity shows, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts;
    }

    /** The texts of the menu's entries, the views the menu fragment holds, in layout order, shown or not (the drawer may be closed). */
    public static List<String> menuTexts(Activity activity) {
        return texts(activity.findViewById(R.id.menu_fragment_container));
    }

    /** The texts under a view, in layout order, shown or not. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts, false);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean shownOnly) {
        if (view == null || shownOnly && !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, shownOnly);
            }
        }
    }
}
