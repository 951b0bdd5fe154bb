/*
 * Carries the channel, content id, type and refresh flag of a keep-alive call, each set
 * separately.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for a keep-alive call.
 */
public class KeepAliveParams {

    private String channel;
    /**
     * Stays 0 unless it is set.
     */
    private int contentId;
    private String type;
    /**
     * Kept as a String rather than a boolean, so callers supply its text form.
     */
    private String noRefresh;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNoRefresh() {
        return noRefresh;
    }

    public void setNoRefresh(String noRefresh) {
        this.noRefresh = noRefresh;
    }

}
