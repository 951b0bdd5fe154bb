/*
 * Holds the outcome of one network request for an AbstractNetworkService. handleResponse stores
 * the body and handleError stores the failure, and each then calls the service back (taskExecuted
 * or taskFailed) with this object. The service then reads the result through the getters.
 */
package it.mediaset.premiumplay.util.net.engine;

import org.apache.http.Header;

public class Response {
	protected byte[] data;

	private Throwable error;
	protected String errorDescription;
	protected AbstractNetworkService service;
	/**
	 * systemTime, valid and errorDescription are never assigned in this class, so they stay 0,
	 * false and null unless a subclass or same-package code sets them.
	 */
	protected long systemTime;
	private int id;
	private Header[] responseHeaders;

	protected boolean valid;
	private boolean canceled;
	private String additionalData;

	public Response(AbstractNetworkService service) {
		this.service=service;
	}

	/**
	 * The id lets the service match this response to its request; the one-argument constructor
	 * leaves it at 0.
	 */
	public Response(AbstractNetworkService service, int id) {
		this.service=service;
		this.id=id;
	}

	public Header[] getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Header[] responseHeaders) {
		this.responseHeaders = responseHeaders;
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

	/**
	 * contentType is not kept; only the bytes are stored before the service is told.
	 */
	public void handleResponse(byte[] data, String contentType) {
		this.data=data;

		service.taskExecuted(this);
	}

	public long getTimestamp() {
		return systemTime;
	}

	public String getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(String additionalData) {
		this.additionalData = additionalData;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public boolean isValid() {
		return valid;
	}
}
