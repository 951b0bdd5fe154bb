/*
 * Records the values known when playback of a content stops: channel, content id, type, section,
 * so_id, bookmark, delta threshold and vision percentage. It implements Serializable, so an
 * instance can be written out and read back with standard Java serialization.
 */
package it.mediaset.premiumplay.data.params;

import java.io.Serializable;

public class StopContentParams implements Serializable{

	/**
	 * Kept fixed so instances serialized earlier still deserialize after compatible field changes;
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String channel;
	private int contentId;
	private String type;
	private String section;
	private String so_id;
	/**
	 * bookmark and deltaThreshold are Strings, so any numeric meaning is left to whoever sets and
	 * reads them.
	 */
	private String bookmark;
	private String deltaThreshold;
	/**
	 * A double defaulting to 0.0; no range is checked, so values outside 0 to 100 are stored as
	 * given.
	 */
	private double visionPercentage;
	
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getSo_id() {
		return so_id;
	}
	public void setSo_id(String so_id) {
		this.so_id = so_id;
	}
	public String getBookmark() {
		return bookmark;
	}
	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}
	public String getDeltaThreshold() {
		return deltaThreshold;
	}
	public void setDeltaThreshold(String deltaThreshold) {
		this.deltaThreshold = deltaThreshold;
	}
	public double getVisionPercentage() {
		return visionPercentage;
	}
	public void setVisionPercentage(double visionPercentage) {
		this.visionPercentage = visionPercentage;
	}

	
}
