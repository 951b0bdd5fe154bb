package it.mediaset.premiumplay.data.model;

/**
 * Answer of a keep-alive call: the next interval in seconds and the token.
 */
public class KeepAliveData {

	private int keepAlive;
	private String token;

	public int getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(int keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
