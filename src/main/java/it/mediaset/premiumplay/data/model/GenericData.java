/*
 * Abstract base for content items. It holds identifiers (content, series, season, category,
 * order), link and picture URLs, title, aggregated details, rating state, two flags and a request
 * counter, all behind getters and setters. Subclasses must pass a content type to the constructor.
 * Beyond storage, its only behaviour is getCategoryChilds, which returns null here and is
 * overridden by ContentData to expose its child list, plus the categoryId accessors, which
 * ContentData also overrides.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class GenericData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentType;
	private String linkMode;
	private String linkUrl;
	private String urlPictures;
	/**
	 * Identifiers declared as Integer are null until set, unlike the int fields orderId and
	 * categoryId, which default to 0. Unboxing an unset one into an int throws
	 * NullPointerException.
	 */
	private Integer contentId;
	private String contentTitle;
	private AggregatedContentDetails aggregatedContentDetails;
	private int orderId;
	private Integer seriesId;
	private Integer seasonId;
	private Integer seriesContentId;
	private Integer seasonContentId;
	private ContentDetailData contentDetail;
	private int categoryId;
	private String technicalPackage;

	//RATING FIELDS
	private int userRating = -1;
	private double averageRating;
	/**
	 * Separate from userRating: nothing here changes isRated when a rating is stored, so callers
	 * keep the two in step themselves.
	 */
	private boolean isRated = false;
	private RatingData ratingData;

	//MvrGenreArray state and request counter
	private boolean isMvrGenreArrayPlaceOrder = false;
	private boolean isMvrGenreArray = false;
	/**
	 * Counter with no increment method: callers read it, add one and write it back through the two
	 * accessors at the end of the class.
	 */
	private int mvrGenreArrayRequestHits = 0;

	/**
	 * Every subclass must supply the content type here; it is stored through setContentType rather
	 * than by a direct field write.
	 */
	public GenericData(String contentType) {
		setContentType(contentType);
	}

	public boolean isRated() {
		return isRated;
	}

	public void setRated(boolean rated) {
		isRated = rated;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}
	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the linkMode
	 */
	public String getLinkMode() {
		return linkMode;
	}

	/**
	 * @param linkMode the linkMode to set
	 */
	public void setLinkMode(String linkMode) {
		this.linkMode = linkMode;
	}

	/**
	 * @return the linkUrl
	 */
	public String getLinkUrl() {
		return linkUrl;
	}
	/**
	 * @param linkUrl the linkUrl to set
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	/**
	 * @return the urlPictures
	 */
	public String getUrlPictures() {
		return urlPictures;
	}
	/**
	 * @param urlPictures the urlPictures to set
	 */
	public void setUrlPictures(String urlPictures) {
		this.urlPictures = urlPictures;
	}
	/**
	 * @return the contentId
	 */
	public Integer getContentId() {
		return contentId;
	}
	/**
	 * @param contentId the contentId to set
	 */
	public void setContentId(Integer contentId) {
		this.contentId = contentId;
	}
	/**
	 * @return the contentTitle
	 */
	public String getContentTitle() {
		return contentTitle;
	}
	/**
	 * @param contentTitle the contentTitle to set
	 */
	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public RatingData getRatingData() {
		return ratingData;
	}

	public void setRatingData(RatingData ratingData) {
		this.ratingData = ratingData;
	}


	/**
	 * Returns -1 until setUserRating is called, since the field starts at -1 instead of the int
	 * default 0. averageRating, by contrast, starts at 0.0.
	 */
	public int getUserRating() {
		return userRating;
	}

	public void setUserRating(int userRating) {
		this.userRating = userRating;
	}

	/**
	 * @return the seriesContentId
	 */
	public Integer getSeriesContentId() {
		return seriesContentId;
	}
	/**
	 * @param seriesContentId the seriesContentId to set
	 */
	public void setSeriesContentId(Integer seriesContentId) {
		this.seriesContentId = seriesContentId;
	}


	/**
	 * int overload of the Integer setter above: a primitive argument picks this one and is
	 * autoboxed, while a null argument can only go to the Integer version.
	 */
	public void setSeriesContentId(int seriesContentId) {
		this.seriesContentId = seriesContentId;
	}
	/**
	 * @return the seasonContentId
	 */
	public Integer getSeasonContentId() {
		return seasonContentId;
	}
	/**
	 * @param seasonContentId the seasonContentId to set
	 */
	public void setSeasonContentId(Integer seasonContentId) {
		this.seasonContentId = seasonContentId;
	}

	public ContentDetailData getContentDetail() {
		return contentDetail;
	}

	/**
	 * Only ContentData (a menu or category node) has children; other items have none.
	 */
	public ArrayList<ContentData> getCategoryChilds() {
		// Callers must null-check the result before iterating, because this base version yields
		// null.
		return null;
	}

	public void setContentDetail(ContentDetailData contentDetail) {
		this.contentDetail = contentDetail;
	}

	/**
	 * @return the aggregatedContentDetails
	 */
	public AggregatedContentDetails getAggregatedContentDetails() {
		return aggregatedContentDetails;
	}
	/**
	 * @param aggregatedContentDetails the aggregatedContentDetails to set
	 */
	public void setAggregatedContentDetails(AggregatedContentDetails aggregatedContentDetails) {
		this.aggregatedContentDetails = aggregatedContentDetails;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public Integer getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(Integer seriesId) {
		this.seriesId = seriesId;
	}

	public Integer getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(Integer seasonId) {
		this.seasonId = seasonId;
	}

	/**
	 * ContentData overrides this pair with its own field, so for ContentData objects the
	 * categoryId declared here is never read or written.
	 */
	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTechnicalPackage() {
		return technicalPackage;
	}

	public void setTechnicalPackage(String technicalPackage) {
		this.technicalPackage = technicalPackage;
	}

	public boolean getIsMvrGenreArrayPlaceOrder() {
		return isMvrGenreArrayPlaceOrder;
	}

	public void setIsMvrGenreArrayPlaceOrder(boolean isMvrGenreArrayPlaceOrder) {
		this.isMvrGenreArrayPlaceOrder = isMvrGenreArrayPlaceOrder;
	}

	public boolean getIsMvrGenreArray() {
		return isMvrGenreArray;
	}

	public void setIsMvrGenreArray(boolean isMvrGenreArray) {
		this.isMvrGenreArray = isMvrGenreArray;
	}

	public int getMvrGenreArrayRequestHits() {
		return mvrGenreArrayRequestHits;
	}

	public void setMvrGenreArrayRequestHits(int mvrGenreArrayRequestHits) {
		// Stores the value as given, with no range check, so a negative count is kept as is.
		this.mvrGenreArrayRequestHits = mvrGenreArrayRequestHits;
	}
}
