package it.mediaset.premiumplay.data.model;

/**
 * One playable variant of a content item (cp_id, video type, audio and subtitle tracks). The
 * members live in {@link Variants}, the older name of this class.
 */
public class Variant extends Variants {

	private static final long serialVersionUID = 1L;

}
