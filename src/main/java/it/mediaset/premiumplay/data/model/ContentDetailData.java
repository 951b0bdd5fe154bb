/*
 * A serializable holder of one content item's details: titles, ratings, flags, duration, price,
 * languages, packages and categories. contentId is the only field that can be read back here.
 * Every other field has only a setter, so the values are filled in from outside and cannot be read
 * through this class. Flags such as isHD, isNew, isLastDays and encrypted are kept as strings, so
 * their text is stored exactly as it was received.
 */
package it.mediaset.premiumplay.data.model;

import it.mediaset.premiumplay.data.model.sub.AudioLangData;
import it.mediaset.premiumplay.data.model.sub.CategoryDetailData;
import it.mediaset.premiumplay.data.model.sub.PackageDetailData;
import it.mediaset.premiumplay.data.model.sub.SubtitlesLangData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Details of one content item from the older GetContentDetails call.
 */
public class ContentDetailData implements Serializable {

	/**
	 * A fixed version number for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only field with a getter. It reads 0 when it was never set.
	 */
	private int contentId;
	private String contentTitle;
	private String contentType;
	private String contentSubtitle;
	/**
	 * pcLevelVod is a string here, while ContentInfo keeps the same value as an int.
	 */
	private String pcExtendedRatings;
	private String pcLevelVod;
	private String isHD;
	private String isNew;
	private String isLastDays;
	/**
	 * The list setters store the caller's list itself, not a copy, so later changes to that list
	 * also show in this object.
	 */
	private ArrayList<PackageDetailData> packageList;
	private int duration;
	/**
	 * A string here, while ContentInfo keeps expirationDate as a long.
	 */
	private String expirationDate;
	private String country;
	private String year;
	private String description;
	private String directors;
	private String actors;
	private String genre;
	/**
	 * Both amounts are doubles, so they are binary floating-point values. Each reads 0.0 when it
	 * was never set.
	 */
	private double price;
	private double discountedPrice;
	private ArrayList<AudioLangData> audioLangList;
	private String encrypted;
	/**
	 * Reads 0 when it was never set.
	 */
	private int promoId;
	private String urlPictures;
	private String filter;
	private String broadcastChannelName;
	private ArrayList<SubtitlesLangData> subtitlesLangList;
	private ArrayList<CategoryDetailData> categoryList;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentSubtitle(String contentSubtitle) {
		this.contentSubtitle = contentSubtitle;
	}

	public void setPcExtendedRatings(String pcExtendedRatings) {
		this.pcExtendedRatings = pcExtendedRatings;
	}

	public void setPcLevelVod(String pcLevelVod) {
		this.pcLevelVod = pcLevelVod;
	}

	public void setIsHD(String isHD) {
		this.isHD = isHD;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public void setIsLastDays(String isLastDays) {
		this.isLastDays = isLastDays;
	}

	public void setPackageList(ArrayList<PackageDetailData> packageList) {
		this.packageList = packageList;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setDiscountedPrice(double discountedPrice) {
		this.discountedPrice = discountedPrice;
	}

	public void setAudioLangList(ArrayList<AudioLangData> audioLangList) {
		this.audioLangList = audioLangList;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	public void setPromoId(int promoId) {
		this.promoId = promoId;
	}

	public void setUrlPictures(String urlPictures) {
		this.urlPictures = urlPictures;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setBroadcastChannelName(String broadcastChannelName) {
		this.broadcastChannelName = broadcastChannelName;
	}

	public void setSubtitlesLangList(ArrayList<SubtitlesLangData> subtitlesLangList) {
		this.subtitlesLangList = subtitlesLangList;
	}

	public void setCategoryList(ArrayList<CategoryDetailData> categoryList) {
		this.categoryList = categoryList;
	}

}
