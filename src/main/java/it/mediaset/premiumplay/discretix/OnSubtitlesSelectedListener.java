package it.mediaset.premiumplay.discretix;

/**
 * Callback for subtitle choice; implementers receive the chosen track index.
 */
public abstract class OnSubtitlesSelectedListener {

	/**
	 * 
	 * Called when a subtitles track is selected
	 * 
	 */
	public abstract void onSubtitlesSelected(int subIndex);

}
