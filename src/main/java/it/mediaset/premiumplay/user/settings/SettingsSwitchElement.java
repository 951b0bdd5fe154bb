/*
 * Boolean setting marked as section type 0, against type 1 for list settings; its value defaults
 * to false.
 */
package it.mediaset.premiumplay.user.settings;

public class SettingsSwitchElement
	extends BaseSettingsElement {

	private boolean value;

	public SettingsSwitchElement() {

		super();
		setSectionType(0);

	}

	public boolean getValue() {

		return value;

	}

	public void setValue(boolean value) {

		this.value = value;

	}

}
