/*
 * Base type for readers that expose an HTTP response as a stream plus headers. It supplies
 * defaults for host, realm and status that subclasses may override, and a shared helper that
 * flattens multi-valued headers.
 */
package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract class JniIDxDataReader {
    public abstract void close();

    public abstract InputStream getDataStream();

    public String getHeaderByName(String name) {
        // A null name throws IllegalStateException; a name with no entry returns null.
        if (name == null)
            throw new IllegalStateException();

        List<String> nameHeaders = (List) getHeaders().get(name);

        return nameHeaders != null ? concatenateHeaders(nameHeaders) : null;
    }

    public abstract Map getHeaders();

    public String getHost() {
        return null;
    }

    public int getHttpResult() {
        return HttpURLConnection.HTTP_OK;
    }

    public abstract String getMimeType();

    public String getRealm() {
        return null;
    }

    public abstract void init(java.util.Map headers) throws VOException;

    /**
     * Joins the values with ';' and no spaces, so ["text/xml", "charset=utf-8"] becomes
     * "text/xml;charset=utf-8". An empty list gives an empty string.
     */
    public static String concatenateHeaders(List values) {
        String concatValue = new String("");

        Iterator it = values.iterator();
        if (it.hasNext())
            concatValue += (String) it.next();

        while (it.hasNext())
            concatValue += ";" + (String) it.next();

        return concatValue;
    }
}
