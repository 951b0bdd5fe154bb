/*
 * Runs one HTTP request described by a Request object and hands the body bytes, or any Throwable,
 * to subclass hooks. run() works in order: initHttpClient builds a client unless one was supplied,
 * setupConnection fixes the URI, and then the method, body, User-Agent and extra headers are
 * applied before the request executes. The status code must be in a per-instance accepted list,
 * otherwise an exception goes to handleError. Accepted bodies pass through readData, which
 * subclasses may override, and then to handleResponse. The static HTTP context is shared with
 * AbstractHttpTask through setDefaultHttpContext, and gzip handling is installed on each client
 * built here.
 */
package it.mediaset.premiumplay.util.net.engine;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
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
import org.apache.http.protocol.HttpContext;

public abstract class AbstractHttpTaskOri implements Runnable{

	public static int DEFAULT_CONNECTION_TIMEOUT = 30000;
	public static int DEFAULT_SOCKET_TIMEOUT = 30000;
	protected long startTime;
	protected DefaultHttpClient httpClient;
	protected URI uri;
	protected HttpResponse httpResponse;
	protected String url;
	protected Request request;
	private Header[] responseHeaders;
	private SocketFactory socketFactory;
	protected static BasicHttpContext httpContext;
	/**
	 * Status codes that run() treats as success. init starts the list with 200 and 206, and
	 * subclasses widen it with addOkStatusCode before run.
	 */
	private ArrayList<Integer> okStatusCode;
	/**
	 * Shared by every instance; when set and the request enables it, this value is sent as
	 * User-Agent in place of the request's own agent.
	 */
	public static String defaultUserAgent = null;

	public AbstractHttpTaskOri(Request request, DefaultHttpClient httpClient) {
		this(request);
		this.httpClient = httpClient;
		init();
	}

	public AbstractHttpTaskOri(Request request) {
		this.request = request;
		init();
	}

	public static BasicHttpContext getDefaultHttpContext() {
		return httpContext;
	}

	/**
	 * Writes the same context into both this class's static field and AbstractHttpTask's, so tasks
	 * of either type execute with one shared context.
	 */
	public static void setDefaultHttpContext(BasicHttpContext httpContext) {
		AbstractHttpTaskOri.httpContext = httpContext;
		AbstractHttpTask.httpContext = httpContext;
	}

	private void init() {
		okStatusCode = new ArrayList<Integer>();
		okStatusCode.add(200);
		okStatusCode.add(206);
	}

	protected void addOkStatusCode(int code) {
		okStatusCode.add(code);
	}

