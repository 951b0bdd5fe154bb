/*
 * Shows a swipeable pager of content detail pages and reacts to server responses while it is open.
 * onCreate reads the intent extras, takes one of two lists from the data model, finds the start
 * page by content id and binds a DetailPagerAdapter. Each page change updates the header, the
 * static selectedContentID and selectedContent, runs the ReloadInterface registered for that id,
 * and may request a rights check for its variants. A Handler receives server messages: it opens
 * the cold start dialog, refreshes paged lists, chains login steps and starts the player for a
 * cast session. Tag and leaf selections load a category or replace the fragment in the detail
 * content frame.
 */
package it.mediaset.premiumplay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.DetailPagerAdapter;
import it.mediaset.premiumplay.adapter.DisablableViewPager;
import it.mediaset.premiumplay.cast.CastActivity;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.params.GetCategoryByTagNameParams;
import it.mediaset.premiumplay.data.params.GetColdStartContentListParams;
import it.mediaset.premiumplay.dialog.ColdStartGridDialog;
import it.mediaset.premiumplay.dialog.LeafFilterDialogWindowsPhone;
import it.mediaset.premiumplay.dialog.LoginDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.fragment.CategoryLeafFragment;
import it.mediaset.premiumplay.interfaces.ReloadDataCallback;
import it.mediaset.premiumplay.interfaces.ReloadInterface;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity hosting the detail pager; it registers itself with the server data manager's activity
 * stack and receives responses through the Handler built in createResponseHandler.
 */
@SuppressLint("NewApi")
public class DetailActivity extends CastActivity implements ReloadDataCallback {

	/**
	 * Items backing the pager, shared by reference with the adapter; page positions index straight
	 * into this list, so it must not be swapped without rebuilding the adapter.
	 */
	private ArrayList<GenericData> contents;
    private DetailPagerAdapter adapter;
    private String categoryTitle;
    private String title;
	private int contentId;
	/**
	 * Assigned only in onCreate, so setEnableShareButton needs onCreate to have run first.
	 */
	private TextView shareFacebook;
	private DisablableViewPager viewPager;
	private TextView headerTextView;
	private TextView headerNumberTextView;
	private View backButton;
	/**
	 * Item on the current page, kept in step with selectedContentID by onCreate and
	 * onPageSelected; the share click sends this item.
	 */
	private GenericData selectedContent;
	boolean isSimilar;
    boolean offline = false;
    /**
     * Reload callbacks keyed by content id as a string, filled by registerInterface and read when
     * a page is selected.
     */
    HashMap<String, ReloadInterface> reloadInterfaces = new HashMap<String, ReloadInterface>();
    private ArrayList<GenericData> mColdStartArray;
    private ColdStartGridDialog mColdStartDialog;
    private String excludeHeaderCategoryName = "home";
    /**
     * Set together with isFromLogin; isFromLogin records which kind of cold start request is
     * pending, and the cold start dialog reads it when the list arrives.
     */
    private boolean mColdStartJustCalled = false;
    private boolean isFromLogin = false;

	/**
	 * Id Selected Content
	 */
	public static String selectedContentID = "";
	private boolean showSimilarContents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without extras there is nothing to show, so the activity opens HomeActivity and finishes
		// instead of building the pager.
		super.onCreate(savedInstanceState);
        Bundle savedLocal = getIntent().getExtras();

