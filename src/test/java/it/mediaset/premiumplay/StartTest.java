/*
 * Starts the app through AppStart.toHome and checks that the home screen shows a rail title among
 * its texts and that the menu lists the film and series entries.
 */
package it.mediaset.premiumplay;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithTheBackendsMenuAndRails() throws Exception {
        HomeActivity home = AppStart.toHome();
        List<String> texts = AppStart.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("FILM D'AZIONE"));
        List<String> menu = AppStart.menuTexts(home);
        // containsAll ignores order and extra entries, and the message prints the whole menu.
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("FILM", "SERIE TV")));
    }
}
