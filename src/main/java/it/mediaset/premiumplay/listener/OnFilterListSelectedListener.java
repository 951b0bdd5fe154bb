/*
 * Abstract callbacks for choosing a filter tag, overloaded for FilterListAdapter and
 * SearchFilterListAdapter; each receives the adapter, a position, a tag string and an isAll flag.
 */
package it.mediaset.premiumplay.listener;

import it.mediaset.premiumplay.adapter.FilterListAdapter;
import it.mediaset.premiumplay.adapter.SearchFilterListAdapter;

public abstract class OnFilterListSelectedListener {

	public abstract void onFilterTagSelected(FilterListAdapter adapter, int position, String tag, boolean isAll);

	public abstract void onFilterTagSelected(SearchFilterListAdapter adapter,
			int position, String tag,
			boolean isAll);
}
