/*
 * Carries only a channel for a catalogue-tree request; it starts as Constants.CHANNEL and
 * setChannel overrides it.
 */
package it.mediaset.premiumplay.data.params;

import it.mediaset.premiumplay.Constants;

public class GetCatalogueTreeParams {

    private String channel = Constants.CHANNEL;

    public GetCatalogueTreeParams(int CategoryId) {}

    public String getChannel() { return channel; }

    public void setChannel(String channel) { this.channel = channel; }
}
