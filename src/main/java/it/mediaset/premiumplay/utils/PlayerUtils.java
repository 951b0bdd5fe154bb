/*
 * Declares an empty class with no fields or methods.
 */
package it.mediaset.premiumplay.utils;

public class PlayerUtils {
}
