/*
 * Exception pairing a status code with an optional SOAP message, custom data and redirect URL;
 * both shorter constructors chain to the four-argument one with null for the omitted parts, so any
 * getter may return null.
 */
package com.telvanex.exceptions;

public final class VOSoapException extends VOException {
	private static final long serialVersionUID = -2293389430541029149L;
	private String mCustomData;
	private String mRedirectUrl;
	private String mSoapMessage;
	
	public VOSoapException(final VOStatusCode aStatusCode)
	{
		this(aStatusCode, null, null, null);
	}
	
	public VOSoapException(final VOStatusCode aStatusCode, final String aCustomData, final String aRedirectUrl)
	{
		// The SOAP message is the second argument of the full constructor, so it is null here.
		this(aStatusCode, null, aCustomData, aRedirectUrl);
	}
	
	public VOSoapException(final VOStatusCode aStatusCode, final String aSoapMessage, final String aCustomData, final String aRedirectUrl)
	{
		super(aStatusCode);
		mCustomData = aCustomData;
		mRedirectUrl = aRedirectUrl;
		mSoapMessage = aSoapMessage;
	}

	public final String getCustomData() {
		return mCustomData;
	}

	public final String getRedirectUrl() {
		return mRedirectUrl;
	}

	public final String getSoapMessage() {
		return mSoapMessage;
	}
	
	
}
