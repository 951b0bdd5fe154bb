/*
 * Holds one playback variant of a content item: an identifier, content type, picture URL, video
 * type, and lists of audio and subtitle language entries. Callers fill it through setters and read
 * it through getters. Each list is stored and returned by reference, so changes made through a
 * returned list change this object. It is Serializable so it can be passed between components as a
 * whole.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Variants implements Serializable  {
		
	private static final long serialVersionUID = 1L;
	
	private String cp_id;
	private String contentType;
	private String urlPictures;
	private String videoType;
	/**
	 * Stays null until setAudioLangList is called; the response parser sets it only when the JSON
	 * carries a non-null audioLangList.
	 */
	private ArrayList<AudioLang> audioLangList;
	/**
	 * Same rule as the audio list: null unless a non-null subtitlesLangList was present when
	 * parsing.
	 */
	private ArrayList<SubtitlesLang> subtitlesLangList;
	
	public Variants()
	{
		 
	}
	
	public String getCp_id() {
		return cp_id;
	}

	public void setCp_id(String cp_id) {
		this.cp_id = cp_id;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getUrlPictures() {
		return urlPictures;
	}

	public void setUrlPictures(String urlPictures) {
		this.urlPictures = urlPictures;
	}
	
	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public ArrayList<AudioLang> getAudioLangList() {
		return audioLangList;
	}

	public void setAudioLangList(ArrayList<AudioLang> audioLangList) {
		this.audioLangList = audioLangList;
	}

	public ArrayList<SubtitlesLang> getSubtitlesLangList() {
		return subtitlesLangList;
	}

	public void setSubtitlesLangList(ArrayList<SubtitlesLang> subtitlesLangList) {
		this.subtitlesLangList = subtitlesLangList;
	}
	
}
