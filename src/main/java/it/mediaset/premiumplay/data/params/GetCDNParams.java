/*
 * Holds the request options for a CDN lookup of one content item: type, contentId, cpId,
 * first-start and download flags, channel and the asJson value. contentId is a String here, and
 * apart from asJson no field has a non-null default.
 */
package it.mediaset.premiumplay.data.params;

public class GetCDNParams {
    
    private String type;
    private String contentId;
    private String cpId;
    /**
     * Both flags default to false until their setters are called.
     */
    private boolean isFirstStart;
    private boolean isDownload;
    /**
     * Starts null explicitly; no channel default is applied in this class.
     */
    private String channel = null;
    /**
     * Defaults to the string "N" and stays so unless setAsJson is called.
     */
    private String asJson = "N";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public boolean isFirstStart() {
        return isFirstStart;
    }

    public void setFirstStart(boolean isFirstStart) {
        this.isFirstStart = isFirstStart;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAsJson() {
        return asJson;
    }

    public void setAsJson(String asJson) {
        this.asJson = asJson;
    }
    
    

}
