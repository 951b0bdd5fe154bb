package it.mediaset.premiumplay.discretix.controller;

import android.widget.RadioGroup;

/**
 * abstract class of audio selection
 *
 */
public abstract class OnLanguageSelectedListener {
	
	/**
	 * checkedId is the id of the button checked in langsList.
	 */
	public abstract void onLanguageSelected(RadioGroup langsList, int checkedId);

}
