/*
 * Holds the inputs for a similar-contents request: channel, source contentId, maxResults,
 * language, content type and the calling page's label, id and name. Values go in and out through
 * plain accessors, and toString gives a short text summary.
 */
package it.mediaset.premiumplay.data.params;

public class GetSimilarContentsParams {

    /**
     * These four fields are package-private, so classes in the same package can reach them
     * directly; the rest are private.
     */
    String channel;
    /**
     * Boxed Integers, so an unset contentId or maxResults is null, and unboxing it into an int
     * would throw NullPointerException.
     */
    Integer contentId;
    Integer maxResults;
    String language;
    private int callerPageId;
    private String callerPageName;
    private String contentType;
	private String callerPage;

    public Integer getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Integer getContentId() {
        return contentId;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Lists only maxResults, channel, contentId and language; contentType and the caller-page
     * fields are not part of the text.
     */
    @Override
    public String toString() {
        return "GetSimilarContentsParams [maxResults=" + maxResults + ", channel=" + channel + ", contentId=" + contentId + ", language=" + language + "]";
    }

    public int getCallerPageId() {
        return callerPageId;
    }

    public void setCallerPageId(int callerPageId) {
        this.callerPageId = callerPageId;
    }

    public String getCallerPageName() {
        return callerPageName;
    }

    public void setCallerPageName(String callerPageName) {
        this.callerPageName = callerPageName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

	public String getCallerPage() {
		return callerPage;
	}

	public void setCallerPage(String callerPage) {
		this.callerPage = callerPage;
	}
    
    
    
}
