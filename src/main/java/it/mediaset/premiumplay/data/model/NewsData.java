/*
 * A GenericData subtype that holds one news item: its title, short description, HTML body, URL,
 * thumbnail, style and target link. The content type passed to the constructor is handed on to
 * GenericData. NewsAdapter reads the title, the short description and the URL. htmlContent and
 * target_link have only setters.
 */
package it.mediaset.premiumplay.data.model;

/**
 * One news item of a news rail.
 */
public class NewsData extends GenericData {

	private static final long serialVersionUID = 1L;

	private String title;
	private String short_description;
	private String htmlContent;
	/**
	 * NewsAdapter opens this URL when the row is tapped. When it is null or empty, the tap does
	 * nothing.
	 */
	private String url;
	private String image_url_thumb;
	private String style;
	private Target_linkData target_link;

	public NewsData(String contentType) {
		super(contentType);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShort_description() {
		return short_description;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url_thumb() {
		return image_url_thumb;
	}

	public void setImage_url_thumb(String image_url_thumb) {
		this.image_url_thumb = image_url_thumb;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTarget_link(Target_linkData target_link) {
		this.target_link = target_link;
	}

}
