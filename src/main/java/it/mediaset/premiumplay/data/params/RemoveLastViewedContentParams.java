package it.mediaset.premiumplay.data.params;

/**
 * Values for removing one item from the last viewed list.
 */
public class RemoveLastViewedContentParams {

    private String channel;
    private int contentId;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

}
