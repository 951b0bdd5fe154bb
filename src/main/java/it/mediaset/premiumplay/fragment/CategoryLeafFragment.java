/*
 * Shows the items of one category leaf as a grid or a list, with an optional filter popup on
 * tablets or a filter dialog on phones. onCreate reads the arguments, onCreateView builds the
 * message handler and inflates the layout, and onResume calls setFiltersButton and then loadData
 * to request the content list. Replies come back through mHandler: a loaded list for this leafId
 * builds the filter UI from the facets, updates the header and calls createContentList to bind the
 * adapter. filteredParams, viewFilterVisible and enablePaging are shared between these steps, so
 * their order decides which request parameters are sent and whether paging is on.
 */
package it.mediaset.premiumplay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.dialog.LeafFilterDialogWindowsPhone;
import it.mediaset.premiumplay.dialog.LeafFiltersPopupWindow;
import it.mediaset.premiumplay.interfaces.BackHandler;
import it.mediaset.premiumplay.interfaces.BackHandlerInterface;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements BackHandler so that the host activity, once onAttach registers it, can ask handleBack
 * to close the tablet filter popup.
 */
public class CategoryLeafFragment extends BaseFragment implements BackHandler {
	public final static String TAG = "CategoryLeafFragment";
	private View layout;

	/**
	 * Category id sent in each request; a loaded reply is handled only when its arg1 equals this
	 * value.
	 */
	private int leafId;
	private String contentType;
	private String categoryName;
	private TextView leafNameTextView;
	private TextView leafElementsNumberTextView;
	private CheckBox visualizationToggle;
	private View filterButton;
	/**
	 * Only one of filterPopup and filterPopupPhone is created, chosen by isTablet, when the first
	 * loaded reply brings at least one facet.
	 */
	private LeafFiltersPopupWindow filterPopup;
	private LeafFilterDialogWindowsPhone filterPopupPhone;
	private GridView grid;
	private ListView list;
	private ContentArrayAdapter adapter;
	private ArrayList<String> facets;
	private View dividerLine;
	private ContentData parentContent;
	GenericData selectedTagFromMoviri = null;
	boolean isMvrGenreArrayPlaceOrder = false;
	/**
	 * Filters last chosen by the user; while non-null, loadData sends them instead of the default
	 * parameters, so the filter survives a resume.
	 */
	GetContentListParams filteredParams = null;
	/**
	 * Tracks whether the tablet popup is open; the filter button's click listener and handleBack
	 * both flip it.
	 */
	private boolean filterPopupVisible = false;
	/**
	 * Starts from the "viewFilter" argument and is set to false when a reply has no facets, which
	 * hides the filter button.
	 */
	private boolean viewFilterVisible = true;
	/**
	 * Set to true in setFiltersButton when filters are visible and never set back to false; it
	 * adds hits and offset to default requests and is passed to the adapter.
	 */
	private boolean enablePaging = false;
	
	/**
	 * The platform re-creates fragments through this constructor; the values given to the other
	 * constructors come back from the arguments in onCreate.
	 */
	public CategoryLeafFragment(){}
	
	/**
	 * Stores every value in the arguments Bundle so that onCreate can read them the same way after
	 * the platform re-creates the fragment.
	 */
	public CategoryLeafFragment(int leafId, String contentType, boolean viewFilter, String categoryName){
		Bundle args = new Bundle();
		args.putInt("leafId", leafId);
		args.putString("contentType", contentType);
		args.putBoolean("viewFilter", viewFilter);
		args.putString("categoryName", categoryName);
		setArguments(args);
	}
	
	/*
	 * Overloaded costructor
	 */
    public CategoryLeafFragment(int leafId, String contentType, boolean viewFilter, String categoryName, GenericData selectedTagFromMoviri, boolean isMvrGenreArrayPlaceOrder){
        // Adds the tag and the ordering flag to the Bundle the delegated constructor has just set,
        // so getArguments() is already non-null here.
        this(leafId, contentType, viewFilter, categoryName);
        getArguments().putSerializable("selectedTagFromMoviri", selectedTagFromMoviri);
        getArguments().putBoolean("isMvrGenreArrayPlaceOrder", isMvrGenreArrayPlaceOrder);
    }
    
