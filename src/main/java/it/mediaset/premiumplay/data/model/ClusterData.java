package it.mediaset.premiumplay.data.model;

/**
 * clusterName and clusterType stay null until set.
 */
public class ClusterData {

    private String clusterName;
    private String clusterType;
    /**
     * A primitive int defaults to 0, so an unset priority cannot be told from a priority set to 0.
     */
    private int clusterPriority;

    /**
     * @return the clusterName
     */
    public String getClusterName() {
        return clusterName;
    }

    /**
     * @param clusterName the clusterName to set
     */
    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    /**
     * @return the clusterPriority
     */
    public int getClusterPriority() {
        return clusterPriority;
    }

    /**
     * @param clusterPriority the clusterPriority to set
     */
    public void setClusterPriority(int clusterPriority) {
        this.clusterPriority = clusterPriority;
    }

    /**
     * @return the clusterType
     */
    public String getClusterType() {
        return clusterType;
    }

    /**
     * @param clusterType the clusterType to set
     */
    public void setClusterType(String clusterType) {
        this.clusterType = clusterType;
    }

}
