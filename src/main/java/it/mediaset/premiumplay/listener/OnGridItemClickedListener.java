/*
 * Abstract callbacks for grid items: a click passes the list and the item, play and download
 * clicks pass nothing, and the two removal callbacks pass the item plus an int fragmentPosition.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.GenericData;

import java.util.ArrayList;

public abstract class OnGridItemClickedListener {

	public abstract void onGridItemClicked(ArrayList<GenericData> model, GenericData content);

	public abstract void onGridItemPlayClicked();

	public abstract void onGridItemDownloadClicked();

	public abstract void onGridItemRemoveFavouriteClicked(GenericData item, int fragmentPosition);

	public abstract void onGridItemRemoveWereSeeingClicked(GenericData item, int fragmentPosition);

}
