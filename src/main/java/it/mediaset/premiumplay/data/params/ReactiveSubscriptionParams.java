/*
 * Holds the channel and item type of a subscription reactivation request.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for reactivating a subscription.
 */
public class ReactiveSubscriptionParams {

    private String channel;
    /**
     * Both fields stay null until set.
     */
    private String itemType;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

}