        if(savedLocal == null) {
            Intent intentHome = new Intent(this, HomeActivity.class);
            startActivity(intentHome);
            finish();
        } else {
            // Start time taken before any setup and handed to the adapter.
            long start = System.currentTimeMillis();
            getServerDataManager().addActivityStack(this);
            InfinityApplication.setExecSilent(false);
            // The handler must exist before any server request below can answer, since responses
            // come back as Messages to it.
            mHandler = createResponseHandler();

            mShouldCheckDeviceType = true;

            showCastBtnIfPossible = true;
            showSimilarContents = savedLocal.getBoolean("showSimilarContents");
            categoryTitle = savedLocal.getString("categorytitle");
            title = savedLocal.getString("title");
            contentId = savedLocal.getInt("contentId");
            offline = savedLocal.getBoolean("offline_mode");
            setContentView(R.layout.movie_detail_activity);
            backButton = findViewById(R.id.overlay_header_back_button);
            headerTextView = (TextView) findViewById(R.id.overlay_header_title);
            headerNumberTextView = (TextView) findViewById(R.id.overlay_header_elements_number);
            viewPager = (DisablableViewPager) findViewById(R.id.movie_detail_activity_viewpager);

            /**
             * The header back button is wired only on tablets
             */
            if (isTablet()) {
                if(backButton != null) {
                    backButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            }

            // A non-empty forced title wins over the navigation trail kept by NavigationTracker.
            String forcedHeaderTitle = getIntent().getExtras().getString("forcedHeaderTitle");
            if (forcedHeaderTitle != null && forcedHeaderTitle.length() > 0 && headerTextView != null) {
                headerTextView.setText(forcedHeaderTitle);
            } else {
                headerTextView.setText(NavigationTracker.getNavigation());
            }

            isSimilar = getIntent().getExtras().getBoolean("isSimilar");

            // Which of the two data model lists is shown depends on the showSimilarContents extra;
            // a null list becomes empty so the lookups below do not fail.
            contents = showSimilarContents ? getDataModel().getDetailData() : getDataModel().getSimilarDetailData();

            if(contents == null) {
                contents = new ArrayList<GenericData>();
            }

            boolean fromDownload = getIntent().getBooleanExtra("is_from_download", false);

            int index;
            // Scans from the end, so if contentId appears more than once the last match wins. When
            // nothing matches, the loop leaves index at -1 and the first page is used instead.
            for(index = contents.size() - 1; index >= 0; index--) {
                if(contents.get(index).getContentId() == contentId)
                    break;
            }
            if (index < 0)
                index = 0;

            // The selection follows the found index only for downloads; otherwise it starts on the
            // first item, even when the pager opens on another page.
            if (contents != null && contents.size() > 0) {
                if (fromDownload) {
                    selectedContentID = String.valueOf(contentId);
                    selectedContent = contents.get(index);
                } else {
                    selectedContentID = String.valueOf(contents.get(0).getContentId());
                    selectedContent = contents.get(0);
                }
            }

            // Downloads use the adapter constructor with the extra true flag; both forms get the
            // same list, id and start time.
            if (fromDownload) {
                adapter = new DetailPagerAdapter(getSupportFragmentManager(), showSimilarContents, contents, contentId, start, true);
            } else {
                adapter = new DetailPagerAdapter(getSupportFragmentManager(), showSimilarContents, contents, contentId, start);
            }
            viewPager.setAdapter(adapter);
            // The listener is attached before setCurrentItem so page changes from here on update
            // the header and selection.
            viewPager.setPagingEnabled(true);

            viewPager.setOnPageChangeListener(createPageChangeListener());

            viewPager.setCurrentItem(index);
            refreshPageNumber(index);

            shareFacebook = (TextView) findViewById(R.id.share_facebook_textview);
            // The share row is shown only on phones with enhancements enabled; users who are not
            // logged in get the login dialog instead of the share.
            if (InfinityApplication.getInstance().areEnhancementsEnabled() && !isTablet()) {
                findViewById(R.id.share_social_container).setVisibility(View.VISIBLE);
                shareFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getDataModel().getUser() != null)
                            shareFacebook(selectedContent);
                        else {
                            LoginDialog loginDialog = new LoginDialog();
                            loginDialog.show(getSupportFragmentManager(), "LoginDialog");
                        }
                    }
                });
            }
        }
    }

    @NonNull
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                refreshPageNumber(i);
                // Updating the static id first lets the reload lookup just below find the callback
                // for the newly shown item.
                selectedContentID = String.valueOf(contents.get(i).getContentId());
                selectedContent = contents.get(i);
                Log.d("selectedContentID", selectedContentID);

                if((viewPager != null)) {
                    if(reloadInterfaces != null) {
                        ReloadInterface reloadInterface = reloadInterfaces.get(selectedContentID);
                        if(reloadInterface != null) {
                            reloadInterface.doReload();
                        }
                    }
                }

                // The rights request is sent only when the item has aggregated details with a
                // variants list.
                if (contents.get(i).getAggregatedContentDetails() != null && contents.get(i).getAggregatedContentDetails().getVariantsList() != null) {
                    getServerDataManager().requestGetCheckAggregatedContentRights(contents.get(i).getAggregatedContentDetails().getVariantsList(), contents.get(i).getContentId());
                }

                InfinityApplication.log.d("Current Fragment:" + contents.get(i).getContentTitle());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    /**
     * Shows the 1-based position against the total, e.g. index 2 of 5 items is formatted with 3
     * and 5; with one item or fewer the counter is hidden. When isSimilar is set, the header title
     * also follows the item on the page.
     */
    protected void refreshPageNumber(int i) {
        if(isSimilar && contents != null && contents.get(i) != null && headerTextView != null) {
            headerTextView.setText(contents.get(i).getContentTitle());
        }

        if(headerNumberTextView != null) {
            if(contents.size() > 1) {
                headerNumberTextView.setText(String.format(getString(R.string.number_on_total), i+1, contents.size()));
                headerNumberTextView.setVisibility(View.VISIBLE);
            } else
                headerNumberTextView.setVisibility(View.GONE);
        }
    }

    @NonNull
	private Handler createResponseHandler() {
		return new Handler() {
				@Override
				public void handleMessage(Message inputMessage) {
					switch(inputMessage.what){
                        case Constants.Message.GET_COLD_START_CONTENT_LIST_LOADED:
                            mColdStartArray = getDataModel().getColdStartContentList();
                            // arg1 and arg2 carry the min and max passed to the cold start grid
                            // dialog; an empty list shows no dialog.
                            int min = inputMessage.arg1;
                            int max = inputMessage.arg2;

                            if (mColdStartArray.size() > 0) {
                                mColdStartDialog = new ColdStartGridDialog(mColdStartArray, min, max, isFromLogin, new ColdStartGridDialog.ColdStartGridDialogInterface() {
                                    @Override
                                    public void onExit() {
                                    }

                                    @Override
                                    public void onLoadingHomeFragment() {
                                    }
                                });
                                // showOnlyOnce is used so repeated cold start responses do not
                                // stack dialogs.
                                mColdStartDialog.showOnlyOnce(getSupportFragmentManager(), "ColdStartFragment");
                            }
                            break;
                        case Constants.Message.GET_CONTENT_LIST_PAGING_LOADED:
                            InfinityApplication.log.d("LEAF PAGING");
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            break;
                        case Constants.Message.GET_LOGIN_FB_LOADED:
                            // A Facebook login also marks the session as a Facebook login, then
                            // falls through so the plain login and silent login steps run as well.
                            callColdStart(true);
                            mColdStartJustCalled = true;
                            getDataModel().setIsLoginFB(true);
                            // falls through
                        case Constants.Message.GET_LOGIN_LOADED:
                            callColdStart(true);
                            // falls through
                        case Constants.Message.GET_LOGIN_SILENT_LOADED:
                            // When the login only renewed an expired session, the flag is cleared
                            // and the profile is not fetched again.
                            if(getDataModel().isLoginForSessionExpired()) {
                                getDataModel().setIsLoginForSessionExpired(false);
                            } else {
                                hideLoading();

                                if(!getServerDataManager().isInitialized()) {
                                    // initData runs once, only while the data manager reports it
                                    // is not yet initialized; the profile request follows.
                                    getServerDataManager().initData(getCacheDir().getAbsolutePath(), DetailActivity.this);
                                }

                                getServerDataManager().requestGetProfile();
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                            // Acts only for the cast item whose contentId equals arg1 and only
                            // while isGetAggregatedGo is set; clearing that flag below keeps a
                            // repeated response from starting the player twice.
                            if(mMediaInfo != null && mMediaInfo.getCustomData() != null && inputMessage.arg1 == Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")) && isGetAggregatedGo){
                                isPlayContent = true;
                                isGetAggregatedGo = false;

                                final AggregatedContentDetails aggregatedContentDetails = (AggregatedContentDetails) inputMessage.obj;
                                Intent detailPlayerIntent = new Intent(DetailActivity.this, StartPlayerActivity.class);

                                if(isCastDisconnect) {
                                    detailPlayerIntent.putExtra("extra_is_ccast_disconnect", true);
                                }

                                String videoUrl = mMediaInfo.getCustomData().optString("urlManifest");

                                // The first variant's type picks the route: VOD starts a film with
                                // its SD cp id, any other type starts an episode with its category
                                // id.
                                if(aggregatedContentDetails.getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD")){
                                    int cp_id = CDNUtils.getCpIdAsInt(aggregatedContentDetails, "SD");
                                    boolean isTrailer = false;
                                    // A trailer is detected by comparing the cast manifest URL
                                    // with the CDN trailer source; a null anywhere along that
                                    // chain leaves isTrailer false.
                                    try {
                                        String videoTrialerUrl = getDataModel().getCdnTrailer(cp_id).getBody().getSwitchData().getVideo().getSrc();

                                        isTrailer = videoTrialerUrl.equalsIgnoreCase(videoUrl);
                                    } catch (NullPointerException e) {}

                                    detailPlayerIntent.putExtra("extra_cp_id", cp_id);
                                    detailPlayerIntent.putExtra("extra_is_trailer", isTrailer);
                                    detailPlayerIntent.putExtra("is_episode", false);
                                    detailPlayerIntent.putExtra("extra_content_title", mMediaInfo.getCustomData().optString("videoTitle"));
                                } else {
                                    detailPlayerIntent.putExtra("is_episode", true);
                                    detailPlayerIntent.putExtra("extra_content_type", "VOD");
                                    detailPlayerIntent.putExtra("extra_category_id", mMediaInfo.getCustomData().optInt("categoryId"));
                                }

                                // These extras are shared by both routes, and should_play_remote
                                // asks the player to play on the cast device.
                                detailPlayerIntent.putExtra("video_url", videoUrl);
                                detailPlayerIntent.putExtra("extra_content_id", Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")));
                                detailPlayerIntent.putExtra("extra_bookmark", mBookmarkCast);
                                detailPlayerIntent.putExtra("should_play_remote", true);
                                detailPlayerIntent.putExtra("extra_selected_audio_track", mSelectedAudioTrack);
                                detailPlayerIntent.putExtra("extra_selected_subtitle", mSelectedSubtitle);

                                detailPlayerIntent.putExtra("extra_aggregated_details", aggregatedContentDetails);
                                detailPlayerIntent.putExtra("extra_source_content", getIntent().getSerializableExtra("source_content"));

                                // Started for result with request code 0.
                                startActivityForResult(detailPlayerIntent, 0);
                            }
                            break;

                        case Constants.Message.GET_LOGIN_SILENT_FAILED:
                            // A failed silent login still hides the loading view and initializes
                            // the data manager when needed, so the screen remains usable.
                            hideLoading();

                            if (!getServerDataManager().isInitialized())
                                getServerDataManager().initData(getCacheDir().getAbsolutePath(), DetailActivity.this);
                            break;
                        case Constants.Message.GET_LOGIN_FB_FAILED: // LOGOUT FB
                            // A failed Facebook login closes the active Facebook session and
                            // clears its token.
                            if(Session.getActiveSession() != null) {
                                Session.getActiveSession().closeAndClearTokenInformation();
                            }
                            break;
                        case Constants.Message.SEARCH_RESULT_PAGING:
                            InfinityApplication.log.d("SEARCH_RESULT_PAGING");
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            break;
                        default : break;
				}
			}};
	}

    /**
     * Requests the cold start list sized by the app.coldStart.hits property. Outside a login it
     * asks the server to skip its check; the isFromLogin field is stored so the dialog built on
     * response knows its origin.
     */
    public void callColdStart(boolean isFromLogin) {
        GetColdStartContentListParams params = new GetColdStartContentListParams();
        int hits = getDataModel().getIntegerProperty("app.coldStart.hits");

        params.setHits(hits);

        if (!isFromLogin) {
            this.isFromLogin = false;
            params.setSkipCheck(true);
        } else
            this.isFromLogin = true;

        getServerDataManager().requestGetColdStartContentList(params);
    }

	@Override
	public void onResume() {
		super.onResume();
		// The cast button is shown only when a cast manager exists.
		if (mCastManager == null) {
			setCastButtonVisible(false);
		}else{
	    setCastButtonVisible(true);
        }
	}	
	
   
    @Override
    public void onPause() {
        super.onPause();
    }
	
	@Override
	protected void onCastConnected() {
		super.onCastConnected();
		toggleCastFragment();
	}

	@Override 
	public void onBackPressed() {
        // The slide animation is applied after super.onBackPressed so it replaces the default exit
        // animation.
        super.onBackPressed();
        InfinityApplication.setExecSilent(false);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE type) {
        // In offline mode the superclass network handling is skipped, but the cast button below
        // still follows the connection type: hidden on mobile or no connection, shown on Wi-Fi.
        if(!offline)
            super.onNetworkChanged(type);
		switch (type) {
		case TYPE_MOBILE:
		case TYPE_NOT_CONNECTED:
            setCastButtonVisible(false);
			break;
		case TYPE_WIFI:
            setCastButtonVisible(true);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivityStack call made in onCreate before the activity is torn down.
		getServerDataManager().removeActivityStack();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	
	/**
	 * Lets hosted fragments lock or unlock swiping between pages.
	 */
	public void setViewPagerEnabled(boolean enable){
		viewPager.setPagingEnabled(enable);
	}

	/**
	 * Requests the category matching the given tag
	 *
	 * @param genericData
	 * @param isChannel
	 */
	public void handleSelectionTAG(TagData genericData, boolean isChannel) {
		// The matching category arrives later as a server response; only the tag's id and name and
		// the caller page id are sent.
		GetCategoryByTagNameParams p = new GetCategoryByTagNameParams();
		p.setChannel(Constants.CHANNEL);
		p.setTagId(genericData.getTagId());
		p.setTagName(genericData.getTagName());
		p.setCallerPageId(getDataModel().getCallerPageId());
		getServerDataManager().requestGetCategoryByTagName(p);
	}

	/**
	 * Open fragment Leaf
	 * 
	 * @param genericData
	 * @param isChannel
	 * @param hasResult
	 */
	public void handleSelection(GenericData genericData, boolean isChannel, boolean hasResult) {
		// Only CATEGORY_LEAF items are handled, and such items must be ContentData for the cast
		// below.
		if (genericData.getContentType().equals("CATEGORY_LEAF")) {
			Fragment prev = getSupportFragmentManager().findFragmentByTag(LeafFilterDialogWindowsPhone.TAG);
			if (prev != null) {
				// executePendingTransactions makes the filter dialog removal finish at once,
				// before the leaf fragment replaces the frame.
				getSupportFragmentManager().beginTransaction().remove(prev).commit();
				getSupportFragmentManager().executePendingTransactions();
			}
			ContentData leaf = (ContentData) genericData;
			Fragment fragment = new CategoryLeafFragment(leaf.getCategoryId(), leaf.getContentType(), hasResult, leaf.getCategoryName());
			String tag;
			tag = "CategoryLeafFragment";
			// The navigation step uses the title, or the category name when the title is null or
			// empty; the trail is reset so it holds only this step.
			String navigationItemName = leaf.getContentTitle()!=null && !leaf.getContentTitle().equalsIgnoreCase("")?leaf.getContentTitle():leaf.getCategoryName();
			NavigationTracker.resetNavigation();
			NavigationTracker.addNavigationStep(navigationItemName);
			if (!fragment.isAdded()) {
				switchFragment(fragment, tag);
			}
		}
	}
	
	/**
	 * switchFragment.
	 * 
	 * @param fragment
	 * @param fragmentTag
	 *            the fragment tag.
	 */
	public void switchFragment(Fragment fragment, String fragmentTag) {
		// Replaces whatever is in the detail content frame; a null fragment is ignored.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.detail_content_frame, fragment, fragmentTag).commit();
		}
	}

	public void showFullfragmentLoading() {
	}
	public void hideFullfragmentLoading() {
	}
	public void setEnableShareButton(boolean enable){
		shareFacebook.setEnabled(enable);
	}

    @Override
    public void registerInterface(ReloadInterface reloadInterface, String contentId) {
        reloadInterfaces.put(contentId, reloadInterface);
    }
}
