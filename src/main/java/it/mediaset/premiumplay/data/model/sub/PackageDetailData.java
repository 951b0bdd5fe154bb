package it.mediaset.premiumplay.data.model.sub;

import it.mediaset.premiumplay.data.model.PackageData;

/**
 * A package of a content item in the older content details; same members as {@link PackageData}.
 */
public class PackageDetailData extends PackageData {

	private static final long serialVersionUID = 1L;

}
