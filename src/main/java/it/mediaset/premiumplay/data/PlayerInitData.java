/*
 * Holds the values handed to video playback for one content item. The constructor fills every
 * field except the four logo URLs and sourceContent, which stay null until their setters run. Each
 * getter returns the stored field as is, and each setter replaces it, with no checks or
 * conversions.
 */
package it.mediaset.premiumplay.data;

import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.Variant;

import java.util.ArrayList;

public class PlayerInitData {
	private int contentId;// ID of the content
	private String contentTitle;// The title of the content
	private String contentCategory;// The category of the content
	private String videoUrl;// The url of the video
	private String description;// The description of the content
	/**
	 * The list passed in is kept by reference, so later changes to the caller's list show up here
	 * and through getVariantsList.
	 */
	private ArrayList<Variant> variantsList;// list of variants of the video
	private int duration;// duration of the video
	
	/**
	 * The four logo URLs, one per corner, are not constructor parameters; code that reads them
	 * must allow for null.
	 */
	private String serviceLogoTLUrl;// channel logo top left
	private String serviceLogoTRUrl;// channel logo top right
	private String serviceLogoBLUrl;// channel logo bottom left
	private String serviceLogoBRUrl;// channel logo bottom right
	
	private String videoType;// video type
	
	private String section;
	private int bookmark;
	private int stopContentId;
	
	/**
	 * contenttype is a separate field from videoType; each has its own constructor argument and
	 * accessors.
	 */
	private String contenttype;
	private long expirationDate;
	
	/**
	 * Not set by the constructor; null until setSourceContent is called.
	 */
	private GenericData sourceContent;
	
	/**
	 * Argument order does not follow field order: duration comes after section, just before
	 * bookmark and stopContentId. Those three int arguments sit side by side, so a swap among them
	 * compiles without error.
	 */
	public PlayerInitData(int contentId, String contentTitle,
			String contentCategory, String videoUrl, String description, 
			ArrayList<Variant> variantsList, String videoType, 
			String section, int duration, int bookmark, int stopContentId, 
			String contenttype,long expirationDate) {
    	super();
    	this.contentId = contentId;
        this.contentTitle = contentTitle;
        this.contentCategory = contentCategory;
        this.videoUrl = videoUrl;
        this.description = description;
        this.variantsList = variantsList;
        this.duration = duration;
        this.videoType = videoType;
        this.section = section;
        this.bookmark = bookmark;
        this.stopContentId = stopContentId;
        this.contenttype = contenttype;
        this.expirationDate=expirationDate;
	}

	public int getContentId() {
		return contentId;
	}
	/**
	 * Setters only replace one field and recalculate nothing else, so changing contentId leaves
	 * stopContentId as it was.
	 */
	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getContentTitle() {
		return contentTitle;
	}
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the held list itself, so adding or removing variants through it changes this object.
	 */
	public ArrayList<Variant> getVariantsList() {
		return variantsList;
	}
	public void setVariantsList(ArrayList<Variant> variantsList) {
		this.variantsList = variantsList;
	}

	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getServiceLogoTLUrl() {
		return serviceLogoTLUrl;
	}
	public void setServiceLogoTLUrl(String serviceLogoTLUrl) {
		this.serviceLogoTLUrl = serviceLogoTLUrl;
	}

	public String getServiceLogoTRUrl() {
		return serviceLogoTRUrl;
	}
	public void setServiceLogoTRUrl(String serviceLogoTRUrl) {
		this.serviceLogoTRUrl = serviceLogoTRUrl;
	}

	public String getServiceLogoBLUrl() {
		return serviceLogoBLUrl;
	}
	public void setServiceLogoBLUrl(String serviceLogoBLUrl) {
		this.serviceLogoBLUrl = serviceLogoBLUrl;
	}
	
	public String getServiceLogoBRUrl() {
		return serviceLogoBRUrl;
	}
	public void setServiceLogoBRUrl(String serviceLogoBRUrl) {
		this.serviceLogoBRUrl = serviceLogoBRUrl;
	}

	public String getVideoType() {
		return videoType;
	}
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public int getBookmark() {
		return bookmark;
	}
	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getStopContentId() {
		return stopContentId;
	}
	public void setStopContentId(int stopContentId) {
		this.stopContentId = stopContentId;
	}

	public GenericData getSourceContent() {
		return sourceContent;
	}
	public void setSourceContent(GenericData sourceContent) {
		this.sourceContent = sourceContent;
	}
	
	public String getContentCategory() {
		return contentCategory;
	}
	public void setContentCategory(String contentCategory) {
		this.contentCategory = contentCategory;
	}
	
	public String getContenttype() {
		return this.contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
	  public long getExpirationDate() {
			return this.expirationDate;
		}
		/**
		 * Stored as given, with no check or unit conversion.
		 */
		public void setExpirationDate(long expirationDate) {
			this.expirationDate = expirationDate;
		}
}
