/*
 * Callback contract with one no-argument method, handleBack, that returns a boolean.
 */
package it.mediaset.premiumplay.interfaces;

public interface BackHandler {
	
	boolean handleBack();
}
