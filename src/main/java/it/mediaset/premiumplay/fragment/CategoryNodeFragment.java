/*
 * Builds a category page: a list of static arrays under a random image header, with an optional
 * tag cloud in the footer. loadData requests the static array list and the header info, and every
 * reply then comes back as a message to the Handler built in onCreateView. When the static list
 * arrives, checkArrayMoviry pulls out the genre-array items, asks for their catalogue trees and
 * installs the StaticArrayAdapter. Catalogue-tree replies give titles to placeholder items and
 * start one tag-array request per tag, and those replies either fill each placeholder or remove
 * it. mStaticArrayList, mStaticArrayAdapter and categoryIdArray are shared across these steps, so
 * the adapter must exist before the placeholder, content-list and tag handlers run.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.StaticArrayAdapter;
import it.mediaset.premiumplay.adapter.TagArrayAdapter;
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
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.listener.OnContentHomeArrayInteractionListener;
import it.mediaset.premiumplay.listener.OnImageHeaderListener;
import it.mediaset.premiumplay.listener.OnTagArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.ContentArray;
import it.mediaset.premiumplay.widget.ImageHeader;
import it.mediaset.premiumplay.widget.TagArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A category page whose contents are built step by step from server replies handled in the message
 * switch below; it also carries empty download-manager callbacks.
 */
public class CategoryNodeFragment extends BaseFragment {

	/**
	 * Compared with HomeActivity.fragmentLoading to decide whether this fragment should record the
	 * page-loading profiling entry.
	 */
	public static final String TAG = "CategoryNodeFragment";

	// Params
	private int categoryId;

	// Views
	private View layout;
	/**
	 * Shows one item picked at random from the header info of categoryId.
	 */
	private ImageHeader imageHeader;
	/**
	 * Filled with the current navigation path when the view is created.
	 */
	private TextView categoryNameTextView;
	/**
	 * Holds the static arrays, with the image header added as a header view and the tag cloud as a
	 * footer view.
	 */
	private ListView arraysContainer;
	private ContentArray contentArray;
	/**
	 * Tag cloud in the footer; it stays hidden until a catalogue-tree reply with a negative hit
	 * count arrives while the tag cloud is enabled.
	 */
	private TagArray tagArray;

	// Hashtable
	private Hashtable<Integer, ContentArray> arrays;
	/**
	 * Reset to empty on every loadData.
	 */
	private Hashtable<String, ContentArray> tagArrays;
 
	// Adapters
	private ContentArrayAdapter contentAdapter;
	/**
	 * Built from the catalogue tree "all other" list when the tag cloud is filled.
	 */
	private TagArrayAdapter tagAdapter;

	/**
	 * Reloaded from the data model under the key categoryIdArray before each pass over the
	 * placeholders.
	 */
	private ArrayList<GenericData> mStaticArrayList;
	/**
	 * Created in createArrayList; the placeholder, content-list and tag handlers change its data
	 * and call notifyDataSetChanged on it.
	 */
	private StaticArrayAdapter mStaticArrayAdapter;
	
	/**
	 * Id delivered in arg1 with STATIC_ARRAY_LIST_LOADED; it is the key used to read and clear the
	 * static array list, and it may differ from categoryId.
	 */
	private int categoryIdArray;
	/**
	 * Lock taken by both tag-array handlers while they scan and edit the static list.
	 */
	Object objSync = new Object();
    /**
     * Set when a logout message arrives so that the next onResume skips loadData once.
     */
    private boolean callLogout = false;

	/**
	 * Used by the system when it recreates the fragment; categoryId comes back from the arguments.
	 */
	public CategoryNodeFragment() {}
	
	/**
	 * Stores the id in the arguments bundle instead of a field, so a recreated fragment built with
	 * the empty constructor still finds it in onCreateView.
	 */
	public CategoryNodeFragment(int categoryId) {
		Bundle args = new Bundle();
		args.putInt("categoryId", categoryId);
		setArguments(args);
	}
	
	/**
	 * Reloads the page on every resume unless the application asks for no reload or a logout just
	 * happened; clearing callLogout afterwards means only one resume is skipped.
	 */
	@Override
	public void onResume() {

 		if (!InfinityApplication.isNoLoadData() && !callLogout) {
 			loadData();
 		}
 		callLogout = false;

		 super.onResume();
	}
	
