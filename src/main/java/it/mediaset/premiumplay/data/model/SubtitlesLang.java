/*
 * Serializable pair of a subtitle id and a language name, both strings with plain accessors.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

public class SubtitlesLang implements Serializable
{

	/**
	 * Fixed serial version; data serialized with another value is rejected on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String subtitleId;
	private String subtitleLangName;
	
	public String getSubtitleId()
	{
		return subtitleId;
	}
	
	public void setSubtitleId( String subtitleId )
	{
		this.subtitleId = subtitleId;
	}
	
	public String getSubtitleLangName()
	{
		return subtitleLangName;
	}
	
	public void setSubtitleLangName( String subtitleLangName )
	{
		this.subtitleLangName = subtitleLangName;
	}

}
