/*
 * Executes one HTTP request described by a Request and hands the outcome to subclasses. run
 * creates a client on first use, builds the URI, chooses the request type from the method string,
 * adds user-agent and custom headers, and then executes the request. It uses the static shared
 * context when one is set. A status code outside the accepted list raises
 * UnsupportedResponseCodeException; any other response has its whole body buffered and passed to
 * the abstract handleResponse. Any Throwable goes to handleError, and the request is always
 * aborted at the end.
 */
package it.mediaset.premiumplay.net.engine;

import it.mediaset.premiumplay.InfinityApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * Classe principale per gestire le richieste {@link Request}...usare una delle implementazioni esistenti o definirne una ad hoc.
 */
public abstract class AbstractHttpTask implements Runnable {

	public static int DEFAULT_CONNECTION_TIMEOUT = 30000;
	public static int DEFAULT_SOCKET_TIMEOUT = 30000;
	/**
	 * Sent as User-Agent only when the request enables the default agent; if this value is null,
	 * the request's own agent is used instead.
	 */
	public static String defaultUserAgent = null;

	protected Request request;
	protected URI uri;
	protected String url;
	private SocketFactory socketFactory;
	protected HttpResponse httpResponse;
	protected long startTime;
	/**
	 * Status codes that run accepts; init seeds 200 and 206, and any other code makes run raise
	 * UnsupportedResponseCodeException.
	 */
	private ArrayList<Integer> okStatusCode;
	private Header[] responseHeaders;

	/**
	 * Static, so one context is shared by every task; when it is non-null, run executes each
	 * request with it.
	 */
	protected static BasicHttpContext httpContext = null;

	public static BasicHttpContext getDefaultHttpContext() {
		return httpContext;
	}

	public static void setDefaultHttpContext(BasicHttpContext context) {
		AbstractHttpTask.httpContext = context;
	}

	private void init() {
		okStatusCode = new ArrayList<Integer>();
		okStatusCode.add(HttpStatus.SC_OK);
		okStatusCode.add(HttpStatus.SC_PARTIAL_CONTENT);
	}

	protected void addOkStatusCode(int code) {
		okStatusCode.add(code);
	}

	public void setSocketFactory(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public Request getRequest() {
		return request;
	}
	/**
	 * Null unless passed to the constructor; initHttpClient then builds one, and later runs of
	 * this task reuse it.
	 */
	protected DefaultHttpClient httpClient;

	/**
	 * this(request) already calls init, and this second call rebuilds the list with only 200 and
	 * 206, so addOkStatusCode takes effect only after construction.
	 */
	public AbstractHttpTask(Request request, DefaultHttpClient client) {
		this(request);
		this.httpClient = client;
		init();
	}

	public AbstractHttpTask(Request request) {
		this.request = request;
		init();
	}

	public BasicHttpContext getHttpContext() {
		return getDefaultHttpContext();
	}

	public boolean supportsGZipEncoding() {
		return true;
	}

	protected void setupConnection() throws Exception {
		if (request.getUri() == null) {
			int port = request.getPort();

			uri = URIUtils.createURI(request.getScheme(), request.getHost(),
					port == 80 ? -1 : port, request.getEndpoint(),
					request.getParams().isEmpty() ? null : URLEncodedUtils
							.format(request.getParams(), HTTP.UTF_8), null);

		} else {
			// A full URI string takes precedence over the parts and is used as given; a malformed
			// one throws, and run routes that to handleError.
			uri = URI.create(request.getUri());
		}
	}

	/**
	 * Builds a client only when none exists, so timeouts and interceptors are set once per client;
	 * the timeouts come from the request.
	 */
	protected void initHttpClient() {

		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					request.getHttpConnectionTimeout());
			HttpConnectionParams.setSoTimeout(params, request.getSocketTimeout());

			// For https, a registry holding only https on port 443 is built, using the injected
			// socket factory when one is set and the default SSL factory otherwise; other schemes
			// use DefaultHttpClient's own connection setup.
			if (request.getScheme().equals("https")) {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("https",
						socketFactory == null ? SSLSocketFactory
								.getSocketFactory() : socketFactory, 443));

				ClientConnectionManager cm = new SingleClientConnManager(
						params, schemeRegistry);

				httpClient = new DefaultHttpClient(cm, params);
			} else {
				httpClient = new DefaultHttpClient(params);
			}

