/*
 * Holds the hit count and skip flag for the cold-start list request.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for the cold-start content list.
 */
public class GetColdStartContentListParams {

    /**
     * hits defaults to 0 and skipCheck to false until set.
     */
    private int hits;
    private boolean skipCheck;

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public boolean isSkipCheck() {
        return skipCheck;
    }

    public void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }

}
