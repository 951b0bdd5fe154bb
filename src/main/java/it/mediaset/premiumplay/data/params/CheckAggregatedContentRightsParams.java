/*
 * Holds the channel, language and a prebuilt JSON request body for an aggregated content-rights
 * check. Fields have no defaults and are read and written through plain accessors.
 */
package it.mediaset.premiumplay.data.params;

import org.json.JSONObject;

public class CheckAggregatedContentRightsParams {
    
    private String channel;
    /**
     * Kept by reference, so the getter returns the same JSONObject that was set, and later edits
     * to it by the caller show through.
     */
    private JSONObject reqJSON;
    private String language;
    
    public String getChannel() {
        return channel;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public JSONObject getReqJSON() {
        return reqJSON;
    }
    public void setReqJSON(JSONObject reqJSON) {
        this.reqJSON = reqJSON;
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    
    
    
    

}
