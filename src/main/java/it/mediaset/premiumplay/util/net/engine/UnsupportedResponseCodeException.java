/*
 * Checked exception for an HTTP status code the caller does not handle; it keeps the code for
 * getStatusCode() whatever message is used.
 */
package it.mediaset.premiumplay.util.net.engine;

public class UnsupportedResponseCodeException extends Exception {
	private static final long serialVersionUID = -85146648086579068L;
	private int statusCode;
	
	public UnsupportedResponseCodeException(int statusCode) {
		// Default message built from the code, e.g. 503 gives "Response status code (503) not
		// supported".
		super("Response status code (" + statusCode + ") not supported");
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode, String message, Throwable throwable) {
		super(message, throwable);
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}
	
	public UnsupportedResponseCodeException(int statusCode, Throwable throwable) {
		super("Response status code (" + statusCode + ") not supported", throwable);
		this.statusCode = statusCode;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
