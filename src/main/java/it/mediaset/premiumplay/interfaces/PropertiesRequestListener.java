/*
 * Callback contract with one no-argument, void method, onPropertiesLoaded.
 */
package it.mediaset.premiumplay.interfaces;

public interface PropertiesRequestListener {
    void onPropertiesLoaded();
}
