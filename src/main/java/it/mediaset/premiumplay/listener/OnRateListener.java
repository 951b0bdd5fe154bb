/*
 * Abstract callback with one method that receives an int rating value.
 */
package it.mediaset.premiumplay.listener;

public abstract class OnRateListener {

	public abstract void onRate(int rate);

}
