/*
 * Carries the id, type, delta and total of a download-progress notification, all held as strings.
 */
package it.mediaset.premiumplay.data.params;

/**
 * Values for notifying download progress of one content item.
 */
public class NotifyDownloadParams {

    private String id;
    private String type;
    /**
     * The delta and total are strings, so callers format the numbers themselves before setting
     * them.
     */
    private String delta;
    private String total;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

}
