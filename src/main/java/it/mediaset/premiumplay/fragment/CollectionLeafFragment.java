/*
 * Shows the contents of one catalogue collection as a grid, and on phones also as a list that a
 * checkbox switches between. Each onResume runs loadData, which shows the full loader, looks up
 * the header image view and asks the server data manager for the collection's content list. The
 * reply arrives in mHandler as GET_CONTENT_LIST_LOADED, which logs page-load profiling if
 * HomeActivity marked this fragment as loading, builds the adapter through createContentList,
 * loads the header image and hides the loader. The collection id, content type and header image
 * URL live in the fragment arguments and are read back in onCreateView, which must run before
 * loadData.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.LoadExpandImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class CollectionLeafFragment.java
 * 
 * Fragment che visualizza le foglie della navigazione del catalogo.<br/>
 * 
 * Eredita dalla BaseFragment per poter usufruire della funzione di visualizzazione full loader.
 * 
 * 
 */
public class CollectionLeafFragment extends BaseFragment {

	/**
	 * Compared with HomeActivity.fragmentLoading to decide whether profiling is logged, and passed
	 * to the adapter.
	 */
	public static final String TAG = CollectionLeafFragment.class.getSimpleName();

	private TextView collectionNameTextView;
	private View filterButton;
	private CheckBox visualizationToggle;
	private boolean viewFilterVisible = true;
	/**
	 * Passed to every adapter built here as its paging flag; nothing in this class changes it.
	 */
	private boolean enablePaging = true;
	private ListView list;
	private GridView grid;
	/**
	 * Looked up inside header by loadData rather than in onCreateView; the handler then loads the
	 * collection image into it.
	 */
	private LoadExpandImageView headerImageView;
	/**
	 * Inflated once per view creation; tablets add it to the list as a header row, and on phones
	 * loadData hides its image.
	 */
	private View header;
	/**
	 * Used both as the request id in loadData and as the filter in createContentList that drops
	 * replies for other categories.
	 */
	private int collectionId;
	/**
	 * Rebuilt on each matching reply; on phones the same instance backs both the grid and the
	 * list, so toggling only changes its type and which view is visible.
	 */
	private ContentArrayAdapter adapter;
	private String collectionImageUrl;
	private View dividerLine;
	private String contentType;

	/**
	 * Used by the system when it recreates the fragment; collectionId, contentType and
	 * collectionImageUrl come back from the arguments.
	 */
	public CollectionLeafFragment() {
		super();
	}

