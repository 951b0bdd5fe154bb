/*
 * Concrete task that passes response headers, the body and failures straight to a Response object.
 */
package it.mediaset.premiumplay.net.engine;

import org.apache.http.impl.client.DefaultHttpClient;

public class BaseHttpTask extends AbstractHttpTask {

	protected Response response;
	
	public BaseHttpTask(Request request, Response response, DefaultHttpClient client) {
		super(request, client);
		this.response = response;
	}
	
	public BaseHttpTask(Request request, Response response) {
		this(request);
		this.response = response;
	}

	/**
	 * This constructor leaves response null, yet handleError and handleResponse both dereference
	 * it.
	 */
	public BaseHttpTask(Request request) {
		super(request);
	}
	
	@Override
	protected AbstractHttpTask clone() {
		BaseHttpTask clone = new BaseHttpTask(request, response);
		return clone;
	}

	@Override
	protected void handleError(Throwable t) {
		this.response.handleError(t);
	}

	@Override
	protected void handleResponse(byte[] data, String contentType) 
			throws Exception {
		response.setResponseHeaders(getResponseHeaders());
		response.handleResponse(data, contentType);
	}

	
}
