/*
 * Wraps one numeric category id and offers it both as an int and as a String.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for the news of one category.
 */
public class GetNewsParams {

    private int categoryID;

    public GetNewsParams(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public String getCatToRetrieve() {
        // Converts the id to text, so 42 becomes "42".
        return String.valueOf(categoryID);
    }

}
