/*
 * Collects the values for one page of a category or collection list. The category to retrieve is
 * fixed by the constructor, and the paging, caller page, anonymity, sort and filter values are set
 * afterwards. The same category string is offered under two getters, getCatToRetrieve and
 * getCategoryId. Values that are never set stay null, or 0 for the ints.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for one page of a category or collection list. isAnonymous, the sort and the filters
 * are sent only when set.
 */
public class GetContentListParams {

    private String catToRetrieve;
    /**
     * This field is public, so callers can also assign it directly, bypassing setContentType.
     */
    public String contentType;
    private String categoryName;
    private int callerPageId;
    private String callerPageName;
    private String callerPage;
    /**
     * A boxed Boolean holds three states: null when not set, TRUE, or FALSE. An explicit FALSE is
     * therefore distinct from leaving it unset.
     */
    private Boolean isAnonymous;
    private String orderBy;
    private String sortDirection;
    private String filterLanguage;
    private String filterSubtitles;
    private String filterGenres;
    /**
     * hits and offset both default to 0 until they are set.
     */
    private int hits;
    private int offset;

    /**
     * No setter exists for catToRetrieve, so the category cannot change after construction.
     */
    public GetContentListParams(String catToRetrieve) {
        this.catToRetrieve = catToRetrieve;
    }

    public String getCatToRetrieve() {
        return catToRetrieve;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public String getCallerPage() {
        return callerPage;
    }

    public void setCallerPage(String callerPage) {
        this.callerPage = callerPage;
    }

    public Boolean getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(Boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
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

    public String getFilterGenres() {
        return filterGenres;
    }

    public void setFilterGenres(String filterGenres) {
        this.filterGenres = filterGenres;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The category sent is the one to retrieve.
     */
    public String getCategoryId() {
        // Returns the same string as getCatToRetrieve. categoryName is a separate value and is not
        // returned here.
        return catToRetrieve;
    }

}
