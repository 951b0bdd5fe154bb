/*
 * Checks how the network engine builds and sends BaseRequest calls and reports their outcome,
 * against a TestServer that each test starts in startServer and closes in stopServer. request()
 * points a request at that server's loopback port with the endpoint "AVS/besc", and run executes a
 * BaseHttpTask on the test thread into a Result. Each test then reads what the server received
 * (method, URI, headers, body) and what the task delivered, a body or an error.
 */
package it.mediaset.premiumplay.data;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.mediaset.premiumplay.data.net.BaseRequest;
import it.mediaset.premiumplay.util.net.engine.AbstractNetworkService;
import it.mediaset.premiumplay.util.net.engine.BaseHttpTask;
import it.mediaset.premiumplay.util.net.engine.FileDownloadHttpTask;
import it.mediaset.premiumplay.util.net.engine.Response;
import it.mediaset.premiumplay.util.net.engine.UnsupportedResponseCodeException;

/** The network engine's rules, as the app's requests (BaseRequest, BaseHttpTask) meet them. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void getIsTheDefaultAndParamsGoInTheOrderAdded() {
        BaseRequest request = request();
        request.addRequestParam("action", "GetSimilarContents");
        request.addRequestParam("contentId", "1001");
        request.addRequestParam("channel", "SMARTPHONE ANDROID");
        assertNotNull(run(request).body);
        assertEquals("GET", server.method);
        // The space in the channel value arrives as "+", and the params keep the order in which
        // they were added.
        assertEquals("/AVS/besc?action=GetSimilarContents&contentId=1001&channel=SMARTPHONE+ANDROID", server.uri);
    }

    @Test
    public void postSendsItsParamsAsAFormBody() {
        BaseRequest request = request();
        request.setMethod("POST");
        request.addRequestParam("action", "Login");
        request.addPOSTRequestParam("username", "mario.rossi@example.com");
        request.addPOSTRequestParam("password", "Password1");
        assertNotNull(run(request).body);
        assertEquals("POST", server.method);
        assertEquals("/AVS/besc?action=Login", server.uri);
        assertTrue(server.contentType, server.contentType.startsWith("application/x-www-form-urlencoded"));
        // The "action" param stays in the query string while the POST params form the body, with
        // "@" sent as "%40".
        assertEquals("username=mario.rossi%40example.com&password=Password1", server.requestBody);
    }

    @Test
    public void aFullUriWinsOverHostEndpointAndParams() {
        // This host and port are never contacted: the complete URI set below points at the test
        // server, and its path and query replace the endpoint and the "action" param.
        BaseRequest request = new BaseRequest("unused.invalid", 8080, "http");
        request.setEndpoint("AVS/besc");
        request.addRequestParam("action", "GetMenuItems");
        request.setUriComplete(URI.create("http://" + server.authority() + "/adv/impression/1?t=5"));
        assertNotNull(run(request).body);
        assertEquals("/adv/impression/1?t=5", server.uri);
    }

    @Test
    public void only200And206AreSuccessesAnyOtherStatusIsAnError() {
        // 201 is included to show that a 2xx status other than 200 and 206 is still refused; each
        // pass changes the server's status before a fresh run with a fresh Result.
        for (int status : new int[] {200, 206, 201}) {
            server.status = status;
            Result result = run(request());
            if (status == 200 || status == 206) {
                assertNotNull("status " + status, result.body);
                assertNull("status " + status, result.error);
            } else {
                assertNull("status " + status, result.body);
                assertTrue("status " + status + ": " + result.error, result.error instanceof UnsupportedResponseCodeException);
            }
        }
    }

    @Test
    public void aGzipBodyArrivesUnpacked() {
        server.gzip = true;
        server.body = "{\"resultCode\":\"OK\",\"resultObj\":{}}";
        assertEquals(server.body, new String(run(request()).body, UTF_8));
        // The engine must ask for gzip in Accept-Encoding, and the assertion above shows it
        // unpacks the body before handleResponse.
        assertEquals("gzip", server.acceptEncoding);
    }

    @Test
    public void aFailedFileDownloadReachesTheServiceWithItsUri() throws Exception {
        server.status = 404;
        String[] failedUri = {null};
        AbstractNetworkService service = new AbstractNetworkService() {
            @Override
            public void taskFailed(Response response) {
                // The failing Response passes its additional data, which this test expects to be
                // the request's URL.
                failedUri[0] = response.getAdditionalData();
            }
        };
        File file = File.createTempFile("download", ".bin");
        file.deleteOnExit();
        new FileDownloadHttpTask(request(), file.getPath(), new Response(service), null).run();
        // The request has no params, so the reported URL ends at the endpoint path.
        assertEquals("http://" + server.authority() + "/AVS/besc", failedUri[0]);
    }

    private BaseRequest request() {
        BaseRequest request = new BaseRequest("127.0.0.1", server.port(), "http");
        request.setEndpoint("AVS/besc");
        return request;
    }

    /** Runs the request as the app's tasks do, on this thread. */
    private static Result run(BaseRequest request) {
        Result result = new Result();
        new BaseHttpTask(request, result).run();
        return result;
    }

    /**
     * Collects what the task hands back: handleResponse stores the body and handleError the
     * throwable, so a success leaves error null and a failure leaves body null.
     */
    private static class Result extends Response {
        byte[] body;
        Throwable error;

        Result() {
            super(null);
        }

        @Override
        public void handleResponse(byte[] data, String contentType) {
            body = data;
        }

        @Override
        public void handleError(Throwable t) {
            error = t;
        }
    }
}
