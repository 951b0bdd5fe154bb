/*
 * Builds the home screen: a rotating image header placed above a list of content arrays. When the
 * fragment resumes and loading is allowed, loadData requests the static array list and the header
 * info, and the results are handled by the message cases in mHandler. checkArrayMoviry turns the
 * static list into rows and sends a catalogue-tree request for each genre array. Each tree reply
 * then sends one content request per tag, and each content reply either fills a placeholder row or
 * removes it. onPause stops the header timer, saves its position through HeaderTracker, empties
 * the rows and resets the flags so the next resume reloads. The download-manager callbacks have
 * empty bodies.
 */
package it.mediaset.premiumplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.StaticArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.NewsData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetCatalogueTreeArrayListParams;
import it.mediaset.premiumplay.data.params.GetHeaderInfoParams;
import it.mediaset.premiumplay.data.params.GetStaticArrayListParams;
import it.mediaset.premiumplay.data.params.GetTagArrayContentListParams;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.listener.OnContentHomeArrayInteractionListener;
import it.mediaset.premiumplay.listener.OnImageHeaderListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.ImageHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HomeFragment extends BaseFragment {

	public static final String TAG = "HomeFragment";
	private ImageHeader imageHeader;
	private StaticArrayAdapter staticArrayAdapter;
	private ListView arraysContainer;
	/**
	 * Rows shown by the list. It is created lazily in checkArrayMoviry, cleared on every
	 * STATIC_ARRAY_LIST_LOADED and in onPause, and scanned by the handler to find genre
	 * placeholders.
	 */
	private ArrayList<GenericData> mStaticArrayList;
	/**
	 * Category id of the last loaded static list, taken from msg.arg1; removeArrayContentList uses
	 * it to fetch the same list from the data model.
	 */
	private int categoryIdArray;
	/**
	 * Taken from HomeActivity in onAttach; it keeps the header carousel index between onPause and
	 * onResume.
	 */
	private HeaderTracker mHeaderTracker;
	/**
	 * Header view that onResume attaches to the ListView and onPause detaches again.
	 */
	View image_header_container;
	/**
	 * Set by loadData so its requests go out once; onPause clears it.
	 */
	boolean isJustCalled = false;
	/**
	 * Starts true; onResume sets it false just before calling loadData, and onPause sets it true
	 * again so the next resume reloads.
	 */
	private boolean dataIsNotLoaded = true;

	private HashMap<String, Integer> mNumFigli = new HashMap<String, Integer>();

	/**
	 * The download-manager callbacks from here down to onNetworkChanged have empty bodies, so
	 * download and network events change nothing on this screen.
	 */
	@Override
	public void onSizeOfDownloadedContentById(final String identifier,
			final Number size) {

	}

	@Override
	public void onIdentifierListForAllDownloads(
			final String[] identifierList) {

	}

	@Override
	public void onNumberOfDownloads(final Number numberOfDownloads) {

	}

	@Override
	public void onDownloadStatus(final TVCDownloadManager.DOWNLOAD_STATES status,
			final String identifier, final HashMap<String, Object> map) {

	}

	@Override
	public void onDownloadRemoved(final String identifier) {

	}

	@Override
	public void onStoredVideoDataChanged(final String identifier,
			final TVCDownloadManager.DOWNLOAD_STATES status) {

	}

	@Override
	public void onError(final TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {

	}

	@Override
	public void onPathManifest(final String identifier,
			final String pathManifest) {

	}

	@Override
	public void onPathForSRT(final String identifier, final String pathForSrt) {

	}

	@Override
	public void onPathForTs(final String identifier, final String pathForTs) {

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
	public void onNetworkChanged(
			final NetworkUtil.NETWORK_CONNECTION_TYPE connectionType) {

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		DownloadController.identifierListForAllDownloads();
		
		
		// Every server result this fragment reacts to is dispatched here by msg.what. A
		// no-argument Handler binds to the looper of the thread running onCreateView, normally the
		// main thread, so the cases can touch views and the adapter directly.
		mHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				// The login, logout and catalogue-tree failure cases only log.
				case Constants.Message.GET_LOGIN_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> GET_LOGIN_LOADED");
					}

					break;
				case Constants.Message.GET_LOGIN_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> GET_LOGIN_FAILED");
					}
					break;
				case Constants.Message.STATIC_ARRAY_LIST_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> STATIC_ARRAY_LIST_LOADED");
					}

					// Clears the old rows before rebuilding, so a repeated load does not append
					// duplicates; checkArrayMoviry adds the rows back.
					if (mStaticArrayList != null) {
						mStaticArrayList.clear();
					}
					// arg1 carries the category id of the list that was loaded.
					categoryIdArray = msg.arg1;
					
					// profiling log for the page loading time
					if (HomeActivity.fragmentLoading != null
							&& HomeActivity.fragmentLoading
									.equalsIgnoreCase("HomeFragment")) {
						long fragmentLoadingEndTime = System
								.currentTimeMillis();
						Utils.addProfilingLogging(
								Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING,
								BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PAGE_LOADING,
								String.valueOf(categoryIdArray), "", "HOMEPAGE",
								HomeActivity.fragmentLoadingStartTime,
								fragmentLoadingEndTime, "", "");
						HomeActivity.fragmentLoading = null;
						HomeActivity.fragmentLoadingStartTime = System
								.currentTimeMillis();
					}

					checkArrayMoviry(getDataModel()
							.getStaticArrayList(categoryIdArray));
					break;

				case Constants.Message.STATIC_ARRAY_LIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> STATIC_ARRAY_LIST_FAILED");
					}
					// A failed static list is only logged; checkArrayMoviry does not run, so no
					// rows change.
					InfinityApplication.log.d("STATIC_ARRAY_LIST_FAILED");
					break;
				// obj is the content child id and arg1 the category id; createArrayContentList
				// drops that category's rows when its content came back empty.
				case Constants.Message.ARRAY_CONTENT_LIST_LOADED:
					createArrayContentList((String) msg.obj,
							String.valueOf(msg.arg1));
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> ARRAY_CONTENT_LIST_LOADED");
					}
					break;
				case Constants.Message.ARRAY_CONTENT_LIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> ARRAY_CONTENT_LIST_FAILED");
					}
					// A failed content list removes the rows of category arg1 outright.
					removeArrayContentList(String.valueOf(msg.arg1));
					break;
				case Constants.Message.CATALOGUE_TREE_ARRAYLIST_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> CATALOGUE_TREE_ARRAYLIST_LOADED");
					}

					// obj is the params object of the original request, so the category id, hits
					// and caller page name come back with the reply.
					GetCatalogueTreeArrayListParams params = (GetCatalogueTreeArrayListParams) msg.obj;
					ArrayList<TagData> arrayCatalogueTree = getDataModel()
							.getArrayCatalogueTreeMoviribyCategoryId(
									params.getCategoryId());
					// One tag-content request is sent for each of the first min(hits, tree size)
					// tags. For example, with hits 3 and a tree of 2 tags, two requests go out and
					// the loop below removes one leftover placeholder. When hits is zero or the
					// tree is null or empty, nothing is requested and nothing is removed.
					if (params.getHits() > 0 && arrayCatalogueTree != null
							&& arrayCatalogueTree.size() > 0) {
						for (int i = 0; i < params.getHits()
								&& i < arrayCatalogueTree.size(); i++) {
							TagData item = arrayCatalogueTree.get(i);
							GetTagArrayContentListParams TagArrayContentListParams = new GetTagArrayContentListParams();
							TagArrayContentListParams.setTagId(item.getTagId());
							TagArrayContentListParams
									.setChannel(Constants.CHANNEL);
							TagArrayContentListParams.setTagName(item
									.getTagName());
							TagArrayContentListParams
									.setCallerPageId(params.getCallerPageId());
							TagArrayContentListParams
									.setCallerPage("CATEGORYPAGE");
							TagArrayContentListParams.setCallerPageName(params
									.getCallerPageName());
							// The page size for each tag array comes from the app property
							// app.homepages.wall.hits, not from the tree's hits.
							TagArrayContentListParams.setHits(getDataModel()
									.getIntegerProperty("app.homepages.wall.hits"));

							// The request is marked anonymous only when the data model has no
							// user.
							if (getDataModel().getUser() != null) {
								// TAG: USER
								TagArrayContentListParams.setAnonymous(false);
							} else {
								// TAG: ANONYMOUS
								TagArrayContentListParams.setAnonymous(true);
							}

							// give the tag title to the first free placeholder
							// of this category
							final String key = params.getCallerPageName();
							for (GenericData genericData : mStaticArrayList) {
								if (genericData.getIsMvrGenreArrayPlaceOrder()
										&& genericData instanceof ContentData) {
									if (((ContentData) genericData)
											.getCategoryName().equals(key)) {
										// The title "<category> - <tag>" is the same key that the
										// TAG_ARRAY_CONTENTLIST cases rebuild to find this
										// placeholder and to fetch its content.
										String titleMoviry = key
												+ " - "
												+ item.getTagName();
										if (((ContentData) genericData)
												.getTitleArrayMoviri()
												.isEmpty()) {
											((ContentData) genericData)
													.setTitleArrayMoviri(titleMoviry);
											// The break makes each tag claim only one untitled
											// placeholder.
											break;
										}
									}
								}
							}
							// The request is sent even when no free placeholder was found for the
							// tag.
							ServerDataManager.getInstance()
									.requestGetTagArrayContentList(
											TagArrayContentListParams);
						}
						// remove element if hits>tag
						if (params.getHits() > arrayCatalogueTree.size()) {
							// Each pass removes the first placeholder of this category whose title
							// is still empty, and the break ends the scan after that one removal.
							// For example, with hits 5 and 3 tags, two passes remove two untitled
							// placeholders.
							for (int i = 0; i < (params.getHits() - arrayCatalogueTree
									.size()); i++) {
								for (GenericData genericData : mStaticArrayList) {
									if (genericData
											.getIsMvrGenreArrayPlaceOrder()
											&& genericData instanceof ContentData) {
										if (((ContentData) genericData)
												.getCategoryName().equals(params.getCallerPageName())
												&& ((ContentData) genericData)
												.getTitleArrayMoviri()
												.isEmpty()) {
											staticArrayAdapter
													.getData()
													.remove(genericData);
											break;
										}
									}
								}
							}
							// The adapter is notified once, after all removals.
							staticArrayAdapter.notifyDataSetChanged();
						}
					}
					break;

				case Constants.Message.CATALOGUE_TREE_ARRAYLIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> CATALOGUE_TREE_ARRAYLIST_FAILED");
					}
					break;
				case Constants.Message.LOGOUT_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> LOGOUT_LOADED");
					}
					break;
				case Constants.Message.NEWS_CONTENTLIST_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> NEWS_CONTENTLIST_LOADED");
					}
					// For news, obj serves both as the content id to check and as the category id
					// to remove.
					createArrayContentList((String) msg.obj,
							(String) msg.obj);
					break;
				case Constants.Message.NEWS_CONTENTLIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> NEWS_CONTENTLIST_FAILED");
					}
					// The rows whose category id string matches obj are removed.
					removeArrayContentList((String) msg.obj);
					break;
				case Constants.Message.GET_LOGIN_SILENT_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> GET_LOGIN_SILENT_LOADED");
					}
					// A successful silent login clears the session-expired flag.
					if (getDataModel().isLoginForSessionExpired()) {
						getDataModel().setIsLoginForSessionExpired(false);
					}
					break;
				case Constants.Message.GET_LOGIN_SILENT_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> GET_LOGIN_SILENT_FAILED");
					}

					break;
				case Constants.Message.TAG_ARRAY_CONTENTLIST_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> TAG_ARRAY_CONTENTLIST_LOADED");

					}
					GetTagArrayContentListParams paramsTagArray = (GetTagArrayContentListParams) msg.obj;

					final String key = paramsTagArray.getCallerPageName();

					// The content is looked up under the "<caller page name> - <tag name>" key,
					// the same title that was given to the placeholder.
					ArrayList<GenericData> listToInserted = getDataModel()
							.getTagArrayContentList(
									key + " - " + paramsTagArray.getTagName());

					if (listToInserted != null && listToInserted.size() > 0) {

						// Map of the tag arrays already stored for this category. A title is
						// stored and assigned only when the map is null or lacks it, so a repeated
						// reply for the same tag changes nothing.
						final HashMap<String, ArrayList<GenericData>> hashMap = getDataModel()
								.getTagArrayListForMoviryByKey(key);
						for (GenericData genericData : mStaticArrayList) {
							if (genericData.getIsMvrGenreArrayPlaceOrder()
									&& genericData instanceof ContentData) {
								if (((ContentData) genericData)
										.getCategoryName().equals(key)) {
									String titleMoviry = key
											+ " - "
											+ paramsTagArray.getTagName();
									if (((ContentData) genericData)
											.getTitleArrayMoviri()
											.equalsIgnoreCase(titleMoviry)) {
										if (hashMap == null
												|| !hashMap
														.containsKey(titleMoviry)) {
											getDataModel()
													.addItemOnTagArrayListForMoviry(
															key, titleMoviry,
															listToInserted);
											((ContentData) genericData)
													.setTitleArrayMoviri(titleMoviry);
											((ContentData) genericData)
													.setTitleSubCategory(paramsTagArray
															.getTagName());
											break;
										}
									}
								}
							}
						}
					} else {
						// eliminare l'elemento
						for (GenericData genericData : mStaticArrayList) {
							// An empty reply removes the placeholder whose title matches
							// "<category> - <tag>", compared without regard to case.
							if (genericData.getIsMvrGenreArrayPlaceOrder()
									&& genericData instanceof ContentData) {
								if (((ContentData) genericData)
										.getCategoryName().equals(key)) {
									String titleMoviry = key
											+ " - "
											+ paramsTagArray.getTagName();

									if (((ContentData) genericData)
											.getTitleArrayMoviri()
											.equalsIgnoreCase(titleMoviry)) {
										staticArrayAdapter.getData().remove(
												genericData);
										break;
									}
								}
							}
						}
					}
					// The adapter is notified in both branches, whether a row was filled or
					// removed.
					staticArrayAdapter.notifyDataSetChanged();
					break;

				case Constants.Message.TAG_ARRAY_CONTENTLIST_FAILED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment: handleMessage() -> TAG_ARRAY_CONTENTLIST_FAILED");
					}
					Log.d("trest", "test");
					// remove element
					GetTagArrayContentListParams paramsTagArrayFailed = (GetTagArrayContentListParams) msg.obj;
					// A failed tag request removes the matching placeholder, the same way an empty
					// reply does.
					final String keyFailed = paramsTagArrayFailed
							.getCallerPageName();
					for (GenericData genericData : mStaticArrayList) {
						if (genericData.getIsMvrGenreArrayPlaceOrder()
								&& genericData instanceof ContentData) {
							if (((ContentData) genericData).getCategoryName()
									.equals(keyFailed)) {
								String titleMoviry = keyFailed
										+ " - "
										+ paramsTagArrayFailed.getTagName();
								if (((ContentData) genericData)
										.getTitleArrayMoviri()
										.equalsIgnoreCase(titleMoviry)) {
									staticArrayAdapter.getData().remove(
											genericData);
									break;
								}
							}
						}
					}
					staticArrayAdapter.notifyDataSetChanged();
					break;
				case Constants.Message.GET_HEADER_INFO_LOADED:
					if (MyConstants.LOG_IS_ENABLED) {
						Log.v("MyTag",
								"HomeFragment - handleMessage() -> GET_HEADER_INFO_LOADED");
					}
					InfinityApplication.log.d("GET_HEADER_INFO_LOADED["
							+ msg.arg1 + "]");
					// Only header index 0 is applied to the view; results for other indexes are
					// only logged.
					if (msg.arg1 == 0) {
						imageHeader.setData(getDataModel().getHeaderInfo(0));
					}
					break;
				default:
					break;
				}

			}
		};

		ViewGroup layout;
		layout = (ViewGroup) inflater.inflate(R.layout.home_fragment, container,
				false);

		arraysContainer = (ListView) layout
				.findViewById(R.id.home_list_container);
		// The header is inflated against the ListView for its layout params but not attached;
		// onResume adds it as the list header.
		image_header_container = inflater.inflate(
				R.layout.image_header_container, arraysContainer, false);
		imageHeader = (ImageHeader) image_header_container
				.findViewById(R.id.home_image_header);
		// Header taps are passed to HomeActivity; the cast requires this fragment to be hosted by
		// HomeActivity.
		imageHeader
				.setOnImageHeaderSelectionListener(new OnImageHeaderListener() {

					@Override
					public void onImageHeaderSelected(
							final GenericData selectContent) {
						((HomeActivity) getActivity())
								.handleHeaderSelection(selectContent);
					}

					@Override
					public void onAllImagesHeaderLoaded() {
						if (MyConstants.LOG_IS_ENABLED) {
							Log.v("MyTag",
									"HomeFragment - onAllImagesHeaderLoaded()");
						}

					}

				});
		return layout;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the host is not a HomeActivity.
		mHeaderTracker = ((HomeActivity) activity)
				.getHeaderTracker();
	}

	@Override
	public void onResume() {
		if (MyConstants.LOG_IS_ENABLED) {
			Log.v("MyTag", "HomeFragment - onResume()");
		}
		super.onResume();
		InfinityApplication.log.d("onResume InfinityApplication.isNoLoadData["
				+ InfinityApplication.isNoLoadData() + "]");
		// The header is added on every resume, and onPause removes it, so the list holds it once
		// per visible period.
		arraysContainer.addHeaderView(image_header_container);
		// Loads only when the application allows data loading and no load has run since the last
		// pause.
		if (!InfinityApplication.isNoLoadData() && dataIsNotLoaded) {
			dataIsNotLoaded = false;
			loadData();
		}
		// The carousel restarts at the index saved by onPause.
		if (imageHeader != null && !imageHeader.timerIsStarted()) {
			imageHeader.startTimer(mHeaderTracker.getLastHeaderNumber());
		}

	}

	@Override
	public void onPause() {
		dataIsNotLoaded = true;
		if (imageHeader != null) {
			// stopTimer returns the current header index, and the tracker keeps it for the next
			// onResume.
			mHeaderTracker.saveLastHeaderNumber(imageHeader.stopTimer());
		}

		if (arraysContainer.getHeaderViewsCount() > 0) {
			arraysContainer.removeHeaderView(image_header_container);
		}

		// Cancels the data model's pending tag arrays, then empties the rows and notifies the
		// adapter so the list shows nothing while paused.
		getDataModel().cancelAllTagArrayListForMoviry();
		// clear the static array list
		if (mStaticArrayList != null) {
			mStaticArrayList.clear();
		}
		isJustCalled = false;
		if (staticArrayAdapter != null) {
			staticArrayAdapter.notifyDataSetChanged();
		}
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void loadData() {
		// Repeated calls do nothing until onPause clears isJustCalled.
		if (!isJustCalled) {
			if (MyConstants.LOG_IS_ENABLED) {
				Log.v("MyTag", "HomeFragment: loadData()");
			}
			isJustCalled = true;
			InfinityApplication.log.d("loadData");
			// Sets the data model's caller page to the home page, id 0, before the requests are
			// built.
			getDataModel().setCallerPageId(0);
			getDataModel().setCallerPageName("HOMEPAGE");
			getDataModel().setCallerPage("HOMEPAGE");

			imageHeader.reset();
			GetHeaderInfoParams paramsHeader = new GetHeaderInfoParams(
					String.valueOf(0));
			// The cluster name is the first cluster of the logged-in user, otherwise "ANONYMOUS";
			// the same rule is applied to both requests.
			if (getDataModel().getUser() != null
					&& getDataModel().getUser().getClusterList().size() > 0) {
				paramsHeader.setUserClusterName(getDataModel().getUser()
						.getClusterList().get(0).getClusterName());
			} else {
				paramsHeader.setUserClusterName("ANONYMOUS");
			}
			
			
			
			GetStaticArrayListParams params = new GetStaticArrayListParams(0);
			if (getDataModel().getUser() != null
					&& getDataModel().getUser().getClusterList().size() > 0) {
				params.setUserClusterName(getDataModel().getUser()
						.getClusterList().get(0).getClusterName());
			} else {
				params.setUserClusterName("ANONYMOUS");
			}
			// The results of these two requests are what the STATIC_ARRAY_LIST and GET_HEADER_INFO
			// cases of the handler consume.
			getServerDataManager().requestGetStaticArrayList(params);
			getServerDataManager().requestGetHeaderInfo(paramsHeader);
			// restart navigation tracking from the home page
			NavigationTracker.resetNavigation();
			NavigationTracker.addNavigationStep("HOMEPAGE");

		}
	}

	// Array Content Container
	public void createArrayList(final ArrayList<GenericData> staticArrayList) {

		// A title tap calls handleSelection with (false, true) and a "more" tap with (false,
		// false); a content tap follows the rules in onContentSelected.
		OnContentHomeArrayInteractionListener
		onContentArrayInteractionListener = new OnContentHomeArrayInteractionListener() {

			@Override
			public void onTitleClicked(GenericData selectedContent) {
				// handle selection
				handleSelection(selectedContent, false, true);
			}

			@Override
			public void onMoreClicked(GenericData selectedContent) {
				// handle selection
				handleSelection(selectedContent, false, false);
			}

			@Override
			public void onContentSelected(ArrayList<GenericData> data,
					final GenericData selectedContent,
					final GenericData categoryChild) {

				// Video content opens the detail activity, and other non-news content goes to
				// handleSelection(true, true). News opens its URL through ACTION_VIEW on tablets
				// and switches to NewsFragment for the category on phones.
				if (!selectedContent.getContentType().equalsIgnoreCase(
						"NEWS")) {

					if (Utils.isVideoContent(selectedContent.getContentType())) {

						// navigation step named after the array title
						if (categoryChild instanceof ContentData
								&& !((ContentData) categoryChild)
										.getTitleArrayMoviri().isEmpty()) {
							NavigationTracker
									.addNavigationStep(((ContentData) categoryChild)
											.getTitleArrayMoviri());
						} else {
							NavigationTracker.addNavigationStep(categoryChild
									.getContentTitle());
						}

						// For SEASON or SERIES arrays the detail data is only the chosen item.
						// Otherwise it is the whole array, and the id is remapped by
						// removeEpisodeSameSeason.
						Integer selectegContentId = selectedContent
								.getContentId();

						if (categoryChild.getContentType().equalsIgnoreCase(
								"SEASON")
								|| categoryChild.getContentType()
										.equalsIgnoreCase("SERIES")) {
							ArrayList<GenericData> dataContainer = new ArrayList<GenericData>();
							dataContainer.add(selectedContent);
							getDataModel().setDetailData(dataContainer);
						} else {
							selectegContentId = removeEpisodeSameSeason(data,
									selectegContentId);
							getDataModel().setDetailData(data);
						}
						((HomeActivity) getActivity())
								.startDetailActivity(true,
										selectegContentId.intValue(), null);
					} else {
						handleSelection(selectedContent, true, true);
					}

				} else {
					if (InfinityApplication.getInstance().isTablet()) {
						NewsData news = (NewsData) selectedContent;
						String url = news.getUrl();
						Intent intentUrl = new Intent(Intent.ACTION_VIEW);
						intentUrl.setData(Uri.parse(url));
						startActivity(intentUrl);

					} else {
						((HomeActivity) getActivity()).closeMenuAndSwitchFragment(
								new NewsFragment(categoryChild.getCategoryId()),
								"NewsFragment");
					}
				}
			}

		};

		// A new adapter replaces the old one on every call, so the list shows exactly
		// staticArrayList.
		staticArrayAdapter = new StaticArrayAdapter(getActivity(), 0,
				R.id.array_title, staticArrayList,
				onContentArrayInteractionListener, true);
		arraysContainer.setAdapter(staticArrayAdapter);
	}

	/**
	 * When the data model holds no content list for contentChildId, either null or empty, the rows
	 * of idCategoryToRemove are dropped. The adapter is notified in either case, and only when it
	 * exists.
	 */
	public void createArrayContentList(String contentChildId,
			String idCategoryToRemove) {

		if (ServerDataManager.getInstance().getDataModel()
				.getArrayContentList(contentChildId) == null
				|| ServerDataManager.getInstance().getDataModel()
						.getArrayContentList(contentChildId).size() == 0) {

			removeArrayContentList(idCategoryToRemove);
		}
		if (staticArrayAdapter != null) {
			staticArrayAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Matches are collected first and removed afterwards, so the index loop never skips an element
	 * because of a removal in the middle of the scan. A ContentData or TagData item matches when
	 * its category id, as a string, equals contentChildId without regard to case.
	 */
	protected void removeArrayContentList(String contentChildId) {
		ArrayList<GenericData> genericToRemove = new ArrayList<GenericData>();

		ArrayList<GenericData> list = getDataModel()
				.getStaticArrayList(categoryIdArray);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) instanceof ContentData) {
				ContentData content = (ContentData) list.get(i);
				if (String.valueOf(content.getCategoryId()).equalsIgnoreCase(
						contentChildId))
					genericToRemove.add(list.get(i));
			}
			if (list.get(i) instanceof TagData
					&& String.valueOf(list.get(i).getCategoryId())
							.equalsIgnoreCase(contentChildId)) {
				genericToRemove.add(list.get(i));
			}
		}
		for (int i = 0; i < genericToRemove.size(); i++) {
			GenericData itemToRemove = genericToRemove.get(i);
			// Each match is removed from the list returned by the data model, and also from the
			// shown rows.
			list.remove(itemToRemove);

			removeElementToStaticArrayList(itemToRemove);
		}
		staticArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes only the first row in mStaticArrayList with the same category id, taking it out of
	 * the adapter's data; the return stops the scan right after that removal.
	 */
	public void removeElementToStaticArrayList(GenericData itemToRemove) {
		if (mStaticArrayList != null) {

			for (GenericData item : mStaticArrayList) {
				if (item.getCategoryId() == itemToRemove.getCategoryId()) {
					staticArrayAdapter.getData().remove(item);
					return;
				}
			}
		}
	}

	/**
	 * Walks data while tracking the first item of each run. An EPISODE with the same season as
	 * that item counts as part of the run; any other item starts a new run. If the selected id
	 * belongs to such an episode, the id of the run's first item is returned instead. For example,
	 * with A (season 7), B (season 7, EPISODE) and C (season 9), selecting B returns A's id and
	 * selecting C returns C's. The list itself is left unchanged.
	 */
	private Integer removeEpisodeSameSeason(ArrayList<GenericData> data,
			Integer selectContentId) {

		if (MyConstants.LOG_IS_ENABLED) {
			Log.v("MyTag", "HomeFragment: removeEpisodeSameSeason()");
		}

		GenericData lastObject = null;
		Iterator<GenericData> iterator = data.iterator();
		while (iterator.hasNext()) {
			GenericData next = iterator.next();

			if (lastObject != null
					&& next.getSeasonId().equals(lastObject.getSeasonId())
					&& next.getContentType().equals("EPISODE")) {

				if (next.getContentId().equals(selectContentId)) {
					selectContentId = lastObject.getContentId();
				}

			} else {
				lastObject = next;
			}
		}
		return selectContentId;
	}

	/*
	 * Array Moviry
	 * 
	 * @getIsMvrGenreArray == true è una categoria e dentro sono presenti i tag,
	 * ovvero deve essere eseguita una getCatalogueTreeList per ogni istanza di
	 * questo elemento.
	 * 
	 * @getIsMvrGenreArrayPlaceOrder == true -> rappresenta la posizione di ogni
	 * array di moviri all'interno della homepage (l'id è il category id).
	 */
	private void checkArrayMoviry(ArrayList<GenericData> list) {
		if (MyConstants.LOG_IS_ENABLED) {
			Log.v("MyTag", "HomeFragment -> checkArrayMoviry()");
		}
		// Genre arrays are not shown as rows; each one sends a catalogue-tree request with its own
		// hits and is cast to ContentData for its name. All other items, placeholders included,
		// become rows.
		for (GenericData item : list) {
			if (item.getIsMvrGenreArray()) {
				GetCatalogueTreeArrayListParams params = new GetCatalogueTreeArrayListParams(
						item.getCategoryId());
				params.setCallerPage("CATEGORYPAGE");
				params.setCallerPageId(item.getCategoryId());
				params.setCallerPageName(((ContentData) item).getCategoryName());
				params.setCategoryName(((ContentData) item).getCategoryName());
				params.setContentType("CATEGORY_NODE");
				if (ServerDataManager.getInstance().getDataModel().getUser() != null
						&& ServerDataManager.getInstance().getDataModel().getUser()
								.getClusterList().size() > 0) {
					// TAG: USER
					params.setUserClusterName(ServerDataManager.getInstance()
							.getDataModel().getUser().getClusterList().get(0)
							.getClusterName());
				} else {
					// TAG: ANONYMOUS
					params.setUserClusterName("ANONYMOUS");
				}
				params.setHits(item.getMvrGenreArrayRequestHits());
				ServerDataManager.getInstance()
						.requestGetCatalogueTreeArrayList(params);
			} else {
				// The list is created on the first row, so it stays null when every item is a
				// genre array.
				if ((mStaticArrayList == null)) {
					mStaticArrayList = new ArrayList<GenericData>();
				}
				mStaticArrayList.add(item);
			}
		}

		// The adapter is built only when at least one row was collected, but the full-screen
		// loading overlay is hidden in every case.
		if (mStaticArrayList != null) {
			createArrayList(mStaticArrayList);
		}

		hideFullfragmentLoading();
	}

	/**
	 * Keeps the header carousel position across pause and resume: onPause saves the stopTimer
	 * result, and onResume passes getLastHeaderNumber to startTimer.
	 */
	public interface HeaderTracker {
		public void saveLastHeaderNumber(int number);

		public int getLastHeaderNumber();
	}

}
