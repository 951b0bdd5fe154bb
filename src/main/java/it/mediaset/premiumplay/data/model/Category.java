/*
 * A serializable pair of a category's id and name, both kept as strings, with a plain getter and
 * setter for each.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * A category a content item belongs to.
 */
public class Category implements Serializable {

	/**
	 * A fixed version number for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String categoryId;
	private String categoryName;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
