/*
 * Registration contract pairing a ReloadInterface implementation with a string fragment tag.
 */
package it.mediaset.premiumplay.interfaces;

public interface ReloadDataCallback {

	void registerInterface(ReloadInterface reloadInterface, String fragmentTag);
	
}
