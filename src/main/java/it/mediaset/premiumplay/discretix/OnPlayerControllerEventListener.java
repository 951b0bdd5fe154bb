/*
 * Declares the callback fired when the player's close button is pressed.
 */
package it.mediaset.premiumplay.discretix;

public abstract class OnPlayerControllerEventListener {

	/**
	 * 
	 * Close button pressed
	 * 
	 */
	public abstract void onClosePressed();
}
