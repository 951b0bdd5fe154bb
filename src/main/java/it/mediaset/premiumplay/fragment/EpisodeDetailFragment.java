/*
 * Shows the detail page of one episode and drives its play, trailer, rent and download actions.
 * onResume and loadData send server requests through ServerDataManager. Replies arrive as Messages
 * in the Handler built by initResponseHandler, which checks msg.arg1 against this episode's
 * content id or cp id before it fills the header, synopsis, genre links, available-on icons and
 * the B and C action areas. Playback runs performPlayCheck, then a CDN request, an optional
 * advertising request and startPlayer; downloads run performDownload, a CDN-for-download request
 * and DownloadService. Fields such as playingContentId, isCheckForInfSpan and mCpIdCC carry state
 * from a request to its reply.
 */
package it.mediaset.premiumplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.BaseFragmentActivity;
import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.activity.EpisodeDetailActivity;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.DetailPagerAdapter;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.PlayerInitData;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.ContentInfo;
import it.mediaset.premiumplay.data.model.GeneriElement;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.SolutionOfferPriceData;
import it.mediaset.premiumplay.data.model.SubscriptionValues;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.model.VideoData;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.data.params.GetAdvParams;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.PurchaseDialog;
import it.mediaset.premiumplay.dialog.ReactiveSubscriptionDialog;
import it.mediaset.premiumplay.dialog.RegisterDeviceDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.download.DownloadService;
import it.mediaset.premiumplay.download.DownloadState;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.telvanex.AdvOrcaPlayerActivity;
import it.mediaset.premiumplay.widget.ContentArray;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.StickyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Episode variant of BaseDetailFragment. Two ids live side by side: contentData.getContentId(),
 * which most replies are matched against, and selectedEpisodeContentId, which keys the episode
 * details and rights in the data model and the SD cp id. Most handler branches read the first
 * entry of the content-info, variant and cluster lists, so those lists must be non-empty once a
 * reply is handled.
 */
public class EpisodeDetailFragment extends BaseDetailFragment {
	private StickyScrollView scrollView;
	private View header;
	private TextView title;
	private View infoButton;
	private View areaB;
	private View areaC;

	private View posterContainer;
	private LoadFadeImageView keyFrameImageView;

	private View buttonsContainer;
	private View downloadButton;

	private TextView expirationDate;
	private ImageView contentTipologyIcon;
	private TextView movieDetailTypeTextView;
	private View movieDetailTypeContainer;
	
	private View directorRow;
	private TextView director;

	private View castRow;
	private TextView cast;

	private View tagsRow;
	private TextView tags;

	private TextView synopsis;
	private ContentArray similarContentsArray;
	private LinearLayout similarContainer;
	private LinearLayout extraContainer;
	private View extraSection;
	private View availableOnSection;
	private ViewGroup movieDetailAvailableOnContainerPhone;
	private ViewGroup movieDetailAvailableOnContainerPhoneSecondLine;
	private LinearLayout availableOnContainer;

	private boolean showSimilarContents;
	private ProgressBar movie_detail_progressbar;

	private ImageView overlayLabel;
	private PowerManager powerManager;

	/**
	 * Price offers from the last GET_PRICE_LOADED reply for this content; performRent passes them
	 * to PurchaseDialog, so it stays null until a price reply with a non-null payload has arrived.
	 */
	private ArrayList<SolutionOfferPriceData> solutionOfferPriceList;

	/**
	 * Content that opened this page (series or season); it supplies the season id in the
	 * constructor, the content type for genre links, and is forwarded to the player and to
	 * DownloadService.
	 */
	private GenericData sourceContent;
	TableRow availableOntableRow = null;
	int availableRowcount = 0;
	/**
	 * Content id whose CDN request is in flight, or -1 when none; performPlayCheck skips a second
	 * request for the same id until a CDN loaded or failed reply resets it to -1.
	 */
	int playingContentId = -1;
	/**
	 * Set by getCheckAggregatedRightsForInfSpan so that the next rights reply for this content is
	 * used to ask for the download CDN instead of repainting the action areas; the rights handlers
	 * clear it on both success and failure.
	 */
	boolean isCheckForInfSpan = false;
	/**
	 * Remembered from getCheckAggregatedRightsForInfSpan and handed to getCDNForInfSpan when the
	 * rights reply arrives.
	 */
	boolean isFirstStart = false;

	/**
	 * Key for the episode details, rights and SD cp id in the data model; stays 0 when the
	 * constructor receives a null VideoData or the no-arg constructor is used.
	 */
	private int selectedEpisodeContentId;
	long startTime;
	private int selectedSeasonCategoryId;
	private ArrayList<GenericData> episodeContentList;
	private int categoryId;
	/**
	 * True when the page was opened from the downloads area; it moves the bottom margin of the
	 * phone available-on row in onCreateView and makes loadData compare against DetailActivity's
	 * selected id instead of EpisodeDetailActivity's.
	 */
	private boolean mIsFromDownload;
	
	/**
	 * sourceContent must be non-null because its season id is read at once; the episode id is
	 * taken from videoData, which also becomes contentData.
	 */
	public EpisodeDetailFragment(boolean isFromDownload, boolean showSimilarContents, VideoData videoData,
			long startTime, GenericData sourceContent, ArrayList<GenericData> episodContentList, int _categoryId) {
		this.showSimilarContents = showSimilarContents;
		this.contentData = videoData;
		if (videoData != null) {
			selectedEpisodeContentId = videoData.getContentId();
		}
		this.startTime = startTime;
		this.sourceContent = sourceContent;
		
		this.selectedSeasonCategoryId = sourceContent.getSeasonContentId();
		this.episodeContentList = episodContentList;
		this.categoryId = _categoryId;
		mIsFromDownload = isFromDownload;
	} 

	/**
	 * The platform recreates fragments through a public no-arg constructor; in that case every
	 * field above keeps its default value (ids 0, lists and sourceContent null).
	 */
	public EpisodeDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration with the base class's reload mechanism happens once per fragment instance,
		// before any view exists.
		registerForReload();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// The Handler is created before the layout so that it exists before any request below can
		// deliver a reply; it is built only once, so it survives view recreation.
		initResponseHandler();
		
		View layout = inflater.inflate(R.layout.episode_detail_fragment, container, false);

		scrollView = (StickyScrollView) layout.findViewById(R.id.movie_detail_scrollview);
		header = layout.findViewById(R.id.movie_detail_header);
		title = (TextView) layout.findViewById(R.id.movie_detail_title);
		infoButton = layout.findViewById(R.id.movie_detail_info_button);
		areaB = layout.findViewById(R.id.movie_detail_area_B);
		posterContainer = layout.findViewById(R.id.movie_detail_poster_container);
		keyFrameImageView = (LoadFadeImageView) layout.findViewById(R.id.episode_detail_key_frame);
		buttonsContainer = layout.findViewById(R.id.movie_detail_buttons_container);
		contentTipologyIcon = (ImageView) layout.findViewById(R.id.movie_detail_icon_content_tipology);
		directorRow = layout.findViewById(R.id.movie_detail_director_row);
		director = (TextView) layout.findViewById(R.id.movie_detail_director);
		castRow = layout.findViewById(R.id.movie_detail_cast_row);
		cast = (TextView) layout.findViewById(R.id.movie_detail_cast);
		tagsRow = layout.findViewById(R.id.movie_detail_tags_row);
		movieDetailTypeTextView = (TextView) layout.findViewById(R.id.movie_detail_type); 
		movieDetailTypeContainer = layout.findViewById(R.id.movie_detail_type_row);
		tags = (TextView) layout.findViewById(R.id.movie_detail_tags);
		synopsis = (TextView) layout.findViewById(R.id.movie_detail_synopsis);
		expirationDate = (TextView) layout.findViewById(R.id.movie_detail_end_date);			
		areaC = layout.findViewById(R.id.movie_detail_area_C);
		similarContentsArray = (ContentArray) layout.findViewById(R.id.movie_detail_similar_contents);
		similarContainer = (LinearLayout) layout.findViewById(R.id.movie_detail_similar_container);
		extraSection = layout.findViewById(R.id.movie_detail_extra_section);
		extraContainer = (LinearLayout) layout.findViewById(R.id.movie_detail_extra_container);
		availableOnSection = layout.findViewById(R.id.movie_detail_available_on_section);
		movieDetailAvailableOnContainerPhone = (ViewGroup) layout.findViewById(R.id.movie_detail_available_on_container_phone);
    	// The second line of phone icons exists only in the phone layout; setVisibleOn and
    	// populateAvailableOnPhone touch it only outside the tablet branch.
    	if (!isTablet) {
    		movieDetailAvailableOnContainerPhoneSecondLine = (ViewGroup) layout.findViewById(R.id.movie_detail_available_on_container_phone_second_line);	
    	}
		availableOnContainer = (LinearLayout) layout.findViewById(R.id.movie_detail_available_on_container);
		movie_detail_progressbar = (ProgressBar) layout.findViewById(R.id.movie_detail_progressbar);
		// The watch-progress bar stays hidden until a rights reply reports a bookmark of at least
		// 1000.
		movie_detail_progressbar.setVisibility(View.GONE);
		overlayLabel = (ImageView) layout.findViewById(R.id.bollino_type_noleggio);

