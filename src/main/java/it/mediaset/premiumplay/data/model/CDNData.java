/*
 * Plain holder grouping a HeadData header, a BodyData body and a long systemTime. The fields are
 * public and also exposed through getters and setters, so both paths read and write the same
 * value.
 */
package it.mediaset.premiumplay.data.model;

public class CDNData {

    public HeadData head;
    public BodyData body;
    public long systemTime;


    public HeadData getHead() {
        return head;
    }


    public void setHead(HeadData head) {
        this.head = head;
    }


    public BodyData getBody() {
        return body;
    }


    public void setBody(BodyData body) {
        this.body = body;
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
}
