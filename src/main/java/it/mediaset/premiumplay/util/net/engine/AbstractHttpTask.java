package it.mediaset.premiumplay.util.net.engine;

import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Runs one {@link Request} as an AsyncTask (or as a Runnable on a service's own executor). The
 * HTTP work is done by {@link AbstractHttpTaskOri}: timeouts from the request, gzip, only 200 and
 * 206 accepted, every failure sent to handleError. Both hooks also get the request URI as
 * additional data. All tasks share one cookie store, so the session set by the login is sent by
 * every later request.
 */
public abstract class AbstractHttpTask extends AsyncTask<String, Void, Void> implements Runnable {

	protected static BasicHttpContext httpContext;
	private static final CookieStore cookieStore = new BasicCookieStore();

	protected Request request;
	private final Engine engine;

	public AbstractHttpTask(Request request, DefaultHttpClient httpClient) {
		this.request = request;
		this.engine = new Engine(request, httpClient);
	}

	public AbstractHttpTask(Request request) {
		this(request, null);
	}

	public static BasicHttpContext getDefaultHttpContext() {
		return httpContext;
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	public Request getRequest() {
		return request;
	}

	public Header[] getResponseHeaders() {
		return engine.getResponseHeaders();
	}

	@Override
	protected Void doInBackground(String... params) {
		run();
		return null;
	}

	@Override
	public void run() {
		engine.run();
	}

	/**
	 * Reads the whole body and hands it to handleResponse; override to stream it elsewhere.
	 */
	protected void readData(InputStream input, long contentLength, String contentType, Header[] responseHeaders)
			throws Exception {
		engine.readAll(input, contentLength, contentType, responseHeaders);
	}

	protected abstract AbstractHttpTask clone();

	protected abstract void handleResponse(byte[] data, String contentType, String additionalData) throws Exception;

	protected abstract void handleError(Throwable t, String additionalData);

	private class Engine extends AbstractHttpTaskOri {

		Engine(Request request, DefaultHttpClient httpClient) {
			super(request, httpClient);
		}

		private String additionalData() {
			if (uri != null) {
				return uri.toString();
			}
			return request.getUri() != null ? request.getUri() : "";
		}

		@Override
		protected void initHttpClient() {
			super.initHttpClient();
			httpClient.setCookieStore(cookieStore);
		}

		@Override
		protected AbstractHttpTask clone() {
			return AbstractHttpTask.this.clone();
		}

		@Override
		protected void readData(InputStream input, long contentLength, String contentType, Header[] responseHeaders)
				throws Exception {
			AbstractHttpTask.this.readData(input, contentLength, contentType, responseHeaders);
		}

		void readAll(InputStream input, long contentLength, String contentType, Header[] responseHeaders)
				throws Exception {
			super.readData(input, contentLength, contentType, responseHeaders);
		}

		@Override
		protected void handleResponse(byte[] data, String contentType) throws Exception {
			AbstractHttpTask.this.handleResponse(data, contentType, additionalData());
		}

		@Override
		protected void handleError(Throwable t) {
			AbstractHttpTask.this.handleError(t, additionalData());
		}
	}
}
