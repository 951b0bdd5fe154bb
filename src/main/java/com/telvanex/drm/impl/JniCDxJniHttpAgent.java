/*
 * Runs one HTTP exchange for a request serialized as byte arrays and keeps the parsed response for
 * later queries. SendRequest builds a JniCDxHttpRequest, sends it through JniHttpDataReaderJni and
 * loads the headers and body into a JniCDxHttpResponse. Failures come back as JniECspDrmStatus
 * codes instead of being thrown. The Get methods read the stored response and body, returning 0 or
 * null before any response exists.
 */
package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOException;

import java.util.List;
import java.util.Map;

class JniCDxJniHttpAgent {

    private JniCDxHttpResponse response = null;

    private byte[] body = null;

    public JniCDxJniHttpAgent() {
        response = null;
    }

    public byte[] GetBody() {
        return body;
    }

    public int GetHttpResult() {
        return (response == null) ? 0 : response.getHttpResult();
    }

    public int GetNumOfResponseHeaders() {
        return (response == null) ? 0 : response.getNumOfHttpHeaders();
    }

    /**
     * Names match case-sensitively, and only the first value of the first matching header is
     * returned.
     */
    public String GetResponseHeaderByName(final String name) {
        if (response != null) {
            int numOfHeaders = response.getNumOfHttpHeaders();
            for (int i = 0; i < numOfHeaders; i++) {
                Map.Entry header = response.getHeaderAtIndex(i);
                String headerName = (String) header.getKey();
                if (headerName != null && headerName.equals(name)) {
                    List headerValues = (List) header.getValue();
                    return (String) headerValues.get(0);
                }
            }
        }
        return null;
    }

    public String GetResponseHeaderNameByIndex(int index) {
        String ret = null;
        // Only the upper bound of index is checked. This getter and the value getter return null
        // once index reaches the header count.
        if (response != null && index < response.getNumOfHttpHeaders())
            ret = (String) response.getHeaderAtIndex(index).getKey();
        return ret;
    }

    public String GetResponseHeaderValueByIndex(int index) {
        String ret = null;
        if (response != null && index < response.getNumOfHttpHeaders())
            ret = (String) ((List) response.getHeaderAtIndex(index).getValue()).get(0);
        return ret;
    }

    public JniECspDrmStatus SendRequest(final byte[][] aData) throws VOException {
        JniCDxHttpRequest request = new JniCDxHttpRequest(aData);
        // HTTP data reader creation
        JniHttpDataReaderJni jniDataReader = new JniHttpDataReaderJni(
                request, request.getHttpHeaders(),
                60000);
        // Opens HTTP data reader
        try {
            // The request headers go both to the constructor, which copies them, and to init,
            // which merges them into that copy. The 60000 passed above becomes the agent's connect
            // timeout in milliseconds.
            jniDataReader.init(request
                    .getHttpHeaders());

        } catch (VOException e) {
            // Four statuses have direct equivalents, and any other status becomes
            // CSP_ERROR_GENERAL_FAILURE. On these early returns body keeps the previous call's
            // value.
            switch (e.getStatus()) {
            case ERROR_BAD_ARGUMENTS:
                return JniECspDrmStatus.CSP_ERROR_BAD_ARGUMENTS;
            case ERROR_NETWORK_COMMUNICATION_FAILURE:
                return JniECspDrmStatus.CSP_ERROR_COMMUNICATION_FAILURE;
            case ERROR_NETWORK_NO_INTERNET_CONNECTION:
                return JniECspDrmStatus.CSP_ERROR_NO_INTERNET_CONNECTION;
            case ERROR_NETWORK_SERVER_NOT_REACHABLE:
                return JniECspDrmStatus.CSP_ERROR_CANNOT_CONNECT_TO_SERVER;
            default:
                return JniECspDrmStatus.CSP_ERROR_GENERAL_FAILURE;
            }
        }

        response = new JniCDxHttpResponse();
        try {
            response.initwithHttpReader(jniDataReader);
        } catch (VOException ex) {
            // The reader is closed here because the close at the end is not reached on this path.
            jniDataReader.close();
            return JniECspDrmStatus.CSP_ERROR_COMMUNICATION_FAILURE;
        }

        int bodySize = response.GetHttpBodySize();
        // A size of zero or less leaves body null, so GetBody returns null rather than an empty
        // array.
        body = null;
        if (bodySize > 0) {
            body = new byte[bodySize];
            response.ReadHttpBody(body);
        }

        jniDataReader.close();

        return JniECspDrmStatus.CSP_DRM_SUCCESS;
    }

}
