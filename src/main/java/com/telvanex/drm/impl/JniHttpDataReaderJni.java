/*
 * Adapts JniCDxJavaHttpAgent to the JniIDxDataReader interface. A reader is built for either a URL
 * or a JniCDxHttpRequest, and init creates a fresh agent and performs the request. The accessors
 * then read the agent's results. getDataStream, getHeaders, getHost and getRealm dereference the
 * agent without a check, so they need init to have run first.
 */
package com.telvanex.drm.impl;

import android.net.Uri;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class JniHttpDataReaderJni extends JniIDxDataReader {

    private JniCDxJavaHttpAgent agent;
    private String username;
    private String password;
    private String realm;
    private int httpResult;
    private JniCDxHttpRequest request;
    private Map headers;
    private String url;
    private int timeout;

    public JniHttpDataReaderJni(final Uri uri, final int _timeout) {
        url = uri.toString();
        httpResult = 0;
        request = null;
        headers = new HashMap();
        timeout = _timeout;
    }

    /**
     * The header map is copied, so later changes to aHeaders do not reach the reader, and a null
     * map throws NullPointerException. url stays null, which routes init to sendRequest.
     */
    public JniHttpDataReaderJni(final JniCDxHttpRequest aRequest, final Map aHeaders,
            final int _timeout) {
        request = aRequest;
        httpResult = 0;
        headers = new HashMap(aHeaders);
        timeout = _timeout;
    }

    public void close() {
        if (agent != null) {
            agent.closeResponse();
        }
    }

    protected void finalize() {
        close();
    }

    public InputStream getDataStream() {
        return agent.getResponseBody();
    }

    public Map getHeaders() {
        return agent.getResponseHeaders();
    }

    public String getHost() {
        return agent.getHost();
    }

    public int getHttpResult() {
        return httpResult;
    }

    public String getMimeType() {
        return agent == null ? null : getHeaderByName("Content-Type");
    }

    public String getRealm() {

        return agent.getRealm();
    }

    /**
     * Credentials are forwarded only when both username and password are set. The given headers
     * are merged into the stored map, which keeps growing over repeated init calls. A URL takes
     * precedence over a request, and with neither set init throws ERROR_BAD_ARGUMENTS.
     */
    public void init(final java.util.Map headers) throws VOException {

        agent = new JniCDxJavaHttpAgent(timeout);

        if (password != null && username != null) {
            agent.setHttpCredentials(realm, username, password);
        }

        if (headers != null) {
            this.headers.putAll(headers);
        }

        if (url != null) {
            // Data source is remote URL
            agent.getUrl(url, this.headers);
        } else if (request != null) {
            // Data source is JniCDxHttpRequest
            agent.sendRequest(request, this.headers);
        } else {
            throw new VOException(VOStatusCode.ERROR_BAD_ARGUMENTS);
        }
        httpResult = agent.getHttpResult();
    }

    public void setHttpCredentials(String sRealm, final String username,
            final String password) {
        this.username = username;
        this.password = password;
        realm = sRealm;
    }

}