	/**
	 * Read once per instance: a second onCreateView would reset viewFilterVisible after a reply.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leafId = getArguments().getInt("leafId");
		contentType = getArguments().getString("contentType");
		viewFilterVisible = getArguments().getBoolean("viewFilter");
		categoryName = getArguments().getString("categoryName");
		selectedTagFromMoviri = (GenericData) getArguments().getSerializable("selectedTagFromMoviri");
		isMvrGenreArrayPlaceOrder = getArguments().getBoolean("isMvrGenreArrayPlaceOrder");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A new handler is made on each onCreateView; it runs on the main thread and is also
		// handed to LeafFiltersPopupWindow.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 301:
					// filters selected in the popup
					if(msg.obj != null && msg.obj instanceof GetContentListParams){
						filteredParams = (GetContentListParams)msg.obj;
					}
					break;
					
				case Constants.Message.GET_CONTENT_LIST_LOADED:
					// content list received
					if(leafId == msg.arg1){
						parentContent = (ContentData) msg.obj;
						
						if(isTablet){
							if(filterPopup == null){
								// On the first reply a missing or empty facet list turns filters
								// off instead of building the popup; because the popup stays null,
								// later replies run this check again.
								facets = getDataModel().getFacetList(msg.arg1);
								if(facets == null || facets.size() <= 0)
									viewFilterVisible = false;
								else
									filterPopup = new LeafFiltersPopupWindow(getActivity(), facets, mHandler);
							}else{
								// Later replies only refresh the facets of the existing popup; a
								// null list leaves its old facets in place.
								facets = getDataModel().getFacetList(msg.arg1);
								if(facets != null)
									filterPopup.updateFilterFacets(facets);
							}
						}else{
							if(filterPopupPhone == null){
								facets = getDataModel().getFacetList(msg.arg1);
								if(facets == null || facets.size() <= 0)
									viewFilterVisible = false;
								else
									filterPopupPhone = new LeafFilterDialogWindowsPhone(new LeafFilterDialogWindowsPhone.LeafFilterDialogPhoneListener(){
	
										@Override
										public void onFiltersSelected(GetContentListParams filters) {
											// The defaults are built first so that clearing the
											// filters (a null argument) reloads the unfiltered
											// leaf.
											GetContentListParams listParams = getDefaultLeafContentParams();
											// The phone dialog has no handler for message 301, so the
											// filter is kept here for the reload on resume.
											filteredParams = filters;
											if (filters != null && !filters.getFilterGenres().isEmpty()) {
												if(!isTablet && filterButton != null)
													((TextView) filterButton).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.infinity_menu_sphere_active), null, null, null);
											} else {
												((TextView) filterButton).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.infinity_menu_sphere), null, null, null);
											}
											getServerDataManager().requestGetContentList(filters == null ? listParams : filters);
											
										}
										
									}, facets);
							}
						}
						// Runs after the facet check so that an empty facet list has already
						// cleared viewFilterVisible and the button is hidden.
						setFiltersButton();

						leafElementsNumberTextView.setText(String.format(getString(R.string.number), getDataModel().getContentList_totalResult()));
						
						// msg.arg1 equals leafId here, so createContentList always goes into its
						// main branch from this call.
						createContentList(msg.arg1);
						hideFullfragmentLoading();
						
					}else if (filterPopupPhone != null)
						filterPopupPhone.dismiss();
					
					break;
					
				case Constants.Message.GET_CONTENT_LIST_PAGING_LOADED:
					// A paging reply only refreshes the existing adapter; the adapter exists once
					// a first loaded reply has run createContentList. stopPaging is set to false
					// after the new rows are shown.
					adapter.notifyDataSetChanged();
					adapter.stopPaging = false;
					break;
					
				case Constants.Message.GET_CONTENT_LIST_FAILED:
					hideFullfragmentLoading();
					break;

				default:
					break;
				}
			}
		};
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		layout = inflater.inflate(R.layout.leaf_fragment, container, false);
		
		leafNameTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
        leafElementsNumberTextView = (TextView) layout.findViewById(R.id.overlay_header_elements_number);
		visualizationToggle = (CheckBox) layout.findViewById(R.id.overlay_header_visualization_toggle);
		grid = (GridView) layout.findViewById(R.id.leaf_fragment_grid);
		list = (ListView) layout.findViewById(R.id.leaf_fragment_list);
		
		return layout;
	}
	
	@Override
	public void onPause() {
		if(filterPopupPhone != null){
		}
		super.onPause();
	}
	
	/**
	 * The button is looked up again on each call; on phones its icon is the active sphere when
	 * filteredParams holds at least one genre, for example one chosen genre gives the active icon
	 * and null gives the plain one.
	 */
	private void setFiltersButton(){
		filterButton = layout.findViewById(R.id.overlay_header_filter_button);
		if(!isTablet && filterButton != null)
			((TextView) filterButton).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(filteredParams != null && !filteredParams.getFilterGenres().isEmpty() ? R.drawable.infinity_menu_sphere_active : R.drawable.infinity_menu_sphere), null, null, null);
		
