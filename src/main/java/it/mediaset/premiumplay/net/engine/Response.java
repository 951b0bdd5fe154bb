/*
 * Holds a task's outcome and reports it to its AbstractNetworkService: handleError stores the
 * throwable then calls taskFailed, and handleResponse stores the data then calls taskExecuted.
 * Each field is set before its callback, so the service can read it through the getters.
 */
package it.mediaset.premiumplay.net.engine;

import org.apache.http.Header;

public class Response {

	private boolean canceled;
	protected byte[] data;
	private Throwable error;
	protected AbstractNetworkService service;
	/**
	 * Stays 0 when the one-argument constructor is used.
	 */
	private int id;
	private Header[] responseHeaders;
	
	public Response(AbstractNetworkService service) {
		this.service = service;

	}
	
	public Response(AbstractNetworkService service, int id) {
		this.service = service;
		this.id = id;
	}
	
	public Header[] getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Header[] headers) {
		this.responseHeaders = headers;
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Throwable getError() {
		return error;
	}

	public byte[] getData() {
		return data;
	}
	
	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void handleError(Throwable t) {
		error = t;
		service.taskFailed(this);
	}
	public void handleResponse(byte[] data,String contentType) {
		this.data = data;
		service.taskExecuted(this);
	}

}
