/*
 * Carries only a channel for a menu-items request; it starts as Constants.CHANNEL and setChannel
 * overrides it.
 */
package it.mediaset.premiumplay.data.params;

import it.mediaset.premiumplay.Constants;

public class GetMenuItemsParams {

    private String channel = Constants.CHANNEL;

    public GetMenuItemsParams(int CategoryId) {}

    public String getChannel() { return channel; }

    public void setChannel(String channel) { this.channel = channel; }
}
