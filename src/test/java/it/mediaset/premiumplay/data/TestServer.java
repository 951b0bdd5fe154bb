/*
 * Serves each request on HttpServer's own thread from the fields the test sets, and records that
 * request in the fields the test reads afterwards; the fields are volatile because the two threads
 * share them. Binding to port 0 lets the system pick a free port, read back through port().
 */
package it.mediaset.premiumplay.data;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

/** A loopback HTTP server for one test: answers every call with the status and body set, and keeps the last call. */
final class TestServer implements AutoCloseable {

    private final HttpServer server;
    volatile int status = 200;
    volatile String body = "{}";
    volatile boolean gzip;
    volatile String method;
    volatile String uri;
    volatile String requestBody;
    volatile String contentType;
    volatile String acceptEncoding;

    TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            byte[] out = body.getBytes(UTF_8);
            if (gzip) {
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream zip = new GZIPOutputStream(packed)) {
                    zip.write(out);
                }
                out = packed.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // A length of -1 tells HttpServer there is no response body; 0 would mean a chunked
            // one.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String authority() {
        return "127.0.0.1:" + port();
    }

    @Override
    public void close() {
        // stop(0) closes at once without waiting for exchanges in progress.
        server.stop(0);
    }
}
