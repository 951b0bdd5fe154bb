/*
 * Carries the channel, item id and type, security pin and remember-pin flag of a purchase request,
 * each set through its own setter.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for a purchase of one solution offer.
 */
public class PurchaseItemPGWParams {

    private String channel;
    private String itemID;
    private String itemType;
    /**
     * The pin is kept as a plain String field for as long as this object lives.
     */
    private String securityPin;
    /**
     * A String, not a boolean, so callers supply its text form.
     */
    private String rememberPin;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSecurityPin() {
        return securityPin;
    }

    public void setSecurityPin(String securityPin) {
        this.securityPin = securityPin;
    }

    public String getRememberPin() {
        return rememberPin;
    }

    public void setRememberPin(String rememberPin) {
        this.rememberPin = rememberPin;
    }

}
