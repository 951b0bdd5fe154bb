package com.telvanex.exceptions;

/**
 * Checked exception of the player SDK. It carries the {@link VOStatusCode} of the failure.
 */
public class VOException extends Exception {
	private static final long serialVersionUID = 5271042335270719338L;
	private final VOStatusCode mStatus;
	
	public VOException(final VOStatusCode aStatusCode)
	{
		super(String.valueOf(aStatusCode));
		mStatus = aStatusCode;
	}
	
	public VOException(final VOStatusCode aStatusCode, final String aMessage)
	{
		super(aStatusCode + ": " + aMessage);
		mStatus = aStatusCode;
	}

	public final VOStatusCode getStatus() {
		return mStatus;
	}
}
