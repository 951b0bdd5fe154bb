/*
 * Extends ContentData with suggestion fields: a meta id and value, a suggest string, a visibility
 * flag and a tecnicalPackage string. The constructor passes the content type to ContentData
 * unchanged.
 */
package it.mediaset.premiumplay.data.model;

public class SuggestedContent extends ContentData {

	private static final long serialVersionUID = 1L;

	private String metaId;
	private String metaValue;
	private String suggest;
	private boolean isVisible;
	private String tecnicalPackage;
	
	/**
	 * metaValue is stored as a String, not as this enum, so any conversion, e.g. with
	 * MetaValue.valueOf, happens outside this class. valueOf throws for text that matches no
	 * constant.
	 */
	public enum MetaValue {
		TITOLO,
		ATTORE,
		REGISTA,
		GENERE, 
		EMPTY;
	}

	public SuggestedContent(String contentType) {
		super(contentType);
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getMetaValue() {
		return metaValue;
	}

	public void setMetaValue(String metaValue) {
		this.metaValue = metaValue;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	/**
	 * Boolean field, so isVisible() reports false until setIsVisible(true) is called.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getTecnicalPackage() {
		return tecnicalPackage;
	}

	public void setTecnicalPackage(String tecnicalPackage) {
		this.tecnicalPackage = tecnicalPackage;
	}
	
}
