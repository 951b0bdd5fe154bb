/*
 * Collects the values for one page of search results. The query is fixed at construction, and the
 * sort, filter, category name, paging and exact-match values are set afterwards.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for one page of search results; the sort and filters are sent only when set.
 */
public class SearchContentsParams {

    /**
     * No setter exists for the query, so one instance serves a single query.
     */
    private String query;
    private String orderBy;
    /**
     * A primitive boolean, so it always has a value, false by default. The sort and filter
     * strings, by contrast, can be null.
     */
    private boolean exactMatch;
    private String sortDirection;
    private String filterType;
    private String categoryName;
    /**
     * hits and offset both default to 0 until they are set.
     */
    private int hits;
    private int offset;

    /**
     * Every field except the query keeps its default, null, 0 or false, until set.
     */
    public SearchContentsParams(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isExactMatch() {
        return exactMatch;
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    public String getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

}
