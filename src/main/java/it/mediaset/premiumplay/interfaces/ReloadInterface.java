/*
 * Callback contract with a single no-argument, void method, doReload.
 */
package it.mediaset.premiumplay.interfaces;

public interface ReloadInterface {

	void doReload();

}
