/*
 * Passes an HTTP task's outcome to a Response. On success the task's stored response headers, the
 * additional data and the body go to it; on failure the additional data and the error go to it.
 * clone builds a new task over the same Request and Response.
 */
package it.mediaset.premiumplay.util.net.engine;

import org.apache.http.impl.client.DefaultHttpClient;

public class BaseHttpTask extends AbstractHttpTask {

    protected Response response;

    public BaseHttpTask(Request request, Response response, DefaultHttpClient httpClient) {
        super(request);
        this.response = response;
    }

    public BaseHttpTask(Request request, Response response) {
        this(request);
        this.response = response;
    }

    public BaseHttpTask(Request request) {
        super(request);
    }

    @Override
    protected AbstractHttpTask clone() {
        return new BaseHttpTask(request, response);
    }

    @Override
    protected void handleError(Throwable t, String additionalData) {
        response.setAdditionalData(additionalData);
        response.handleError(t);
    }

    @Override
    protected void handleResponse(byte[] data, String contentType, String additionalData) throws Exception {
        response.setResponseHeaders(getResponseHeaders());
        response.setAdditionalData(additionalData);
        response.handleResponse(data, contentType);

    }
}
