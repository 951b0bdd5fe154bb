/*
 * Hooks the player pager uses to test drag areas and report empty-area touches.
 */
package it.mediaset.premiumplay.discretix.controller;

public abstract class PlayerControllerTouchInterface {
	public abstract boolean isInSensibleArea(int currentItem, float x, float y);
	
	public abstract void onTouchOnEmptyArea();
}
