/*
 * Holds the parameters for fetching a static list: the category id given to the constructor, a
 * channel defaulting to Constants.CHANNEL, and a user cluster name that stays null until set.
 */
package it.mediaset.premiumplay.data.params;

import it.mediaset.premiumplay.Constants;

public class GetStaticArrayListParams {
    private String channel = Constants.CHANNEL;
    private int categoryId;
    private String userClusterName;

    /**
     * The constructor argument becomes categoryId; setCategoryId can replace it afterwards.
     */
    public GetStaticArrayListParams(int staticListToRetrieve) {
        this.categoryId = staticListToRetrieve;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserClusterName() { return userClusterName; }

    public void setUserClusterName(String userClusterName) { this.userClusterName = userClusterName; }
}
