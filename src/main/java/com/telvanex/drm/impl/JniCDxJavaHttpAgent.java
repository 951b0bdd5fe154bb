/*
 * Performs one HTTP exchange per request over HttpURLConnection. getUrl or sendRequest first calls
 * openConnection, which clears the previous response and builds a fresh connection and sentHeaders
 * map. It then sets the headers, and for sendRequest also the method and body, and finally calls
 * receiveResponse to read the status code, copy the response headers and pick the body stream. The
 * results stay in fields, read through the getters, until the next request or closeResponse.
 * Credentials from setHttpCredentials apply to every later request on the same instance.
 */
package com.telvanex.drm.impl;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class JniCDxJavaHttpAgent {
    // Member variables
    private int httpResult = 0;
    /**
     * Replaced by each openConnection and null until the first request, so getHost returns null
     * before then.
     */
    private HttpURLConnection connection = null;
    private InputStream responseStream = null;
    /**
     * Raw map from header name to the List of values reported by the connection; the status line
     * is stored under "Status Message".
     */
    private Map responseHeaders = null;
    /**
     * Header names already set on the current connection, each mapped to 1. The first source to
     * set a name wins, and later values for that exact, case-sensitive name are skipped.
     */
    private Map sentHeaders;
    private String username;
    private String password;
    /**
     * Passed to setConnectTimeout in milliseconds, where zero means no timeout.
     */
    private int connectTimeout;

    // Constants
    public static final String DX_WWW_AUTHENTICATE_HDR = "WWW-Authenticate";
    public static final String DX_USER_AGENT_HDR = "User-Agent";

    // Constructor
    public JniCDxJavaHttpAgent(final int connectTimeout) {
        super();
        this.connectTimeout = connectTimeout;
    }

    // Private methods
    private void receiveResponse() throws VOException {
        try {
            // Basic authentication is added only when both parts are set. "user:password" is
            // encoded with the platform default charset, then Base64 without line breaks.
            if ((username != null) && (password != null)) {
                String credentials = username + ":" + password;
                String basicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
                connection.setRequestProperty("Authorization", basicAuth);
            }

            // getResponseCode sends the request if it is not yet sent and waits for the status
            // line. Any IOException in this block becomes ERROR_NETWORK_SERVER_NOT_REACHABLE.
            httpResult = connection.getResponseCode();
            Map<String, List<String>> connectionHeaders = connection
                    .getHeaderFields();
            responseHeaders = new HashMap();

            for (Entry<String, List<String>> entry : connectionHeaders
                    .entrySet()) {
                // HttpURLConnection reports the status line, such as "HTTP/1.1 200 OK", under a
                // null key. It is re-keyed as "Status Message" when it matches the
                // version-and-code pattern, and otherwise stays under null.
                if (entry.getKey() == null) {
                    Matcher matcher = Pattern.compile(
                            "^HTTP/[0-9]\\.[0-9] [0-9]{3} .*$").matcher(
                                    entry.getValue().get(0));
                    if (matcher.find()) {
                        // Overall status response
                        responseHeaders.put("Status Message",
                                entry.getValue());
                    } else {
                        responseHeaders.put(entry.getKey(), entry.getValue());
                    }
                } else {
                    responseHeaders.put(entry.getKey(), entry.getValue());
                }
            }
            responseStream = null;

            // Any code other than exactly 200, including 204 or 206, takes the error stream, which
            // can be null when the server sent no body.
            if (httpResult != HttpURLConnection.HTTP_OK) {
                responseStream = connection.getErrorStream();
            } else {
                responseStream = connection.getInputStream();
            }

        } catch (IOException e) {
            throw new VOException(VOStatusCode.ERROR_NETWORK_SERVER_NOT_REACHABLE);
        }
    }

    /**
     * Clears the previous response and creates, without connecting, a new connection. Headers and
     * method must be set after this and before receiveResponse.
     */
    private void openConnection(String url) throws VOException {
        responseStream = null;
        responseHeaders = null;
        URL u = null;

        try {
            u = new URL(url);
            sentHeaders = new HashMap();
            Context ctx = DrmHelperUtils.getContext();
            String proxyHost = System.getProperty("http.proxyHost");
            // A proxy is used only when a context exists and the http.proxyHost system property is
            // set. Otherwise Proxy.NO_PROXY makes the connection go direct, bypassing any
            // ProxySelector.
            if (ctx == null || proxyHost == null) {
                connection = (HttpURLConnection) u.openConnection(Proxy.NO_PROXY);
            } else {
                String proxyPort = System.getProperty("http.proxyPort");
                SocketAddress addr = new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort));
                connection = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, addr));
            }
            connection.setConnectTimeout(connectTimeout);
        } catch (MalformedURLException e) {
            // Malformed URLs and failures to open the connection both map to ERROR_BAD_ARGUMENTS,
            // with the original exception attached as cause.
            VOException ex = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
            ex.initCause(e);
            throw ex;
        } catch (IOException e) {
            VOException ex = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Closes the stream and disconnects only if a response stream was obtained, and ignores errors
     * from either call. The fields keep their values, so getResponseBody still returns the closed
     * stream.
     */
    public final void closeResponse() {
        if (connection != null && responseStream != null) {
            try {
                responseStream.close();
                connection.disconnect();
            } catch (Exception e) {
            }
        }
    }

    public final String getHost() {
        return connection == null ? null : connection.getURL().getHost();
    }

    public final int getHttpResult() {
        return httpResult;
    }

    public final String getRealm() {
        // Always null, because setHttpCredentials does not store the realm.
        return null;
    }

    public final InputStream getResponseBody() {
        return responseStream;
    }

    public final java.util.Map getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Fetches url with the connection's default method. Each map value must be a List and is
     * joined with ';'. A fixed User-Agent is added unless the map already carried one.
     */
    public final void getUrl(final String url, java.util.Map headers) throws VOException {
        if (url == null) {
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }

        // open url
        openConnection(url);

        // set request header
        if (headers != null) {
            Set set = headers.entrySet();
            if (!set.isEmpty()) {
                for (Object aSet : set) {
                    Entry entry = (Entry) aSet;
                    if (!sentHeaders.containsKey(entry.getKey())) {
                        String concatValue = JniIDxDataReader.concatenateHeaders((java.util.List) entry.getValue());
                        Log.d("JniCDxJavaHttpAgent", "header added: " + entry.getKey());
                        connection.setRequestProperty((String) entry.getKey(), concatValue);
                        sentHeaders.put(entry.getKey(), 1);
                    }
                }
            }
        }
        if (!sentHeaders.containsKey(JniCDxJavaHttpAgent.DX_USER_AGENT_HDR)) {
            connection.setRequestProperty(DX_USER_AGENT_HDR, "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
        }

        // emit request
        receiveResponse();
    }

    /**
     * Sends a GET or POST built from request. Headers are applied in priority order: the request's
     * own first, then the map entries, then the default User-Agent, with each name set once. For
     * example, if both the request and the map carry Content-Type, the request's value is sent.
     */
    public final void sendRequest(final JniCDxHttpRequest request, final java.util.Map headers) throws VOException {
        String url = request.getHttpUrl();
        if (url == null) {
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }

        // open url
        openConnection(url);

        // set request method
        if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_GET) {
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e) {
                VOException ex = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
                ex.initCause(e);
                throw ex;
            }
        } else if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_POST) {
            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                VOException ex = new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
                ex.initCause(e);
                throw ex;
            }
        } else {
            // Any other method is rejected before headers are set.
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }

        // set request header
        long headersCount = request.getNumOfHttpHeaders();
        for (int i = 0; i < headersCount; i++) {
            StringBuffer name = new StringBuffer();
            StringBuffer value = new StringBuffer();
            request.GetHttpHeader(i, name, value);
            if (!sentHeaders.containsKey(name.toString())) {
                connection.addRequestProperty(name.toString(), value.toString());
                sentHeaders.put(name.toString(), 1);
            }
        }
        if (headers != null && headers.size() > 0) {
            for (Object o : headers.entrySet()) {
                Entry entry = (Entry) o;
                if (!sentHeaders.containsKey(entry.getKey())) {
                    String concatValue = JniIDxDataReader.concatenateHeaders((java.util.List) entry.getValue());
                    Log.d("JniCDxJavaHttpAgent", "header added: " + entry.getKey());
                    connection.setRequestProperty((String) entry.getKey(), concatValue);
                    sentHeaders.put(entry.getKey(), 1);
                }
            }
        }
        if (!sentHeaders.containsKey(JniCDxJavaHttpAgent.DX_USER_AGENT_HDR)) {
            connection.setRequestProperty(DX_USER_AGENT_HDR, "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
        }

        // set request body
        if (request.getHttpMethod() == JniEDxHttpMethod.DX_HTTP_METHOD_POST) {
            long bodySize = request.getHttpBodySize();
            // A POST with zero body size sends no body and leaves both output and the read timeout
            // unchanged.
            if (bodySize != 0) {
                byte body[] = new byte[(int) bodySize];
                if (!request.readHttpBody(body)) {
                    throw new VOException(VOStatusCode.ERROR_GENERAL_FAILURE);
                }
                // write the request body
                connection.setDoOutput(true);
                // The 60000 ms read timeout applies only to POSTs with a body.
                connection.setReadTimeout(60000);
                try {
                    // getOutputStream opens the connection, so every header must be set before
                    // this write. A failure here maps to ERROR_NETWORK_COMMUNICATION_FAILURE.
                    connection.getOutputStream().write(body);
                } catch (IOException e) {
                    VOException ex = new VOException(VOStatusCode.ERROR_NETWORK_COMMUNICATION_FAILURE);
                    ex.initCause(e);
                    throw ex;
                }
            }
        }

        // emit request
        receiveResponse();
    }

    public final void setHttpCredentials(String realm, String user,
            String password) {
        this.username = user;
        this.password = password;
    }
}
