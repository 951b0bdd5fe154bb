package it.mediaset.premiumplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.mediaset.premiumplay.AppStart;
import it.mediaset.premiumplay.backend.BackendServer;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;

/** The parsers' error paths: each bad answer reaches the screen as its failure message. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private Messages messages;
    private ServerDataManager manager;
    private TestServer server;

    @Before
    public void startApp() throws Exception {
        AppStart.toHome();
        messages = new Messages();
        manager = ServerDataManager.getInstance();
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
        System.setProperty("premiumplay.host", "127.0.0.1:" + BackendServer.getPort());
    }

    @Test
    public void aServerErrorEnvelopeGivesTheFailureMessageWithTheServersError() throws Exception {
        SetFavoriteParams favourite = new SetFavoriteParams(); // nobody logged in: the backend refuses
        favourite.setContentId(1001);
        favourite.setContentType("VOD");
        favourite.setIsFavorite("Y");
        manager.requestSetFavorite(favourite);
        // The message carries the server's error code as obj and the content id as arg1, and a
        // dialog shows the user a text built from the code.
        Message failed = messages.await(118);
        assertEquals("ACN_3001", failed.obj);
        assertEquals(1001, failed.arg1);
        List<String> texts = AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Servizio non disponibile (codice 3001)."));
    }

    @Test
    public void malformedJsonIsAFailure() throws Exception {
        System.setProperty("premiumplay.host", server.authority());
        // The JSON is cut off right after "contentId":, so parsing fails partway through the list.
        server.body = "{\"resultCode\":\"OK\",\"resultObj\":{\"contentList\":[{\"contentId\":";
        GetSimilarContentsParams similar = new GetSimilarContentsParams();
        similar.setContentId(1001);
        similar.setContentType("VOD");
        manager.requestGetSimilarContents(similar);
        messages.await(218);
    }

    @Test
    public void aVastAnswerWithNoAdIsInvalid() throws Exception {
        System.setProperty("premiumplay.host", server.authority());
        // A well-formed VAST document with no ad inside it.
        server.body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>";
        GetAdvParams adv = new GetAdvParams();
        adv.setContentId(1001);
        adv.setSection("VOD");
        manager.requestGetADV(adv);
        assertEquals(1001, messages.await(124).arg1);
    }
}
