/*
 * Abstract callback with one method that receives the selected TagData.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.TagData;

public abstract class OnTagArrayInteractionListener {

	public abstract void onTagSelected(TagData tag);
}
