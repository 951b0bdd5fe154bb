/*
 * Shows the news items of one category as a list under a title. The category id is kept in the
 * fragment arguments; onCreateView reads it back, sets the title from the data model's news titles
 * and finds the list view. Each onResume rebuilds the adapter from the data model's content list
 * for that category, keyed by the id as a string, without sending any request, so the news must
 * already be in the data model. Download manager and network callbacks have empty bodies.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.NewsAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class NewsFragment.java
 * 
 * Fragment che visualizza le news di una categoria.
 * 
 * 
 */
public class NewsFragment extends BaseFragment {

	public static final String TAG = NewsFragment.class.getSimpleName();

	private ListView list;
	private NewsAdapter adapter;
	/**
	 * Read back from the arguments in onCreateView and used as both the title key and, as a
	 * string, the list key.
	 */
	private int categoryId;
	GetContentListParams filteredParams = null;

	/**
	 * Used by the system when it recreates the fragment; the category id comes back from the
	 * arguments.
	 */
	public NewsFragment() {
		super();
	}

	/**
	 * categoryId selects both the title and the news list. It is kept in the arguments.
	 */
	public NewsFragment(int categoryId) {
		super();
		Bundle args = new Bundle();
		args.putInt("categoryId", categoryId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Restores the id saved by the one-argument constructor.
		categoryId = getArguments().getInt("categoryId");
		View layout = inflater.inflate(R.layout.news_fragment, container, false);

		TextView newsFragmentTitle = (TextView) layout.findViewById(R.id.overlay_header_title);
		// The title is looked up in the data model by the category id.
		newsFragmentTitle.setText(ServerDataManager.getInstance().getDataModel().getTitleNewsArray(Integer.valueOf(categoryId)));

		list = (ListView) layout.findViewById(R.id.news_fragment_list);

		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume on each resume, so the list always reflects the data model at
		// that moment.
		createContentList(String.valueOf(categoryId));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void createContentList(String category) {
		ArrayList<GenericData> contentArrayList = null;

		// Without a data model the list stays null and the adapter is left unchanged.
		if (ServerDataManager.getInstance().getDataModel() != null) {
			contentArrayList = ServerDataManager.getInstance().getDataModel().getArrayContentList(category);
		}

		// A null list leaves any adapter set earlier in place, so an earlier list is still shown.
		if (contentArrayList != null) {
			// The adapter is built over the data model's list for this category.
			adapter = new NewsAdapter(getActivity(), R.id.array_title, contentArrayList);
			list.setAdapter(adapter);
		}
	}

	/**************************************************** TVCDownloadManagerDelegate ****************************************************/

	@Override
	public void onIdentifierListForAllDownloads(String[] identifierListForAllDownloads) {}

	/**
	 * The download manager callbacks below are accepted with empty bodies.
	 */
	@Override
	public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES downloadStatus, String identifier, HashMap<String, Object> properties) {}

	@Override
	public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES downloadStatus) {}

	@Override
	public void onDownloadRemoved(String videoFileNameRemoved) {}

	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {}

	@Override
	public void onPathManifest(String videoFileName, String pathForResult) {}

	@Override
	public void onPathForSRT(String videoFileName, String pathForResult) {}

	@Override
	public void onPathForTs(String videoFileName, String pathForResult) {}

	@Override
	public void onEmptyQueue() {}

	@Override
	public void onSizeOfDownloadedContentById(String videoFileName, Number downloadedSize) {}

	@Override
	public void onNumberOfDownloads(Number numberOfDownload) {}

	@Override
	public void onDCStop() {}

	@Override
	public void onDCResume() {}

	/**************************************************** /TVCDownloadManagerDelegate ****************************************************/

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkstatus) {
	}
}
