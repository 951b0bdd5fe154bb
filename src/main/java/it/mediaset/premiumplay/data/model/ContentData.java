/*
 * Node in a tree of menu or category entries built on GenericData. Each node can hold a list of
 * child ContentData, forming the hierarchy that GenericData.getCategoryChilds leaves null. Besides
 * the inherited fields it carries category name, type, primary flag, header message, two title
 * strings and a category-page flag.
 */
package it.mediaset.premiumplay.data.model;

import java.util.ArrayList;

public class ContentData extends GenericData {

	/**
	 * Returned by getCategoryChilds, which overrides the null-returning base method. It stays null
	 * until setCategoryChild is called, so callers still need a null check.
	 */
	private ArrayList<ContentData> contentChild;
	private String categoryName;
	private String categoryType;
	private String isPrimaryCategory;
	private HeaderMessageData headerMessage;
	private boolean isCategoryPage = false;
	/**
	 * Both title strings start as empty strings rather than null, so they can be concatenated or
	 * compared before any setter runs.
	 */
	private String titleArrayMoviri = "";
	/**
	 * Separate from GenericData's private categoryId: the overrides below route every get and set
	 * on a ContentData here, so the inherited field stays at 0.
	 */
	private int categoryId;
	private String titleSubCategory = "";

	/**
	 * Passes contentType up to GenericData, which stores it through setContentType.
	 */
	public ContentData(String contentType) {
		super(contentType);
	}

	/**
	 * @return the categoryChild
	 */
	public ArrayList<ContentData> getCategoryChilds() {
		return contentChild;
	}

	/**
	 * @param categoryChild the categoryChild to set
	 */
	public void setCategoryChild(ArrayList<ContentData> categoryChild) {
		this.contentChild = categoryChild;
	}
	

	@Override
	public int getCategoryId() {
		return categoryId;
	}

	@Override
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * @return the categoryType
	 */
	public String getCategoryType() {
		return categoryType;
	}

	/**
	 * @param categoryType the categoryType to set
	 */
	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * @return the isPrimaryCategory
	 */
	public String getIsPrimaryCategory() {
		return isPrimaryCategory;
	}

	/**
	 * @param isPrimaryCategory the isPrimaryCategory to set
	 */
	public void setIsPrimaryCategory(String isPrimaryCategory) {
		this.isPrimaryCategory = isPrimaryCategory;
	}

	public HeaderMessageData getHeaderMessage() {
		return headerMessage;
	}

	public void setHeaderMessage(HeaderMessageData headerMessage) {
		this.headerMessage = headerMessage;
	}
	
	public String getTitleArrayMoviri() {
		return titleArrayMoviri;
	}

	public void setTitleArrayMoviri(String titleArrayMoviri) {
		this.titleArrayMoviri = titleArrayMoviri;
	}
	
	public String getTitleSubCategory() {
		return titleSubCategory;
	}

	public void setTitleSubCategory(String titleSubCategory) {
		this.titleSubCategory = titleSubCategory;
	}
	
	/**
	 * @return the isCategoryPage
	 */
	public boolean getIsCategoryPage() {
		return isCategoryPage;
	}

	/**
	 * @param isCategoryPage the isCategoryPage to set
	 */
	public void setIsCategoryPage(boolean isCategoryPage) {
		this.isCategoryPage = isCategoryPage;
	}
}
