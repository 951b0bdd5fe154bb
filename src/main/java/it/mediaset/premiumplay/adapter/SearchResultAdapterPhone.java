/*
 * Shows search results as a phone list of plain text rows and fetches more when the last row is
 * drawn. getView binds each title, sends taps to the search listener, and compares the loaded
 * count with the total held by the shared ServerDataManager data model. When more results exist,
 * it starts one background paging request that reuses the search parameters kept in that same data
 * model. The stopPaging flag keeps that request from being sent again while the last row redraws.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.fragment.SearchResultFragment;

import java.util.ArrayList;

public class SearchResultAdapterPhone extends ArrayAdapter<GenericData> {

	/** The context */
	private Context context;
	
	/** The Data */
	private ArrayList<GenericData> data;
	private View pendingView;
	
	/** The listener to handle item interaction */
	private SearchResultFragment.SearchInteractionListener searchInteractionListener;
	/**
	 * Set to true once a paging request starts; while it stays true, getView sends no further
	 * request.
	 */
	public boolean stopPaging = false;
	public SearchResultAdapterPhone(Context context, ArrayList<GenericData> data, SearchResultFragment.SearchInteractionListener searchInteractionListener) {
		// No list is given to the base class, so counting and item lookup go through the overrides
		// that read data.
		super(context,0);
		this.context = context;
		this.data = data;
		this.searchInteractionListener = searchInteractionListener;
	}

	/**
	 * return the count of elements to show in list
	 * 
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return data != null ? data.size() : 0;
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
			row = inflater.inflate(R.layout.search_list_element, parent, false);
		}
		// The inflated layout root is used as the text view itself, so search_list_element must
		// have a TextView as its root.
		TextView text = (TextView) row;
		text.setText(data.get(position).getContentTitle());
		text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (searchInteractionListener != null) {
					searchInteractionListener.handleClick(data.get(position));
				}
			}
			
		});
		// Only the last row starts paging. Example: with 20 results loaded and a total of 53,
		// drawing row 19 starts a request; once all 53 are loaded, the count check stops it.
		if (position == getCount()-1 && stopPaging == false && getCount() < ServerDataManager.getInstance().getDataModel().getSearchTotalResult()) {
			stopPaging = true;
			InfinityApplication.log.d("addMoreData");
			addMoreData();
		}
		return row;
	}
	
	
	private void addMoreData() {
		new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... arg0) {
				SearchContentsParams paramsSearch = ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
				// The shared params object is changed in place: its offset goes up by one, and
				// then the next page is requested with it.
				paramsSearch.setOffset(paramsSearch.getOffset()+1);
				ServerDataManager.getInstance().requestSearchContentsPaging(paramsSearch);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
			
			};
			
		}.execute("");
	}

	

}
