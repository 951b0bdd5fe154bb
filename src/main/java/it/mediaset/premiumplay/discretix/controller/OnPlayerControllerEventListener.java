/*
 * Callbacks for player control actions: closing, choosing an episode, starting a new episode with
 * a streaming value, source episode and content identifier, and choosing external content from a
 * list.
 */
package it.mediaset.premiumplay.discretix.controller;

import it.mediaset.premiumplay.data.model.GenericData;

import java.util.ArrayList;

/**
 * abstract class of control actions
 *
 */
public abstract class OnPlayerControllerEventListener {
	
	public abstract void onClosePressed();
	
	public abstract void onEpisodeSelected(GenericData episode);
	
	public abstract void onStartNewEpisode(int streaming, GenericData episode, GenericData sourceEpisode, final String identifierContent);
	
	public abstract void onExternalContentSelected(ArrayList<GenericData> programsList, GenericData mDataChosed);
	
}