	public void setSocketFactory(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	@Override
	protected abstract AbstractHttpTask clone();

	public Request getRequest() {
		return request;
	}

	/**
	 * Reads AbstractHttpTask's static context, not this class's field; the two agree only when
	 * both were set through setDefaultHttpContext. When this returns null, run() executes without
	 * a context.
	 */
	public BasicHttpContext getHttpContext() {
		return AbstractHttpTask.getDefaultHttpContext();
	}

	public boolean supportsGZipEncoding() {
		return true;
	}

	protected void setupConnection() throws Exception {
		// A ready-made URI string on the request takes priority; otherwise the URI is assembled
		// from scheme, host, port, endpoint and query params.
		if (request.getUri() == null) {
			int port = request.getPort();

			// Port 80 is passed as -1 so the URI carries no explicit port, while any other port,
			// such as 8080 or 443, is written out. Params are encoded as a UTF-8 query, or the
			// query is left out when the list is empty.
			uri = URIUtils.createURI(request.getScheme(), request.getHost(), port == 80 ? -1 : port,
					request.getEndpoint(),
					request.getParams().isEmpty()?null:URLEncodedUtils.format(request.getParams(),
							"UTF-8"), null);
		} else {
			uri = URI.create(request.getUri());
		}
	}
	
	protected void initHttpClient() {
		// A client passed to the constructor is reused as it is, so its timeouts, schemes and
		// interceptors are left untouched and gzip support is not added here.
		if (httpClient != null) {
			return;
		}
		HttpParams defaultParams = null;
		defaultParams = new BasicHttpParams();
		// Timeouts come from the request, not from the DEFAULT_ constants above.
		HttpConnectionParams.setConnectionTimeout(defaultParams, request.getHttpConnectionTimeout());
		HttpConnectionParams.setSoTimeout(defaultParams, request.getSocketTimeout());

		// For https, a registry holding only an https scheme on port 443 is built. It uses the
		// factory injected by setSocketFactory if that was called before run, else the library's
		// default SSL factory.
		if (request.getScheme().equals("https")) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", socketFactory == null ? SSLSocketFactory
					.getSocketFactory() : socketFactory, 443));
			httpClient = new DefaultHttpClient(new SingleClientConnManager(defaultParams,
					schemeRegistry), defaultParams);
		} else {
			httpClient = new DefaultHttpClient(defaultParams);
		}

		if (this.supportsGZipEncoding()) {
			// Add GZip interceptors
			httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
				@Override
				public void process(final HttpRequest request, final HttpContext context) throws HttpException,
						IOException {
					// Keeps any Accept-Encoding the caller already set; otherwise asks the server
					// for gzip.
					if (!request.containsHeader("Accept-Encoding")) {
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});
			httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

				@Override
				public void process(final HttpResponse response, final HttpContext context) throws HttpException,
						IOException {
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						final Header ceheader = entity.getContentEncoding();
						if (ceheader == null) {
							return;
						}
						// Only a gzip element in Content-Encoding triggers decompression. Other
						// codings, or no header at all, leave the entity as it arrived.
						final HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipDecompressingEntity(response.getEntity()));
								return;
							}
						}
					}
				}
			});
		}
	}
	public Header[] getResponseHeaders() {
		return responseHeaders;
	}

	protected abstract void handleResponse(byte[] data, String contentType) throws Exception;

	protected abstract void handleError(Throwable t);

	/**
	 * Logs the body as text when the request asks for it, and swallows any failure in that
	 * logging. It then stores the headers for getResponseHeaders before calling the two-argument
	 * hook.
	 */
	protected  void handleResponse(byte[] data, String contentType, Header[] responseHeaders) throws Exception {
		if (request.printResponseString) {
			try {
				InfinityApplication.log.d(new String(data));
				
			} catch (Throwable t) {
			}
		}
		this.responseHeaders = responseHeaders;
		this.handleResponse(data, contentType);
	};

	/**
	 * Buffers the whole body in memory with 8 KB reads until end of stream. contentLength is not
	 * used here, so -1 (unknown length, as after gzip wrapping) is fine, and an empty body yields
	 * a zero-length array.
	 */
	protected void readData(InputStream input, long contentLength, String contentType, Header[] responseHeaders)
			throws Exception {
		int read;
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		do {
			read = input.read(buffer);
			if (read != -1) {
				baos.write(buffer, 0, read);
			}
		} while (read != -1);

		baos.flush();
		byte[] data = baos.toByteArray();

		baos.close();
		
		handleResponse(data, contentType, responseHeaders);
	}

	@Override
	public void run() {
		// This local shadows the Request field: this.request means the Request object, and plain
		// request means the outgoing HTTP message.
		HttpUriRequest request = null;		
		try {
			initHttpClient();			
			setupConnection();			
	
			// Method names are compared exactly, so any other string, including lower-case "get",
			// is sent as POST.
			if (this.request.getMethod().equals("GET")) {
				request = new HttpGet(this.uri);
			} else if (this.request.getMethod().equals("DELETE")) {
				request = new HttpDelete(this.uri);
			} else if (this.request.getMethod().equals("PUT")) {
				request = new HttpPut(this.uri);
			} else {

				HttpPost post = new HttpPost(this.uri);

				// The body source is chosen in this order: a prepared entity, then a file, then
				// raw bytes, then URL-encoded form params. The file and byte cases also get the
				// request's post content type as Content-Type.
				if (this.request.getHttpEntity() != null) {
					post.setEntity(this.request.getHttpEntity());
				} else if (this.request.getPostFile() != null) {
					post.setEntity(new FileEntity(this.request.getPostFile(), this.request.getPostContentType()));
					post.setHeader("Content-Type", this.request.getPostContentType());
				} else if (this.request.getPostData() != null) {
					post.setEntity(new ByteArrayEntity(this.request.getPostData()));
					post.setHeader("Content-Type", this.request.getPostContentType());
				} else {
					List<BasicNameValuePair> params = this.request.getPostParams();
					HttpEntity entity = null;
					try {
						entity = new UrlEncodedFormEntity(params);
					} catch (UnsupportedEncodingException e) {						
						e.printStackTrace();
					}
					post.addHeader(entity.getContentType());
					post.setEntity(entity);
	
				}
				request = post;
			}
			// startTime is taken after the request is fully built, just before it executes.
			startTime = System.currentTimeMillis();
			if (this.request.printRequestURI)
				InfinityApplication.log.d("Requesting:" + ((HttpRequestBase) request).getURI().toString());

			// The shared default agent replaces the request's own agent only when it is both
			// enabled and set; otherwise the request's agent is used, if it has one.
			if (this.request.isDefaultUserAgentEnabled() && defaultUserAgent != null) {
				((HttpRequestBase) request).addHeader("User-Agent", defaultUserAgent);
			} else if (this.request.getUserAgent() != null) {
				((HttpRequestBase) request).addHeader("User-Agent", this.request.getUserAgent());
			}

			HashMap<String, String> headers = this.request.getRequestHeaders();
			if (headers != null && !headers.isEmpty()) {
				// addHeader appends, so a name already added above, such as User-Agent, is not
				// replaced but sent again.
				for (Iterator<String> iterator = headers.keySet().iterator(); iterator.hasNext();) {
					String headerKey = iterator.next();
					((HttpRequestBase) request).addHeader(headerKey, headers.get(headerKey));
				}
			}
			if (getHttpContext() == null) {
				this.httpResponse = httpClient.execute(request);
			} else {
				this.httpResponse = httpClient.execute(request, getHttpContext());
			}
			int statusCode = this.httpResponse.getStatusLine().getStatusCode();
			boolean gotOK = false;
			// Linear scan of the accepted codes. For example, a 304 fails unless a subclass added
			// it, and it becomes an UnsupportedResponseCodeException carrying the code and URI,
			// passed to handleError.
			for (Iterator<Integer> iterator = okStatusCode.iterator(); iterator.hasNext();) {
				Integer code = iterator.next();
				if (statusCode == code) {
					gotOK = true;
					break;
				}
			}

			if (!gotOK) {
				throw new UnsupportedResponseCodeException(statusCode, "Response status code (" + statusCode
						+ ") not supported: " + ((HttpRequestBase) request).getURI());
			}
			// After the gzip interceptor has wrapped the entity, this length is -1.
			long contentLength = httpResponse.getEntity().getContentLength();
			InputStream input = this.httpResponse.getEntity().getContent();
			Header contentType = httpResponse.getEntity().getContentType();

			// The content type is passed as its header value, or null when the entity has none.
			// The input stream is closed only on this success path, while abort in finally runs on
			// both paths.
			readData(input, contentLength, contentType != null ? contentType.getValue() : null,
					this.httpResponse.getAllHeaders());
			input.close();			
			
		} catch (Throwable e) {			
			handleError(e);
		}finally{
			if (request!=null)
				try{
					((HttpRequestBase)request).abort();				
				}catch(Exception e){
					e.printStackTrace();
				}			
		}
	}
	
	/**
	 * Wraps a gzip-coded entity so that getContent returns the decompressed stream; the response
	 * interceptor above installs it.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
			// the wrapped entity's getContent() decides about repeatability
			final InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}

}
