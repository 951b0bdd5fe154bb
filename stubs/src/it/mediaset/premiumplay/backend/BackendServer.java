/*
 * Backend stand-in. The app's backend (the AVS "besc" actions, the properties file, WordPress news,
 * VAST adverts, CDN and HLS stream, DRM licence, images, subtitles, log upload) cannot be had, so this
 * small HTTP server on 127.0.0.1 answers every call the app makes, from the data file
 * stubs/backend-data.json (see Catalogue). It runs inside the test or start JVM.
 */
package it.mediaset.premiumplay.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Starts and stops the stand-in. {@link #start()} binds a free loopback port and sets the System
 * properties the app's Constants read (premiumplay.host, premiumplay.scheme,
 * premiumplay.propertiesHost), so the app talks to this server without an edit.
 */
public class BackendServer {

    /** Data file, relative to the project root; the System property premiumplay.backendData overrides it. */
    public static final String DATA_FILE = "stubs/backend-data.json";

    private static HttpServer server;
    private static ExecutorService executor;
    private static Catalogue catalogue;
    private static volatile boolean paid;
    private static volatile boolean streamHeld;
    private static final List<String> received = new ArrayList<String>();

    /** Starts the server once (later calls return the same port) and points the app at it. */
    public static synchronized int start() throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = created.getAddress().getPort();
        String authority = "127.0.0.1:" + port;
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("premiumplay.backendData", DATA_FILE))),
                StandardCharsets.UTF_8);
        try {
            catalogue = new Catalogue(new JSONObject(data.replace("{BASE}", "http://" + authority)), "http://" + authority);
        } catch (Exception e) {
            created.stop(0);
            throw new IOException("bad backend data: " + e, e);
        }
        server = created;
        server.createContext("/", new Router());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // Started from a daemon thread, the server's dispatcher thread is a daemon too, so a JVM
        // that never calls stop() can still exit.
        Thread starter = new Thread(server::start, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The port goes in the host (port 80 is left out of the app's URIs), because some URLs are
        // joined from Constants.getHost() alone.
        System.setProperty("premiumplay.host", authority);
        System.setProperty("premiumplay.scheme", "http");
        System.setProperty("premiumplay.propertiesHost", authority);
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            catalogue = null;
        }
        paid = false;
        streamHeld = false;
        synchronized (received) {
            received.clear();
        }
    }

    /** Tests only: the calls received so far, each as its path and sorted parameters. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public static synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Tests only: answers rights, purchase and subscription as for a paying user. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Tests only: holds the stream's last segment (as a stalled network would) until released. */
    public static void holdStream(boolean hold) {
        streamHeld = hold;
    }

    static boolean isPaid() {
        return paid;
    }

    /** One parsed request: path, method, query and form parameters, cookies. */
    static class Call {
        String method;
        String path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> cookies = new HashMap<String, String>();
        String remote;
        String local;

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply: status, content type, body and Set-Cookie values. */
    static class Reply {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        final List<String> cookies = new ArrayList<String>();

        static Reply json(JSONObject obj) {
            return text(obj.toString(), "application/json; charset=UTF-8");
        }

        static Reply text(String s, String type) {
            Reply r = new Reply();
            r.type = type;
            r.body = s.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply status(int status, String message) {
            Reply r = text(message, "text/plain; charset=UTF-8");
            r.status = status;
            return r;
        }
    }

    private static class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply reply;
            try {
                Call call = read(ex);
                Catalogue c = catalogue;
                reply = c == null ? Reply.status(503, "stopped") : route(c, call);
            } catch (Exception e) {
                reply = Reply.status(500, String.valueOf(e));
            }
            for (String cookie : reply.cookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
            ex.close();
        }
    }

    static Reply route(Catalogue c, Call call) throws Exception {
        String p = call.path;
        synchronized (received) {
            received.add(p + " " + new java.util.TreeMap<String, String>(call.params));
        }
        if (p.startsWith("/AVS/besc")) {
            return c.action(call);
        } else if (p.startsWith("/android_properties/")) {
            return Reply.json(c.properties());
        } else if (p.startsWith("/news/")) {
            return Reply.json(c.news(leadingDigits(p.substring("/news/".length()))));
        } else if (p.startsWith("/hls/")) {
            return hls(c, p.substring("/hls/".length()));
        } else if (p.startsWith("/media/")) {
            return image(p);
        } else if (p.startsWith("/subtitles/")) {
            String srt = c.subtitles(p.substring("/subtitles/".length()));
            return srt == null ? Reply.status(404, "no subtitles") : Reply.text(srt, "application/x-subrip; charset=UTF-8");
        } else if (p.startsWith("/adv/impression/")) {
            c.impression(p.substring("/adv/impression/".length()));
            return new Reply();
        } else if (p.equals("/log")) {
            return Reply.json(c.log(call));
        } else if (p.equals("/serverip")) {
            return Reply.text("<diagnostics><clientip>" + call.remote + "</clientip><serverip>" + call.local
                    + "</serverip></diagnostics>", "application/xml");
        }
        return Reply.status(404, "not found: " + p);
    }

    private static String leadingDigits(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return s.substring(0, i);
    }

    /**
     * HLS: index.m3u8 is a master playlist with one 800 kbit/s variant, video.m3u8, which lists two
     * 10 s segments, each a run of MPEG-TS null packets.
     */
    private static Reply hls(Catalogue c, String rest) throws InterruptedException {
        int slash = rest.indexOf('/');
        if (slash < 0 || !c.hasStream(rest.substring(0, slash))) {
            return Reply.status(404, "no stream");
        }
        String file = rest.substring(slash + 1);
        if (file.equals("index.m3u8")) {
            return Reply.text("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nvideo.m3u8\n",
                    "application/vnd.apple.mpegurl");
        }
        if (file.equals("video.m3u8")) {
            return Reply.text("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl");
        }
        // a streamed or downloaded content: master.m3u8 names its audio and subtitle languages, its variant the
        // same segments under a Widevine key (an empty PSSH box) whose licence only a paying user gets
        String master = c.master(rest.substring(0, slash));
        if (file.equals("master.m3u8") && master != null) {
            return Reply.text(master, "application/vnd.apple.mpegurl");
        }
        // its trailer: the same languages over the clear variant
        if (file.equals("trailer.m3u8") && master != null) {
            return Reply.text(master.replace("\nwv.m3u8\n", "\nvideo.m3u8\n"), "application/vnd.apple.mpegurl");
        }
        if (file.equals("wv.m3u8") && master != null) {
            byte[] pssh = { 0, 0, 0, 32, 'p', 's', 's', 'h', 0, 0, 0, 0, (byte) 0xed, (byte) 0xef, (byte) 0x8b, (byte) 0xa9,
                    0x79, (byte) 0xd6, 0x4a, (byte) 0xce, (byte) 0xa3, (byte) 0xc8, 0x27, (byte) 0xdc, (byte) 0xd5, 0x1d, 0x21,
                    (byte) 0xed, 0, 0, 0, 0 };
            return Reply.text("#EXTM3U\n#EXT-X-VERSION:5\n#EXT-X-TARGETDURATION:10\n#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,"
                    + java.util.Base64.getEncoder().encodeToString(pssh) + "\",KEYFORMAT=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\""
                    + ",KEYFORMATVERSIONS=\"1\"\n#EXTINF:10.0,\nseg0.ts\n#EXTINF:10.0,\nseg1.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl");
        }
        if (file.equals("seg0.ts") || file.equals("seg1.ts")) {
            while (streamHeld && file.equals("seg1.ts")) {
                Thread.sleep(20);
            }
            byte[] ts = new byte[188 * 200];
            for (int i = 0; i < ts.length; i += 188) {
                ts[i] = 0x47;
                ts[i + 1] = 0x1F;
                ts[i + 2] = (byte) 0xFF;
                ts[i + 3] = 0x10;
                for (int j = 4; j < 188; j++) {
                    ts[i + j] = (byte) 0xFF;
                }
            }
            Reply r = new Reply();
            r.type = "video/mp2t";
            r.body = ts;
            return r;
        }
        return Reply.status(404, "no segment");
    }

    /** Any image path gives a small PNG, its colour taken from the path. */
    private static Reply image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).getRGB();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Reply r = new Reply();
        r.type = "image/png";
        r.body = out.toByteArray();
        return r;
    }

    private static Call read(HttpExchange ex) throws IOException {
        Call call = new Call();
        call.method = ex.getRequestMethod();
        call.path = ex.getRequestURI().getRawPath();
        call.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        call.local = ex.getLocalAddress().getAddress().getHostAddress();
        parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", call.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
            parseForm(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), charset, call.params);
        }
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        call.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return call;
    }

    private static void parseForm(String s, String charset, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    /** Helper for replies: the AVS envelope. */
    static JSONObject envelope(String resultCode, String errorDescription, String message, Object resultObj) {
        JSONObject env = new JSONObject();
        try {
            env.put("resultCode", resultCode);
            env.put("errorDescription", errorDescription);
            env.put("message", message);
            env.put("resultObj", resultObj == null ? new JSONObject() : resultObj);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return env;
    }
}
