/*
 * Holds one audio track's name, language, codec and its default, selected and in-band flags; the
 * getters substitute fallbacks for missing values instead of returning null.
 */
package com.telvanex.voplayer;

public class VOAudioTrack {
	private String name = null;
	private String language = null;
	private String codec = null;
	private boolean isDefault = false;
	private boolean isSelected = false;
	private boolean isInband = false;

	public VOAudioTrack(String name, String language, String codec,
			boolean isSelected, boolean isDefault) {
		this.name = name;
		this.language = language;
		this.codec = codec;
		this.isSelected = isSelected;
		this.isDefault = isDefault;
	}
	
	/**
	 * Chains to the five-argument constructor, which leaves isInband false, then sets it.
	 */
	public VOAudioTrack(String _name, String _language, String _codec,
			boolean _isSelected, boolean _isDefault, boolean _isInband) {
		this(_name, _language, _codec, _isSelected, _isDefault);
		isInband = _isInband;
	}

	public boolean IsDefault() {
		return isDefault;
	}
	
	public boolean IsInband() {
		return isInband;
	}

	public boolean IsSelected() {
		return isSelected;
	}

	/**
	 * Null, empty, "AACL", "und" and "Und" all map to "audio/mp4"; for example "AACL" returns
	 * "audio/mp4", while "mp4a" is returned unchanged.
	 */
	public String getCodec() {
		return ((codec == null) || (codec.equals("AACL"))
				|| (codec.equals("")) || (codec.equals("und")) || (codec
					.equals("Und"))) ? "audio/mp4" : codec;
	}

	public String getLanguage() {
		return (language != null) ? language : "default";
	}

	public String getName() {
		return (name != null) ? name : "default";
	}
}
