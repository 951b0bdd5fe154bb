/*
 * Shows search results as a grid on tablets or as a list on phones, chosen from the isTablet
 * resource when the view is created. loadData runs on every resume and rebuilds the tablet filter
 * popup and grid adapter, or the phone list. A Handler stored in mHandler reacts to two messages:
 * a filter-loaded message rebuilds the adapter from the data model, and a paging message refreshes
 * the existing adapter and resets its stopPaging flag. searchInStringParamsFactory and
 * searchFilter keep up to ten filter slots, join them into a comma-separated filter type and send
 * a new filtered search request. handleBack closes an open tablet popup and reports whether it did
 * so.
 */
package it.mediaset.premiumplay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.SearchResultAdapterPhone;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.dialog.SearchFilterDialogWindowsPhone;
import it.mediaset.premiumplay.dialog.SearchFiltersPopupWindow;
import it.mediaset.premiumplay.interfaces.BackHandler;
import it.mediaset.premiumplay.interfaces.BackHandlerInterface;
import it.mediaset.premiumplay.listener.OnHeaderInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultFragment extends BaseFragment implements BackHandler {
    public final static String TAG = "SearchResultFragment";
    private View filterButton;
    private SearchFiltersPopupWindow filterPopup;
    private SearchFilterDialogWindowsPhone filterPopupPhone;

    // Tablet
    private GridView grid;
    /**
     * Tablet-only grid adapter, replaced on every load and on every filter-loaded message; the
     * paging message relies on an adapter created by one of these.
     */
    private ContentArrayAdapter adapter;


    // Smartphone
    private ListView resultListView;
    /**
     * Phone list adapter, created only when the search result is non-empty; the paging message
     * calls notifyDataSetChanged on it.
     */
    private SearchResultAdapterPhone searchListAdapter;

    private String searchString;

    /**
     * Navigation label read in onCreateView; it is shown in the header and re-added as the only
     * navigation step when a tablet item is clicked.
     */
    String title = "";

    private TextView searchStringTextView;
    private TextView searchResultNumberTextView;
    private TextView searchNoResultTextView;

    private OnHeaderInteractionListener onSearchInteractionListener;
    /**
     * Tracks whether the tablet popup was opened here; it is set on every show and dismiss of the
     * popup.
     */
    private boolean filterPopupVisible = false;
    /**
     * Ten filter slots addressed by position in searchInStringParamsFactory, so a position outside
     * 0 to 9 throws ArrayIndexOutOfBoundsException; a null slot means that filter is off.
     */
    private String[] searchInStringParams = new String[10];

    public SearchResultFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers as the back handler under the key GENERIC_BODY_FRAGMENT; an activity that does
        // not implement BackHandlerInterface throws ClassCastException, which is swallowed, so
        // handleBack is never routed from such an activity.
        try {
            ((BackHandlerInterface) activity).registerHandler(this,"GENERIC_BODY_FRAGMENT");
        } catch (ClassCastException e) {

        }
    }

    private boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be set before onResume runs loadData, which branches on it and uses the grid or the
        // list view looked up below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.Message.SEARCH_RESULT_FILTER_LOADED:
                        if (!isTablet) {
                            // On phones, hides the activity's Home_velo view if the activity has
                            // one, so the results become visible once they arrive.
                            if (getActivity().findViewById(R.id.Home_velo) != null) {
                                View velo = getActivity().findViewById(R.id.Home_velo);
                                velo.setVisibility(View.GONE);
                            }
                        }
                        // The header shows the data model's total result count, which can be
                        // larger than the number of items currently loaded.
                        searchResultNumberTextView.setText(String.format(getString(R.string.number), getDataModel().getSearchTotalResult()));
                        if (isTablet) {
                            if (getDataModel().getSearchResult().size() > 0) {
                                // The adapter wraps the data model's own result list, so later
                                // pages added to that list appear after notifyDataSetChanged
                                // without a new adapter.
                                adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getSearchResult(), null,
                                        true, "SearchResultFragment");
                                searchNoResultTextView.setVisibility(View.GONE);
                            } else {
                                // No result
                                adapter = new ContentArrayAdapter(getActivity(), 0, new ArrayList<GenericData>(), null,
                                        true, "SearchResultFragment");
                                searchNoResultTextView.setVisibility(View.VISIBLE);
                            }
                            grid.setAdapter(adapter);
                        } else {
                            // Smartphone
                            if (filterPopupPhone == null) {
                                // Builds the phone filter dialog the first time results load; it
                                // uses the same listener as the filter button, sending the chosen
                                // parameters straight to ServerDataManager.
                                filterPopupPhone = new SearchFilterDialogWindowsPhone(new SearchFilterDialogWindowsPhone.SearchFilterDialogPhoneListener() {
                                    @Override
                                    public void onFiltersSelected(SearchContentsParams searchContentParams) {
                                        ServerDataManager.getInstance().requestSearchContentsFilters(searchContentParams);
                                    }
                                });
                            }
                            populateListSearchResultSmartphone();
                        }
                        break;
                    // A further page of results has been loaded into the list the adapters already
                    // hold, so only a refresh and a reset of stopPaging to false are needed.
                    case Constants.Message.SEARCH_RESULT_PAGING:
                        searchResultNumberTextView.setText(String.format(getString(R.string.number), getDataModel().getSearchTotalResult()));
                        if (isTablet) {
                            adapter.notifyDataSetChanged();
                            adapter.stopPaging = false;
                        } else {
                            searchListAdapter.notifyDataSetChanged();
                            searchListAdapter.stopPaging = false;
                        }
                        break;
                }
            }
        };

        View v = inflater.inflate(R.layout.search_result_fragment, container, false);
        searchNoResultTextView = (TextView) v.findViewById(R.id.search_result_fragment_no_result);
        searchStringTextView = (TextView) v.findViewById(R.id.overlay_header_title);
        searchResultNumberTextView = (TextView) v.findViewById(R.id.overlay_header_elements_number);
        // Shows the count already in the data model before any handler message arrives.
        searchResultNumberTextView.setText(String.format(getString(R.string.number), getDataModel().getSearchTotalResult()));
        title = NavigationTracker.getNavigation();

        searchStringTextView.setText(title);

        // Filter button
        filterButton = v.findViewById(R.id.overlay_header_filter_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the tablet popup. filterPopup is built in loadData during onResume, so
                // it exists before a click can arrive.
                if (isTablet) {
                    if (!filterPopup.isShowing()) {
                        filterPopup.showBelow(filterButton);
                        filterPopupVisible = true;
                    } else {
                        filterPopupVisible = false;
                        filterPopup.dismiss();
                    }
                } else {
                    if (filterPopupPhone == null) {
                        filterPopupPhone = new SearchFilterDialogWindowsPhone(new SearchFilterDialogWindowsPhone.SearchFilterDialogPhoneListener() {
                            @Override
                            public void onFiltersSelected(SearchContentsParams searchContentParams) {
                                ServerDataManager.getInstance().requestSearchContentsFilters(searchContentParams);
                            }
                        });
                    }
                    // Shows the phone dialog through the activity's support fragment manager under
                    // the dialog's TAG.
                    filterPopupPhone.showDialog(getActivity().getSupportFragmentManager(), filterPopupPhone, SearchFilterDialogWindowsPhone.TAG);

                }
            }
        });

        if (isTablet) {
            grid = (GridView) v.findViewById(R.id.search_result_fragment_grid);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    // Fill in the data of every content first and start the detail
                    // activity with a new content
                    NavigationTracker.resetNavigation();
                    NavigationTracker.addNavigationStep(title);
                    // Hands the whole result list to the detail screen, then opens the clicked
                    // item by its content id.
                    getDataModel().setDetailData(
                            getDataModel().getSearchResult());
                    startDetailActivity(true,
                            ((GenericData) adapterView.getAdapter().getItem(position)).getContentId(),
                            null);
                }

            });
        }

        if (!isTablet) {
            resultListView = (ListView) v.findViewById(R.id.search_result_fragment_list);
            resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long id) {
                    getDataModel().setDetailData(getDataModel().getSearchResult());
                    startDetailActivity(true,
                            ((GenericData) adapterView.getAdapter().getItem(position)).getContentId(),
                            null);
                }
            });
            // The filter buttons container is made visible only on phones.
            v.findViewById(R.id.search_filter_buttons_container).setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onResume() {
        // Reloads the data before calling super.onResume, so the adapters and the popup match the
        // data model each time the fragment is resumed.
        loadData();
        super.onResume();
    }

    /**
     * Set up the correct list of data.
     */
    @Override
    public void loadData() {
        getDataModel();
        if (isTablet) {
            // Categories for the filter popup are recomputed from the menu items on every load.
            ArrayList<ContentData> categories = getCategoriesByMenuItems(getDataModel().getMenuItems());
            // Closes a popup that is still showing before the field is replaced, so the old popup
            // does not stay on screen with nothing referring to it.
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
            filterPopupVisible = false;
            filterPopup = new SearchFiltersPopupWindow(getActivity(), categories);

            // With no results, the grid gets an adapter over an empty list and the no-result
            // text is shown.
            if (getDataModel().getSearchResult().size() > 0) {
                adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getSearchResult(), null,
                        true, "SearchResultFragment");
                grid.setAdapter(adapter);
                searchNoResultTextView.setVisibility(View.GONE);
            } else {
                // No result return
                adapter = new ContentArrayAdapter(getActivity(), 0, new ArrayList<GenericData>(), null,
                        true, "SearchResultFragment");
                grid.setAdapter(adapter);
                searchNoResultTextView.setVisibility(View.VISIBLE);
            }

        } else {
            populateListSearchResultSmartphone();
        }
    }

    /**
     * Handles the click on the elements of the search result.
     */
    public abstract class SearchInteractionListener {
        /**
         * Called by the phone adapter with the tapped element; the implementation in
         * populateListSearchResultSmartphone does nothing when the element is null.
         */
        public abstract void handleClick(GenericData element);
    }

    /**
     * Callbacks from the downloadmanager not implemented in this fragment.
     */
    @Override
    public void onSizeOfDownloadedContentById(String identifier, Number size) {

    }

    @Override
    public void onIdentifierListForAllDownloads(String[] arrayIdentifiers) {

    }

    @Override
    public void onNumberOfDownloads(Number nDownloads) {

    }

    @Override
    public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES state, String identifier, HashMap<String, Object> status) {

    }

    @Override
    public void onDownloadRemoved(String identifier) {

    }

    @Override
    public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES state) {

    }

    @Override
    public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS e) {

    }

    @Override
    public void onPathManifest(String id, String absolutePath) {

    }

    @Override
    public void onPathForSRT(String id, String srtAbsolutePath) {

    }

    @Override
    public void onPathForTs(String id, String tsAbsolutePath) {

    }

    @Override
    public void onEmptyQueue() {

    }

    @Override
    public void onDCStop() {

    }

    @Override
    public void onDCResume() {

    }

    @Override
    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE newType) {

    }

    @Override
    public boolean handleBack() {
        // Returns true only on a tablet with the popup showing, after dismissing it; false lets
        // the activity carry on with its own back handling.
        boolean handled = false;
        if (isTablet) {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
                filterPopupVisible = false;
                handled = true;
            }
        }
        return handled;
    }

    public void setOnHeaderInteractionListener(OnHeaderInteractionListener onHeaderInteractionListener) {
        onSearchInteractionListener = onHeaderInteractionListener;
    }

    /**
     * Sets slot position to toAppend, or clears it when add is false, then searches again with the
     * filter parameters the data model currently holds. Example: position 2, add true, "FILM" puts
     * "FILM" in slot 2.
     */
    public void searchInStringParamsFactory(int position, boolean add, String toAppend) {
        if (add)
            searchInStringParams[position] = toAppend;
        else
            searchInStringParams[position] = null;
        SearchContentsParams searchContentsParamsTemp = ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
        searchFilter(searchContentsParamsTemp);
    }

    public void searchFilter(SearchContentsParams searchContentsParams) {
        String filterType = "";

        if (searchInStringParams.length > 0) {
            // Joins the non-null slots in index order. Example: slot 0 "A" and slot 3 "B" give
            // "A,B,", and the trailing comma is cut below to give "A,B"; with every slot null the
            // filter type is the empty string.
            for (int i = 0; i < searchInStringParams.length; i++) {
                if (searchInStringParams[i] != null)
                    filterType += searchInStringParams[i] + ",";
            }
        }

        if (filterType.length() > 0 && filterType.charAt(filterType.length() - 1) == ',') {
            filterType = filterType.substring(0, filterType.length() - 1);
        }


        searchContentsParams.setFilterType(filterType);

        // The page size comes from the app.search.hits property, and the offset goes back to 1 so
        // the filtered search starts from the first result.
        searchContentsParams.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.search.hits"));
        searchContentsParams.setOffset(1);

        ServerDataManager.getInstance().requestSearchContentsFilters(searchContentsParams);

    }

    /**
     * Takes the children of the first menu item, so menuItems must not be empty. When
     * app.menu.thirdlevelenabled is "Y" in any letter case, it collects CATEGORY_NODE children
     * that are category pages, or else their direct children that are category pages, one level
     * deep only; otherwise it returns the first item's child list as it is.
     */
    private ArrayList<ContentData> getCategoriesByMenuItems(ArrayList<GenericData> menuItems) {
        ArrayList<ContentData> list;

        if (getDataModel().getStringProperty("app.menu.thirdlevelenabled") != null
                && getDataModel().getStringProperty("app.menu.thirdlevelenabled").equalsIgnoreCase("Y")) {

            list = new ArrayList<ContentData>();

            ArrayList<ContentData> listFather = ((ContentData) menuItems.get(0)).getCategoryChilds();

            for (ContentData item : listFather) {
                if (item.getContentType().equalsIgnoreCase("CATEGORY_NODE")) {

                    // A child that is itself a category page is added and its own children are not
                    // examined.
                    if (item.getIsCategoryPage()) {
                        list.add(item);
                        continue;
                    }
                    if (item.getCategoryChilds() != null && item.getCategoryChilds().size() > 0) {
                        for (ContentData itemSon : item.getCategoryChilds()) {
                            if (itemSon.getIsCategoryPage()) {
                                list.add(itemSon);
                            }
                        }
                    }
                }
            }
        } else {
            list = ((ContentData) menuItems.get(0)).getCategoryChilds();
        }
        return list;
    }

    private void populateListSearchResultSmartphone() {
        // Handler messages can arrive when the fragment is not attached, and then getActivity()
        // would return null; the whole update is skipped in that case.
        if (isAdded()) {
            if (!isTablet) {

                if (getActivity().findViewById(R.id.Home_velo) != null) {
                    View velo = getActivity().findViewById(R.id.Home_velo);
                    velo.setVisibility(View.GONE);
                }
            }


            // With no results, the list is hidden and the no-result text is shown; the previous
            // list adapter stays set on the hidden list.
            if (getDataModel().getSearchResult().size() > 0) {
                searchListAdapter = new SearchResultAdapterPhone(getActivity(), getDataModel().getSearchResult(), new SearchInteractionListener() {
                    @Override
                    public void handleClick(GenericData element) {
                        getDataModel().setDetailData(getDataModel().getSearchResult());
                        // The title is passed to the detail activity only when it is non-null and
                        // non-empty; otherwise only the content id is passed.
                        if (element != null) {
                            if (element.getContentTitle() != null && !element.getContentTitle().isEmpty()) {
                                startDetailActivity(true, element.getContentId(), element.getContentTitle(), false);
                            } else {
                                startDetailActivity(true, element.getContentId(), null);
                            }
                        }
                    }
                });
                resultListView.setAdapter(searchListAdapter);
                resultListView.setVisibility(View.VISIBLE);
                searchNoResultTextView.setVisibility(View.GONE);
            } else {
                // No result return
                resultListView.setVisibility(View.GONE);
                searchNoResultTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
