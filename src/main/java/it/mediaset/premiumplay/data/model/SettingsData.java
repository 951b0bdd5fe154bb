/*
 * Collects BaseSettingsElement sections in insertion order, in a list created at construction so
 * it is never null here.
 */
package it.mediaset.premiumplay.data.model;

import it.mediaset.premiumplay.user.settings.BaseSettingsElement;

import java.util.ArrayList;

public class SettingsData
{
	ArrayList<BaseSettingsElement> allSettings;

	public SettingsData()
	{
		allSettings = new ArrayList<BaseSettingsElement>();
	}

	/**
	 * Duplicates and null are appended as given.
	 */
	public void addSettingsSection( BaseSettingsElement sett )
	{
		allSettings.add( sett );		
	}

	/**
	 * Returns the live list, so a caller's changes alter this object.
	 */
	public ArrayList<BaseSettingsElement> getAllSettings()
	{
		return allSettings;
	}

	/**
	 * Empties the list in place, so lists already obtained from getAllSettings also become empty.
	 */
	public void clean()
	{
		allSettings.clear();
	}
	
	
}
