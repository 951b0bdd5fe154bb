package it.mediaset.premiumplay.data.params;

/**
 * Values for the header items of one category; "0" is the home page.
 */
public class GetHeaderInfoParams {

    private String categoryId;
    private String userClusterName;

    public GetHeaderInfoParams(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUserClusterName() {
        return userClusterName;
    }

    public void setUserClusterName(String userClusterName) {
        this.userClusterName = userClusterName;
    }

}
