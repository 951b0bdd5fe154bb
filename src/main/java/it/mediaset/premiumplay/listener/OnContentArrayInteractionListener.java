/*
 * Abstract callbacks for a content list: a selection passes the full list and the chosen item,
 * while title and more clicks pass nothing.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.GenericData;

import java.util.ArrayList;

public abstract class OnContentArrayInteractionListener {

	public abstract void onContentSelected(ArrayList<GenericData> model, GenericData content);

	public abstract void onTitleClicked();

	public abstract void onMoreClicked();
}
