package it.mediaset.premiumplay.util.net.engine;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Describes one HTTP call for an {@link AbstractHttpTask}: either a full URI, or scheme, host,
 * port, endpoint and query parameters. The method is GET unless set; any other method is sent as
 * POST with the POST parameters as a form body. Parameters keep the order they were added in.
 */
public class Request {

	private String uri;
	private String scheme;
	private String host;
	private int port;
	private String endpoint;
	private String method = "GET";
	private List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	private List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

	public boolean printResponseString;
	public boolean printRequestURI;
	public String userAgent;

	public Request() {
	}

	/**
	 * A full URI wins over scheme, host, port, endpoint and query parameters.
	 */
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUriComplete(URI uri) {
		this.uri = uri.toString();
	}

	/**
	 * With only a full URI set, the scheme is the URI's.
	 */
	public String getScheme() {
		if (scheme == null && uri != null) {
			return URI.create(uri).getScheme();
		}
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void addRequestParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public List<? extends NameValuePair> getParams() {
		return params;
	}

	public void addPOSTRequestParam(String name, String value) {
		postParams.add(new BasicNameValuePair(name, value));
	}

	public List<BasicNameValuePair> getPostParams() {
		return postParams;
	}

	public void setPrintResponseString(boolean printResponseString) {
		this.printResponseString = printResponseString;
	}

	public void setPrintRequestURI(boolean printRequestURI) {
		this.printRequestURI = printRequestURI;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public boolean isDefaultUserAgentEnabled() {
		return userAgent == null;
	}

	/**
	 * The app's requests carry no body of their own beyond the POST parameters: no entity, file,
	 * raw data or extra headers.
	 */
	public HttpEntity getHttpEntity() {
		return null;
	}

	public File getPostFile() {
		return null;
	}

	public byte[] getPostData() {
		return null;
	}

	public String getPostContentType() {
		return null;
	}

	public HashMap<String, String> getRequestHeaders() {
		return null;
	}

	public int getSocketTimeout() {
		return AbstractHttpTaskOri.DEFAULT_SOCKET_TIMEOUT;
	}

	public int getHttpConnectionTimeout() {
		return AbstractHttpTaskOri.DEFAULT_CONNECTION_TIMEOUT;
	}
}