	/**
	 * Costruttore che imposta l'id della collection di cui bisogna visualizzare i contenuti
	 * 
	 * @param collectionId
	 */
	public CollectionLeafFragment(int collectionId,String contentType, String collectionImageUrl) {
		// The values go into the arguments bundle so that a fragment recreated through the
		// no-argument constructor still finds them in onCreateView.
		super();
		Bundle args = new Bundle();
		args.putInt("collectionId", collectionId);
		args.putString("contentType", contentType);
		args.putString("collectionImageUrl", collectionImageUrl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the three values saved by the three-argument constructor; loadData and the
		// handler read these fields, not the bundle.
		collectionId = getArguments().getInt("collectionId");
		contentType = getArguments().getString("contentType");
		collectionImageUrl = getArguments().getString("collectionImageUrl");
		// handler ritornato dal server
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.arg1 holds the id of the category whose list was loaded, which may not be
				// this fragment's collection.
				switch (msg.what) {
					case Constants.Message.GET_CONTENT_LIST_LOADED:
						int categoryId = msg.arg1;
						// solo dopo aver capito quale e' la categoria in fragmentLoading posso fare il calcolo del profiling
						if (HomeActivity.fragmentLoading != null && HomeActivity.fragmentLoading.equalsIgnoreCase(CollectionLeafFragment.TAG)) {
							// End time minus HomeActivity.fragmentLoadingStartTime is the
							// page-load span; fragmentLoading is then set to null so later replies
							// do not log a second time, and the start time is restarted.
							long fragmentLoadingEndTime = System.currentTimeMillis();
							Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PAGE_LOADING, String.valueOf(categoryId), "", "COLLECTION_LEAF", HomeActivity.fragmentLoadingStartTime, fragmentLoadingEndTime, "", "");
							HomeActivity.fragmentLoading = null;
							HomeActivity.fragmentLoadingStartTime = System.currentTimeMillis();
						}
						
						// createContentList ignores a categoryId that differs from collectionId,
						// but the header image request and the loader hiding below still run.
						createContentList(categoryId);

						// The header image is only requested after a list reply, using the view
						// that loadData looked up.
						getServerDataManager().getImage(headerImageView, collectionImageUrl, Constants.PARAMS_IMAGE_SERVICE.HEADER);
						
						hideFullfragmentLoading();
						
						break;					
					// A further page was added to the adapter's data: the views are refreshed and
					// adapter.stopPaging is set back to false.
					case Constants.Message.GET_CONTENT_LIST_PAGING_LOADED:
						adapter.notifyDataSetChanged();
						adapter.stopPaging = false;
						break;
					default:
						break;
				}
			}
		};

		View layout = inflater.inflate(R.layout.collection_leaf_fragment, container, false);

		visualizationToggle = (CheckBox) layout.findViewById(R.id.overlay_header_visualization_toggle);
		collectionNameTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
		filterButton = layout.findViewById(R.id.overlay_header_filter_button);
		
		// dividerLine is only looked up on phones, so on tablets it stays null.
		if (!isTablet){
			dividerLine = layout.findViewById(R.id.divider_line);
		}

		// When the layout has a filter button it is hidden, and on phones the divider beside it
		// too.
		if (filterButton != null) {
			if (!isTablet)
				if (dividerLine != null) {
					dividerLine.setVisibility(View.GONE);
				}
			filterButton.setVisibility(View.GONE);
		}

		// loadData later finds header_image and its overlay inside this view.
		header = inflater.inflate(R.layout.header_image, list, false);

		list = (ListView) layout.findViewById(R.id.collection_leaf_fragment_list);
		grid = (GridView) layout.findViewById(R.id.leaf_fragment_grid);
		
		// The third argument false makes the header row non-selectable.
		if (isTablet) {
			list.addHeaderView(header, null, false);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		});

		return layout;
	}

	public void createContentList(int categoryId) {
		
		// The title is taken from NavigationTracker's current navigation on every reply, even one
		// for another category.
		collectionNameTextView.setText(NavigationTracker.getNavigation());
		
		// Only a reply for this collection rebuilds the adapter; the data model's list for
		// collectionId is also stored as detail data.
		if (categoryId == collectionId) {
			// salvo nel data model la lista corrente anche per riferimenti futuri
			getDataModel().setDetailData(getDataModel().getContentList(collectionId));
			
			if (!isTablet) {
				// Unchecked matches the initial state set below, where the grid is visible and the
				// list is gone.
				visualizationToggle.setChecked(false);
	
				visualizationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked shows the list and hides the grid; unchecked does the reverse,
						// and setType gets 1 for the list and 0 for the grid.
						grid.setVisibility(isChecked ? View.GONE : View.VISIBLE);
						list.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						
						if (!isTablet) {
							// Each toggle sets the list divider to a 1-pixel alpha_grey line.
							list.setDivider(getResources().getDrawable(R.color.alpha_grey));
							list.setDividerHeight(1);
						}
						
						adapter.setType(isChecked ? 1 : 0);
					}
				});
			}
			
			// The adapter wraps the data model's list for collectionId and receives the click
			// listener, enablePaging and TAG.
			adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getContentList(collectionId), new OnGridItemClickedListener() {
				@Override
				public void onGridItemRemoveFavouriteClicked(GenericData generic, int position) {
				// ignorato
				}
				
				@Override
				public void onGridItemRemoveWereSeeingClicked(GenericData favouriteContent, int position) {
				// ignorato
				}
				@Override
				public void onGridItemPlayClicked() {
					Toast.makeText(getActivity(), "PLAY", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onGridItemDownloadClicked() {
					Toast.makeText(getActivity(), "DOWNLOAD", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onGridItemClicked(ArrayList<GenericData> data, GenericData selectedContent) {
					// The list passed by the adapter becomes the detail data before HomeActivity
					// opens the detail for the selected content id.
					getDataModel().setDetailData(data);
					((HomeActivity) getActivity()).startDetailActivity(true, selectedContent.getContentId().intValue(), null);
				}
			},enablePaging,CollectionLeafFragment.TAG);
			
			// Tablets use only the grid; phones attach the same adapter to grid and list and start
			// with the grid shown.
			if (isTablet) {
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(adapter);
			} else {
				grid.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
				grid.setAdapter(adapter);
				list.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onResume() {
		// loadData runs before super.onResume on every resume, so each return to the screen
		// refetches the list behind the full loader.
		loadData();
		super.onResume();
	}

	@Override
	public void loadData() {
		// Set before the params are built because the request copies the caller page from the data
		// model below.
		getDataModel().setCallerPage("COLLECTIONPAGE");

		showFullfragmentLoading();

		// Depends on header having been inflated in onCreateView.
		headerImageView = (LoadExpandImageView) header.findViewById(R.id.header_image);
		headerImageView.setLayerToShow(header.findViewById(R.id.header_image_overlay));
		
		if (!isTablet){
			headerImageView.setVisibility(View.GONE);
		}

		GetContentListParams contentParams = new GetContentListParams(String.valueOf(collectionId));
		contentParams.setContentType(contentType);
		contentParams.setCallerPage(getDataModel().getCallerPage());
		contentParams.setCallerPageId(getDataModel().getCallerPageId());
		contentParams.setCallerPageName(getDataModel().getCallerPageName());
		// The category name is the first entry of NavigationTracker's section titles.
		contentParams.setCategoryName(NavigationTracker.getSectionTitle().get(0));
		// The page size comes from the app.homepages.wall.hits property.
		contentParams.setHits(getDataModel().getIntegerProperty("app.homepages.wall.hits"));
		
		// The request is marked anonymous when the data model holds no user.
		if (getDataModel().getUser() != null){
			contentParams.setIsAnonymous(false);
		}
		else{
			contentParams.setIsAnonymous(true);
		}
		
		// The list is expected back through mHandler as GET_CONTENT_LIST_LOADED, where
		// createContentList reads it from the data model.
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
