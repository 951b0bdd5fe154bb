package it.mediaset.premiumplay.data.model;

public class BodyData {

    /**
     * Public field, so reads and writes can bypass the accessors.
     */
    public SwitchData switchData;

    /**
     * @return the switchData
     */
    public SwitchData getSwitchData() {
        return switchData;
    }

    /**
     * @param switchData the switchData to set
     */
    public void setSwitchData(SwitchData switchData) {
        this.switchData = switchData;
    }
}
