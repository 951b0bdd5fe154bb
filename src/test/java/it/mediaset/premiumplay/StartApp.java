package it.mediaset.premiumplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.activity.HomeActivity;

/**
 * The app's start command (README): starts the app under Robolectric against the backend stand-in
 * and prints what the home screen shows, then the menu's entries. Not a test; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity home = AppStart.toHome();
        System.out.println("=== " + home.getClass().getSimpleName() + " ===");
        for (String text : AppStart.visibleTexts(home)) {
            System.out.println(text);
        }
        System.out.println("--- menu ---");
        for (String text : AppStart.menuTexts(home)) {
            System.out.println(text);
        }
    }
}
