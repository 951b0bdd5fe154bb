/*
 * Builds a request object from the byte arrays the native side passes in. Element 0 is the method,
 * element 1 is the URL, the last element is the body, and any elements between are "Name: value"
 * header lines. Each header name maps to a one-item list, and callers read headers by index, count
 * them, get the body size and copy the body out.
 */
package com.telvanex.drm.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class JniCDxHttpRequest
{
	private JniEDxHttpMethod method;
	private String url;
	private Map headers;
	private byte[] body;

	public JniCDxHttpRequest(byte[][] params)
	{
		String httpMethod = new String(params[0]);
		// Any method other than GET, compared without case, is treated as POST.
		if (httpMethod.equalsIgnoreCase("GET"))
			method = JniEDxHttpMethod.DX_HTTP_METHOD_GET;
		else
			method = JniEDxHttpMethod.DX_HTTP_METHOD_POST;

		url = new String(params[1]);

		headers = new HashMap();
		// With three elements, for example {GET, url, body}, no headers are added. A repeated
		// header name keeps its last value, and a line without ": " makes substring throw.
		for (int i = 2; i < params.length - 1; i++)
		{
			String header = new String(params[i]);
			headers.put(header.substring(0, header.indexOf(": ")), Arrays.asList(header.substring(header.indexOf(": ") + 2)));
		}

		body = params[params.length - 1];
	}

	/**
	 * Walks the HashMap in its iteration order; an idx out of range leaves both buffers unchanged.
	 */
	public void GetHttpHeader(int idx, StringBuffer name, StringBuffer value)
	{
		Iterator it = headers.entrySet().iterator();
		Integer i = 0;
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry)it.next();
			if (i++ == idx)
			{
				name.append((String)pair.getKey());
				value.append((String)((List)pair.getValue()).get(0));
				break;
			}
		}
	}

	public void addHeader(String header, String value)
	{
		if (headers.containsKey(header))
			headers.remove(header);

		headers.put(header, Arrays.asList(value));
	}

	public long getHttpBodySize()
	{
		return body.length;
	}

	/**
	 * Returns a shallow copy, so adding or removing keys there does not change this request.
	 */
	public Map getHttpHeaders()
	{
		Map returnVal = new HashMap();
		returnVal.putAll(headers);
		return returnVal;
	}

	public JniEDxHttpMethod getHttpMethod()
	{
		return method;
	}

	public String getHttpUrl()
	{
		return url;
	}

	public int getNumOfHttpHeaders()
	{
		return headers.size();
	}

	/**
	 * Copies only when the buffer is large enough; for example, a 10-byte body and an 8-byte
	 * buffer give false and no copy.
	 */
	public boolean readHttpBody(byte[] dstBuffer)
	{
		boolean returnVal = false;
		if (dstBuffer.length >= body.length)
		{
			// copy body into destination buffer
			for (int i = 0; i < body.length; i++)
				dstBuffer[i] = body[i];
			returnVal = true;
		}
		return returnVal;
	}
}
