/*
 * Serializable record for one audio track, holding a numeric id, a language name and a preference
 * flag, read and written through plain accessors.
 */
package it.mediaset.premiumplay.data.model.sub;

import java.io.Serializable;

public class AudioLangData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer, so the id can stay null when unset, which a primitive int could not.
	 */
	private Integer audioId;
	private String audioLangName;
	/**
	 * The flag is kept as a String, not a boolean; no parsing happens, so whatever text is set
	 * comes back unchanged.
	 */
	private String isPreferred;
	
	public Integer getAudioId() {
		return audioId;
	}
	public void setAudioId(Integer audioId) {
		this.audioId = audioId;
	}
	public String getAudioLangName() {
		return audioLangName;
	}
	public void setAudioLangName(String audioLangName) {
		this.audioLangName = audioLangName;
	}
	public String getIsPreferred() {
		return isPreferred;
	}
	public void setIsPreferred(String isPreferred) {
		this.isPreferred = isPreferred;
	}
	
	@Override
	public String toString() {
		return "AudioLangData [audioId=" + audioId + ", audioLangName=" + audioLangName + ", isPreferred=" + isPreferred
				+ "]";
	}
	
}
