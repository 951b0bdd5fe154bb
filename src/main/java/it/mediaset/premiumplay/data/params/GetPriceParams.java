/*
 * Bundles a channel, cp_id and a prebuilt JSON request body for a price lookup; none has a
 * default.
 */
package it.mediaset.premiumplay.data.params;

import org.json.JSONObject;

public class GetPriceParams {
    
    private String channel;
    /**
     * Kept by reference, so the caller's later edits to the passed object are seen through
     * getReqJSON.
     */
    private JSONObject reqJSON;
    private String cp_id;
    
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
    public String getCp_id() {
        return cp_id;
    }
    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }
    
    
    

}
