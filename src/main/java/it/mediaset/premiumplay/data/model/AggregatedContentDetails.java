package it.mediaset.premiumplay.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing this object also serializes every ContentInfo and Variant in the lists, so those
 * types must be Serializable too.
 */
public class AggregatedContentDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<ContentInfo> contentInfoList;
	private ArrayList<Variant> variantsList;

	/**
	 * @return the contentInfoList
	 */
	public ArrayList<ContentInfo> getContentInfoList() {
		return contentInfoList;
	}
	/**
	 * @param contentInfoList the contentInfoList to set
	 */
	public void setContentInfoList(ArrayList<ContentInfo> contentInfoList) {
		this.contentInfoList = contentInfoList;
	}
	/**
	 * @return the variantsList
	 */
	public ArrayList<Variant> getVariantsList() {
		return variantsList;
	}
	/**
	 * @param variantsList the variantsList to set
	 */
	public void setVariantsList(ArrayList<Variant> variantsList) {
		this.variantsList = variantsList;
	}
}
