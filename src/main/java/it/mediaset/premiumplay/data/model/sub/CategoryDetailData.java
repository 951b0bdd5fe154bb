package it.mediaset.premiumplay.data.model.sub;

import it.mediaset.premiumplay.data.model.Category;

/**
 * A category of a content item in the older content details; same members as {@link Category}.
 */
public class CategoryDetailData extends Category {

	private static final long serialVersionUID = 1L;

}
