package it.mediaset.premiumplay.user.settings;

/**
 * One settings section: its type (0 switch, 1 list), title, description and the key its value is
 * stored under.
 */
public class BaseSettingsElement {

	private int sectionType;
	private String sectionTitle;
	private String description;
	private String key;

	public int getSectionType() {

		return sectionType;

	}

	public void setSectionType(int sectionType) {

		this.sectionType = sectionType;

	}

	public String getSectionTitle() {

		return sectionTitle;

	}

	public void setSectionTitle(String sectionTitle) {

		this.sectionTitle = sectionTitle;

	}

	public String getDescription() {

		return description;

	}

	public void setDescription(String description) {

		this.description = description;

	}

	public String getKey() {

		return key;

	}

	public void setKey(String key) {

		this.key = key;

	}

}
