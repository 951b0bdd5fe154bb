/*
 * Carries the inputs of one content-rights check: channel, numeric content id, cp_id, type, user
 * PIN and language. Values are set and read through plain accessors, with no checks or defaults,
 * so the String fields stay null until set.
 */
package it.mediaset.premiumplay.data.params;

public class CheckContentRightsParams {
    
    private String channel;
    /**
     * A primitive int, so an unset id reads as 0 rather than null, unlike the String fields beside
     * it.
     */
    private int contentId;
    private String cp_id;
    private String type;
    /**
     * Returned exactly as given, with no masking or transformation in this class.
     */
    private String userPin;
    private String language;
    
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
    public String getCp_id() {
        return cp_id;
    }
    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getUserPin() {
        return userPin;
    }
    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    
    
    

}
