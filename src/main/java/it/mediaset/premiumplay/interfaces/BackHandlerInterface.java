package it.mediaset.premiumplay.interfaces;

/**
 * Interface to be implemented by an Activity hosting fragments that handle the back button.
 * This allows individual fragments to control the behavior of the Activity when the user
 * presses the hardware back button on the device.
 */
public interface BackHandlerInterface {
	/**
	 * Registers the handler of a hosted fragment.
	 *
	 * @param fragmentHandler	The fragment to handle the onBackPressed navigation
	 * @param fragmentTag		The tag of the fragment that implements the handler, to differentiate each registered handler
	 */
	void registerHandler(BackHandler fragmentHandler, String fragmentTag);
}
