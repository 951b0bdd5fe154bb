/*
 * Exception that carries the HTTP status code a caller could not handle, readable through
 * getStatusCode.
 */
package it.mediaset.premiumplay.net.engine;

public class UnsupportedResponseCodeException extends Exception {

	private static final long serialVersionUID = -85146648086579068L;
	
	private int statusCode;
	
	public UnsupportedResponseCodeException(int statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode) {
		// Builds a default message; for 404 it reads "Response status code (404) not supported".
		super("Response status code (" + statusCode + ") not supported");
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode, Throwable cause) {
		// Same default message, with a cause attached.
		super("Response status code (" + statusCode + ") not supported", cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
