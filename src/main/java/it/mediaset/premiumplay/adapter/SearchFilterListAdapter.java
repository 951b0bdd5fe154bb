package it.mediaset.premiumplay.adapter;

import android.content.Context;

import it.mediaset.premiumplay.listener.OnFilterListSelectedListener;

import java.util.ArrayList;

/**
 * The search popup's category filter list: the same checkable rows as FilterListAdapter, reported
 * through the listener's search overload.
 */
public class SearchFilterListAdapter extends FilterListAdapter {

	public SearchFilterListAdapter(Context context, ArrayList<String> values, OnFilterListSelectedListener listener, boolean multipleChoice) {
		super(context, values, listener);
	}

	@Override
	protected void notifySelected(int position, String value, boolean active) {
		if (listener != null) {
			listener.onFilterTagSelected(this, position, value, active);
		}
	}
}
