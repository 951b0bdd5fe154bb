package it.mediaset.premiumplay.discretix.controller;

/**
 * listener for play/pause state changes
 */
public interface OnPlayChangeState{
	
	/**
	 * Fired on a switch to playing; onVideoPause on a switch to paused.
	 */
	public void onVideoPlay();
	
	public void onVideoPause();
}