	/**
	 * Cancels the pending tag-array requests so that their replies don't edit a list that is no
	 * longer on screen.
	 */
	@Override
	public void onPause() {
		Log.d("ArrayMoviry", "Cancel onDestroy");
		getDataModel().cancelAllTagArrayListForMoviry();
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when the key is missing, so the arguments must come from the
		// constructor with an id.
		categoryId = getArguments().getInt("categoryId");
		// This Handler is created on the thread that runs onCreateView, so every case below runs
		// on that thread's looper, in the order the messages were posted.
		mHandler = new Handler() {

			private GenericDialog dialog;

			@Override
			public void handleMessage(Message msg) {
				InfinityApplication.log.d("Message: " + msg.what);
				switch (msg.what) {
					// new array list loaded
					case Constants.Message.STATIC_ARRAY_LIST_LOADED: {
						// Stored for the later cases, which all read the static list through this
						// key rather than through categoryId.
						categoryIdArray = msg.arg1;
						
						// Profiling is logged only when this fragment was marked as loading;
						// clearing fragmentLoading stops later list loads from logging again.
						if(HomeActivity.fragmentLoading != null && HomeActivity.fragmentLoading.equalsIgnoreCase(TAG)){
							long fragmentLoadingEndTime = System.currentTimeMillis();
							Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING, BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.PAGE_LOADING, String.valueOf(categoryIdArray), "", "CATALOGUE_NODE", HomeActivity.fragmentLoadingStartTime,
									fragmentLoadingEndTime, "", "");

							HomeActivity.fragmentLoading = null;
							HomeActivity.fragmentLoadingStartTime = System.currentTimeMillis();
						}
                        //check if tag in array cms or showTagCloud true the snippet get tag in array
						if (getDataModel().getTagsInArray()>0 || getDataModel().isShowTagCloud()) {
							GetCatalogueTreeArrayListParams params = new GetCatalogueTreeArrayListParams(categoryId);
							params.setCallerPage(getDataModel().getCallerPage());
							params.setCallerPageId(getDataModel().getCallerPageId());
							params.setCallerPageName(getDataModel().getCallerPageName());
							params.setCategoryName(getDataModel().getCallerPageName());
							params.setContentType("CATEGORY_NODE");
							if (getDataModel().getUser()!=null) {
								// Uses the first cluster of the user, so a logged-in user needs at
								// least one entry in the cluster list.
								params.setUserClusterName(getDataModel().getUser().getClusterList().get(0).getClusterName());
							} else {
								params.setUserClusterName("ANONYMOUS");
							}
							getServerDataManager().requestGetCatalogueTreeArrayList(params);
						}
 
						// Runs on every static list load, whether or not the catalogue tree was
						// requested.
						checkArrayMoviry(getDataModel().getStaticArrayList(categoryIdArray));
						break;
					}
					// catalogue tree array list loaded
					case Constants.Message.CATALOGUE_TREE_ARRAYLIST_LOADED: {
						InfinityApplication.log.d("CATALOGUE_TREE_ARRAYLIST_LOADED!!isShowTagCloud["+getDataModel().isShowTagCloud()+"]");
						
						// msg.obj carries the parameters of the request that produced this reply,
						// so the category and hit count come from that request.
						GetCatalogueTreeArrayListParams params = (GetCatalogueTreeArrayListParams) msg.obj;
						// A negative hit count takes the tag-cloud path: with the cloud enabled
						// the footer is shown and filled from the catalogue tree list of arg1,
						// otherwise the list is only redrawn through the header-wrapping adapter.
						if (params.getHits()<0) {
							if(getDataModel().isShowTagCloud()) {
								tagArray.setVisibility(View.VISIBLE);
								layout.findViewById(R.id.view_footer_empty).setVisibility(View.VISIBLE);
 								createTagArrayList(msg.arg1);
							}
							else{
								((StaticArrayAdapter) ((HeaderViewListAdapter) arraysContainer.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
							}
						}
 
						// The placeholders to title are items of this list, so it is read again
						// here.
						mStaticArrayList = getDataModel().getStaticArrayList(categoryIdArray);
						ArrayList<TagData> arrayCatalogueTreeTag = getDataModel().getArrayCatalogueTreeMoviribyCategoryId(params.getCategoryId());
						if (params.getHits()>0 && arrayCatalogueTreeTag!=null && arrayCatalogueTreeTag.size()>0) {
							// Makes as many tag requests as the smaller of hits and tags: with
							// hits 3 and 2 tags, two requests go out and one placeholder is left
							// without a title.
							for (int i = 0; i < params.getHits() && i < arrayCatalogueTreeTag.size(); i++) {
								TagData tagNode = arrayCatalogueTreeTag.get(i);
								// Create the params to get the tag array
								GetTagArrayContentListParams TagArrayContentListParams = new GetTagArrayContentListParams();
								TagArrayContentListParams.setTagId(tagNode.getTagId());
								TagArrayContentListParams.setChannel(Constants.CHANNEL);
								TagArrayContentListParams.setTagName(tagNode.getTagName());
								TagArrayContentListParams.setCallerPageId(params.getCallerPageId());
								TagArrayContentListParams.setCallerPage("CATEGORYPAGE");
								TagArrayContentListParams.setCallerPageName(params.getCallerPageName());
								// Every tag array asks for the same number of items, taken from
								// the wall hits property.
								TagArrayContentListParams.setHits(getDataModel().getIntegerProperty("app.homepages.wall.hits"));
								if (getDataModel().getUser()!=null) {
									TagArrayContentListParams.setAnonymous(false);
								}
								else TagArrayContentListParams.setAnonymous(true);
								// Set dynamic title for Tag array
								String idArrayContentStatic = params.getCallerPageName();
									

								// Gives the first untitled placeholder of this category the title
								// "category - tag"; the tag reply later looks for exactly this
								// title, so both places must build it the same way.
								for(GenericData item : mStaticArrayList){
									if(item.getIsMvrGenreArrayPlaceOrder() && item instanceof ContentData){
										ContentData newItem = (ContentData) item;
										if(newItem.getCategoryName().equals(idArrayContentStatic)){
											String titleContentArray = idArrayContentStatic+" - "+tagNode.getTagName();
											// Take the first placeholder that has no title yet
											if(newItem.getTitleArrayMoviri().isEmpty()){
												newItem.setTitleArrayMoviri(titleContentArray);
												break;
											}
										}
									}
								}
								//Make the request for each tag node
                                ServerDataManager.getInstance().requestGetTagArrayContentList(TagArrayContentListParams);
							}

							// Drop the placeholders left without a tag
							if(params.getHits() > arrayCatalogueTreeTag.size()){
								// With hits 5 and 3 tags the difference is 2, so two passes each
								// remove the first placeholder of this category that still has an
								// empty title.
								int arrayEvaluatorDifference = params.getHits() - arrayCatalogueTreeTag.size();
								for (int i = 0; i < arrayEvaluatorDifference; i++) {
									for(GenericData item : mStaticArrayList){
										if(item.getIsMvrGenreArrayPlaceOrder() && item instanceof ContentData){
											ContentData newItem = (ContentData) item;
											if(newItem.getCategoryName().equals(params.getCallerPageName()) && newItem.getTitleArrayMoviri().isEmpty()){
												// The break stops the scan after one removal, so
												// each pass removes exactly one placeholder.
												mStaticArrayAdapter.getData().remove(newItem);
												break;
											}
										}
									}
								}
								mStaticArrayAdapter.notifyDataSetChanged();
							}
						}
						break;
					}
					// create content array list
					case Constants.Message.ARRAY_CONTENT_LIST_LOADED: {
						// arg1 names the category whose array is dropped when the content list of
						// the child id comes back empty.
						String contentChildId = (String) msg.obj;
						createArrayContentList(contentChildId, String.valueOf(msg.arg1));
						break;
					}
					// remove content array list
					case Constants.Message.ARRAY_CONTENT_LIST_FAILED: {
						removeArrayContentList(String.valueOf(msg.arg1));
						break;
					}
					case Constants.Message.NEWS_CONTENTLIST_LOADED: {
						// News replies use the same string both as the content key and as the id
						// of the array to drop.
						createArrayContentList((String) msg.obj, (String) msg.obj);
						break;
					}
					case Constants.Message.NEWS_CONTENTLIST_FAILED: {
						removeArrayContentList((String) msg.obj);
						break;
					}
					// header info loaded
					case Constants.Message.GET_HEADER_INFO_LOADED: {
						// Picks one header item at random: with 4 items, floor(random * 4) gives a
						// position from 0 to 3.
						ArrayList<GenericData> items = getServerDataManager().getDataModel().getHeaderInfo(categoryId);
						int pos=0;
						if(items!=null && items.size()>0){
							
								pos = (int) Math.floor(Math.random() * items.size());
						}
						// With no header items the header keeps whatever it showed before.
						if(items==null || items.isEmpty()){
							break;
						}
						GenericData item =items.get(pos);
						ArrayList<GenericData> itemList = new ArrayList<GenericData>();
						itemList.add(item);
						imageHeader.setData(itemList);
						
						break;
					}
					// error
					case Constants.Message.GET_CONTENT_LIST_FAILED: {
						// Tablets get a GenericDialog shown through the fragment manager, while
						// phones get a CustomAlertDialog built from the same error message.
						if (isTablet) {
							dialog = new GenericDialog();
							dialog.setMessage(getErrorMessage(msg.what, (String) msg.obj));
							dialog.show(getActivity().getSupportFragmentManager(), "GenericDialog");
							dialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {

								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						} else {
							CustomAlertDialog.makeDialog(getActivity(), null, getErrorMessage(msg.what, (String) msg.obj), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
						}
						break;
					}
					// user logout start
					case Constants.Message.LOGOUT_LOADED: {
                                // Clears both cached static lists so that the next load asks the
                                // server again, and sets the flag that skips the next reload on
                                // resume.
                                callLogout = true;
								getDataModel().removeStaticArrayList(categoryIdArray);
								getDataModel().removeStaticArrayList(categoryId);
								break;
					}
					// user logout success
					case Constants.Message.GET_LOGIN_LOADED: {
								// After a login the flag is cleared, so the next resume reloads
								// the page with the cleared caches.
								callLogout = false;
								getDataModel().removeStaticArrayList(categoryIdArray);
								getDataModel().removeStaticArrayList(categoryId);
								break;
					}
					// tag array content list loaded
					case Constants.Message.TAG_ARRAY_CONTENTLIST_LOADED: {
						Log.d("TAG_TEST","GetTagArrayContentList LOADED RECEIVE ON FRAGMENT");
						synchronized (objSync) {
                            GetTagArrayContentListParams paramsTagArray = (GetTagArrayContentListParams) msg.obj;
                            String idArrayContentStatic = paramsTagArray.getCallerPageName();
                            // The content is stored under "caller page name - tag name", the same
                            // key as the placeholder title set when the catalogue tree was
                            // processed.
                            ArrayList<GenericData> listToInserted = getDataModel().getTagArrayContentList(idArrayContentStatic+" - "+paramsTagArray.getTagName());
                            mStaticArrayList = getDataModel().getStaticArrayList(categoryIdArray);
                            //ELABORATION TAGARRAY
                            if(listToInserted!=null && listToInserted.size()>0){
                                // Titles already stored for this caller page; a title found there
                                // is not added a second time.
                                HashMap<String, ArrayList<GenericData>> items = getDataModel().getTagArrayListForMoviryByKey(idArrayContentStatic);
                                Iterator<GenericData> i = mStaticArrayList.iterator();
                                //Check over all static array list to enter the array tag
                                while(i.hasNext()){
                                    GenericData item = i.next();
                                    if(item.getIsMvrGenreArrayPlaceOrder() && item instanceof ContentData){
                                        ContentData newItem = (ContentData) item;
                                        //Check the category name
                                        if(newItem.getCategoryName().equals(idArrayContentStatic)){
                                            String titleContentArray = idArrayContentStatic+" - "+paramsTagArray.getTagName();
                                            // Titles are compared ignoring case; the matching
                                            // placeholder gets the content list in the data model
                                            // and the tag name as its subcategory, which the
                                            // adapter can show.
                                            if(newItem.getTitleArrayMoviri().equalsIgnoreCase(titleContentArray) && (items == null || !items.containsKey(titleContentArray))) {
                                                // Add element on the back end data model struct
                                                getDataModel().addItemOnTagArrayListForMoviry(idArrayContentStatic, titleContentArray, listToInserted);
                                                //SETTING THE NEW VALUE
                                                newItem.setTitleArrayMoviri(titleContentArray);
                                                // BUILD SUB CATEGORY TO SHOW THE NAME OF EACH ARRAY TAG
                                                newItem.setTitleSubCategory(paramsTagArray.getTagName());

                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            else {

                                // An empty or missing result removes the placeholder with the
                                // matching title, so the page shows no empty array.
                                Iterator<GenericData> i = mStaticArrayList.iterator();
                                while (i.hasNext()) {
                                    GenericData item = i.next();
                                    if (item.getIsMvrGenreArrayPlaceOrder() && item instanceof ContentData) {
                                        ContentData newItem = (ContentData) item;
                                        if (newItem.getCategoryName().equals(idArrayContentStatic)) {
                                            String titleContentArray = idArrayContentStatic + " - " + paramsTagArray.getTagName();
                                            if (newItem.getTitleArrayMoviri().equalsIgnoreCase(titleContentArray)) {
                                                mStaticArrayAdapter.getData().remove(newItem);
                                                break;

                                            }
                                        }
                                    }
                                }
                            }
                            // Redraws after either branch, and only once the adapter exists.
                            if(mStaticArrayAdapter!=null) {
                                mStaticArrayAdapter.notifyDataSetChanged();
                            }
                            break;
						}

					}
					// tag array content list load failed
					case Constants.Message.TAG_ARRAY_CONTENTLIST_FAILED: {
						Log.d("trest","test");
						synchronized (objSync) {
							GetTagArrayContentListParams paramsTagArray = (GetTagArrayContentListParams) msg.obj;
							// Failure follows the same lookup as success, using the caller page
							// name and the tag name from the request.
							String idArrayContentStatic = paramsTagArray.getCallerPageName();
							mStaticArrayList = getDataModel().getStaticArrayList(categoryIdArray);

							Iterator<GenericData> i = mStaticArrayList.iterator();
							while (i.hasNext()) {
								GenericData item = i.next();
								if (item.getIsMvrGenreArrayPlaceOrder() && item instanceof ContentData) {
									ContentData newItem = (ContentData) item;
									if (newItem.getCategoryName().equals(idArrayContentStatic)) {
										String titleContentArray = idArrayContentStatic + " - " + paramsTagArray.getTagName();
										if (newItem.getTitleArrayMoviri().equalsIgnoreCase(titleContentArray)) {
											mStaticArrayAdapter.getData().remove(newItem);
											break;
										}
									}
								} else if (item instanceof TagData) {
									TagData tempTagData = (TagData) item;
									if(tempTagData.getTagName().equals(paramsTagArray.getTagName())) {
										mStaticArrayAdapter.getData().remove(tempTagData);
										i.remove();
										break;
									}
								}
							}
							mStaticArrayAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		};
		
		// Header and footer are added before any adapter is set, so getAdapter later returns a
		// HeaderViewListAdapter that wraps the StaticArrayAdapter, as the cast in the
		// catalogue-tree case expects.
		layout = inflater.inflate(R.layout.category_fragment, container, false);
		categoryNameTextView = (TextView) layout.findViewById(R.id.overlay_header_title);
		arraysContainer = (ListView) layout.findViewById(R.id.category_arrays_container);
		View image_header_container = inflater.inflate(R.layout.image_header_container,arraysContainer, false);
		arraysContainer.addHeaderView(image_header_container);
		View footer_tag_container = inflater.inflate(R.layout.tag_footer_container,arraysContainer, false);
		arraysContainer.addFooterView(footer_tag_container);
		imageHeader = (ImageHeader) image_header_container.findViewById(R.id.home_image_header);
		// Selecting a header image passes the content to HomeActivity, which the host activity
		// must be.
		imageHeader.setOnImageHeaderSelectionListener(new OnImageHeaderListener() {

			@Override
			public void onImageHeaderSelected(GenericData content) {
				((HomeActivity) getActivity()).handleHeaderSelection(content);
			}

			@Override
			public void onAllImagesHeaderLoaded() {
				// NOTHING TO DO yet
			}
		});
		tagArray = (TagArray) footer_tag_container.findViewById(R.id.category_tag_array);
		// Kept hidden until the tag-cloud branch of the catalogue-tree reply shows it.
		tagArray.setVisibility(View.GONE);

		categoryNameTextView.setText(NavigationTracker.getNavigation());

		return layout;
	}
	
	/**
	 * Installs a new StaticArrayAdapter over the given list, replacing any earlier one, with a
	 * listener that sends each click to the right screen.
	 */
	public void createArrayList(ArrayList<GenericData> items) {
		InfinityApplication.log.d("CATEGORY:" + categoryIdArray + " LOADED !!!");
		
		OnContentHomeArrayInteractionListener onContentArrayInteractionListener = new OnContentHomeArrayInteractionListener() {

			@Override
			public void onTitleClicked (GenericData categoryChild) {
				// Title and more clicks drop the last navigation step before opening the child;
				// LOG_TAG children are TagData and open through the tag handler.
				NavigationTracker.removeLastStep();
				if(categoryChild.getContentType().equals("LOG_TAG")){
					handleSelectionTAG((TagData) categoryChild, false);
				} else {
					handleSelection(categoryChild, false, false);
				}
			}

			@Override
			public void onMoreClicked (GenericData categoryChild) {
				NavigationTracker.removeLastStep();
				if(categoryChild.getContentType().equals("LOG_TAG")){
					handleSelectionTAG((TagData) categoryChild, false);
				} else {
					handleSelection(categoryChild, false, false);
				}

			}

			@Override
			public void onContentSelected (ArrayList<GenericData> listArrayContent, GenericData content, GenericData categoryChild) {
				// NEWS and LOG_TAG items are handled first; any other type opens the detail screen
				// when it is a video, or else goes through handleSelection.
				if(content.getContentType().equalsIgnoreCase("NEWS") || content.getContentType().equalsIgnoreCase("LOG_TAG")){

					if(content.getContentType().equalsIgnoreCase("NEWS")) {
						// On tablets the news URL opens in an external ACTION_VIEW activity, while
						// phones switch to a NewsFragment for the child's category.
						if(InfinityApplication.getInstance().isTablet()) {
							NewsData newsData = (NewsData) content;
							String url = newsData.getUrl();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} else {
							((HomeActivity) getActivity()).closeMenuAndSwitchFragment(new NewsFragment(categoryChild.getCategoryId()), "NewsFragment");
						}
					} else if(content.getContentType().equalsIgnoreCase("LOG_TAG")){
						TagData tag = (TagData) content;
						InfinityApplication.log.d("CREAO ARRAY LOG_TAG: " + tag.getTagName());
						if (Utils.isVideoContent(content.getContentType())) {
							getDataModel().setDetailData(listArrayContent);
							((HomeActivity) getActivity()).startDetailActivity(true, content.getContentId(), null);
						} else {
							handleSelection(content, false, true);
						}
					}
				} else {
					if (Utils.isVideoContent(content.getContentType())) {
						NavigationTracker.removeLastStep();
						// The navigation label comes from the first of these that applies: a
						// non-empty array title, the tag name, or the content title.
						if(categoryChild instanceof ContentData && !((ContentData) categoryChild).getTitleArrayMoviri().isEmpty()){
							NavigationTracker.addNavigationStep(((ContentData) categoryChild).getTitleArrayMoviri());
						} else if (categoryChild instanceof TagData) {
							NavigationTracker.addNavigationStep(((TagData) categoryChild).getTagName());
						} else {
							NavigationTracker.addNavigationStep(categoryChild.getContentTitle());
						}
						// For SEASON or SERIES arrays only the selected content is handed to the
						// detail screen; for other arrays the whole array is handed over.
						if(categoryChild.getContentType().equalsIgnoreCase("SEASON") || categoryChild.getContentType().equalsIgnoreCase("SERIES")){
							ArrayList<GenericData> dataContainer = new ArrayList<GenericData>();
							dataContainer.add(content);
							getDataModel().setDetailData(dataContainer);
						} else {
							getDataModel().setDetailData(listArrayContent);
						}
						((HomeActivity) getActivity()).startDetailActivity(true, content.getContentId(), null);
 					} else {
						handleSelection(content, false, true);
					}
				}
			}

		};

		// The list passed in becomes the adapter's data, so later removals made through getData
		// show after notifyDataSetChanged.
		mStaticArrayAdapter = new StaticArrayAdapter(getActivity(), 0, R.id.array_title, items, onContentArrayInteractionListener, true);
		arraysContainer.setAdapter(mStaticArrayAdapter);
	}

	
	/**
	 * Does nothing when the catalogue tree has no "all other" list for this id; the layout width
	 * is handed to the tag array to lay out its tags.
	 */
	public void createTagArrayList(int idArrayParam) {
		if (getDataModel().getCatalogueTreeAllOtherArrayList(idArrayParam)!=null) {
			tagAdapter = new TagArrayAdapter(getActivity(), getDataModel().getCatalogueTreeAllOtherArrayList(idArrayParam));
			tagArray.setAdapter(tagAdapter, layout.getWidth());
			tagArray.setOnTagArrayInteractionListener(new OnTagArrayInteractionListener() {

				@Override
				public void onTagSelected(TagData tag) {
					handleSelectionTAG(tag, true);
				}
			});
		}
	}

	/**
	 * Drops the array of the given category when the content list is missing or empty, then
	 * redraws; this needs createArrayList to have run first.
	 */
	public void createArrayContentList(String contentChildId, String idCategoryToRemove) {
		if (ServerDataManager.getInstance().getDataModel().getArrayContentList(contentChildId)==null || ServerDataManager.getInstance().getDataModel().getArrayContentList(contentChildId).size()==0) {
			removeArrayContentList(idCategoryToRemove);
		}
		mStaticArrayAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Any failure while reaching the wrapped adapter is ignored, so the call is a redraw on a
	 * best-effort basis.
	 */
	public void createTagArrayContentList(String contentChildId) {
		InfinityApplication.log.d("createTagArrayContentList, contentChildId: " + contentChildId);
		try {
			((StaticArrayAdapter) ((HeaderViewListAdapter) arraysContainer.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		} catch (Exception e) {
		}
	
	}
	
	/**
	 * Removes from the adapter data only the first item with the same category id, and only once
	 * mStaticArrayList has been loaded.
	 */
	public void removeElementToStaticArrayList(GenericData itemToRemove) {
		if (mStaticArrayList != null) {
			for(GenericData item : mStaticArrayList){
				if(item.getCategoryId()==itemToRemove.getCategoryId()){
					mStaticArrayAdapter.getData().remove(item);
					break;
				}
			}
		}
	}
	
	@Override
	public void loadData() {
		// Sets the caller page to CATEGORYPAGE before the requests go out.
		getDataModel().setCallerPage("CATEGORYPAGE");
		
		// The full-page loader stays up until checkArrayMoviry hides it once the static list has
		// arrived.
		showFullfragmentLoading();
		arrays = new Hashtable<Integer, ContentArray>();
		tagArrays = new Hashtable<String, ContentArray>();
		
		// Static arrays and header info are requested for the same categoryId and the same user
		// cluster, or ANONYMOUS when no user is logged in.
		GetStaticArrayListParams paramsStatic = new GetStaticArrayListParams(categoryId);
		if (getDataModel().getUser()!=null) {
			paramsStatic.setUserClusterName(getDataModel().getUser().getClusterList().get(0).getClusterName());
		} else {
			paramsStatic.setUserClusterName("ANONYMOUS");
		}
		getServerDataManager().requestGetStaticArrayList(paramsStatic);

 		GetHeaderInfoParams paramsHeader = new GetHeaderInfoParams(String.valueOf(categoryId));
		paramsHeader.setUserClusterName("ANONYMOUS");
		if (getDataModel().getUser()!=null) {
			paramsHeader.setUserClusterName(getDataModel().getUser().getClusterList().get(0).getClusterName());
		} else {
			paramsHeader.setUserClusterName("ANONYMOUS");
		}
		getServerDataManager().requestGetHeaderInfo(paramsHeader);
	}
 
	/**
	 * Collects the matching items in a first pass and removes them in a second, so the index loop
	 * never runs over a list that is shrinking.
	 */
	protected void removeArrayContentList(String idCategoryToRemove) {
		ArrayList<GenericData> genericToRemove = new ArrayList<GenericData>();
		ArrayList<GenericData> listArrayContent = getDataModel().getStaticArrayList(categoryIdArray);
		for (int i = 0; i < listArrayContent.size(); i++) {
			if(listArrayContent.get(i) instanceof ContentData){
				ContentData itemSelected = (ContentData) listArrayContent.get(i);
				// ContentData and TagData items both match by their category id turned into a
				// string and compared ignoring case, for example 42 against "42".
				if (String.valueOf(itemSelected.getCategoryId()).equalsIgnoreCase(idCategoryToRemove)) {
					genericToRemove.add(listArrayContent.get(i));
				}
			}
			if (listArrayContent.get(i) instanceof TagData && String.valueOf(listArrayContent.get(i).getCategoryId()).equalsIgnoreCase(idCategoryToRemove)) {
				genericToRemove.add(listArrayContent.get(i));
			}
		}
		
		for (int i = 0; i < genericToRemove.size(); i++) {
			GenericData itemToRemove = genericToRemove.get(i);
			// Each item leaves the model list and, through removeElementToStaticArrayList, the
			// adapter data.
			listArrayContent.remove(itemToRemove);
			removeElementToStaticArrayList(itemToRemove);
		}
		mStaticArrayAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes every genre-array item from the list and asks for its catalogue tree, using the
	 * item's category name as the caller page and its own hit count; the remaining list then
	 * becomes the adapter, and the loader is hidden.
	 */
	private void checkArrayMoviry(ArrayList<GenericData> listToShow) {
		Iterator<GenericData> i = listToShow.iterator();
		while(i.hasNext()){
			GenericData item = i.next();
			if(item.getIsMvrGenreArray()){
				i.remove();
				GetCatalogueTreeArrayListParams params = new GetCatalogueTreeArrayListParams(item.getCategoryId());
				params.setCallerPage("CATEGORYPAGE");
				params.setCallerPageId(item.getCategoryId());
				// Genre-array items are cast to ContentData here, so every item with that flag
				// must be ContentData.
				params.setCallerPageName(((ContentData) item).getCategoryName());
				params.setCategoryName(((ContentData) item).getCategoryName());
				params.setContentType("CATEGORY_NODE");
				if (ServerDataManager.getInstance().getDataModel().getUser()!=null) {
					params.setUserClusterName(ServerDataManager.getInstance().getDataModel().getUser().getClusterList().get(0).getClusterName());
				} else {
					params.setUserClusterName("ANONYMOUS");
				}
				params.setHits(item.getMvrGenreArrayRequestHits());
				ServerDataManager.getInstance().requestGetCatalogueTreeArrayList(params);
			}

		}
		createArrayList(listToShow);
		hideFullfragmentLoading();

	}
    /**
     * The download-manager callbacks below all have empty bodies, so download events do not change
     * this page.
     */
    public void onSizeOfDownloadedContentById(String contentId, Number size) {
    }

    public void onIdentifierListForAllDownloads(String[] identifierList) {
    }

    public void onNumberOfDownloads(Number number) {
    }

    public void onDownloadStatus(TVCDownloadManager.DOWNLOAD_STATES state, String contentId, HashMap<String, Object> extras) {
    }

    public void onDownloadRemoved(String identifier) {
    }

    public void onStoredVideoDataChanged(String identifier, TVCDownloadManager.DOWNLOAD_STATES state) {
    }
    public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
    }

    public void onPathManifest(String identifier, String manifestPath) {
    }

    public void onPathForSRT(String identifier, String pathForSrt) {
    }

    public void onPathForTs(String identifier, String pathForTs) {
    }

    public void onEmptyQueue() {
    }

    public void onDCStop() {
    }

    public void onDCResume() {
    }

    public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE networkConnectionType) {
    }
}
