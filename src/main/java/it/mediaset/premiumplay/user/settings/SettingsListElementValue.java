/*
 * Option of a list setting: key is the display label and value is the stored value string.
 */
package it.mediaset.premiumplay.user.settings;

public class SettingsListElementValue {

	private String key;
	private String value;

	public SettingsListElementValue(String key, String value) {

		super();
		this.key = key;
		this.value = value;

	}

	public String getKey() {

		return key;

	}

	public String getValue() {

		return value;

	}

}
