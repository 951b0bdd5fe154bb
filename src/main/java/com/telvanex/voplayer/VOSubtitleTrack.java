package com.telvanex.voplayer;

/**
 * Read-only description of one subtitle track, with all values fixed at construction.
 */
public class VOSubtitleTrack {

	public static final byte 	SubType_Unknown = 0;
	public static final byte 	SubType_Chapter = 1;
	public static final byte 	SubType_Narrative = 2;
	public static final byte 	SubType_ClosedCaption = 3;
	public static final byte 	SubType_MediaDescription = 4;
	
	private String  	name = null;
	private String  	language = null;
	private int  		type = 0;
	private boolean  	selected = false;
	private int 		subtitleSubType = 0;
	
	/**
	 * type and subType are stored as given, with no range check against the constants.
	 */
	public VOSubtitleTrack(String name, String language, int type, boolean selected, int subType){
		this.name = name;
		this.language = language;
		this.type = type;
		this.selected = selected;
		this.subtitleSubType = subType;
	}
	
	/**
	 * Return the selected flag of the subtitle stream
	 * @return Return true if the subtitle is selected else return false
	 */
	public boolean IsSelected(){
		return selected;
	}
	
	/**
	 * Return the language track
	 * @return Return a String object which represent the track language
	 */
	public String getLanguage(){
		// Never returns null: a missing language is reported as "default".
		return (language != null) ? language : "default";
	}
	
	/**
	 * Return the Subtitle Name
	 * @return A String object which representing the subtitle name if exist else a "default" name object
	 */
	public String getName(){
		// A missing name is also reported as "default", so two unnamed tracks share the same name.
		return (name != null) ? name : "default";
	}
	/**
	 * Return the sub-type of the subtitle stream
	 * @return Return the sub-type of the subtitle stream
	 */
	public int getSubtitleSubType(){
		return subtitleSubType;
	}
	
	/**
	 * Return the type of the subtitle stream
	 * @return Return the type of the subtitle stream
	 */
	public int getSubtitleType(){
		return type;
	}
}
