package it.mediaset.premiumplay.data.net;

import it.mediaset.premiumplay.util.net.engine.Request;

/**
 * Base implementation of <code>Request</code> that specifies some commom behaviour for requests.
 */
public class BaseRequest extends Request {

    /* Timeout settings, in milliseconds. */
    private static final int HTTP_CONNECTION_TIMEOUT = 20000;
    /**
     * Both timeouts are 20000 ms, that is 20 seconds.
     */
    private static final int CLIENT_SOCKET_TIMEOUT = 20000;
    
    /**
     * Host, port and scheme are set once, at construction.
     */
    public BaseRequest(String host, int port, String hostScheme) {
		setHost(host);
		setPort(port);
		setScheme(hostScheme);
	}

	@Override
	public int getSocketTimeout() {
		return CLIENT_SOCKET_TIMEOUT;
	}

	@Override
	public int getHttpConnectionTimeout() {
		return HTTP_CONNECTION_TIMEOUT;
	}
}
