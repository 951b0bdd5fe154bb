package it.mediaset.premiumplay.data.model;

/**
 * The stream URL of a CDN answer.
 */
public class SwitchDataVideo {

	private String src;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
