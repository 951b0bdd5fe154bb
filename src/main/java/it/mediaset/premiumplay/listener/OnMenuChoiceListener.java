/*
 * Abstract callbacks for menu choices; only onCategorySelected carries data, a ContentData item,
 * while the other five choices take no arguments.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.ContentData;

public abstract class OnMenuChoiceListener {

	public abstract void onCategorySelected(ContentData tempItem);

	public abstract void onDownloadSelected();

	public abstract void onHomeSelected();

	public abstract void onSettingsSelected();

	public abstract void onFavouritesSelected();

	public abstract void onPersonalizeInfinitySelected();

}
