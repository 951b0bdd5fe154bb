package it.mediaset.premiumplay.data.params;

/**
 * Values for resetting the purchase pin.
 */
public class ResetPinParams {

    private String channel;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
