/*
 * Callback contract whose one method, markMenu, receives a ContentData item.
 */
package it.mediaset.premiumplay.interfaces;

import it.mediaset.premiumplay.data.model.ContentData;

public interface MarkMenuItem {

	void markMenu(ContentData contentData);

}
