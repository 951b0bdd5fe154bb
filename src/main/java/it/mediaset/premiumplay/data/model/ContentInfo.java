/*
 * A serializable holder of one content item's editorial details. Most fields have a getter and a
 * setter. pcExtendedRatings, year, encrypted, filter, broadcastChannelName and availableAlso have
 * only setters. Numeric fields read 0 when they were never set. additionalData is a nested object
 * that is stored and returned as the same reference.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * Editorial details of one content item, from GetAggregatedContentDetails. duration is in
 * seconds, expirationDate in epoch seconds.
 */
public class ContentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentTitle;
	private String contentSubtitle;
	private String pcExtendedRatings;
	/**
	 * An int here, while ContentDetailData stores pcLevelVod as a string.
	 */
	private int pcLevelVod;
	/**
	 * isNew and isLastDays are strings, not booleans, so callers must compare their text.
	 */
	private String isNew;
	private String isLastDays;
	/**
	 * In seconds, so for example 5400 means 5400 / 60 = 90 minutes.
	 */
	private int duration;
	/**
	 * In epoch seconds, so it must be multiplied by 1000 before it is used with java.util.Date,
	 * which counts milliseconds.
	 */
	private long expirationDate;
	private String description;
	private String country;
	private String year;
	private String directors;
	private String actors;
	private String anchors;
	private String genre;
	private String encrypted;
	private String filter;
	private String broadcastChannelName;
	private String availableAlso;
	/**
	 * Null when it was never set. The getter returns the stored object itself, not a copy.
	 */
	private AdditionalData additionalData;

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentSubtitle() {
		return contentSubtitle;
	}

	public void setContentSubtitle(String contentSubtitle) {
		this.contentSubtitle = contentSubtitle;
	}

	public void setPcExtendedRatings(String pcExtendedRatings) {
		this.pcExtendedRatings = pcExtendedRatings;
	}

	public int getPcLevelVod() {
		return pcLevelVod;
	}

	public void setPcLevelVod(int pcLevelVod) {
		this.pcLevelVod = pcLevelVod;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsLastDays() {
		return isLastDays;
	}

	public void setIsLastDays(String isLastDays) {
		this.isLastDays = isLastDays;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDirectors() {
		return directors;
	}

	public void setDirectors(String directors) {
		this.directors = directors;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getAnchors() {
		return anchors;
	}

	public void setAnchors(String anchors) {
		this.anchors = anchors;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setBroadcastChannelName(String broadcastChannelName) {
		this.broadcastChannelName = broadcastChannelName;
	}

	public void setAvailableAlso(String availableAlso) {
		this.availableAlso = availableAlso;
	}

	public AdditionalData getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(AdditionalData additionalData) {
		this.additionalData = additionalData;
	}

}
