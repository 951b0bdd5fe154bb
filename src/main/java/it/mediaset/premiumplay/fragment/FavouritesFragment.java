/*
 * Shows the user's rented, favourite and recently watched contents, fetched from the server and
 * shown through a ContentGridAdapter. loadData requests the category list, and the reply reaches
 * the Handler built in onCreateView. That Handler calls createArrayList to build the adapter and
 * register the categories, then sends each later per-category reply to createArrayContentList. On
 * a tablet all three categories appear together as adapter sections; on a phone three toggle
 * buttons show one category at a time, chosen through currentSectionSelected and the three item
 * lists. Removing an item sends a server request and queues the item until removePending matches
 * the reply.
 */
package it.mediaset.premiumplay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentGridAdapter;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetStaticArrayListParams;
import it.mediaset.premiumplay.data.params.RemoveLastViewedContentParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * isTablet, mHandler, the data model, the server data manager and the loading overlay are not
 * declared here and come from the supertypes.
 */
public class FavouritesFragment extends BaseFragment {

	public static final String TAG = "FavouritesFragment";
	private ListView list;
	/**
	 * Favourites whose removal was sent but not yet confirmed; each SET_FAVORITE_LOADED reply
	 * takes one out through removePending, which also drops it from the adapter.
	 */
	private final ArrayList<GenericData> favoritesToRemove = new ArrayList<GenericData>();
	/**
	 * Were-seeing items awaiting confirmation, handled like favoritesToRemove but on
	 * REMOVE_LAST_VIEWED_CONTENT_LOADED replies.
	 */
	private final ArrayList<GenericData> wereSeeingListToRemove = new ArrayList<GenericData>();
	private ContentGridAdapter adapter;
	private CheckBox visualizationToggle;
	private TextView favouritesNameTextView;
	private LayoutInflater mInflater;

	/**
	 * Phone only: maps each category's lowercased name to its category record, filled in
	 * createArrayList; it is never created on a tablet, so only phone branches may read it.
	 */
	private HashMap<String, ContentData> mGenericDataArrayList;
	/**
	 * Phone only: counts content replies since the last load; when it reaches 3 the section to
	 * show is chosen and it goes back to 0.
	 */
	int countCategory = 0;
	/**
	 * Item lists of the three categories; on a phone they are null until the first content reply,
	 * and on a tablet they are never set.
	 */
	private ArrayList<GenericData> mRentArray = null;
	private ArrayList<GenericData> mFavoritsArray = null;
	private ArrayList<GenericData> mSeeingArray = null;
	/**
	 * Lowercased names of the rent (-1), favourites (-3) and were-seeing (-2) categories, used as
	 * keys into mGenericDataArrayList.
	 */
	private String mRentIdentifier = null;
	private String mFavoritsIdentifier = null;
	private String mSeeingIdentifier = null;
	// category id of the selected section: -1 rent, -3 favourites, -2 were seeing, 0 none
	private int currentSectionSelected = 0;
	private ToggleButton rentButton;
	private ToggleButton favoritesFilterButton;
	private ToggleButton seeingFilterButton;
	private TextView noResultTextView;

