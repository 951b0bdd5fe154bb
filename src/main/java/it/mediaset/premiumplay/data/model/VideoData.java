/*
 * Holds extra video fields on top of the shared GenericData record: a subtitle line,
 * parental-control and rating strings, a start date and a base URL. Each field is a plain mutable
 * property with no validation. Callers fill these fields through the setters after construction.
 */
package it.mediaset.premiumplay.data.model;

public class VideoData extends GenericData {
	
	private static final long serialVersionUID = 1L;
	
	private String contentSubtitle;
	private String pcExtendedRating;
	private String pcLevelVod;
	private String extendedRatings;
	private long startDate;
	private String baseUrl;
	
	/**
	 * The content type goes straight to the GenericData constructor. Every field declared here
	 * starts at null, or at 0 for the start date, until a setter runs.
	 */
	public VideoData(String contentType) {
		super(contentType);
	}

	public String getContentSubtitle() {
		return contentSubtitle;
	}

	public void setContentSubtitle(String contentSubtitle) {
		this.contentSubtitle = contentSubtitle;
	}

	public String getPcExtendedRating() {
		return pcExtendedRating;
	}

	public void setPcExtendedRating(String pcExtendedRating) {
		this.pcExtendedRating = pcExtendedRating;
	}

	public String getPcLevelVod() {
		return pcLevelVod;
	}

	public void setPcLevelVod(String pcLevelVod) {
		this.pcLevelVod = pcLevelVod;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public String getExtendedRatings() {
		return extendedRatings;
	}

	public void setExtendedRatings(String extendedRatings) {
		this.extendedRatings = extendedRatings;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
