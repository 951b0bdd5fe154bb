package it.mediaset.premiumplay.discretix;

/**
 * Callback for language choice; implementers receive the chosen language index.
 */
public abstract class OnLanguageSelectedListener {

	/**
	 * 
	 * Called when a language is selected
	 * 
	 */
	public abstract void onLanguageSelected(int languageIndex);

}
