package it.mediaset.premiumplay.data.model;

/**
 * Answer of a stop-content call.
 */
public class StopContentData {

	private int threshold;

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

}
