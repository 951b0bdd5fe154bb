package it.mediaset.premiumplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;

/** Server calls made through ServerDataManager after the app's start, answered in the messages the screens wait for. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataManagerTest {

    @Test
    public void aRequestReachesTheBackendAndItsParsedModelArrivesInTheScreensMessage() throws Exception {
        AppStart.toHome();
        Messages messages = new Messages();
        ServerDataManager.getInstance().requestGetAggregatedContentDetails(new GetAggregatedContentDetailsParams(1001));
        Message loaded = messages.await(223);
        assertEquals(1001, loaded.arg1);
        // The parsed model arrives as obj, so the screen gets the content's title without parsing
        // anything itself.
        assertEquals("La Rotta del Nord", ((AggregatedContentDetails) loaded.obj).getContentInfoList().get(0).getContentTitle());
    }

    @Test
    public void loginSetsTheSessionCookieLaterCallsSendItLogoutAndAFailedLoginClearIt() throws Exception {
        AppStart.toHome();
        Messages messages = new Messages();
        ServerDataManager manager = ServerDataManager.getInstance();
        NetworkService network = manager.getNetworkService();

        manager.login("mario.rossi@example.com", "Password1", false, "device-1");
        messages.await(101);
        assertNotNull(network.getAvsCookie());
        messages.await(219); // the home screen asks for the profile; the backend knows the session only by its cookie
        assertEquals("device-1", manager.getDataModel().getUser().getAccountDeviceId());
        manager.requestdoLogOut();
        messages.await(215);
        // Logging out is expected to drop the cookie the login stored.
        assertNull(network.getAvsCookie());

        manager.login("mario.rossi@example.com", "Password1", false, "device-1");
        // Waiting directly for the profile message also drops the login message that comes before
        // it.
        messages.await(219);
        assertNotNull(network.getAvsCookie());
        // With the backend stopped, the third login fails and must clear the cookie left by the
        // second one.
        BackendServer.stop();
        manager.login("mario.rossi@example.com", "Password1", false, "device-1");
        messages.await(100);
        assertNull(network.getAvsCookie());
    }

    @Test
    public void whenTheServerCannotBeReachedTheWaitingScreensStillHearBack() throws Exception {
        AppStart.toHome();
        Messages messages = new Messages();
        ServerDataManager manager = ServerDataManager.getInstance();
        // Stopped before any call, so every request below fails to connect.
        BackendServer.stop();

        boolean[] splashCalled = {false};
        manager.requestProperties(() -> splashCalled[0] = true);
        messages.await(210);
        // The callback passed to requestProperties is run even though the call failed.
        assertTrue(splashCalled[0]);

        SetFavoriteParams favourite = new SetFavoriteParams();
        favourite.setContentId(1001);
        favourite.setContentType("VOD");
        favourite.setIsFavorite("Y");
        manager.requestSetFavorite(favourite);
        assertEquals(1001, messages.await(118).arg1);

        GetSimilarContentsParams similar = new GetSimilarContentsParams();
        similar.setContentId(1001);
        similar.setContentType("VOD");
        manager.requestGetSimilarContents(similar);
        messages.await(218);
    }
}
