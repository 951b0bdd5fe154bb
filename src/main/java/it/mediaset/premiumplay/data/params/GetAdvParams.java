package it.mediaset.premiumplay.data.params;

/**
 * Values for an advert request on one content item; section is CATALOGUE, LIVE or PPV.
 */
public class GetAdvParams {

    private int contentId;
    private String section;

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

}
