package it.mediaset.premiumplay.data.model;

/**
 * One name/content pair of a CDN answer head. The fields are public and read directly.
 */
public class MetaData {

	public String name;
	public String Content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		this.Content = content;
	}

}
