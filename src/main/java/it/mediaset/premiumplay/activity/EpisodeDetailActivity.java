/*
 * Shows a swipeable pager of episode details built from the intent's content list and opened at
 * the requested content, keeping a header title and an "n of total" counter in step with the
 * selected page. On each page change it updates the shared selected id, asks the fragment
 * registered for that id to reload, and requests a rights check for the page's variants. A
 * response handler reacts to server messages: after a login it requests the cold-start list and
 * the profile, it refreshes the adapter on paging, and it shows the cold-start dialog when that
 * list arrives. When rights details arrive for the media being cast, it launches the player for
 * remote playback.
 */
package it.mediaset.premiumplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.DisablableViewPager;
import it.mediaset.premiumplay.adapter.EpisodeDetailPagerAdapter;
import it.mediaset.premiumplay.cast.CastActivity;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetColdStartContentListParams;
import it.mediaset.premiumplay.dialog.ColdStartGridDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.interfaces.ReloadDataCallback;
import it.mediaset.premiumplay.interfaces.ReloadInterface;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeDetailActivity extends CastActivity implements ReloadDataCallback {
	/**
	 * Static, so it is shared by every instance; set in onCreate and on each page change, and used
	 * as the key when looking up reload callbacks.
	 */
	public static String selectedContentID = "";
	/**
	 * When true, network change notifications are not passed on to the superclass.
	 */
	boolean offline = false;
	/**
	 * Keyed by content id as a string; registering again for the same id replaces the earlier
	 * callback.
	 */
	HashMap<String, ReloadInterface> reloadInterfaces = new HashMap<String, ReloadInterface>();
	
	private String categoryTitle;
	private int categoryId;
	private String title;
	private int contentId;
	private ArrayList<GenericData> contents;
	private GenericData sourceContent;
	private DisablableViewPager viewPager;
	private EpisodeDetailPagerAdapter adapter;

	private TextView headerTextView;
	private TextView headerNumberTextView;
	private View backButton;
	private ArrayList<GenericData> episodeContentList;
	boolean isSimilar;
	private boolean showSimilarContents;
	private ArrayList<GenericData> mColdStartArray;
	private ColdStartGridDialog mColdStartDialog;
	/**
	 * Set after each login-driven cold-start request but never read in this class.
	 */
	private boolean mColdStartJustCalled = false;
	private boolean isFromLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Taken before any view setup and passed to the adapter.
		final long startTime = System.currentTimeMillis();
		// Paired with removeActivityStack in onDestroy.
		getServerDataManager().addActivityStack(this);
		InfinityApplication.setExecSilent(false);

		// mHandler is not declared here, so it is the field inherited through CastActivity.
		mHandler = createResponseHandler();

		showSimilarContents = getIntent().getExtras().getBoolean("showSimilarContents");
		categoryTitle = getIntent().getExtras().getString("categorytitle");
		title = getIntent().getExtras().getString("title");
		contentId = getIntent().getExtras().getInt("contentId");
		selectedContentID = String.valueOf(contentId);
		offline = getIntent().getExtras().getBoolean("offline_mode");
		categoryId = getIntent().getExtras().getInt("category_id");
		// Read from the same extra as contents below, so both refer to the list found under that
		// key; both are passed to the adapter.
		episodeContentList = (ArrayList<GenericData>) getIntent().getExtras().get("EPISODE_CONTENT_LIST");

		setContentView(R.layout.movie_detail_activity);

		backButton = findViewById(R.id.overlay_header_back_button);
		headerTextView = (TextView) findViewById(R.id.overlay_header_title);
		headerNumberTextView = (TextView) findViewById(R.id.overlay_header_elements_number);

		viewPager = (DisablableViewPager) findViewById(R.id.movie_detail_activity_viewpager);

		// The back button only gets a click handler on tablets.
		if (InfinityApplication.getInstance().isTablet()) {
			if (backButton != null) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}

		String forcedHeaderTitle = getIntent().getExtras().getString("forcedHeaderTitle");
		// A non-empty forced title wins; otherwise the navigation path is shown. For similar
		// contents, refreshPageNumber later overwrites this title.
		if (forcedHeaderTitle != null && forcedHeaderTitle.length() > 0) {
			headerTextView.setText(forcedHeaderTitle);
		}
		else {
			headerTextView.setText(NavigationTracker.getNavigation());
		}

		isSimilar = getIntent().getExtras().getBoolean("isSimilar");
		contents = (ArrayList<GenericData>) getIntent().getExtras().get("EPISODE_CONTENT_LIST");
		sourceContent = (GenericData) getIntent().getExtras().get("source_content");

		adapter = new EpisodeDetailPagerAdapter(getSupportFragmentManager(), false, contents, startTime, sourceContent, episodeContentList, categoryId);
		viewPager.setAdapter(adapter);
		viewPager.setPagingEnabled(true);


		int i;
		// Scans from the end, so when the id appears more than once the last match is used: with
		// ids [5, 7, 5] and contentId 5 the loop stops at i = 2.
		for (i = contents.size() - 1; i >= 0; i--) {
			if (contents.get(i).getContentId().intValue() == contentId) {
				break;
			}
		}

		// The listener is attached before setCurrentItem, so the same per-page work runs if the
		// initial selection fires a page-selected event.
		viewPager.setOnPageChangeListener(createPageChangeListener());
		viewPager.setCurrentItem(i);
		refreshPageNumber(i);
	}

	@NonNull
	private ViewPager.OnPageChangeListener createPageChangeListener () {
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshPageNumber(position);

				// Must be updated before the lookup below, since reload callbacks are keyed by
				// this id.
				selectedContentID = String.valueOf(contents.get(position).getContentId());
				Log.d("selectedContentID", selectedContentID);

				if (viewPager != null && reloadInterfaces != null) {
					ReloadInterface reloadInterface = reloadInterfaces.get(selectedContentID);
					if (reloadInterface != null) {
						reloadInterface.doReload();
					}
				}

				// A rights check is requested only when the page's item has aggregated details
				// with a variants list.
				if (contents.get(position).getAggregatedContentDetails() != null
						&& contents.get(position).getAggregatedContentDetails().getVariantsList() != null) {
					getServerDataManager().requestGetCheckAggregatedContentRights(contents.get(position).getAggregatedContentDetails().getVariantsList(), contents.get(position).getContentId());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
	}

	/**
	 * Rewrites the header for the page at position and shows the counter only when there is more
	 * than one item.
	 */
	protected void refreshPageNumber(int position) {
		if (isSimilar) {
			if (contents != null && contents.get(position) != null) {
				headerTextView.setText(getDataModel().getStringProperty("app.label.detail.similar") + " - " + contents.get(position).getContentTitle());
			}
		}
		if (contents.size() > 1) {
			// Position is zero-based, so the first of three items is formatted with 1 and 3.
			headerNumberTextView.setText(String.format(getString(R.string.number_on_total), position + 1, contents.size()));
			headerNumberTextView.setVisibility(View.VISIBLE);
		}
		else {
			headerNumberTextView.setVisibility(View.GONE);
		}
	}

	@NonNull
	private Handler createResponseHandler() {
		return new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// No break, so execution falls through: the plain login steps below also run,
				// calling callColdStart a second time and requesting the profile.
				case Constants.Message.GET_LOGIN_FB_LOADED: // Facebook login loaded, continues with the plain login handling
					callColdStart(true);
					mColdStartJustCalled = true;
					getDataModel().setIsLoginFB(true);
				case Constants.Message.GET_LOGIN_LOADED: // login loaded
					callColdStart(true);
					mColdStartJustCalled = true;
					getServerDataManager().requestGetProfile();
					break;
				case Constants.Message.GET_LOGIN_SILENT_LOADED: // silent login loaded
					// A silent login done for an expired session only clears that flag; the
					// loading indicator, data initialization and profile request are skipped.
					if (getDataModel().isLoginForSessionExpired()) {
						getDataModel().setIsLoginForSessionExpired(false);
					}
					else {

						hideLoading();
						InfinityApplication.log.d("******GET_LOGIN_SILENT_LOADED initialized[" + getServerDataManager().isInitialized() + "]");
							// Initializes server data only once, using the cache directory path,
							// before requesting the profile.
							if (!getServerDataManager().isInitialized()) {
								getServerDataManager().initData(getCacheDir().getAbsolutePath(), EpisodeDetailActivity.this);
							}
							getServerDataManager().requestGetProfile();
					}
					break;
				case Constants.Message.GET_LOGIN_SILENT_FAILED: // silent login error
					hideLoading();
					// A failed silent login still initializes data if needed, but requests no
					// profile.
					if (!getServerDataManager().isInitialized()) {
						getServerDataManager().initData(getCacheDir().getAbsolutePath(), EpisodeDetailActivity.this);
					}
					break;
				case Constants.Message.SEARCH_RESULT_PAGING:
					InfinityApplication.log.d("SEARCH_RESULT_PAGING");
					// Paging adds items, and notifying the adapter lets the pager create pages for
					// them.
					if (adapter != null)
					adapter.notifyDataSetChanged();
					break;
				case Constants.Message.GET_CONTENT_LIST_PAGING_LOADED:
					InfinityApplication.log.d("LEAF PAGING");
					if (adapter != null)
						adapter.notifyDataSetChanged();
					break;
				case Constants.Message.GET_COLD_START_CONTENT_LIST_LOADED: // cold start content list loaded
					mColdStartArray = getDataModel().getColdStartContentList();
					// The message carries the rating range in arg1 (minimum) and arg2 (maximum).
					int coldStartMinRating = msg.arg1;
					int coldStartMaxRating = msg.arg2;
					// An empty cold-start list shows no dialog.
					if (mColdStartArray.size() > 0) {
						mColdStartDialog = new ColdStartGridDialog(mColdStartArray, coldStartMinRating, coldStartMaxRating, isFromLogin, new ColdStartGridDialog.ColdStartGridDialogInterface() {

							@Override
							public void onLoadingHomeFragment() {
							}

							@Override
							public void onExit() {
							}
						});
						mColdStartDialog.showOnlyOnce(getSupportFragmentManager(), "ColdStartFragment");

					}
					break;
					
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED: // content rights checked, start remote playback

						// Acts only if cast media is set, the message's arg1 equals the content id
						// in the media's custom data, and a rights fetch was requested; clearing
						// isGetAggregatedGo makes a second message for the same id start nothing.
						if (mMediaInfo != null && msg.arg1 == Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")).intValue() && isGetAggregatedGo) {
							isPlayContent = true;
							isGetAggregatedGo = false;
							
							AggregatedContentDetails agg = (AggregatedContentDetails) msg.obj;
							
							
							Intent intent = new Intent(EpisodeDetailActivity.this,StartPlayerActivity.class);
							
							if (isCastDisconnect)
								intent.putExtra("extra_is_ccast_disconnect", true);
							
							
							// Only the first variant's type decides the branch: "VOD" is launched
							// as a non-episode with its title, while any other type is launched as
							// an episode with type "VOD" and the category id.
							if (agg.getVariantsList().get(0).getContentType().equalsIgnoreCase("VOD")) {			
								intent.putExtra("is_episode", false);
								intent.putExtra("extra_content_title", mMediaInfo.getCustomData().optString("videoTitle"));
							}
							else {		
								intent.putExtra("is_episode", true);
								intent.putExtra("extra_content_type", "VOD");
								intent.putExtra("extra_category_id", mMediaInfo.getCustomData().optInt("categoryId"));

							}							
							
							intent.putExtra("video_url",mMediaInfo.getCustomData().optString("urlManifest"));
							intent.putExtra("extra_content_id", Integer.valueOf(mMediaInfo.getCustomData().optString("contentId")));
							intent.putExtra("extra_bookmark", mBookmarkCast);
							intent.putExtra("should_play_remote", true);
							intent.putExtra("extra_selected_audio_track", mSelectedAudioTrack);
							intent.putExtra("extra_selected_subtitle", mSelectedSubtitle);
							intent.putExtra("extra_aggregated_details", agg);
							intent.putExtra("extra_source_content", sourceContent);
							startActivityForResult(intent, 0);

						}
						break;
						
					default:
						break;
				}
                
			}
		};
	}

	/**
	 * Requests the cold-start content list sized by the "app.coldStart.hits" property; a request
	 * not tied to a login sets skipCheck and records isFromLogin false, which the dialog later
	 * receives.
	 */
	public void callColdStart(boolean isFromLogin) {
		GetColdStartContentListParams params = new GetColdStartContentListParams();
		int hits = getDataModel().getIntegerProperty("app.coldStart.hits");
		params.setHits(hits);   
		if (!isFromLogin) {
			this.isFromLogin = false;
			params.setSkipCheck(true);
		}
		else {
			this.isFromLogin = true;
		}

		getServerDataManager().requestGetColdStartContentList(params);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InfinityApplication.setExecSilent(false);		
		// Applied after super.onBackPressed so the closing activity slides out to the right.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE connectionType) {
		if (!offline) {
			super.onNetworkChanged(connectionType);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only turns the cast button on; it is not hidden here when no cast session is connected.
		if (CastManager.isConnected()) {
			setCastButtonVisible(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the stack it joined in onCreate, before the superclass
		// teardown.
		getServerDataManager().removeActivityStack();		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Turns swiping on or off, then sets the current item to the item it already has, so the
	 * selected page stays the same.
	 */
	public void setViewPagerEnabled(boolean enable) {
		viewPager.setPagingEnabled(enable);
		viewPager.setCurrentItem(viewPager.getCurrentItem());
	}

	@Override
	public void registerInterface(ReloadInterface reloadInterface, String contentId) {
		reloadInterfaces.put(contentId, reloadInterface);
	}
}
