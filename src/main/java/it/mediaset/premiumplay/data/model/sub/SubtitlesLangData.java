/*
 * Serializable record for one subtitle track that pairs a string id with a language name; toString
 * prints both fields in bracketed form.
 */
package it.mediaset.premiumplay.data.model.sub;

import java.io.Serializable;

public class SubtitlesLangData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the audio track id, this id is a String, so no numeric conversion happens here.
	 */
	private String subtitleId;
	private String subtitleLangName;
	
	public String getSubtitleId() {
		return subtitleId;
	}
	public void setSubtitleId(String subtitleId) {
		this.subtitleId = subtitleId;
	}
	public String getSubtitleLangName() {
		return subtitleLangName;
	}
	public void setSubtitleLangName(String subtitleLangName) {
		this.subtitleLangName = subtitleLangName;
	}
	
	@Override
	public String toString() {
		return "SubtitlesLangData [subtitleId=" + subtitleId + ", subtitleLangName=" + subtitleLangName + "]";
	}
	
	
}