			if (supportsGZipEncoding()) {
				// Asks for gzip only when the caller has not already set Accept-Encoding.
				httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(final HttpRequest request,
							final HttpContext context) throws HttpException,
							IOException {
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}
				});

				// Wraps the entity in a decompressing one when any Content-Encoding element is
				// gzip, ignoring case; returning after the first match keeps it from being wrapped
				// twice.
				httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

					public void process(final HttpResponse response,
							final HttpContext context) throws HttpException,
							IOException {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							Header ceheader = entity.getContentEncoding();
							if (ceheader != null) {
								HeaderElement[] codecs = ceheader.getElements();
								for (int i = 0; i < codecs.length; i++) {
									if (codecs[i].getName().equalsIgnoreCase(
											"gzip")) {
										response.setEntity(new GzipDecompressingEntity(
												response.getEntity()));
										return;
									}
								}
							}
						}
					}
				});
			}

		}
	}

	public Header[] getResponseHeaders() {
		return responseHeaders;
	}

	/**
	 * Logs the body as text when requested and swallows any logging failure, so that failure
	 * cannot reach handleError. The headers are stored before delegating, so getResponseHeaders is
	 * already filled while the subclass handles the data.
	 */
	protected void handleResponse(byte[] data, String contentType,
			Header[] headers) throws Exception {

		if (request.printResponseString) {
			try {
				InfinityApplication.log.d(new String(data));
			} catch (Throwable t) {
			}
		}

		this.responseHeaders = headers;

		handleResponse(data, contentType);

	}

	protected abstract void handleError(Throwable t);

	/**
	 * Reads until end of stream in 8 KB chunks, buffering the whole body in memory before making
	 * one call to handleResponse.
	 */
	protected void readData(InputStream input, long total, String contentType,
			Header[] headers) throws Exception {
		final int bufferSize = 8192;
		byte[] data = new byte[bufferSize];
		int count;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((count = input.read(data)) != -1) {
			baos.write(data, 0, count);
		}
		baos.flush();
		byte[] response = baos.toByteArray();
		baos.close();

		handleResponse(response, contentType, headers);

	}

	protected abstract void handleResponse(byte[] data, String contentType)
			throws Exception;

	protected abstract AbstractHttpTask clone();

	/**
	 * Decompresses lazily: each getContent call wraps the raw stream in a GZIPInputStream, and the
	 * length is reported as -1 because the decompressed size is unknown.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		public InputStream getContent() throws IOException,
				IllegalStateException {
			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			return new GZIPInputStream(wrappedin);
		}

		public long getContentLength() {
			return -1;
		}
	}

	@Override
	public void run() {

		HttpUriRequest httpRequest = null;

		try {

			initHttpClient();
			setupConnection();

			// The method string is matched exactly for GET, DELETE and PUT; any other value,
			// lowercase get included, is sent as POST.
			if (request.getMethod().equals("GET")) {
				httpRequest = new HttpGet(uri);
			} else if (request.getMethod().equals("DELETE")) {
				httpRequest = new HttpDelete(uri);
			}
			else if (request.getMethod().equals("PUT")) {
				httpRequest = new HttpPut(uri);
			}else {
				HttpPost post = new HttpPost(uri);

				// POST bodies follow this precedence: a prepared HttpEntity, then a file, then raw
				// bytes, and finally the form parameters. File and byte bodies take Content-Type
				// from getPostContentType, while the form entity supplies its own.
				if (request.getHttpEntity() != null) {
					post.setEntity(request.getHttpEntity());
				} else if (request.getPostFile() != null) {
					post.setEntity(new FileEntity(request.getPostFile(),
							request.getPostContentType()));
					post.setHeader("Content-Type",
							request.getPostContentType());
				} else if (request.getPostData() != null) {
					post.setEntity(new ByteArrayEntity(request.getPostData()));
					post.setHeader("Content-Type",
							request.getPostContentType());
				} else {
					List<BasicNameValuePair> params = request.getPostParams();

					HttpEntity entity = null;
					try {
						entity = new UrlEncodedFormEntity(params);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					post.addHeader(entity.getContentType());
					post.setEntity(entity);

				}
				httpRequest = post;
			}

			startTime = System.currentTimeMillis();

			if (request.printRequestURI) {
				InfinityApplication.log.d("Requesting:"
						+ ((HttpRequestBase) httpRequest).getURI().toString());
			}

			// At most one User-Agent is added here; when neither agent is available, this code
			// sets none.
			if (request.isDefaultUserAgentEnabled()
					&& defaultUserAgent != null) {
				((HttpRequestBase) httpRequest).addHeader("User-Agent",
						defaultUserAgent);
			} else if (request.getUserAgent() != null) {
				((HttpRequestBase) httpRequest).addHeader("User-Agent",
						request.getUserAgent());
			}

			// Custom headers are appended with addHeader, so a key already set above, such as
			// User-Agent, is sent twice rather than replaced.
			HashMap<String, String> requestHeaders = request
					.getRequestHeaders();
			if (requestHeaders != null && !requestHeaders.isEmpty()) {

				Iterator<String> ite = requestHeaders.keySet().iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					String value = requestHeaders.get(key);
					((HttpRequestBase) httpRequest).addHeader(key, value);
				}

			}

			if (getHttpContext() == null) {
				httpResponse = httpClient.execute(httpRequest);
			} else {
				httpResponse = httpClient.execute(httpRequest,
						getHttpContext());
			}

			StatusLine status = httpResponse.getStatusLine();
			int code = status.getStatusCode();

			boolean go = false;

			// The loop scans the whole list; for example, a 404 with the default list throws, and
			// the message carries the code and the request URI.
			Iterator<Integer> iterator = okStatusCode.iterator();
			while (iterator.hasNext()) {
				if (code == iterator.next()) {
					go = true;
				}
			}

			if (!go) {
				throw new UnsupportedResponseCodeException(code,
						"Response status code (" + code + ") not supported: "
								+ ((HttpRequestBase) httpRequest).getURI());
			}

			long total = httpResponse.getEntity().getContentLength();

			InputStream input = httpResponse.getEntity().getContent();

			Header ct = httpResponse.getEntity().getContentType();
			String contentType = ct != null ? ct.getValue() : null;

			readData(input, total, contentType,
					httpResponse.getAllHeaders());
			// The stream is closed only after readData succeeds; on failure, the abort in finally
			// releases the connection.
			input.close();

		} catch (Throwable t) {

			// Every Throwable lands here, including Errors and exceptions thrown by the subclass's
			// handleResponse, so handleError is the single failure path.
			handleError(t);
		} finally {
			// Abort runs after success and failure alike, so the reused client is not left holding
			// the connection.
			if (httpRequest != null) {
				try {
					((HttpRequestBase) httpRequest).abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
