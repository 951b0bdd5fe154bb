/*
 * Holds the query, hit count and offset for a search-suggestion request.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for the search suggestions of a query.
 */
public class GetSuggestedListParams {

    private String query;
    private int hits;
    private int offset;

    /**
     * The query and hits are fixed here, and the offset stays 0 unless it is set.
     */
    public GetSuggestedListParams(String query, int hits) {
        this.query = query;
        this.hits = hits;
    }

    public String getQuery() {
        return query;
    }

    public int getHits() {
        return hits;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

}
