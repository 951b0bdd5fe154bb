/*
 * Abstract callbacks shaped like OnContentArrayInteractionListener, except that each of the three
 * methods also receives a header GenericData item.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.GenericData;

import java.util.ArrayList;

public abstract class OnContentHomeArrayInteractionListener {

	public abstract void onContentSelected(ArrayList<GenericData> model, GenericData content, GenericData header);

	public abstract void onTitleClicked(GenericData header);

	public abstract void onMoreClicked(GenericData header);
}
