/*
 * Describes one favourite update: the content id and type, the isFavorite value, optional series
 * and season links, a category id and the channel. The explicit no-argument constructor leaves
 * every field unset, so callers fill only what applies through setters.
 */
package it.mediaset.premiumplay.data.params;

public class SetFavoriteParams {
    private String channel;
    private int contentId;
    private String contentType;
    /**
     * A String, not a boolean, so its exact text is decided by the caller and is not checked here.
     */
    private String isFavorite;
    /**
     * Series, season and category fields are boxed Integers, so null can mark a value that was not
     * given, while contentId is a primitive that reads 0 when unset.
     */
    private Integer seriesId;
    private Integer seasonId;
    /**
     * Kept apart from seriesId and seasonId; setting one kind of identifier does not fill the
     * other.
     */
    private Integer seriesContentId;
    private Integer seasonContentId;
    private Integer categoryId;

    public SetFavoriteParams() {}

    public String getIsFavorite()
    {
        return isFavorite;
    }
    public void setIsFavorite(String isFavorite)
    {
        this.isFavorite = isFavorite;
    }
    public int getContentId() {
        return contentId;
    }
    public void setContentId(int contentId) {
        this.contentId = contentId;
    }
    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public Integer getSeriesId() {
        return seriesId;
    }
    public void setSeriesId(Integer seriesId) {
        this.seriesId = seriesId;
    }
    public Integer getSeriesContentId() {
        return seriesContentId;
    }
    public void setSeriesContentId(Integer seriesContentId) {
        this.seriesContentId = seriesContentId;
    }
    public Integer getSeasonId() {
        return seasonId;
    }
    public void setSeasonId(Integer seasonId) {
        this.seasonId = seasonId;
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
}
