/*
 * Declares an empty public class with no fields or methods.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.discretix;

public class DXPlayer {
}
