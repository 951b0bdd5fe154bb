/*
 * Carries the values for looking up the category of a tag: channel, tag id and name, and the
 * calling page id.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for looking up the category behind a tag.
 */
public class GetCategoryByTagNameParams {

    private String channel;
    private String tagId;
    private String tagName;
    /**
     * Stays 0 unless it is set.
     */
    private int callerPageId;
    /**
     * Only a getter exists for this field, so within this class it keeps its default of null.
     */
    private String moviriTitle;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getCallerPageId() {
        return callerPageId;
    }

    public void setCallerPageId(int callerPageId) {
        this.callerPageId = callerPageId;
    }

    public String getMoviriTitle() {
        return moviriTitle;
    }

}
