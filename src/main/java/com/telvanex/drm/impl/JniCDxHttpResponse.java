package com.telvanex.drm.impl;

import com.telvanex.exceptions.VOException;
import com.telvanex.exceptions.VOStatusCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class JniCDxHttpResponse
{
	private int httpResult;
	private ByteArrayOutputStream body;
	private Map headers;

	/**
	 * Constructor. Initialize the list of headers
	 */
	public JniCDxHttpResponse()
	{
		this.httpResult = -1;
		headers = new HashMap();
	}

	public int GetHttpBodySize()
	{
		int returnVal = 0;
		if (body != null)
			returnVal = body.size();
		return returnVal;
	}

	public void ReadHttpBody(byte[] buf)
	{
		byte[] bytes = body.toByteArray();
		if (bytes != null)
		{
			System.arraycopy(bytes, 0, buf, 0, bytes.length);
		}
	}

	/**
	 * Add an entry to the headers
	 * 
	 * @param key
	 *            Key of the entry
	 * @param value
	 *            Value of the entry
	 */
	public void addHeader(String key, String value)
	{
		headers.put(key, Arrays.asList(value));
	}

	/**
	 * Get header at a given index as an Entry (string,string), or null if index is too big
	 */
	public Map.Entry getHeaderAtIndex(int index)
	{
		Iterator it = headers.entrySet().iterator();
		int i = 0;
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry)it.next();
			if (i++ == index)
				return pair;
		}
		return null;
	}

	/**
	 * Get headers from this instance of JniCDxHttpResponse as a list of strings
	 * with format 'header_key: header_value string'.
	 * 
	 * @return An array with all headers
	 */
	public String[] getHeadersAsArray()
	{
		String[] resultsArrays = new String[getNumOfHttpHeaders()];
		Integer i = 0;
		Iterator it = headers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry pair = (Map.Entry)it.next();
			resultsArrays[i] = (String)pair.getKey();
			resultsArrays[i] = resultsArrays[i].concat(": ");
			resultsArrays[i] = resultsArrays[i].concat((String)((List)pair.getValue()).get(0));
			i++;
		}
		return resultsArrays;
	}

	/**
	 * Get HTTP result
	 * 
	 * @return The result of the HTTP Request
	 */
	public int getHttpResult()
	{
		return httpResult;
	}

	/**
	 * Get the number of enries in the headers
	 * 
	 * @return The number of entries in the headers
	 */
	public int getNumOfHttpHeaders()
	{
		return headers.size();
	}

	/**
	 * Init HTTP response's elements from a JniHttpDataReaderJni instance
	 * 
	 * @param httpReader
	 *            The reader holding the HTTP result, headers and data stream
	 * @throws VOException
	 *             If reading the data stream fails
	 */
	public boolean initwithHttpReader(JniHttpDataReaderJni httpReader) throws VOException
	{
		boolean result = false;

		if (httpReader != null)
		{
			result = true;
			// Init httpResponse elements with Http Request executed in Java Layer
			this.setResult(httpReader.getHttpResult());

			// Fill our list of headers with the data contained in the reader
			for (Map.Entry<String, List<String>> entry : ((Map<String, List<String>>) httpReader.getHeaders()).entrySet())
			{
				this.addHeader(entry.getKey(), entry.getValue().get(0));
			}

			InputStream is = httpReader.getDataStream();

			// Set our body content if we got some data
			if (is != null)
			{
				body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n = 0;

				// Copy the inputStream content to our internal body byteArrayOutputStream
				try
				{
					while ((n = is.read(buffer)) >= 0)
					{
						body.write(buffer, 0, n);
					}
				} catch (IOException e)
				{
					throw new VOException(VOStatusCode.ERROR_NETWORK_COMMUNICATION_FAILURE);
				}
			}
		}

		return result;
	}

	/**
	 * Set the result of an HTTP Request
	 * 
	 * @param result
	 *            The result of the HTTP Request
	 */
	public void setResult(int result)
	{
		this.httpResult = result;
	}
}
