/*
 * Registration contract: one method accepts a MarkMenuItem handler, with no tag attached.
 */
package it.mediaset.premiumplay.interfaces;

public interface MarkMenuItemInterface {
	void registerHandler(MarkMenuItem fragmentHandler);
}