		if(isTablet){
			infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The scroll target is area C's top minus the header height, so area C ends up
					// just below the header instead of underneath it; e.g. area C top 900 with a
					// 120 high header scrolls to 780.
					scrollView.smoothScrollTo(0, areaC.getTop() - header.getHeight());
				}

			});
		}
		
		if(mIsFromDownload){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) movieDetailAvailableOnContainerPhone.getLayoutParams();
			float search_filters_container_height = getResources().getDimension(R.dimen.search_filters_container_height);
			// The bottom margin is set to the search_filters_container_height dimension, converted
			// from float to int by truncation.
			params.setMargins(0, 0, 0, (int)search_filters_container_height);
		}

		keyFrameImageView.setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);

		similarContainer.setVisibility(View.GONE);
		similarContentsArray.setContentData(null);
		similarContentsArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener() {

			@Override
			public void onTitleClicked() {

			}

			@Override
			public void onMoreClicked() {

			}

			@Override
			public void onContentSelected(ArrayList<GenericData> data, GenericData selectedContent) {
				// The whole similar list is stored in the data model before the selected item is
				// opened, so the next detail page can page through it; the page title is the
				// similar label, " - " and this content's title.
				getDataModel().setSimilarDetailData(data);
				startDetailActivity(false, selectedContent.getContentId(), 
						getDataModel().getStringProperty("app.label.detail.similar") + " - " + contentData.getContentTitle(), true);
			}
		});

		powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

		final ScrollView scrollView_vod_synopsis_details = (ScrollView) layout
				.findViewById(R.id.scrollView_vod_synopsis_details);

		if (isTablet) {
			// Each touch on the outer scroll view lets it intercept touch events again; returning
			// false lets normal scrolling continue.
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					scrollView_vod_synopsis_details
					.getParent()
					.requestDisallowInterceptTouchEvent(
							false);
					return false;
				}
			});
		}

		if (isTablet) {
			// A touch inside the synopsis box stops its parent from intercepting, so the synopsis
			// scrolls on its own instead of the page; returning false keeps the box's own
			// scrolling.
			scrollView_vod_synopsis_details
			.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent()
					.requestDisallowInterceptTouchEvent(
							true);
					return false;
				}
			});
		}
		else {
			// The overlay label is set only on phones.
			setOverlayLabel();
		}

		return layout;
	}


	/**
	 * Builds one Handler that routes every server reply for this page. Nearly every branch first
	 * compares msg.arg1 with this content id (or a cp id derived from the episode) so that replies
	 * for other contents are ignored.
	 */
	private void 	initResponseHandler () {

		// Response Handler
		if(mHandler == null) {
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					InfinityApplication.log.d("mHandler "+super.getClass().getName()+"msg.what: "+msg.what);
					switch(msg.what) {
					case Constants.Message.GET_CONTENT_DETAILS_LOADED: {
						// Details loaded for another content id are ignored; a match repaints from
						// the data model copy (isLocal false).
						if(msg.arg1 == contentData.getContentId()) {
							populateInfo(contentData, false);
						}
						break;
					}
					case Constants.Message.GET_ADV_LOADED: {
						// advertising loaded
						if(msg.arg1 == contentData.getContentId()) {
							AdvXMLObject advXMLObject = (AdvXMLObject) msg.obj;
							startPlayer(false, advXMLObject);
						}
						break;
					}
					case Constants.Message.GET_ADV_FAILED: {
						// advertising not available, play without it
						if(msg.arg1 == contentData.getContentId()) {
							startPlayer(false, null);
						}
						break;
					}
					case Constants.Message.GET_SIMILAR_CONTENTS_LOADED: {
						// similar contents loaded
						if(msg.arg1 == contentData.getContentId()) {
							// The section is shown only when at least one similar item exists; the
							// title is the similar label followed by the count formatted with
							// R.string.number.
							if(getDataModel().getSimilarContents(msg.arg1).size() > 0) {
								ContentArrayAdapter adapter = new ContentArrayAdapter(getActivity(), 0, getDataModel().getSimilarContents(msg.arg1), null);

								similarContentsArray.setHideMoreElement(true);
								similarContentsArray.setAdapter(adapter);
								similarContentsArray.setTitle(getDataModel().getStringProperty("app.label.detail.similar") 
										+ String.format(getString(R.string.number), getDataModel().getSimilarContents(msg.arg1).size()));
								similarContainer.setVisibility(View.VISIBLE);
							}
						}
						break;
					}
					case Constants.Message.GET_SIMILAR_CONTENTS_FAILED: {
						// similar contents error
						similarContainer.setVisibility(View.GONE);
						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED: {
						// Besides the content id, the reply must belong to the episode currently
						// selected in EpisodeDetailActivity, so pages not on screen do not repaint
						// or request rights.
						if(msg.arg1 == contentData.getContentId() && EpisodeDetailActivity.selectedContentID.equalsIgnoreCase(String.valueOf(msg.arg1))) {
							populateInfo(contentData, false);
							loadRights();
						}
						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_FAILED: {
						// The failure payload is cast to String; only the error code "ACN_3042" is
						// handled, by showing the description of the first content info from the
						// episode details, which must already be in the data model.
						if(msg.arg1 == contentData.getContentId() && ((String)msg.obj).equalsIgnoreCase("ACN_3042")) {
							ContentInfo detail = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0);					
							synopsis.setText(detail.getDescription());		
						}
						break;
					}
					case Constants.Message.GET_CDN_DATA_LOADED: {
						// CDN loaded
						if ((getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId) != null && msg.arg1 == CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD")) || String.valueOf(msg.arg1).equals(mCpIdCC)) {
							if(String.valueOf(msg.arg1).equals(mCpIdCC)) {
								boolean connected = CastManager.isConnected();
								// If the reply is for the cast cp id but the cast connection
								// dropped in the meantime, loading is hidden and mCpIdCC is
								// cleared so later plays fall back to the SD stream.
								if (connected == false) {
									hideLoading();
									mCpIdCC = "";
									Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT).show();
									break;
								}
							}
							// The payload is a map whose "TYPE" entry tells a full VOD reply from
							// a trailer reply.
							HashMap<String, String> objValue = (HashMap<String, String>) msg.obj;
							if(objValue.get("TYPE").equals("VOD")){
								hideLoading();

								// Call GetADV and start play
								boolean isAdvActive = false;
								// Advertising is used only when the VOD advertising property
								// equals the yes constant and no cast session is connected.
								if (getDataModel().getStringProperty(Constants.ADV_FLAG.IS_ADV_VOD_ENABLE).equals(Constants.ADV_FLAG.RESPONSE_YES)) {
									if (!CastManager.isConnected()) {
										isAdvActive = true;
									}
								}		

								// With advertising active, a pre-roll flag of "S" in the contract
								// area sends a GET_ADV request; its LOADED or FAILED reply then
								// calls startPlayer, so playback starts in either case.
								if (isAdvActive && contentData.getAggregatedContentDetails().getContentInfoList().get(0).getAdditionalData().getAreaContratto().getAdvPreroll().equals("S")) {
									GetAdvParams params = new GetAdvParams();
									params.setContentId(contentData.getContentId());
									params.setSection("CATALOGUE");
									ServerDataManager.getInstance().requestGetADV(params);	
								}
								else {
									startPlayer(false,null);
								}
							} else if(objValue.get("TYPE").equals("TRAILER")) {
								// A trailer CDN reply only builds the extra section; the trailer
								// plays when the user taps that item.
								populateExtra();
							}
							// Clearing the in-flight id lets performPlayCheck send a new CDN
							// request for this content.
							playingContentId = -1;
						}
						break;
					}
					case Constants.Message.GET_CDN_DATA_FAILED: {
						// CDN error
						if (msg.arg1 != CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD") && !String.valueOf(msg.arg1).equals(mCpIdCC)) {
							break;
						}
						hideLoading();
						playingContentId = -1;
						break;
					}
					case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED: {
						// Episode details arrived: this repaints from the data model and then
						// requests rights, whose reply fills the B and C areas.
						if(msg.arg1 == contentData.getContentId()) {
							populateInfo(contentData, false);
							loadRights();
						}
						break;
					}
					case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED: {
						// content rights loaded
						if(msg.arg1 == contentData.getContentId()) {
							// When the request came from getCheckAggregatedRightsForInfSpan, the
							// reply only triggers the download CDN request and the areas are left
							// as they are.
							if(isCheckForInfSpan) {
								isCheckForInfSpan = false;
								getCDNForInfSpan(isFirstStart);
								break;
							}
							// The profiling entry is written only for the content the pager marked
							// as selected, measured from startTime to now; the marker is reset to
							// -1 so it is logged once.
							if(contentData.getContentId() == DetailPagerAdapter.selectedContentId) {
								Utils.addProfilingLogging(Constants.USER_ENABLED_LOGGING_TYPES.LOGGING_TYPES.PROFILING,
										BaseAbstractLoggingRow.LOGGING_EVENT_TYPES.DETAIL_PAGE_LOADING,
										String.valueOf(contentData.getContentId()), "", "VOD", startTime, System.currentTimeMillis(), "", "");
								DetailPagerAdapter.selectedContentId = -1;
							}
							areaBHideLoading(areaB);
							// Only a signed-in user with a bookmark of at least 1000 sees
							// progress; the bar's max is the episode duration and its progress is
							// the bookmark divided by 1000, e.g. bookmark 90000 gives progress 90.
							if(getDataModel().getUser() != null && getDataModel().getAggregatedContentRightsList(msg.arg1).getBookmark() >= 1000) {
								movie_detail_progressbar.setVisibility(View.VISIBLE);
								movie_detail_progressbar.setMax(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getDuration());
								movie_detail_progressbar.setProgress(getDataModel().getAggregatedContentRightsList(msg.arg1).getBookmark() / 1000);
							}
							// With at least one solution offer on the first variant, painting
							// waits for the price request (GET_PRICE_LOADED paints both areas);
							// without offers the areas are painted at once with no price.
							if(getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getSolutionOfferList() != null
									&& getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId).getVariantsList().get(0).getSolutionOfferList().size() > 0) {
								getServerDataManager().requestGetPrice(getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCp_id(), contentData.getContentId());
							} else {
								// Anonymous users are passed as the "ANONYMOUS" cluster; otherwise
								// the first cluster name of the user is used.
								populateBArea(areaB, posterContainer, contentData.getContentId(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
										getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(),
										getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName());
								populateCArea(areaC, infoButton, contentData.getContentId(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(), getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(), getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), null, null);
							}
							try {
								if(getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y")) {
									// The validity period is multiplied by 1000 because Date
									// expects milliseconds, and shown in the pattern HH:mm 'DEL'
									// dd/MM/yyyy; any exception while reading the rights leaves
									// the expiry text unchanged.
									SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'DEL' dd/MM/yyyy", Locale.getDefault());
									long validityPeriod = 0L;
									try {
										validityPeriod = getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getSolutionOfferList().get(0).getValidityPeriod();
									} catch(Exception e) {}
									// A period of 0, or any failure while reading the first
									// solution offer, leaves the default expiry text set by
									// populateInfo.
									if(validityPeriod > 0L) {
										expirationDate.setText("NOLEGGIATO FINO ALLE " + sdf.format(new Date(1000L * validityPeriod)));
									}
								}
							} catch(Exception e) {}
						}
						break;
					}
					case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED: {
						// content rights error
						if(msg.arg1 == contentData.getContentId()) {
							if(isCheckForInfSpan) {
								isCheckForInfSpan = false;
								// For a failed download-rights check, loading is hidden only when
								// the content id equals the SD cp id derived from contentData; in
								// every case the flag is cleared and the areas are left alone.
								if(msg.arg1 == CDNUtils.getCpIdAsInt(contentData, "SD")) {
									hideLoading();
								}
								break;
							}
							areaBHideLoading(areaB);
						}
						break;
					}
					case Constants.Message.GET_CDN_DOWNLOAD_DATA_LOADED: {
						// CDN for download loaded
						InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);

						// downloadStartedFromFragment is consumed here, so a second reply does not
						// start a second download.
						if(downloadStartedFromFragment) {
							downloadStartedFromFragment = false;

							if(msg.arg1 == CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD")) {
								// DownloadService receives the cp id, episode id, content, source
								// content and the episode list; download_mode 2 is passed as a
								// fixed value.
								Intent service = new Intent(getActivity().getApplicationContext(), DownloadService.class);

								service.putExtra("start_download", true);
								service.putExtra("download_mode", 2);
								service.putExtra("cp_id", msg.arg1);
								service.putExtra("episode_content_id", selectedEpisodeContentId);
								service.putExtra("content_data", contentData);
								// The source content is stamped with this page's category id
								// before it is put into the Intent.
								sourceContent.setCategoryId(categoryId);
								service.putExtra("source_content", sourceContent);
								service.putExtra("content_list", episodeContentList);

								startDownload(msg.arg1, service);

								hideLoading();
							}
						}
						break;
					}
					case Constants.Message.GET_PRICE_LOADED: {
						// prices loaded
						if (msg.arg1 == contentData.getContentId()) {
							// The offers are kept for performRent only when the payload is
							// non-null, but the lines below read the payload's first element
							// without that check.
							if (msg.obj != null ) {
								solutionOfferPriceList = ((ArrayList<SolutionOfferPriceData>)msg.obj);
							}
							String price;
							String priceAreaB="";
							// Registered and ex-subscriber users get the price-category
							// description; other signed-in users get the discounted price when it
							// is above 0, else the item price; anonymous users get the
							// description. E.g. a subscriber with discounted 3.99 and item 4.99
							// gets "3.99".
							if(getDataModel().getUser()!=null){ 
								if(getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("REGISTERED") || getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("EXSUBSCRIBER")){
									price = ((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getPriceCategoryDescription();
								}
								else{
									if(((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getDiscountedPrice()>0)
										price = ((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getDiscountedPrice()+"";
									else
										price = ((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getItemPrice()+"";
								}
							} 
							else{ 
								price = ((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getPriceCategoryDescription(); 
							} 
							
							// A null price becomes "", and area B keeps "" unless a non-empty
							// price was chosen.
							if (price == null) {
								price="";
							}
							if(!price.equalsIgnoreCase("")){
								priceAreaB=price;
							}
							// Ex-subscribers always see the item price in area B even though area
							// C receives the category description.
							if(getDataModel().getUser()!=null){
								if(getDataModel().getUser().getClusterList().get(0).getClusterName().equalsIgnoreCase("EXSUBSCRIBER")){
									priceAreaB=((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getItemPrice()+"";
								}
							}
						
							populateBArea(areaB, posterContainer, contentData.getContentId(),  getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
									getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(), 
									getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(), priceAreaB);
							// Area C receives both the chosen price and the first offer's item
							// price as a string.
							populateCArea(areaC, infoButton, contentData.getContentId(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(), getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(), getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), price, String.valueOf(((ArrayList<SolutionOfferPriceData>)msg.obj).get(0).getItemPrice()));
						}
						break;
					}
					case Constants.Message.GET_PRICE_FAILED: {
						if (msg.arg1 == contentData.getContentId()) {
						}
						break;
					}
					case Constants.Message.REGISTER_DEVICE_LOADED: {
						// device registered
						InfinityApplication.getInstance().log.d("app.label.filters.tags", getClass().getSimpleName() + " - REGISTER_DEVICE_LOADED");
						if(msg.arg1 == contentData.getContentId()){
							// After a device registration the rights are requested again, and both
							// areas are repainted from the rights already cached for this content.
							loadRights();
							populateBArea(areaB, posterContainer, contentData.getContentId(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName() == Constants.SUBSCRIPTION_NAME.FREE,
									getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), null, getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName());
							populateCArea(areaC, infoButton, contentData.getContentId(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getSubscriptionName(), getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getVodType(), getDataModel().getUser() == null ? "ANONYMOUS" : getDataModel().getUser().getClusterList().get(0).getClusterName(), getDataModel().getAggregatedContentRightsList(msg.arg1).getVariantsList().get(0).getCanWatch().equals("Y"), null, null);
						}
						break;
					}
					case Constants.Message.PURCHASE_ITEM_PGW_LOADED: {
						// A purchase reply, success or failure, reloads the rights so the areas
						// reflect the new state, then hides loading.
						loadRights();
						hideLoading();
						break;
					}
					case Constants.Message.PURCHASE_ITEM_PGW_FAILED: {
						loadRights();
						hideLoading();
						break;
					}
					case Constants.Message.DEVICE_LIST_FAILED: {
						hideLoading();
						break;
					}
					case Constants.Message.DEVICE_LIST_LOADED: {
						// device list loaded
						if(msg.arg1 == contentData.getContentId()) {
							hideLoading();
							// The payload maps "MaxAllowedDevice" and "TotalDevice" to counts that
							// are handed to the registration dialog; a missing key would fail when
							// unboxed into the dialog's arguments.
							HashMap<String, Integer> valueDevice = (HashMap<String, Integer>) msg.obj;
							RegisterDeviceDialog registerDialog = new RegisterDeviceDialog(valueDevice.get("MaxAllowedDevice"), valueDevice.get("TotalDevice"), contentData.getContentId());
							registerDialog.show(getFragmentManager(), "RegisterDeviceDialog");
						}
						break;
					}
					case Constants.Message.REACTIVE_SUBSCRIPTION_LOADED: {
						// A reactivated subscription only triggers a new rights request; the areas
						// repaint when that reply arrives.
						loadRights();
						break;
					}
					case Constants.Message.GET_CDN_DOWNLOAD_DATA_FAILED: {
						// CDN for download error
						InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(false);

						if(downloadStartedFromFragment) {
							downloadStartedFromFragment = false;
							if(msg.arg1 == CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD")) {
								hideLoading();
							}
						}
						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED: {
						// content details for cast loaded
						if(msg.arg1 == contentData.getContentId()) {
							AggregatedContentDetails contentDetailsCC = (AggregatedContentDetails) msg.obj;
							// The cast cp id is taken from the HD variant of the cast details;
							// performPlayCheck and startPlayer use it while a cast session is
							// connected.
							mCpIdCC = CDNUtils.getCpId(contentDetailsCC, "HD");
							boolean connected = CastManager.isConnected();
							if (connected) {
							}
						}
						break;
					}
					
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED: {
						// A failed cast-details request hides loading only for this content.
						if(msg.arg1 == contentData.getContentId()) {
							hideLoading();
						}
						break;
					}
					
				}
				}
			};
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Asks for the rights of this content; the reply lands in
	 * GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED or _FAILED. Area B shows a spinner until then.
	 */
	protected void loadRights() {
		areaBShowLoading(areaB);
		// Aggiunto Recovery dei ContentRights in caso di contenuto da DB.
		InfinityApplication.log.d("Load GetCheckAggregatedContentRights");
		// Any earlier rights listener registered on the application is removed before the new
		// request.
		InfinityApplication.getInstance().removeBaseMessageListenerForgetCheckAggregatedContentRights();
		VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(contentData.getContentId()));
		ArrayList<Variant> variants;
		// A locally visible stored copy supplies its own variants, so rights can be checked
		// without the episode details in the data model; otherwise those details must already be
		// cached or this call fails.
		if(videoContainer != null && videoContainer.isLocallyVisible()) {
			variants = videoContainer.getVideoData().getAggregatedContentDetails().getVariantsList();
		} else {
			variants = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getVariantsList();
		}
		getServerDataManager().requestGetCheckAggregatedContentRights(variants, contentData.getContentId());
	}


	/**
	 * Remembers each download identifier whose manifest path was already passed on, so
	 * onPathManifest forwards only the first path per identifier; onResume replaces it with an
	 * empty map.
	 */
	HashMap<String, String> mapVideo = new HashMap<String, String>();

	@Override
	public void onResume() { 
		// The manifest map is reset before super.onResume so every resume can forward manifest
		// paths again.
		mapVideo = new HashMap<String, String>();				

		super.onResume();

		availableOntableRow = null;
		// Data loads only when the application allows loading and the fragment is visible, so
		// off-screen pager pages do not send requests.
		if(!InfinityApplication.isNoLoadData() && isVisible()) {

			// With no cached episode details and this episode selected in EpisodeDetailActivity,
			// only the details are requested; their reply calls populateInfo and loadRights. Every
			// other case goes through loadData.
			if(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId) == null && EpisodeDetailActivity.selectedContentID.equalsIgnoreCase(String.valueOf(selectedEpisodeContentId))) {
				GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(selectedEpisodeContentId);
				getServerDataManager().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
			} else {
				loadData();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void loadData() {
		VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(selectedEpisodeContentId));
		// For a locally visible copy the page is filled from stored data, and area B is painted as
		// not free, watchable, with no type and an empty price, without waiting for rights.
		if(videoContainer != null && videoContainer.isLocallyVisible()) {
			populateInfo(videoContainer.getVideoData(), true);
			loadRights();
			if(isTablet) {
				buttonsContainer.setVisibility(View.INVISIBLE);
			}
			populateBArea(areaB, posterContainer, selectedEpisodeContentId, false, true, null, "");
		} else {
			String selectedPageContentID;
			// Pages opened from the downloads area compare against DetailActivity's selected id,
			// others against EpisodeDetailActivity's; pages that do not match fill nothing.
			if(mIsFromDownload)
				selectedPageContentID = DetailActivity.selectedContentID;
			else selectedPageContentID = EpisodeDetailActivity.selectedContentID;

			if(selectedPageContentID.equalsIgnoreCase(String.valueOf(selectedEpisodeContentId))) {

				// Title and placeholder appear at once, before any reply arrives.
				prePopulateInfo();

				// Cached episode details are shown immediately and rights requested; otherwise the
				// details request's reply does both.
				if(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId) != null) {
					populateInfo(contentData, false);
					loadRights();
				} else {
					loadContentDetails(false);
				}

				// Cast details are always requested for the selected episode, so mCpIdCC is ready
				// if a cast session connects.
				loadContentDetails(true);
			}
		}
		if(((InfinityApplication)getActivity().getApplication()).getCurrentConnectionType() != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){

			// On tablets the buttons become visible again whenever a connection exists, including
			// after the local-copy branch made them invisible.
			if(isTablet) {
				buttonsContainer.setVisibility(View.VISIBLE);
			}
			// The similar request uses contentData's id and type with caller page "LEAFPAGE"; its
			// reply is matched against the same id.
			if(showSimilarContents) {
				GetSimilarContentsParams params = new GetSimilarContentsParams();
				params.setContentId(contentData.getContentId());
				params.setCallerPageId(getDataModel().getCallerPageId());
				params.setCallerPageName(getDataModel().getCallerPageName());
				params.setContentType(contentData.getContentType());
				params.setCallerPage("LEAFPAGE");
				getServerDataManager().requestGetSimilarContents(params);
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 300 from a child activity carries a similar content id to open with the same
		// "similar - title" page title.
		if(resultCode == 300) {
			startDetailActivity(false, data.getExtras().getInt("similar_content_id"), getDataModel().getStringProperty("app.label.detail.similar") + " - " + contentData.getContentTitle(), true);
		} 
	}

	private void prePopulateInfo() {
		title.setText(contentData.getContentTitle());
		keyFrameImageView.setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);
	}

	/**
	 * Fills the header, credits, synopsis, genre links, available-on icons and expiry from the
	 * aggregated details. With isLocal the details come from the passed content, otherwise from
	 * the data model by episode id; the chosen details are stored back into content. Nothing is
	 * filled when no details or content info exist.
	 */
	private void populateInfo(VideoData content, boolean isLocal) {
		Variant variant = null;
		ContentInfo detail = null;

		AggregatedContentDetails acd;
		if(isLocal) {
			acd = content.getAggregatedContentDetails();
		} else {
			acd = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId);
		}

		if(acd != null) {
			content.setAggregatedContentDetails(acd);

			ArrayList<ContentInfo> ci = acd.getContentInfoList();
			detail = ci.get(0);
			// variant stays null when the details carry no variant list, and the key frame is then
			// left with its placeholder.
			if(acd.getVariantsList() != null) {
				variant = acd.getVariantsList().get(0);
			}
		}

		if(detail != null) {
			// The available-on icons are built only while connected, since they are loaded from
			// URLs.
			if(((InfinityApplication)getActivity().getApplication()).getCurrentConnectionType() != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){

				availableOnSection.setVisibility(View.VISIBLE);
				setVisibleOn(acd.getContentInfoList().get(0).getAdditionalData().getAreaContratto());
			}
			
			if (isTablet) {
				// valorizzare l'immagine per il dettaglio
				SubscriptionValues subscriptionValues = ServerDataManager.getInstance().getDataModel().getSubscriptionValuesByKey(detail.getAdditionalData().getAbbonamento()); 
				contentTipologyIcon.setVisibility(View.GONE);
				if (subscriptionValues != null) {
					String baseURL = subscriptionValues.getImage();
					String url = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(baseURL);
					if (!url.isEmpty()) {
						ImageLoader.loadImage(getActivity(), contentTipologyIcon, url, true, true);
						contentTipologyIcon.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				// valorizzare la label per il dettaglio
				SubscriptionValues subscriptionValues = ServerDataManager.getInstance().getDataModel().getSubscriptionValuesByKey(detail.getAdditionalData().getAbbonamento());
				movieDetailTypeContainer.setVisibility(View.GONE);		
				if (subscriptionValues != null) {
					String label = subscriptionValues.getLabel();
					if (!label.isEmpty()) {
						movieDetailTypeTextView.setText(label);
						movieDetailTypeContainer.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// Each fill scrolls the page back to the top.
			scrollView.smoothScrollTo(0, 0);

			if(variant != null && keyFrameImageView != null) {
				ServerDataManager.getInstance().getImage(keyFrameImageView, content.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER, content);
			}

			title.setText(detail.getAdditionalData().getContentSubTitle());

			if(detail.getDirectors() != null && detail.getDirectors().length() > 0) {
				director.setText(detail.getDirectors());
			} else {
				directorRow.setVisibility(View.GONE);
			}

			if(detail.getActors() != null && detail.getActors().length() > 0) {
				// Anchors, when non-empty, are appended to the actors after a comma; with no
				// actors the whole cast row is hidden, even if anchors exist.
				if(detail.getAnchors() != null && !detail.getAnchors().equalsIgnoreCase("")){
					cast.setText(detail.getActors()+","+detail.getAnchors());	
				}
				else{
					cast.setText(detail.getActors());
				}
			} else {
				castRow.setVisibility(View.GONE);
			}

			synopsis.setText(detail.getDescription());
			
			ArrayList<GeneriElement> generiList = acd.getContentInfoList().get(0).getAdditionalData().getGeneri();
			String generiTag = "";

			// Genres are joined with ", " and the trailing separator is cut; e.g. Drama and Comedy
			// give "Drama, Comedy, " and then "Drama, Comedy".
			for(int i=0; i < generiList.size(); ++i) {
				generiTag+=generiList.get(i).getGenere()+", ";
			}
			
			if(generiTag.length() > 0)
			{
				if(generiTag.charAt(generiTag.length()-2) == ',')
					generiTag = generiTag.substring(0, generiTag.length()-2);

				tags.setText(generiTag.toString());
			}
			else {
				tagsRow.setVisibility(View.GONE);
			}
			
			// make every genre a clickable link
			tags.setMovementMethod(LinkMovementMethod.getInstance());
			// The text is set a second time as SPANNABLE so that its Spannable can carry the click
			// spans; with no genres this sets "" after the row was hidden.
			tags.setText(generiTag.toString(), TextView.BufferType.SPANNABLE);
			Spannable spans = (Spannable) tags.getText();
			String[] splits = generiTag.split(", ");
			
			// Span bounds come from the split pieces plus 2 for each ", " before them; for "Drama,
			// Comedy", piece 0 spans 0 to 5 and piece 1 spans 7 to 13.
			int end = 0;
			for (int i = 0; i < splits.length; i++)
			{
				int start =0;
				String possibleWord =splits[i];
				for(int j=0 ; j<i; j++)
					start=start+ splits[j].length()+2;

				end = end+splits[i].length();
				if(i>0)
					end = end + 2;

				// Only pieces that start with a letter or digit become links, so empty pieces get
				// none.
				if (possibleWord.length() > 0 && Character.isLetterOrDigit(possibleWord.charAt(0)))
				{
					ClickableSpan clickSpan = getClickableSpan(possibleWord);
					spans.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());

			String availableUntil = getActivity().getString(R.string.content_detail_available_until);

			// The expiration value is multiplied by 1000 because Date takes milliseconds, and is
			// appended to the "available until" string as dd/MM/yy.
			expirationDate.setText(availableUntil + sdf.format(new Date(detail.getExpirationDate() * 1000L)));
		}
	}

	/**
	 * Builds the link for one genre; a tap returns to HomeActivity, reusing an existing instance
	 * through CLEAR_TOP and SINGLE_TOP, and passes the genre and the source content's type so the
	 * home screen opens that tag.
	 */
	private ClickableSpan getClickableSpan(final String word)
	{
		return new ClickableSpan()           
		{
			final String mWord;
			{
				mWord = word;
			}
			
			@Override
			public void onClick(View widget)
			{
				// The last navigation step is dropped before leaving, so going back does not
				// return to this detail page.
				NavigationTracker.removeLastStep();
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(Constants.EXTRA_OPEN_TAG, true);
				intent.putExtra("LOG_TAG", mWord);
				intent.putExtra("TYPE", sourceContent.getContentType());
				startActivity(intent);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {

				// Colour and underline are applied only while the fragment is attached, because
				// getResources on a detached fragment throws.
				if(isAdded()) {
					ds.setUnderlineText(true); // set to false to remove underline
					ds.setColor(getResources().getColor(R.color.grey));
				}
			}
		};
	}
	
	/**
	 * Tablet only: each element becomes one icon loaded from the available-on base URL property
	 * plus element and suffix, e.g. element "A" with "_OK.png" gives base + "A_OK.png". On phones
	 * the call adds nothing.
	 */
	public void populateAvailableOn(String[] elements, String suffix) {
		if (isTablet) {
			for (int i=0; i < elements.length; ++i) {				

				View view = getActivity().getLayoutInflater().inflate(R.layout.available_on_element, availableOnContainer, false);
				ImageLoader.loadImage(getActivity(), 
						(ImageView) view.findViewById(R.id.available_on_element_imageview), 
						getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.url") 
						+ elements[i] + suffix, true, true);
				availableOnContainer.addView(view);		
			}
		}
	}

	/**
	 * Phone variant: same URL rule as populateAvailableOn, but icons fill the first row and then
	 * the second.
	 */
	public void populateAvailableOnPhone(String[] elements, String suffix) {
		for (int i=0; i < elements.length; ++i) {				
			// Inflating against availableOnContainer with attach false only supplies layout
			// params; the view is added to one of the phone rows below.
			View view = getActivity().getLayoutInflater().inflate(R.layout.available_on_element, availableOnContainer, false);
			ImageLoader.loadImage(getActivity(), 
					(ImageView) view.findViewById(R.id.available_on_element_imageview), 
					getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.url") 
					+ elements[i] + suffix, true, true);
			
			// at most five icons on the first line, the rest go on the second one
			if (movieDetailAvailableOnContainerPhone.getChildCount() < 5) {
				movieDetailAvailableOnContainerPhone.addView(view);
			}
			else {
				movieDetailAvailableOnContainerPhoneSecondLine.addView(view);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 0, 20);
				// Once an icon spills onto the second row, the first row gets MATCH_PARENT and
				// WRAP_CONTENT params with a bottom margin of 20, replacing the margin set in
				// onCreateView for pages opened from downloads.
				movieDetailAvailableOnContainerPhone.setLayoutParams(layoutParams);
			}
		}

	}

	/**
	 * Rebuilds the icons from scratch, in the order TV, PC and PHONE; each group gets the
	 * "_OK.png" suffix when its flag is "S", "1" or "Y" (any case), otherwise "_KO.png".
	 */
	private void setVisibleOn(AreaContratto areaContratto) {		
		if (isTablet) {
			availableOnContainer.removeAllViews();
		}
		else {
			movieDetailAvailableOnContainerPhone.removeAllViews();
			movieDetailAvailableOnContainerPhoneSecondLine.removeAllViews();
		}

		String[] elements;
		
		if (areaContratto.getSTRTV().equalsIgnoreCase("S") || areaContratto.getSTRTV().equalsIgnoreCase("1") || areaContratto.getSTRTV().equalsIgnoreCase("Y") ) {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");
			// split always yields at least one element, so this check is always true; an empty
			// property gives one empty element and one icon with a bare suffix.
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_OK.png");
				}
				else {
					populateAvailableOnPhone(elements, "_OK.png");
				}
			}
		}
		else {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.TV").split(",");
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_KO.png");
				}
				else {
					populateAvailableOnPhone(elements, "_KO.png");
				}
			}
		}
		
		if (areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("S")  || areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("1") || areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("Y")) {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_OK.png");
				}
				else {
					populateAvailableOnPhone(elements, "_OK.png");
				}
			}
		}
		else {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PC").split(",");
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_KO.png");
				}
				else {
					populateAvailableOnPhone(elements, "_KO.png");
				}
			}
		}

		if (areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("S") || areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("Y") || areaContratto.getSTRSmartphoneWIFI().equalsIgnoreCase("1")) {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_OK.png");
				}
				else {
					populateAvailableOnPhone(elements, "_OK.png");
				}
			}
		}
		else {
			elements = getServerDataManager().getDataModel().getStringProperty("app.detailpage.availableon.PHONE").split(",");
			if (elements.length > 0) {
				if (isTablet) {
					populateAvailableOn(elements, "_KO.png");
				}
				else {
					populateAvailableOnPhone(elements, "_KO.png");
				}
			}
		}
	}
	
	@Override
	public int getContentId() {
		return selectedEpisodeContentId;
	}

	/**
	 * Shows the trailer item only when the trailer CDN data for the episode's SD cp id has a
	 * "result" meta of "OK" and a non-empty source other than "na" (any case); otherwise the extra
	 * section is hidden. The trailer CDN data must already be cached.
	 */
	private void populateExtra() {
		int cp_id = CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD");
		CDNData trailerData = getDataModel().getCdnTrailer(cp_id);
		boolean okResult = false;
		for (MetaData meta : trailerData.getHead().getMeta()) {
			if (meta.name.equals("result")) {
				okResult = meta.Content.equals("OK");
				break;
			}
		}
		String trailerUrl = getDataModel().getCdnTrailer(cp_id).getBody().getSwitchData().getVideo().getSrc();
		if(okResult && trailerUrl != null && trailerUrl.length() != 0 && !trailerUrl.equalsIgnoreCase("na")) {
			// The container is cleared first so repeated trailer replies do not stack items.
			extraContainer.removeAllViews();

			// Trailer
			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.extra_item, extraContainer, false);
			((LoadFadeImageView) view.findViewById(R.id.extra_item_imageview)).setDefaultImageResource(R.drawable.infinity_placeholder_poster_horizontal);
			ServerDataManager.getInstance().getImage((ImageView) view.findViewById(R.id.extra_item_imageview), contentData.getUrlPictures(), Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_TRAILER);
			((TextView) view.findViewById(R.id.extra_item_textview)).setText("Trailer " + contentData.getContentTitle());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The trailer plays with no advertising; errors from startPlayer are
						// printed and swallowed.
						startPlayer(true, null);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});

			extraSection.setVisibility(View.VISIBLE);
			extraContainer.addView(view);
		} else {
			extraSection.setVisibility(View.GONE);
		}
	}
	
	
    /**
     * Starts playback of the VOD or trailer. While cast is connected and mCpIdCC is set the cast
     * cp id is used, otherwise the episode's SD cp id. The CDN data for that id must be ready, and
     * the call returns without playing when it is not. Player data is stored in the data model
     * before the player activity is launched.
     */
    public void startPlayer(boolean isTrailer,AdvXMLObject advXMLObject) { 
    	// An ongoing cast session is stopped before a new play starts.
    	if (CastManager.isCasting()) {
    		CastManager.getInstance().stop();
    	}
    	if (getActivity() instanceof BaseFragmentActivity) {
    		((BaseFragmentActivity)getActivity()).setIfPlayContent(true);
    	}
    	int streamingCpId = CDNUtils.getCpIdAsInt(selectedEpisodeContentId, true, "SD");
		int currentCpId;
    	boolean connected = CastManager.isConnected();
		if (connected && !TextUtils.isEmpty(mCpIdCC)) {
    		currentCpId = Integer.parseInt(mCpIdCC);
		}
		else {
			currentCpId = streamingCpId;
		}

		// A VOD with no ready CDN data shows the activity's CDN error; a trailer fails silently.
		if(!CDNUtils.isCdnReady(currentCpId, isTrailer)) {
			if(!isTrailer) {
				((BaseFragmentActivity)getActivity()).showCdnError(currentCpId);
			}
			return;
		}
	 
    	String url; 
        int bookmark;
        if (!isTrailer) {
        	url = getDataModel().getCdnVod(currentCpId).getBody().getSwitchData().getVideo().getSrc();
        	// VOD resumes from the rights bookmark; trailers always start at 0.
        	bookmark = getDataModel().getAggregatedContentRightsList(contentData.getContentId()).getBookmark();
        } else {
        	url = getDataModel().getCdnTrailer(currentCpId).getBody().getSwitchData().getVideo().getSrc();
        	bookmark = 0;
        }
        
       
        String categoryName="";
        // The category name is the title (or, when empty, the category name) of the first menu's
        // child whose category id equals the episode's; any exception leaves it "".
        try	{
        	ArrayList<ContentData> menu = getDataModel().getMenuItems().get(0).getCategoryChilds();
        	for(ContentData contentMenu : menu){
        		String title;
        		if(contentMenu.getContentTitle()!=null && !contentMenu.getContentTitle().equalsIgnoreCase("")){
        			title = contentMenu.getContentTitle();
        		}else {
        			title = contentMenu.getCategoryName();
        		}
        		if(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getCategoryID()==contentMenu.getCategoryId()){
        			categoryName = title;
        			break;
        		}
        	}
        }catch(Exception e){}
        	PlayerInitData pid = new PlayerInitData(
        	contentData.getContentId(),
        	getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getContentTitle(), 
        	categoryName, 
        	url, 
        	getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getDescription(), 
        	getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getVariantsList(),
        	"VOD",
        	"CATALOGUE",
        	getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getDuration(),
        	bookmark,contentData.getContentId(),"EPISODE", getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getExpirationDate());
        pid.setSourceContent(sourceContent);
        getDataModel().setPlayerInitData(pid);

        boolean thereIsAdv = false;
        // The advertising player is chosen only when PlayerUtils finds an advertising URL, which
        // includes the case of a null advXMLObject yielding no URL.
        if (PlayerUtils.getAdvUrl(advXMLObject) != null) {
        	thereIsAdv = true;
        }
        
        Intent intent;
        if (thereIsAdv) {
        	intent = new Intent(getActivity(), AdvOrcaPlayerActivity.class);
        	intent.putExtra("extra_adv_xml_object", advXMLObject);
        }
        else {
        	intent = new Intent(getActivity(), StartPlayerActivity.class);
        }
        
        intent.putExtra("extra_is_trailer", isTrailer);
        intent.putExtra("is_episode", true);
        intent.putExtra("extra_content_id", selectedEpisodeContentId); 
        intent.putExtra("extra_category_id", categoryId); 
        intent.putExtra("extra_bookmark", bookmark);
        intent.putExtra("should_play_remote", CastManager.isCasting());
        if (CastManager.isConnected()) {
        }
        // The player always receives the SD cp id and the cast cp id separately, whichever was
        // used to pick the URL.
        intent.putExtra("extra_cp_id", streamingCpId);
        intent.putExtra("extra_cp_id_cc", mCpIdCC);
        intent.putExtra("extra_aggregated_details", getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId));  
        intent.putExtra("video_url", url);
        intent.putExtra("extra_source_content", sourceContent);
        
        // If the URL came from the cast cp id and the session dropped while preparing, nothing is
        // launched and mCpIdCC is cleared so the next attempt uses SD.
        if (String.valueOf(currentCpId).equals(mCpIdCC)) {
    		connected = CastManager.isConnected();
    		if (connected == false) {
    			mCpIdCC = "";
    			Toast.makeText(getContext(), "Cast connection lost!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
        startActivityForResult(intent, 0);
        
     }

	
	/**
	 * Decides whether play may start on the current network and either requests the CDN or shows a
	 * message. Playback flags count as allowed for "1" or "s" (any case). E.g. WiFi allowed,
	 * mobile not, on a mobile network: only the fifth branch matches and the 3G message is shown.
	 */
	@Override
	protected void performPlayCheck(int contentId) {
		boolean visibleWIFI = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equals("1") || getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equalsIgnoreCase("s") ? true : false; 
		boolean visible3G = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equals("1") || getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equalsIgnoreCase("s") ? true : false;
		NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication)getActivity().getApplication()).getCurrentConnectionType();
		
		// When Utils.isRooted() returns true, play is refused with a dialog; tablets use
		// GenericDialog once per tag, phones a CustomAlertDialog.
		if (Utils.isRooted()) {
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.playback"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.application.jailbreak.playback"), false,
						true, true, "OK", "Annulla", Gravity.CENTER,
						false, false, null);
				customAlertDialog.show();
				
			}
		}
		else if (((visibleWIFI == true && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) || (visible3G == true && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE))){
			// The in-flight guard stops repeated taps from sending a second CDN request for the
			// same content.
			if(playingContentId != contentId) {
				playingContentId = contentId;
				showLoading();

				boolean connected = CastManager.isConnected();
				// A connected cast session asks for the CDN of the cast cp id on the cast channel;
				// otherwise the SD cp id of the given content is used. The reply arrives in
				// GET_CDN_DATA_LOADED.
				if (connected) {
					GetCDNParams paramsCDN = new GetCDNParams();
					paramsCDN.setContentId(String.valueOf(contentData.getContentId()));
					paramsCDN.setCpId(mCpIdCC);
					paramsCDN.setChannel(Cast.getChannel());
					paramsCDN.setType("VOD");
					getServerDataManager().requestGetCDN(paramsCDN);
				}
				else {
					GetCDNParams paramsCDN = new GetCDNParams();
					paramsCDN.setContentId(String.valueOf(contentId));
					paramsCDN.setCpId(CDNUtils.getCpId(contentId, true, "SD"));
					paramsCDN.setType("VOD");
					getServerDataManager().requestGetCDN(paramsCDN);
				}
			}
		} else if(((!visible3G) && (!visibleWIFI))
				)  { 
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi3G"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi3G"), false,
						true, false, "OK", null, Gravity.CENTER, 
						false, false, null);
				customAlertDialog.show();
			}
		} else if((!visibleWIFI) && (network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI)) {
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"), false,
						true, false, "OK", null, Gravity.CENTER, 
						false, false, null);
				customAlertDialog.show();
			}

		} else if((!visible3G) && (network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE)) { 
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayover3G"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.noplayover3G"), false,
						true, true, "OK", "Annulla", Gravity.CENTER,
						false, false, null);
				customAlertDialog.show();
			}
		} else if (!visible3G || !visibleWIFI) {
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi3G"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi3G"), false,
						true, false, "OK", null, Gravity.CENTER, 
						false, false, null);
				customAlertDialog.show();
			}
		}
		
	}

	
	/**
	 * Checks the download flags (same "1" or "s" rule), the network and the user's mobile-download
	 * setting before asking for the download CDN. Rooted devices, disallowed networks, mobile data
	 * with the setting off (default false) and a remaining-download count of 0 or less each end in
	 * a dialog.
	 */
	@Override
	protected void performDownload(int contentId, View downloadButton) {
		// The button is kept for base-class download handling.
		this.downloadButton = downloadButton;

		boolean visibleWIFI = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equals("1") || getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTabletWIFI().equalsIgnoreCase("s") ? true : false; 
		boolean visible3G = getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equals("1") || getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getDWNPCTablet3G().equalsIgnoreCase("s") ? true : false;
		NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication)getActivity().getApplication()).getCurrentConnectionType();
		if (Utils.isRooted()) {
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.application.jailbreak.download"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.application.jailbreak.download"), false,
						true, true, "OK", "Annulla", Gravity.CENTER,
						false, false, null);
				customAlertDialog.show();
				
			}
		}
		else if (((visibleWIFI == false && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI))){
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadoverWiFi"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.nodownloadoverWiFi"), false,
						true, true, "OK", "Annulla", Gravity.CENTER,
						false, false, null);
				customAlertDialog.show();
			}
		} else if (visible3G == false && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) { 
			if (isTablet) {
				GenericDialog dialog = new GenericDialog();
				dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadover3G"));
				dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
			}
			else {
				CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
						getDataModel().getStringProperty("message.info.courtesy.nodownloadover3G"), false,
						true, true, "OK", "Annulla", Gravity.CENTER,
						false, false, null);
				customAlertDialog.show();
			}
		} else {
			boolean downloadSettings_3g = getDataStore().retrieveSettingsSwitch("Download3gKey",false);
			if(downloadSettings_3g == false && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE){
				if (isTablet) {
					GenericDialog dialog = new GenericDialog();
					dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.3goptionoff"));
					dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
				}
				else {
					CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
							getDataModel().getStringProperty("message.info.courtesy.3goptionoff"), false,
							true, true, "OK", "Annulla", Gravity.CENTER,
							false, false, null);
					customAlertDialog.show();
				}
			}else {
				// The first variant's remaining-download count from the rights must be positive;
				// the CDN request is marked as a first-start download with "Y".
				int notConsumableCounter = getDataModel().getAggregatedContentRightsList(contentData.getContentId()).getVariantsList().get(0).getDwnNumber();
				if(notConsumableCounter >0){
					showLoading();
					GetCDNParams paramsCDN = new GetCDNParams();
					paramsCDN.setContentId(String.valueOf(selectedEpisodeContentId));
					paramsCDN.setCpId(CDNUtils.getCpId(selectedEpisodeContentId, true, "SD"));
					paramsCDN.setType("VOD");
					paramsCDN.setFirstStart(true);
					paramsCDN.setIsDownload(true);
					getServerDataManager().requestGetCDNForDownload(paramsCDN, "Y");
				}
				else{
					if (isTablet) {
						GenericDialog dialog = new GenericDialog();
						dialog.setMessage(getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"));
						dialog.showOnlyOnce(getActivity().getSupportFragmentManager(), "GenericDialog");
					}
					else {
						CustomAlertDialog customAlertDialog = CustomAlertDialog.makeDialog(getActivity(), null, 
								getDataModel().getStringProperty("message.info.courtesy.nodownloadsleft"), false,
								true, true, "OK", "Annulla", Gravity.CENTER,
								false, false, null);
						customAlertDialog.show();
					}
				}
			}
		}
	
	}
	
	@Override
	protected void performRegisterDevice(int contentId) {
		// The device-list reply opens RegisterDeviceDialog in the DEVICE_LIST_LOADED branch, which
		// also hides this loading.
		showLoading();
		getServerDataManager().requestGetDeviceList(contentId);
	}

	@Override
	protected void performRent(int contentId) {
		// Tablets pass only the offers, phones also the content; both use the offers stored by the
		// last price reply, which may still be null.
		if (isTablet) {
			PurchaseDialog purchaseDialog = new PurchaseDialog(solutionOfferPriceList);
			purchaseDialog.showOnlyOnce(getFragmentManager(), "PurchaseDialog");
		}
		else {
			PurchaseDialog purchaseDialog = new PurchaseDialog(solutionOfferPriceList, contentData);
			purchaseDialog.showOnlyOnce(getFragmentManager(), "PurchaseDialog");
		}
	}

	@Override
	protected void subscriptionReactivation() {
    	ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener listener = new ReactiveSubscriptionDialog.ReactiveSubscriptionDialogListener() {
			
			@Override
			public void onReactiveSubscriptionLoaded() {
				// After reactivation the whole page is reloaded, not only the rights.
				EpisodeDetailFragment.this.loadData();
			}
		};
        ReactiveSubscriptionDialog reactiveSubscriptionDialog = new ReactiveSubscriptionDialog(listener);
        reactiveSubscriptionDialog.showOnlyOnce(getFragmentManager(), "ReactiveSubscriptionDialog");
	}
	
	@Override
    protected void openEpisode(int contentId) {
		 // Empty override
    }
     
	@Override
	protected void episodeStartPlay(int contentId) {
		if(MyConstants.LOG_IS_ENABLED) {
			Log.v("MyTag", "EpisodeDetailFragment - episodeStartPlay()");
		}
	}

	@Override
	protected void episodeStartDownload(int contentId, View downloadButton) {
	}

	/**
	 * Starts the rights check that precedes a download CDN request; the flag makes the rights
	 * handler call getCDNForInfSpan. Nothing is sent when the source content has no aggregated
	 * details.
	 */
	@Override
	protected void getCheckAggregatedRightsForInfSpan(boolean isFirstStart) {
		isCheckForInfSpan = true;
		this.isFirstStart = isFirstStart;
		if (sourceContent != null && sourceContent.getAggregatedContentDetails() != null) {
			ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(sourceContent.getAggregatedContentDetails().getVariantsList(), sourceContent.getContentId());
		}
	}
	
	@Override
	protected void getCDNForInfSpan(boolean isFirstStart) {
			// The app-wide flag marks the following download-CDN reply as requested from this
			// fragment; both download-CDN handlers clear it. The episode details must be cached to
			// derive the SD cp id, and the request is sent with "N".
			InfinityApplication.getInstance().setAskingGetCDNForDownloadFromFragment(true);

			GetCDNParams paramsCDN = new GetCDNParams();
			paramsCDN.setContentId(String.valueOf(selectedEpisodeContentId));
			paramsCDN.setCpId(CDNUtils.getCpId(getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId), "SD"));
			paramsCDN.setType("VOD");
			paramsCDN.setFirstStart(isFirstStart);
			paramsCDN.setIsDownload(true);
			getServerDataManager().requestGetCDNForDownload(paramsCDN, "N");
	}

	@Override
	public void startNotifyDownload(String identifier, String delta, String progress) {
		// Empty override
	}
	
	@Override
	public void stopNotifyDownload(String identifier, String delta, String progress) {
		// Empty override
	}

	@Override
	public void onSizeOfDownloadedContentById(String identifier, Number size) {
		// Empty override
	}

	@Override
	public void onError(TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS error) {
		// Empty override
	}

	@Override
	public void onPathManifest(String identifier, String pathManifest) {
		// Only the first manifest path per identifier since the last resume is passed on; later
		// ones are dropped.
		if(mapVideo.get(identifier) == null) {
			mapVideo.put(identifier, pathManifest);
			super.onPathManifest(identifier, pathManifest);
		}
	}

	@Override
	public void onDCStop() {
		// Empty override
	}

	@Override
	public void onDCResume() {
		// Empty override
	}
	
	// OverlayLabel
	private void setOverlayLabel() {
		// The label needs enhancements enabled, the overlay property on, the fragment attached, a
		// technical package on the content and the view present; it stays hidden if the built
		// thumbnail URL is empty.
		boolean showOverlayLabel = getDataModel().getBooleanProperty("app.overlay.detailViewImage");
		if (InfinityApplication.getInstance().areEnhancementsEnabled() == true &&
				isAdded() && showOverlayLabel == true && contentData != null &&
				contentData.getTechnicalPackage() != null && overlayLabel != null) {
			
			overlayLabel.setVisibility(View.GONE);		
			String baseURL = ServerDataManager.getInstance().getDataModel().getTechnicalPackagesByKey(contentData.getTechnicalPackage());
			String url = ServerDataManager.getInstance().getImgUrlManager().createThumbsURLEpisodeDetail(baseURL);
			
			if (!url.isEmpty()) {
				ImageLoader.loadImage(getActivity(), overlayLabel, url, true, true);
				overlayLabel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onCastAvailabilityChanged(boolean available) {
		
		// When cast becomes available without a cast cp id, cast details are requested; when it
		// goes away and episode details are cached, the normal details are requested again.
		if (available && TextUtils.isEmpty(mCpIdCC)) {
			loadContentDetails(true);
		}
		else if (!available) {
			if (getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId) != null) {
				loadContentDetails(false);		
			}
		}
		
	}
	
	/**
	 * With forCast the request uses contentData's id and the cast channel and ends in the _CC
	 * handlers; otherwise both the episode details (by episode id) and the generic details (by
	 * content id) are requested.
	 */
	private void loadContentDetails(boolean forCast) {
		if (forCast) {
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams();
			paramsAggregated.setContentId(contentData.getContentId());
			paramsAggregated.setChannel(Cast.getChannel());
			getServerDataManager().requestGetAggregatedContentDetailsCC(paramsAggregated);
		}
		else {
			GetAggregatedContentDetailsParams paramsEpisodeAggregated = new GetAggregatedContentDetailsParams();
			paramsEpisodeAggregated.setContentId(selectedEpisodeContentId);
			getServerDataManager().requestEpisodeGetAggregatedContentDetails(paramsEpisodeAggregated);
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams();
			paramsAggregated.setContentId(contentData.getContentId());
			getServerDataManager().requestGetAggregatedContentDetails(paramsAggregated);
		}
	}
	
	@Override
	protected void onDownloadState(DownloadState state, int contentId, HashMap<String, Object> params) {
		// Download callbacks for other contents are ignored, so only this page's download button
		// reflects state and progress.
		if(contentId == contentData.getContentId()) {
			super.onDownloadState(state, contentId, params);
		}
	}
	
	@Override
	protected void onDownloadProgress(int contentId, int progress) {
		if(contentId == contentData.getContentId()) {
			super.onDownloadProgress(contentId, progress);
		} 
	}
	
}
