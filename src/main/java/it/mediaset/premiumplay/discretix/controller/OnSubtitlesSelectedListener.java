/*
 * Callback receiving the checked option id and the chosen SubtitlesLang when subtitles are
 * selected.
 */
package it.mediaset.premiumplay.discretix.controller;

import it.mediaset.premiumplay.data.model.SubtitlesLang;

/**
 * abstract class of subtitles selection
 * */
public abstract class OnSubtitlesSelectedListener {
	
	public abstract void onSubtitlesSelected(int checkedId, SubtitlesLang subtitles);

}
