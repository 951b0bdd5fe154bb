package com.telvanex.drm.impl;

/**
 * Holder the native DRM layer fills with the SOAP fault of a failed server exchange: the message,
 * the custom data and the redirect URL. isSet() tells whether anything was filled in.
 */
class JniDrmUserMessage
{
	private String soapMessage = null;
	private String customData = null;
	private String redirectUrl = null;

	public JniDrmUserMessage()
	{
	}

	public boolean isSet()
	{
		return soapMessage != null || customData != null || redirectUrl != null;
	}

	public String getSoapMessage()
	{
		return soapMessage;
	}

	public String getCustomData()
	{
		return customData;
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}
}
