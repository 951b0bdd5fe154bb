/*
 * Gathers the values for a request of the tag rails of one category. The constructor fixes the
 * category id, and every other value is set afterwards, with hits starting at the sentinel -1.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for the tag rails of one category. hits stays -1, and is then not sent, unless set.
 */
public class GetCatalogueTreeArrayListParams {

    /**
     * An int here, whereas GetContentListParams carries its category as a String.
     */
    private int categoryId;
    private String categoryName;
    private String contentType;
    /**
     * Stays 0 unless it is set.
     */
    private int callerPageId;
    private String callerPageName;
    private String callerPage;
    private String userClusterName;
    /**
     * To go back to the default after setting hits, set it to -1 again. Any other value, 0
     * included, replaces the sentinel.
     */
    private int hits = -1;

    /**
     * The name, content type, caller page and cluster are all null until set.
     */
    public GetCatalogueTreeArrayListParams(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public String getUserClusterName() {
        return userClusterName;
    }

    public void setUserClusterName(String userClusterName) {
        this.userClusterName = userClusterName;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

}
