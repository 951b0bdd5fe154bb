/*
 * Abstract callbacks: one no-argument notice that all header images have loaded, and one that
 * passes the selected GenericData.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.data.model.GenericData;

public abstract class OnImageHeaderListener {

	public abstract void onAllImagesHeaderLoaded();

	public abstract void onImageHeaderSelected(GenericData temp);
}
