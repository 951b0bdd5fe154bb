/*
 * Carries the values for reading or setting the rating of one item. The item id, type and rating
 * are always present, and the optional series, season, content and category ids ride along boxed.
 * The cold-start values sit alongside them as strings.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for reading or setting the rating of one item. The boxed ids are sent only when set
 * and not 0.
 */
public class RatingParams {

    /**
     * itemId and rating are primitives, so they always hold a value and default to 0 rather than
     * null.
     */
    private int itemId;
    private String itemType;
    private int rating;
    /**
     * The boxed ids start as null, which stands for "not set". The id fields must stay boxed for
     * that null to exist.
     */
    private Integer seriesId;
    private Integer seasonId;
    private Integer seriesContentId;
    private Integer seasonContentId;
    private Integer categoryId;
    /**
     * A String id, separate from the int itemId.
     */
    private String fictitiousItemId;
    /**
     * The cold-start values are both strings, null until set.
     */
    private String coldStartRating;
    private String coldStartWishView;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Integer getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(Integer seriesId) {
        this.seriesId = seriesId;
    }

    public Integer getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
    }

    public Integer getSeriesContentId() {
        return seriesContentId;
    }

    public void setSeriesContentId(Integer seriesContentId) {
        this.seriesContentId = seriesContentId;
    }

    public Integer getSeasonContentId() {
        return seasonContentId;
    }

    public void setSeasonContentId(Integer seasonContentId) {
        this.seasonContentId = seasonContentId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getFictitiousItemId() {
        return fictitiousItemId;
    }

    public void setFictitiousItemId(String fictitiousItemId) {
        this.fictitiousItemId = fictitiousItemId;
    }

    public String getColdStartRating() {
        return coldStartRating;
    }

    public void setColdStartRating(String coldStartRating) {
        this.coldStartRating = coldStartRating;
    }

    public String getColdStartWishView() {
        return coldStartWishView;
    }

    public void setColdStartWishView(String coldStartWishView) {
        this.coldStartWishView = coldStartWishView;
    }

}
