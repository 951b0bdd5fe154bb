package it.mediaset.premiumplay.data.model;

import java.util.ArrayList;

/**
 * Unlike AggregatedContentDetails, this class is not Serializable, so it cannot be written as part
 * of a serialized object graph.
 */
public class AggregatedContentRightsData {

    /**
     * Primitive fields default to 0 and false, so an unset bookmark, systemTime or deviceRegisterd
     * looks the same as a real zero or false.
     */
    private int bookmark;
    private ArrayList<VariantsContentRights> variantsList;
    private long systemTime;
    private boolean deviceRegisterd;

    /**
     * @return the bookmark
     */
    public int getBookmark() {
        return bookmark;
    }

    /**
     * @param bookmark the bookmark to set
     */
    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * @return the variantsList
     */
    public ArrayList<VariantsContentRights> getVariantsList() {
        return variantsList;
    }

    /**
     * @param variantsList the variantsList to set
     */
    public void setVariantsList(ArrayList<VariantsContentRights> variantsList) {
        this.variantsList = variantsList;
    }

    /**
     * @return the systemTime
     */
    public long getSystemTime() {
        return systemTime;
    }

    /**
     * @param systemTime the systemTime to set
     */
    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * @return the deviceRegisterd
     */
    public boolean isDeviceRegisterd() {
        return deviceRegisterd;
    }

    /**
     * @param deviceRegisterd the deviceRegisterd to set
     */
    public void setDeviceRegisterd(boolean deviceRegisterd) {
        this.deviceRegisterd = deviceRegisterd;
    }


}
