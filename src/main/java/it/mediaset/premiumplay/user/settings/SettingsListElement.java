/*
 * List-type setting (section type 1) holding the selected value string and its option list, which
 * starts empty.
 */
package it.mediaset.premiumplay.user.settings;

import java.util.ArrayList;

public class SettingsListElement
	extends BaseSettingsElement {

	private String value;

	private ArrayList<SettingsListElementValue> valueList;

	public SettingsListElement() {

		super();

		setSectionType(1);
		valueList = new ArrayList<SettingsListElementValue>();

	}

	public ArrayList<SettingsListElementValue> getValueList() {

		return valueList;

	}

	public void setValueList(ArrayList<SettingsListElementValue> valueList) {

		this.valueList = valueList;

	}

	public String getValue() {

		return value;

	}

	public void setValue(String value) {

		this.value = value;

	}

	/**
	 * Returns the label of the first option whose value equals the current one ignoring case, or
	 * null if none matches or the value is null.
	 */
	public String getValueString() {

		for (SettingsListElementValue item : valueList) {
			if (item.getValue().equalsIgnoreCase(value))
				return item.getKey();
		}

		return null;

	}

}
