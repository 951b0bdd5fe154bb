/*
 * Carries the same suggestion fields as SuggestedContent except tecnicalPackage, layered on
 * VideoData. The constructor forwards the content type to VideoData.
 */
package it.mediaset.premiumplay.data.model;

public class SuggestedData extends VideoData
{
	
	private static final long serialVersionUID = 1L;

	private String metaId;
	private String metaValue;
	private String suggest;
	private boolean isVisible;
	
	/**
	 * This enum is a separate type from SuggestedContent.MetaValue even though the names match.
	 * Values are not interchangeable, but name() and valueOf can bridge them.
	 */
	public enum MetaValue {
		TITOLO,
		ATTORE,
		REGISTA,
		GENERE, 
		EMPTY;
	}

	public SuggestedData(String contentType) {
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

	public boolean isVisible() {
		return isVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

}
