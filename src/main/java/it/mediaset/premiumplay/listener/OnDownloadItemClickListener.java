/*
 * Abstract callbacks for one download row, a row click and four button presses, each receiving an
 * int named version.
 */
package it.mediaset.premiumplay.listener;

public abstract class OnDownloadItemClickListener {

	public abstract void onItemRowClicked(int version);

	public abstract void onDownloadNowPressed(int version);

	public abstract void onRetryPressed(int version);

	public abstract void onPlayPressed(int version);

	public abstract void onDeletePressed(int version);
}