		if(!isTablet)
			dividerLine = layout.findViewById(R.id.divider_line);
		
		// hide the filter button when filters are disabled, otherwise enable paging.
		if(!viewFilterVisible){
			if(!isTablet && dividerLine != null)
				dividerLine.setVisibility(View.GONE);
			filterButton.setVisibility(View.GONE);
		}else{
			enablePaging = true;
		}
	}
	
	public void createContentList(int categoryId){
		leafNameTextView.setText(NavigationTracker.getNavigation());
		
		// On phones without filters the first header container gets weight 2 and centre gravity
		// once the filter button is gone.
		if(!viewFilterVisible && !isTablet){
			LinearLayout conteinerOne = (LinearLayout) layout.findViewById(R.id.conteiner_one);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.weight = 2.0f;
			p.gravity = Gravity.CENTER;
			conteinerOne.setLayoutParams(p);
		}
		
		// Each call rebuilds the listeners and the adapter from the model's current list for
		// leafId and resets the toggle to grid view.
		if(categoryId == leafId){
			getDataModel().setDetailData(getDataModel().getContentList(leafId));
			
			leafElementsNumberTextView.setVisibility(View.GONE);
			visualizationToggle.setChecked(false);
			visualizationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					grid.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					list.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					if(isChecked && !isTablet)
						buttonView.setText("VISTA A IMG");
					else
						buttonView.setText("VISTA A LISTA");
					
					grid.setVisibility(isChecked ? View.GONE : View.VISIBLE);
					list.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					
					if (!isTablet) {
						list.setDivider(getResources().getDrawable(R.drawable.divider_grey));
						list.setDividerHeight(1);
					}
						
					// 1 = list layout, 0 = grid layout
					adapter.setType(isChecked ? 1 : 0);
				}
			});
			
			// On tablets the filter button is visible only after the popup exists, because an
			// empty facet list hides the button instead.
			if(isTablet){
				filterButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!filterPopupVisible){
							filterPopupVisible = true;
							filterPopup.showBelow(filterButton);
						}else{
							filterPopupVisible = false;
							filterPopup.dismiss();
						}
					}
				});
			}else{
				filterButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(isTablet){
							if(!filterPopupVisible){
								filterPopup.showBelow(filterButton);
								filterPopupVisible = true;
							}else{
								filterPopupVisible = false;
								filterPopup.dismiss();
							}
						}else{
							// The phone dialog is shown through the activity's support fragment
							// manager under its own tag.
							filterPopupPhone.showDialog(getActivity().getSupportFragmentManager(), filterPopupPhone, LeafFilterDialogWindowsPhone.TAG);
						}
					}
				});
			}
			
			grid.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			
			// One adapter backs both the grid and the list, so toggling views only changes
			// visibility and the adapter type, not the data.
			adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getContentList(leafId), new OnGridItemClickedListener() {

				@Override
				public void onGridItemRemoveFavouriteClicked(GenericData data, int position) {
					
				}

				@Override
				public void onGridItemRemoveWereSeeingClicked(GenericData content, int position) {
					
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
				public void onGridItemClicked(ArrayList<GenericData> content, GenericData selectedContent) {
					
					getDataModel().setDetailData(content);
					
					// The phone filter dialog is closed before the detail screen opens so it is
					// not left over the new screen.
					if (filterPopupPhone != null && filterPopupPhone.isAdded())
						filterPopupPhone.dismiss();
					// The host is either a HomeActivity or a DetailActivity; the
					// ClassCastException from the first cast picks the second.
					try {
						((HomeActivity)getActivity()).startDetailActivity(true, selectedContent.getContentId(), null);
					} catch (ClassCastException e){
						((DetailActivity)getActivity()).startDetailActivity(true, selectedContent.getContentId(), null);
					}
				}
			}, enablePaging, "CategoryLeafFragment");
			adapter.setHideRating(false);
			grid.setAdapter(adapter);
			list.setAdapter(adapter);
			
			leafElementsNumberTextView.setText(String.format(getString(R.string.number), getDataModel().getContentList_totalResult()));
			leafElementsNumberTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		
		// setFiltersButton runs before loadData so enablePaging is already set when the default
		// parameters are built.
		setFiltersButton();
		loadData();
		
		super.onResume();
	}
	
	@Override
	public void loadData() {
		// The full-fragment loading view stays until a loaded or failed reply hides it.
		showFullfragmentLoading();
		
		getDataModel().setCallerPage("LEAFPAGE");
		
		GetContentListParams leafParams = getDefaultLeafContentParams();
		
		getServerDataManager().requestGetContentList(filteredParams != null ? filteredParams : leafParams);
	}
	
	/**
	 * Builds the unfiltered request for this leaf, taking the first entry of each comma-separated
	 * order property, e.g. "a,b" gives "a" and a value with no comma is used as it is.
	 */
	private GetContentListParams getDefaultLeafContentParams(){
        ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.labels");
        String defaultItalianValuesOrderBy = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.values");
        String defaultEnglishSortDirection = ServerDataManager.getInstance().getDataModel().getStringProperty("app.filters.orderBy.direction");
        String regex = ",";
        
        String[] array_defaultItalianValuesOrderBy = defaultItalianValuesOrderBy.split(regex);
        String[] array_defaultEnglishSortDirection = defaultEnglishSortDirection.split(regex);
        
		GetContentListParams listParams = new GetContentListParams(String.valueOf(leafId));
		listParams.setContentType(contentType);

		//setting dynamic genres from moviri in the header for service call
		if(isMvrGenreArrayPlaceOrder){
            listParams.setCallerPage("LEAFPAGE");
		    listParams.setCallerPageId(selectedTagFromMoviri.getCategoryId());
            listParams.setCallerPageName(((ContentData)selectedTagFromMoviri).getCategoryName());
            listParams.setCategoryName(((ContentData)selectedTagFromMoviri).getTitleSubCategory());
		}else{
		    listParams.setCallerPage(getDataModel().getCallerPage());
	        listParams.setCallerPageId(getDataModel().getCallerPageId());
	        listParams.setCallerPageName(getDataModel().getCallerPageName());
	        listParams.setCategoryName(categoryName);
		}
		
		
		// Paged requests start at offset 1 with the page size read from the wall hits property.
		if (enablePaging) {
			listParams.setHits(getDataModel().getIntegerProperty("app.homepages.wall.hits"));
			listParams.setOffset(1);
		}

		listParams.setOrderBy(array_defaultItalianValuesOrderBy[0]);
		listParams.setSortDirection(array_defaultEnglishSortDirection[0]);
		// The request is anonymous exactly when the data model has no user.
		if(getDataModel().getUser() != null)
			listParams.setIsAnonymous(false);
		else
			listParams.setIsAnonymous(true);
		return listParams;
	}
	@Override
	public void onAttach(Activity activity) {
		// Activities that do not implement BackHandlerInterface are accepted; the fragment is then
		// simply not registered for back presses.
		super.onAttach(activity);
		// Making sure the Activity implements the callback interface 
		try {
			((BackHandlerInterface)activity).registerHandler(this, "GENERIC_BODY_FRAGMENT");
		} catch (ClassCastException e) {
			// the activity does not handle back presses
		}
	}
	@Override
	public boolean handleBack() {
		boolean handled = false;
		if(isTablet && filterPopup != null){
			if(filterPopup.isShowing()){
				filterPopup.dismiss();
				filterPopupVisible = false;
				handled = true;
			}
		}
		return handled;
	}
	/**
	 * This download-manager callback does nothing in this fragment, and the same holds for every
	 * remaining callback down to onNetworkChanged.
	 */
	@Override
	public void onIdentifierListForAllDownloads(String[] identifierList) {
		
	}
	@Override
	public void onNumberOfDownloads(Number numberOfDownloads) {
		
	}
	@Override
	public void onSizeOfDownloadedContentById(String identifier, Number size) {
		
	}
	@Override
	public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES state, String id, HashMap<String, Object> map) {
		
	}

	@Override
	public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES downloadStates) {

	}

	@Override
	public void onPathManifest(String identifier, String pathManifest) {

	}

	@Override
	public void onPathForSRT(String identifier, String pathForSrt) {

	}

	@Override
	public void onPathForTs(String identifier, String pathForTs) {

	}

	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS download_manager_errors) {

	}

	@Override
	public void onEmptyQueue() {

	}

	@Override public void onDCStop() {

	}

	@Override public void onDCResume() {

	}

	@Override
	public void onDownloadRemoved(String identifier) {

	}

	/**
	 * Network changes do not trigger a reload here; data is requested again only on resume or
	 * after a filter choice.
	 */
	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE conn) {

	}

}