	/**
	 * Passed to the adapter with each section so it knows which kind of list a section holds, also
	 * when removing a single element.
	 */
	public enum SECTION_TYPE {
		RENT,
		FAVORITES,
		WERE_SEEING
	};
	public View.OnClickListener filterButtonsOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rent_button: {

				// ToggleButton flips its state before this listener runs, so unchecked here means
				// the already selected filter was tapped; rechecking it and returning keeps one
				// filter selected and skips rebuilding the same section.
				if (!rentButton.isChecked()) {
					rentButton.setChecked(true);
					return;
				}

				currentSectionSelected = -1;

				favoritesFilterButton.setChecked(false);
				seeingFilterButton.setChecked(false);

				// The other two sections are removed by category id so the adapter holds only the
				// chosen one; the null checks cover a category missing from the map.
				if (mGenericDataArrayList.get(mFavoritsIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mFavoritsIdentifier).getCategoryId());
				}
				if (mGenericDataArrayList.get(mSeeingIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mSeeingIdentifier).getCategoryId());
				}

				// An empty list shows the no-result text instead of an empty grid; mRentArray must
				// already exist, which holds only after createArrayContentList has run on a phone.
				if (mRentArray.size() > 0) {
					adapter.addSection(mGenericDataArrayList.get(mRentIdentifier), SECTION_TYPE.RENT);
					adapter.addSectionData(mGenericDataArrayList.get(mRentIdentifier).getCategoryId(), mRentArray);

					list.setVisibility(View.VISIBLE);
					noResultTextView.setVisibility(View.GONE);
				}
				else {
					list.setVisibility(View.GONE);
					noResultTextView.setVisibility(View.VISIBLE);
				}
				// Refreshes the count in the title for the newly chosen section.
				setFavouritesNameTextView();


				break;
			}
			case R.id.favorites_button: {
				if (!favoritesFilterButton.isChecked()) {
					favoritesFilterButton.setChecked(true);
					return;
				}

				// Same steps as the rent case, with favourites kept and the rent and were-seeing
				// sections removed.
				currentSectionSelected = -3;

				rentButton.setChecked(false);
				seeingFilterButton.setChecked(false);

				if (mGenericDataArrayList.get(mRentIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mRentIdentifier).getCategoryId());
				}
				if (mGenericDataArrayList.get(mSeeingIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mSeeingIdentifier).getCategoryId());
				}

				if (mFavoritsArray.size() > 0) {
					adapter.addSection(mGenericDataArrayList.get(mFavoritsIdentifier), SECTION_TYPE.FAVORITES);
					adapter.addSectionData(mGenericDataArrayList.get(mFavoritsIdentifier).getCategoryId(), mFavoritsArray);

					list.setVisibility(View.VISIBLE);
					noResultTextView.setVisibility(View.GONE);
				}
				else {
					list.setVisibility(View.GONE);
					noResultTextView.setVisibility(View.VISIBLE);
				}
				setFavouritesNameTextView();

				break;
			}
			case R.id.seeing_button: {

				if (!seeingFilterButton.isChecked()) {
					seeingFilterButton.setChecked(true);
					return;
				}

				// Same steps as the rent case, with were seeing kept and the other two sections
				// removed.
				currentSectionSelected = -2;

				rentButton.setChecked(false);
				favoritesFilterButton.setChecked(false);

				if (mGenericDataArrayList.get(mRentIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mRentIdentifier).getCategoryId());
				}
				if (mGenericDataArrayList.get(mFavoritsIdentifier) != null) {
					adapter.removeSection(mGenericDataArrayList.get(mFavoritsIdentifier).getCategoryId());
				}

				if (mSeeingArray.size() > 0) {
					adapter.addSection(mGenericDataArrayList.get(mSeeingIdentifier), SECTION_TYPE.WERE_SEEING);
					adapter.addSectionData(mGenericDataArrayList.get(mSeeingIdentifier).getCategoryId(), mSeeingArray);

					list.setVisibility(View.VISIBLE);
					noResultTextView.setVisibility(View.GONE);
				}
				else {
					list.setVisibility(View.GONE);
					noResultTextView.setVisibility(View.VISIBLE);
				}
				setFavouritesNameTextView();
				break;

			}
			default:
				break;
			}

		}
	};
	private boolean mDoIt = true;

	/**
	 * The download manager and network callbacks are no-ops here; this screen does not react to
	 * download or connectivity events.
	 */
	@Override
	public void onSizeOfDownloadedContentById(String identifier, Number size) {
	}

	@Override
	public void onIdentifierListForAllDownloads(String[] identifierList) {
	}

	@Override
	public void onNumberOfDownloads(Number numberOfDownloads) {
	}

	@Override
	public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES status, String identifier, HashMap<String, Object> map) {
	}

	@Override
	public void onDownloadRemoved(String identifier) {
	}

	@Override
	public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES status) {
	}

	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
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
	public void onEmptyQueue() {
	}

	@Override
	public void onDCStop() {
	}

	@Override
	public void onDCResume() {
	}

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE type) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		// Server replies arrive on this Handler: arg1 holds the content id for removal replies and
		// the list or category id for list replies, and obj holds the array name for content
		// replies.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case Constants.Message.SET_FAVORITE_LOADED:
					// favourite removed on the server
					removePending(favoritesToRemove, msg.arg1, SECTION_TYPE.FAVORITES);
					break;
				case Constants.Message.REMOVE_LAST_VIEWED_CONTENT_LOADED:
					// last viewed content removed on the server
					removePending(wereSeeingListToRemove, msg.arg1, SECTION_TYPE.WERE_SEEING);
					break;
				case Constants.Message.STATIC_ARRAY_LIST_LOADED:
					// favourites categories received
					if (HomeActivity.fragmentLoading != null && HomeActivity.fragmentLoading.equalsIgnoreCase("FavouritesFragment")) {
						long fragmentLoadingEndTime = System.currentTimeMillis();
						Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PAGE_LOADING, String.valueOf(msg.arg1), "", "FAVOURITES", HomeActivity.fragmentLoadingStartTime, fragmentLoadingEndTime, "", "");
						HomeActivity.fragmentLoading = null;
						HomeActivity.fragmentLoadingStartTime = System.currentTimeMillis();
					}
					// Rebuilds the adapter from the received category list, which replaces every
					// section shown before.
					createArrayList(getDataModel().getStaticArrayList(msg.arg1));
					break;
				case Constants.Message.ARRAY_CONTENT_LIST_LOADED:
					// contents of a category received
					createArrayContentList(msg.arg1, (String)msg.obj);
					break;
				default:

					break;
				}
			}
		};

		ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.favourites_fragment, container, false);

		list = (ListView) layout.findViewById(R.id.favourites_fragment_list);
		favouritesNameTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
		// The navigation text stays as the title until setFavouritesNameTextView replaces it with
		// a section count.
		favouritesNameTextView.setText(NavigationTracker.getNavigation());


		if (isTablet) {
			visualizationToggle = (CheckBox) layout.findViewById(R.id.overlay_header_visualization_toggle);
			// Unchecked before its listener is attached, so this call cannot reach setType while
			// the adapter is still null.
			visualizationToggle.setChecked(false);
			visualizationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked selects adapter type 1 and unchecked type 0.
					adapter.setType(isChecked ? 1 : 0);
				}
			});

			// The header is added here, before createArrayList calls setAdapter; on older Android
			// versions ListView accepts header views only before an adapter is set.
			RelativeLayout headerListView = (RelativeLayout)mInflater.inflate(R.layout.favourite_fragment_header_item, null);
			Button personalize = (Button)headerListView.findViewById(R.id.my_infinity_cold_start_button);
			personalize.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callColdStart(false);
				}
			});
			list.addHeaderView(headerListView);
		}

		if (!isTablet) {
			// Created only on a phone, matching the phone-only filter buttons that read it.
			mGenericDataArrayList = new HashMap<String, ContentData>();

			layout.findViewById(R.id.type_filter_buttons_container).setVisibility(View.VISIBLE);
			noResultTextView = (TextView) layout.findViewById(R.id.type_no_result);

			rentButton = (ToggleButton) layout.findViewById(R.id.rent_button);
			favoritesFilterButton = (ToggleButton) layout.findViewById(R.id.favorites_button);
			seeingFilterButton = (ToggleButton) layout.findViewById(R.id.seeing_button);

			rentButton.setOnClickListener(filterButtonsOnClickListener);
			favoritesFilterButton.setOnClickListener(filterButtonsOnClickListener);
			seeingFilterButton.setOnClickListener(filterButtonsOnClickListener);	
		}
		return layout;
	}

	/**
	 * Runs on each category list reply. It builds a new adapter with the click and remove
	 * callbacks, sorts the categories and, on a tablet, adds their empty sections. On a phone it
	 * records each category's identifier, button label and record instead. Items come later
	 * through createArrayContentList.
	 */
	public void createArrayList(ArrayList<GenericData> arrayList) {

		// If the toggle was checked, unchecking it fires the listener on the old adapter, before
		// the field is replaced below.
		if (isTablet)
			visualizationToggle.setChecked(false);

		adapter  = new ContentGridAdapter(getActivity(), 0, getResources().getInteger(R.integer.leaf_fragment_grid_columns), new OnGridItemClickedListener() {

			@Override
			public void onGridItemClicked(ArrayList<GenericData> gdList, GenericData selectedContent) {
				if (Utils.isVideoContent(selectedContent.getContentType())) {
					NavigationTracker.addNavigationStep(adapter.getItemClickedSectionTitle());
					Integer selectegContentId = selectedContent.getContentId();
					// Collapses runs of same-season episodes and, if the tapped episode was
					// collapsed, remaps its id to the first of its run; setDetailData then
					// receives the shortened list.
					selectegContentId = removeEpisodeSameSeason(gdList, selectegContentId);
					getDataModel().setDetailData(gdList);
					((HomeActivity)getActivity()).startDetailActivity(true, selectegContentId.intValue(), null);
				}
				else
					handleSelection(selectedContent, true, true);					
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
			public void onGridItemRemoveFavouriteClicked(GenericData favourite, int position) {

				// Removals are queued in click order; each server reply drops the pending item
				// with its content id.
				favoritesToRemove.add(favourite);
				// A phone hides the item at once; a tablet keeps it in the grid until the server
				// reply reaches removePending.
				if (!isTablet) {
					mFavoritsArray.remove(favourite);
					if (mFavoritsArray.size() == 0) {
						list.setVisibility(View.GONE);
						noResultTextView.setVisibility(View.VISIBLE);
					}
				}
				SetFavoriteParams params = new SetFavoriteParams();
				params.setChannel(Constants.CHANNEL);
				params.setContentId(favourite.getContentId());
				params.setContentType(favourite.getContentType());

				// Season fields are sent only for a non-null, non-zero season id.
				if (favourite.getSeasonId() != null && favourite.getSeasonId().intValue() != 0) {
					params.setSeasonId(favourite.getSeasonId());
					params.setSeasonContentId(favourite.getSeasonContentId());
				}

				// Category id is sent for types other than EPISODE and VOD; any exception, such as
				// a ClassCastException when the item is not ContentData, is swallowed and the
				// request goes out without it.
				try {
					if (!favourite.getContentType().equalsIgnoreCase("EPISODE") && !favourite.getContentType().equalsIgnoreCase("VOD"))
						params.setCategoryId(((ContentData)favourite).getCategoryId());
				}
				catch (Exception e) {
				}
				params.setIsFavorite("N");

				getServerDataManager().requestSetFavorite(params);
				// On a phone the count shrinks at once because the item was already taken out of
				// mFavoritsArray.
				setFavouritesNameTextView();
			}

			@Override
			public void onGridItemRemoveWereSeeingClicked(
					GenericData wereSeeingContent, int position) {

				// Queued just like a favourite, confirmed later by a
				// REMOVE_LAST_VIEWED_CONTENT_LOADED reply.
				wereSeeingListToRemove.add(wereSeeingContent);

				if (!isTablet) {
					mSeeingArray.remove(wereSeeingContent);
					if (mSeeingArray.size() == 0) {
						list.setVisibility(View.GONE);
						noResultTextView.setVisibility(View.VISIBLE);
					}
				}

				// The request carries only the channel and the content id, without season or
				// category.
				RemoveLastViewedContentParams params = new RemoveLastViewedContentParams();
				params.setChannel(Constants.getChannel());
				params.setContentId(wereSeeingContent.getContentId());

				getServerDataManager().requestRemoveUserLastViewedContent(params);
				setFavouritesNameTextView();
			}
		});

		// Ascending by orderId; Collections.sort is stable, so equal orderIds keep the server's
		// order.
		Collections.sort(arrayList, new GenericDataComparator());

		// Sections are added in the fixed order rent, favourites, were seeing, whatever the sort
		// gave; if an id repeats, the last one wins, and a missing category is simply not added.
		if (isTablet) {
			GenericData first = null;
			GenericData second = null;
			GenericData third = null;
			for (GenericData section : arrayList) {
				if (section.getCategoryId() == -1)
					first = section;
				if (section.getCategoryId() == -3)
					second = section;
				if (section.getCategoryId() == -2)
					third = section;
			}
			if (first != null)
				adapter.addSection(first, SECTION_TYPE.RENT);
			if (second != null)
				adapter.addSection(second, SECTION_TYPE.FAVORITES);
			if (third != null)
				adapter.addSection(third, SECTION_TYPE.WERE_SEEING);
		}

		// Aggiungo sezioni ai pulsanti filtro
		if (!isTablet) {
			for (GenericData section : arrayList) {
				// On a phone every category must be a ContentData, or this cast throws.
				ContentData data = (ContentData) section;
				// Two categories with the same lowercased name share one key, so the later one
				// replaces the earlier in the map.
				String identifier = data.getCategoryName().toLowerCase();
				if (data.getCategoryId() == -1) {
					mRentIdentifier = identifier;
					rentButton.setText(data.getContentTitle().toUpperCase());
					rentButton.setTextOn(data.getContentTitle());
					rentButton.setTextOff(data.getContentTitle());
				}
				if (data.getCategoryId() == -3) {
					mFavoritsIdentifier = identifier;
					favoritesFilterButton.setText(data.getContentTitle().toUpperCase());
					favoritesFilterButton.setTextOn(data.getContentTitle());
					favoritesFilterButton.setTextOff(data.getContentTitle());
				}
				if (data.getCategoryId() == -2) {
					mSeeingIdentifier = identifier;
					seeingFilterButton.setText(data.getContentTitle().toUpperCase());
					seeingFilterButton.setTextOn(data.getContentTitle());
					seeingFilterButton.setTextOff(data.getContentTitle());					
				}
				// Every category is stored, including ones whose id is none of the three handled
				// here.
				mGenericDataArrayList.put(identifier, data);
			}			
		}

		// Aggiungo la lista (senza contenuti)
		list.setAdapter(adapter);
	}

	/**
	 * Handles one category's items: arrayId is the category id and arrayName the data model key. A
	 * null list is ignored entirely, without counting it on a phone.
	 */
	public void createArrayContentList(int arrayId, String arrayName) {

		if (getDataModel().getArrayContentList(arrayName) != null) {
			if (isTablet) {
				// A category with no items has its section removed, so tablets never show an empty
				// section.
				if (getDataModel().getArrayContentList(arrayName).size() > 0)
					adapter.addSectionData(arrayId, getDataModel().getArrayContentList(arrayName));
				else
					adapter.removeSection(arrayId);

				// The loading overlay goes away only once the adapter reports every section
				// filled.
				if (adapter.isFullyPopulated()) {
					hideFullfragmentLoading();
				}
			}

			if (!isTablet) {

				// Every non-null reply is counted, including categories other than the three
				// filters.
				countCategory++;
				// Empty lists stand in until their reply arrives, so the size checks below work
				// even for a category that sent nothing.
				if (mRentArray == null)
					mRentArray = new ArrayList<GenericData>();
				if (mFavoritsArray == null)
					mFavoritsArray = new ArrayList<GenericData>();
				if (mSeeingArray == null)
					mSeeingArray = new ArrayList<GenericData>();

				// Finds the category whose id matches arrayId, then its name decides which of the
				// three lists is replaced.
				for (String title: mGenericDataArrayList.keySet()) {
					if(arrayId == mGenericDataArrayList.get(title).getCategoryId()) {
						if(title.equalsIgnoreCase(mRentIdentifier)) {
							mRentArray = getDataModel().getArrayContentList(arrayName);
						}
						else if(title.equalsIgnoreCase(mFavoritsIdentifier)) {
							mFavoritsArray = getDataModel().getArrayContentList(arrayName);
						}
						else if(title.equalsIgnoreCase(mSeeingIdentifier)) {
							mSeeingArray = getDataModel().getArrayContentList(arrayName);
						}
					}
				}

				// all three categories have been received
				if (countCategory == 3) {
					countCategory = 0;
					// With nothing selected yet, the first non-empty list wins in the order rent,
					// favourites, were seeing; for example, no rentals and 2 favourites selects
					// -3.
					if (currentSectionSelected == 0) {
						if (mRentArray.size() > 0) {
							currentSectionSelected = -1;
							adapter.addSection(mGenericDataArrayList.get(mRentIdentifier), SECTION_TYPE.RENT);
							adapter.addSectionData(mGenericDataArrayList.get(mRentIdentifier).getCategoryId(), mRentArray);

							rentButton.setChecked(true);
							favoritesFilterButton.setChecked(false);
							seeingFilterButton.setChecked(false);
						}
						else if (mFavoritsArray.size() > 0) {
							currentSectionSelected = -3;
							adapter.addSection(mGenericDataArrayList.get(mFavoritsIdentifier), SECTION_TYPE.FAVORITES);
							adapter.addSectionData(mGenericDataArrayList.get(mFavoritsIdentifier).getCategoryId(), mFavoritsArray);

							rentButton.setChecked(false);
							favoritesFilterButton.setChecked(true);
							seeingFilterButton.setChecked(false);
						}
						else if (mSeeingArray.size() > 0) {
							currentSectionSelected = -2;
							adapter.addSection(mGenericDataArrayList.get(mSeeingIdentifier), SECTION_TYPE.WERE_SEEING);
							adapter.addSectionData(mGenericDataArrayList.get(mSeeingIdentifier).getCategoryId(), mSeeingArray);

							rentButton.setChecked(false);
							favoritesFilterButton.setChecked(false);
							seeingFilterButton.setChecked(true);
						}
						else {
							// All lists are empty: no filter is checked, currentSectionSelected
							// stays 0 and the title keeps its text.
							rentButton.setChecked(false);
							favoritesFilterButton.setChecked(false);
							seeingFilterButton.setChecked(false);
							list.setVisibility(View.GONE);
							noResultTextView.setVisibility(View.VISIBLE);
						}
					}
					else {

						// After a reload, loadData has set mDoIt, so the earlier selection is
						// rebuilt once; clearing it stops a later batch of three replies from
						// rebuilding again.
						if (mDoIt) {
							if (currentSectionSelected == -1) {
								adapter.addSection(mGenericDataArrayList.get(mRentIdentifier), SECTION_TYPE.RENT);
								adapter.addSectionData(mGenericDataArrayList.get(mRentIdentifier).getCategoryId(), mRentArray);

								rentButton.setChecked(true);
								favoritesFilterButton.setChecked(false);
								seeingFilterButton.setChecked(false);
							}
							if (currentSectionSelected == -3) {
								adapter.addSection(mGenericDataArrayList.get(mFavoritsIdentifier), SECTION_TYPE.FAVORITES);
								adapter.addSectionData(mGenericDataArrayList.get(mFavoritsIdentifier).getCategoryId(), mFavoritsArray);

								rentButton.setChecked(false);
								favoritesFilterButton.setChecked(true);
							}
							if (currentSectionSelected == -2) {
								adapter.addSection(mGenericDataArrayList.get(mSeeingIdentifier), SECTION_TYPE.WERE_SEEING);
								adapter.addSectionData(mGenericDataArrayList.get(mSeeingIdentifier).getCategoryId(), mSeeingArray);

								rentButton.setChecked(false);
								favoritesFilterButton.setChecked(false);
								seeingFilterButton.setChecked(true);
							}
							// Any value other than -1 or -3 takes the were-seeing list.
							ArrayList<GenericData> selectedArray = currentSectionSelected == -1 ? mRentArray : (currentSectionSelected == -3 ? mFavoritsArray : mSeeingArray);
							list.setVisibility(selectedArray.size() > 0 ? View.VISIBLE : View.GONE);
							noResultTextView.setVisibility(selectedArray.size() > 0 ? View.GONE : View.VISIBLE);
							mDoIt = false;
						}
					}

					if (adapter.isFullyPopulated()) {
						hideFullfragmentLoading();
					}

					// Updates the title with the item count of the section now shown.
					setFavouritesNameTextView();
				}
			}

		}
	}

	/**
	 * Example: with favourites selected and 4 items, the title reads "<favourites_text_title>
	 * (4)". With no section selected, the title is left unchanged.
	 */
	// The server's reply carries the content id in arg1; a failed removal stays pending.
	private void removePending(ArrayList<GenericData> pending, int contentId, SECTION_TYPE section) {
		// Returning right after pending.remove ends the for-each over the changed list, which
		// would otherwise throw ConcurrentModificationException; only the first item with that id
		// is removed, and an unmatched id changes nothing.
		for (GenericData item : pending) {
			if (item.getContentId() != null && item.getContentId().intValue() == contentId) {
				pending.remove(item);
				adapter.removeElementFromSection(item, section);
				return;
			}
		}
	}

	/**
	 * currentSectionSelected changes only in phone code, so on a tablet it stays 0 and the title
	 * is never rewritten here.
	 */
	private void setFavouritesNameTextView() {
		String textTitle = getActivity().getResources().getString(R.string.favourites_text_title);
		if (currentSectionSelected == -1)
			favouritesNameTextView.setText(textTitle + " (" + mRentArray.size() + ")");
		else if (currentSectionSelected == -3)
			favouritesNameTextView.setText(textTitle + " (" + mFavoritsArray.size() + ")");
		else if (currentSectionSelected == -2)
			favouritesNameTextView.setText(textTitle + " (" + mSeeingArray.size() + ")");
	}

	@Override
	public void onResume() {
		// Reloads unless the application says not to, then drops the last navigation step, such as
		// the one onGridItemClicked adds before opening a detail screen.
		if (!InfinityApplication.isNoLoadData())
			loadData();
		NavigationTracker.removeLastStep();
		super.onResume();
	}

	@Override
	public void loadData() {
		// currentSectionSelected is kept, so mDoIt lets the reload restore the section already
		// shown on a phone.
		if (!isTablet)
			mDoIt = true;
		countCategory = 0;

		// clean data model
		getDataModel().ClearStaticArrayList();
		getDataModel().ClearArrayContentList();

		// Without a user there is nothing to load, so the screen switches to HomeFragment.
		if (getDataModel().getUser() == null) {
			switchFragment(new HomeFragment(), "HomeFragment");
		}
		else {
			showFullfragmentLoading();

			String clusterName;
			GetStaticArrayListParams params = new GetStaticArrayListParams(Constants.EMBEDDED_IDS.favourites);
			if (getDataModel().getUser() != null) {
				// Uses the user's first cluster, so the cluster list must have at least one entry.
				clusterName = getDataModel().getUser().getClusterList().get(0).getClusterName();
				params.setUserClusterName(clusterName);
			} else {
				params.setUserClusterName("ANONYMOUS");
			}
			getServerDataManager().requestGetStaticArrayList(params);
		}
	}
	
	// Keeps only the first episode of each run of same-season episodes; a removed selection maps to that first episode
	private Integer removeEpisodeSameSeason(ArrayList<GenericData> gdList, Integer selectegContentId) {
		// Trace: [E1 s5, E2 s5, M, E3 s5] with E2 tapped removes E2 and returns E1's id; E3 stays,
		// because M started a new run.
		GenericData gdSelected = null;
		Iterator<GenericData> iterator = gdList.iterator();
		while(iterator.hasNext()) {
			GenericData gd = iterator.next();
			// Only items typed exactly "EPISODE" are removed, while the first item of a run may be
			// of any type.
			if (gdSelected != null && gd.getSeasonId() != null && gd.getSeasonId().equals(gdSelected.getSeasonId())
					&& gd.getContentType().equals("EPISODE")) {
				if (gd.getContentId().equals(selectegContentId))
					selectegContentId = gdSelected.getContentId();
				iterator.remove();
			}
			else
				gdSelected = gd;
		}
		return selectegContentId;
	}

	/**
	 * Orders categories by ascending orderId, comparing the values rather than subtracting them,
	 * so large values cannot overflow.
	 */
	private class GenericDataComparator implements Comparator<GenericData> {
		@Override
		public int compare(GenericData o1, GenericData o2) {
			return o1.getOrderId() > o2.getOrderId() ? 1 : (o1.getOrderId() < o2.getOrderId() ? -1 : 0);
		}
	}

}
