/*
 * Fills a search suggestion dropdown, capped at a given number of rows. Each row shows a
 * suggestion and, when that entry says so, its metadata in parentheses. Tapping a row passes its
 * entry to the header's search listener.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.SuggestedContent;
import it.mediaset.premiumplay.data.model.SuggestedData;
import it.mediaset.premiumplay.fragment.HeaderFragment;

import java.util.ArrayList;

public class SuggestedResultAdapter extends ArrayAdapter<GenericData> {

	/** The context */
	private Context context;
	
	/** The Data */
	private ArrayList<GenericData> data;
	
	/** The listener to handle item interaction */
	private HeaderFragment.SearchInteractionListener searchInteractionListener;
	
	/** The number of results to show */
	private int search_max_result = 7;

	public SuggestedResultAdapter(Context context, ArrayList<GenericData> data, int search_max_result, HeaderFragment.SearchInteractionListener searchInteractionListener) {
		// No list is given to the base class, so counting and item lookup go through the overrides
		// that read data.
		super(context,0);
		this.context = context;
		this.data = data;
		this.search_max_result = search_max_result;
		this.searchInteractionListener = searchInteractionListener;
	}

	/**
	 * return the count of elements to show in list (limited at search_max_result)
	 * 
	 */
	@Override
	public int getCount() {
		// Example: 12 suggestions with a limit of 7 give 7 rows; 3 suggestions give 3.
		return Math.min(data.size(), search_max_result);
	}

	@Override
	public GenericData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.suggested_list_element, parent, false);
		}
		TextView suggestVauleContent = (TextView) row.findViewById(R.id.suggest_value_textview);
		TextView metadataValue = (TextView) row.findViewById(R.id.metadata_match_textview);
		
		// Entries are either SuggestedData or are cast to SuggestedContent, so any other
		// GenericData subtype here throws ClassCastException.
		if(data.get(position) instanceof SuggestedData) {
			SuggestedData suggestedData = (SuggestedData)data.get(position);
			suggestVauleContent.setText(suggestedData.getSuggest());
			// The parentheses are added here, and the text is set even when the view is then
			// hidden.
			metadataValue.setText("(" + suggestedData.getMetaValue() + ")");
			if(suggestedData.isVisible()) {
				metadataValue.setVisibility(View.VISIBLE);
			} else {
				metadataValue.setVisibility(View.GONE);
			}
		} else {
			SuggestedContent suggestedContent = (SuggestedContent)data.get(position);
			suggestVauleContent.setText(suggestedContent.getSuggest());
			metadataValue.setText("(" + suggestedContent.getMetaValue() + ")");
			if(suggestedContent.isVisible()) {
				metadataValue.setVisibility(View.VISIBLE);
			} else {
				metadataValue.setVisibility(View.GONE);
			}
		}
		
		// The listener is set on the whole row and captures the position, so a recycled row gets a
		// new listener for its new position on each bind.
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (searchInteractionListener != null) {
					searchInteractionListener.handleClick(data.get(position));
				}
			}
		});
		return row;
	}
}
