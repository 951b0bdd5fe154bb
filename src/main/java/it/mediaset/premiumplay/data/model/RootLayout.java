package it.mediaset.premiumplay.data.model;

/**
 * Size of the video in a CDN answer.
 */
public class RootLayout {

	private String height;
	private String width;

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

}
