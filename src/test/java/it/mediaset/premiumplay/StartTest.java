package it.mediaset.premiumplay;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.data.ServerDataManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithTheBackendsMenuAndRails() throws Exception {
        HomeActivity home = AppStart.toHome();
        List<String> texts = AppStart.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("FILM D'AZIONE"));
        assertTrue(ServerDataManager.getInstance().getDataModel().getMenuItems().toString(),
                ServerDataManager.getInstance().getDataModel().getMenuItems().size() > 0);
    }
}
