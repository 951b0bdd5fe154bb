/*
 * Shows the children of an intermediate catalogue collection as a grid, and a tap on a cell hands
 * the item to handleSelection. Unless InfinityApplication.isNoLoadData() is set, each onResume
 * runs loadData, which shows the full loader and asks the server data manager for the collection's
 * content list. The reply arrives in mHandler as GET_CONTENT_LIST_LOADED, which logs page-load
 * profiling if HomeActivity marked this fragment as loading, then builds the grid adapter through
 * createContentList and hides the loader. The collection id and content type are kept in the
 * fragment arguments and read back in onCreateView, before loadData uses them.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;

import java.util.HashMap;

/**
 * @class CollectionNodeFragment.java
 * 
 * Fragment che visualizza i nodi della navigazione del catalogo. Quindi tutte le categorie di livello intermedio.<br/>
 * 
 * Eredita dalla BaseFragment per poter usufruire della funzione di visualizzazione full loader.
 * 
 * 
 */
public class CollectionNodeFragment extends BaseFragment {

	/**
	 * Compared with HomeActivity.fragmentLoading to decide whether this fragment's load is
	 * profiled.
	 */
	public static final String TAG = CollectionNodeFragment.class.getSimpleName();

	private TextView collectionNameTextView;
	private GridView grid;
	/**
	 * Used as the request id in loadData and to ignore replies for other categories in
	 * createContentList.
	 */
	private int collectionId;
	private ContentArrayAdapter adapter;
	private String contentType;

	public CollectionNodeFragment(int collectionId,String contentType) {
		// The values go into the arguments bundle so that a fragment recreated through the
		// no-argument constructor still finds them.
		super();
		Bundle args = new Bundle();
		args.putInt("collectionId", collectionId);
		args.putString("contentType", contentType);
		setArguments(args);
	}
	
	/**
	 * Used by the system when it recreates the fragment; collectionId and contentType come back
	 * from the arguments.
	 */
	public CollectionNodeFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the values saved by the two-argument constructor; loadData reads these fields.
		collectionId = getArguments().getInt("collectionId");
		contentType = getArguments().getString("contentType");
		// handler ritornato dal server
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case Constants.Message.GET_CONTENT_LIST_LOADED:

						// msg.arg1 holds the id of the category whose list was loaded, which may
						// belong to another fragment.
						int categoryId = msg.arg1;
						// solo dopo aver capito quale e' la categoria in fragmentLoading posso fare il calcolo del profiling
						if (HomeActivity.fragmentLoading != null && HomeActivity.fragmentLoading.equalsIgnoreCase(CollectionNodeFragment.TAG)) {
							// End time minus HomeActivity.fragmentLoadingStartTime is the
							// page-load span; fragmentLoading is then cleared so only the first
							// matching reply is logged, and the start time is restarted.
							long fragmentLoadingEndTime = System.currentTimeMillis();
							Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PAGE_LOADING, String.valueOf(categoryId), "", "CATALOGUE_NODE", HomeActivity.fragmentLoadingStartTime, fragmentLoadingEndTime, "", "");
							HomeActivity.fragmentLoading = null;
							HomeActivity.fragmentLoadingStartTime = System.currentTimeMillis();
						}
						
						// The loader is hidden after this call even when the reply was for another
						// category and nothing was built.
						createContentList(categoryId);

						hideFullfragmentLoading();
						break;
					default:
						break;
				}
			}
		};

		View layout = inflater.inflate(R.layout.collection_node_fragment, container, false);
		collectionNameTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
		
		grid = (GridView) layout.findViewById(R.id.collection_node_fragment_grid);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell's data item is taken from the grid's adapter and passed on with
				// both flags set to true.
				handleSelection((GenericData) parent.getAdapter().getItem(position), true, true);
			}

		});

		return layout;
	}

	public void createContentList(int categoryId) {
		
		// The title follows NavigationTracker's current navigation on every reply.
		collectionNameTextView.setText(NavigationTracker.getNavigation());
		
		// Only a reply for this collection replaces the adapter; its list is also stored as detail
		// data.
		if (categoryId == collectionId) {
			// salvo nel data model la lista corrente anche per riferimenti futuri
			getDataModel().setDetailData(getDataModel().getContentList(collectionId));
			
			// No click listener is given to the adapter; taps are handled by the grid listener set
			// in onCreateView.
			adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getContentList(collectionId),null);
			grid.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		// When the application flag is set, resuming keeps the current grid and sends no request.
		if (!InfinityApplication.isNoLoadData()) {
			loadData();
		}
		super.onResume();
	}

	@Override
	public void loadData() {
		// Set before the params are built because the request copies the caller page from the data
		// model below.
		getDataModel().setCallerPage("COLLECTIONPAGE");

		showFullfragmentLoading();

		GetContentListParams contentParams = new GetContentListParams(String.valueOf(collectionId));
		contentParams.setContentType(contentType);
		contentParams.setCallerPage(getDataModel().getCallerPage());
		contentParams.setCallerPageId(getDataModel().getCallerPageId());
		contentParams.setCallerPageName(getDataModel().getCallerPageName());
		// The category name is the first entry of NavigationTracker's section titles, and the page
		// size comes from the app.homepages.wall.hits property.
		contentParams.setCategoryName(NavigationTracker.getSectionTitle().get(0));
		contentParams.setHits(getDataModel().getIntegerProperty("app.homepages.wall.hits"));
		
		// The request is marked anonymous when the data model holds no user.
		if (getDataModel().getUser() != null){
			contentParams.setIsAnonymous(false);
		}
		else{
			contentParams.setIsAnonymous(true);
		}
		
		// The list is expected back through mHandler as GET_CONTENT_LIST_LOADED.
		getServerDataManager().requestGetContentList(contentParams);
	}

	/**************************************************** TVCDownloadManagerDelegate ****************************************************/

	@Override
	public void onIdentifierListForAllDownloads(String[] identifierListForAllDownloads) {}

	/**
	 * The download manager callbacks below are accepted with empty bodies; this screen shows no
	 * download state.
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
		//Ignorato
	}
}
