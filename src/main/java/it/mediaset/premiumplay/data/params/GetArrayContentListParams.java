/*
 * Collects the query options for fetching the content list of one category: paging (offset, hits),
 * sort order and direction, genre, language and subtitle filters, content type, anonymous mode and
 * the calling page. The category id is required by the constructor and the channel starts as
 * Constants.CHANNEL. Every other value is filled by setters, so unset strings stay null, unset
 * ints stay 0 and isAnonymous stays false.
 */
package it.mediaset.premiumplay.data.params;

import it.mediaset.premiumplay.Constants;

public class GetArrayContentListParams {
    private int categoryID;
    /**
     * Default applied when the object is built; setChannel replaces it, and setting null leaves
     * the field null rather than restoring the default.
     */
    private String channel = Constants.CHANNEL;
    private String categoryName;
    /**
     * Public unlike the other fields, so it can be read or written directly as well as through
     * getContentType and setContentType.
     */
    public String contentType;
    private String filterGenres;
    private String filterLanguage;
    private String filterSubtitles;
    private String orderBy;
    private String sortDirection;
    /**
     * offset and hits both start at 0; no range is enforced here, so negative or very large values
     * pass through unchanged.
     */
    private int offset;
    private boolean isAnonymous;
    private int hits;
    private String callerPage;
    private int callerPageId;
    private String callerPageName;

    /**
     * The only constructor, so a category id must always be supplied; setCategoryID can still
     * change it afterwards.
     */
    public GetArrayContentListParams(int catToRetrieve) {
        this.categoryID = catToRetrieve;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The boolean accessors drop the is prefix from the field name, giving isAnonymous() and
     * setAnonymous() in the JavaBeans style.
     */
    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getCallerPage() {
        return callerPage;
    }

    public void setCallerPage(String callerPage) {
        this.callerPage = callerPage;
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

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public String getFilterGenres() {
        return filterGenres;
    }

    public void setFilterGenres(String filterGenres) {
        this.filterGenres = filterGenres;
    }

    public String getFilterLanguage() {
        return filterLanguage;
    }

    public void setFilterLanguage(String filterLanguage) {
        this.filterLanguage = filterLanguage;
    }

    public String getFilterSubtitles() {
        return filterSubtitles;
    }

    public void setFilterSubtitles(String filterSubtitles) {
        this.filterSubtitles = filterSubtitles;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

}
