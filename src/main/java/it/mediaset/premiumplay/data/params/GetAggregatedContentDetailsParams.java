package it.mediaset.premiumplay.data.params;

/**
 * Values for the aggregated details of one content item. channel is read only by the cast request.
 */
public class GetAggregatedContentDetailsParams {

    private int contentId;
    private String channel;

    public GetAggregatedContentDetailsParams() {
    }

    public GetAggregatedContentDetailsParams(int contentId) {
        this.contentId = contentId;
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

}
