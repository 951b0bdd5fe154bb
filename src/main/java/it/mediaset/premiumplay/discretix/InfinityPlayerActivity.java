/*
 * Runs the streaming player screen on top of the inherited player activity, adding cast-device
 * hand-off, a side menu of favourites, similar titles and other episodes, next/previous-episode
 * navigation, network dialogs and server usage reporting. Server replies used here arrive as
 * Messages on one Handler, registered with the ServerDataManager singleton in onCreate and removed
 * in onDestroy; its cases chain requests for aggregated details, rights, CDN data and keep-alive.
 * Timing fields (start, startupTime, mPauseTime, fruitionTime) are shared by the playback hooks
 * and read and reset by doStopContent and updateStopContent. Leaving, a finished movie, cast
 * disconnect and episode switching each report a stop before the screen closes.
 */
package it.mediaset.premiumplay.discretix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.MoreEpisodesContentArrayAdapter;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.cast.mediaroutedialog.CustomDialogFactory;
import it.mediaset.premiumplay.data.NetworkService;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.AudioLang;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.MetaData;
import it.mediaset.premiumplay.data.model.SubtitlesLang;
import it.mediaset.premiumplay.data.model.Variant;
import it.mediaset.premiumplay.data.model.VideoContainer;
import it.mediaset.premiumplay.data.params.GetAggregatedContentDetailsParams;
import it.mediaset.premiumplay.data.params.GetArrayContentListParams;
import it.mediaset.premiumplay.data.params.GetCDNParams;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.data.params.GetSimilarContentsParams;
import it.mediaset.premiumplay.data.params.KeepAliveParams;
import it.mediaset.premiumplay.data.params.SetFavoriteParams;
import it.mediaset.premiumplay.data.params.StopContentParams;
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.DialogUtils;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.dialog.LoadingDialog;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.discretix.secureplayer.activities.PlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.player.PlayerController;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.ChromecastPlaceholder;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.WatchNextEpisodeView;
import it.mediaset.premiumplay.discretix.view.AdditionalPlayerView;
import it.mediaset.premiumplay.listener.NetworkListener;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.ImageUrlCreator;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.ContentArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited PlayerActivity drives the casting*, movie*, onPlayer* and loadMedia hooks
 * overridden below. The three interfaces make this class the listener for the overlay menu view,
 * for network changes and for the watch-next countdown view.
 */
public class InfinityPlayerActivity extends PlayerActivity implements AdditionalPlayerView.AdditionalPlayerViewInterface,NetworkListener, WatchNextEpisodeView.WatchNextEpisodeInterface {

    private WatchNextEpisodeView mWatchNextEpisodeView;
    ConnectionChangeReceiver connectionChangeReceiver;
    /**
     * Both dialogs are built once per activity and reused. onNetworkChanged shows or dismisses
     * them with isShowing checks, so each is shown at most once at a time.
     */
    private GenericDialog network3gdialog = GenericDialog.get3gDialog(),
            nonetworkdialog = GenericDialog.getNoConnDialog();
    /**
     * Written by onNetworkChanged, which skips downloaded playback, and read lazily by
     * onBackPressed.
     */
    private NetworkUtil.NETWORK_CONNECTION_TYPE connection_type;
    private CustomAlertDialog noNetworkDialogPhone;
    /**
     * The previous and next ids and the series category come from the PREVIOUS_NEST_EPISODE map in
     * setNextPrevEpisode; 0 means there is no such episode. selectedEpisodeContentId holds the
     * target of a pending episode switch, and a value above 0 sends GET_CDN_DATA_LOADED into its
     * episode branch.
     */
    private int mNextEpisodeContentId, mPrevEpisodeContentId, mCategoryIdSerie, selectedEpisodeContentId, selectedCategorytId;
    /**
     * Set when the menu requests a SEASON content list. GET_CONTENT_LIST_LOADED then fills the
     * other-episodes menu once and clears the flag, instead of looking up the current item.
     */
    boolean isForAdditionalView = false;
    /**
     * True between onResume and onPause. While false, castingInPlay detaches the cast listener and
     * onCountDownFinish reports a stop instead of opening the next episode.
     */
    private boolean isActivityVisible = true, mIsEpisode;
    /**
     * Read once in onCreate and lazily filled when null. onNetworkChanged writes connection_type,
     * not this field.
     */
    NetworkUtil.NETWORK_CONNECTION_TYPE currentNetworkStatus = null;
    private ContentArray mMenuFavouritesArray, mMenuSimilarArray;
    private AdditionalPlayerView mAdditionPlayerView;
    private HashMap<String, Integer> mHashMapEpisode;
    /**
     * The media being played. Its custom-data JSON supplies contentId, categoryId, titles,
     * description and the manifest URL. While casting it is replaced by the cast manager's media,
     * and addNewCpidToMediaInfo rebuilds it.
     */
    private MediaInfo mSelectedMedia = null;
    private LoadingDialog mLoading;
    private Handler mHandler;

    /**
     * The first holds details for the local channel and the second holds details fetched for the
     * cast channel. startPlayerEpisode passes the cast one while mCpIdCC is set.
     */
    private AggregatedContentDetails mAggregatedContentDetails, mAggregatedContentDetailsCC;
    private ChromecastPlaceholder mPlaceHolder;

    /**
     * Skin codes passed as the skin argument of startPlayer; the episode paths use SKIN_EPISODE.
     */
    public static final int SKIN_VOD = 0, SKIN_EPISODE = 1, SKIN_TRAILER = 2, SKIN_OFF_LINE = 3;
    public static final int RESULT_CODE_SHOW_SIMILAR = 300, RESULT_CODE_MORE_EPISODES = 301, RESULT_CODE_SCREEN_OFF = 302;

    /**
     * Cleared by the first castingInPlay after a connect, which records the stop-content start
     * time and duration once; castingConnected sets it back to true.
     */
    boolean firstPlay = true;
    /**
     * Set by castingDisconnected so the next updateStopContent computes fruition time even when
     * the video did not complete. Non-cast channels clear it there.
     */
    boolean wasinCasting = false;
    /**
     * mstartPauseTime is when the open pause began and mPauseTime is the pause total in ms. For
     * example, a pause opened at 10000 and closed at 13000 adds 3000.
     */
    long mstartPauseTime=0, mPauseTime=0;
    /**
     * Marks an open pause interval. Every place that closes it adds now minus mstartPauseTime to
     * mPauseTime and clears both markers.
     */
    boolean wasInPause = false;
    /**
     * Counts end-screen launches so goToEndPlayerActivity opens EndPlayerActivity at most once per
     * activity.
     */
    int mNumGoToEndPlayer=0;
    /**
     * Guards castingDisconnected so it reports a stop once. castingInPlay clears it again.
     */
    boolean doStopContent = false;

    /**
     * fruitionTime is viewing time in ms, computed in updateStopContent. start is the clock base
     * for it, reset on the first cast play and after each stop report.
     */
    long fruitionTime = 0;
    long start = System.currentTimeMillis();
    long bufferTime = 0;
    /**
     * startupTime is the time from start to movieStarted, and the local fruition time subtracts
     * it. bufferTime is only passed to quality logging.
     */
    long startupTime = 0;
    private TimerTask keepAliveTask;
    /**
     * A Timer and its TimerTask are single use, so each schedule after a keep-alive reply builds a
     * new pair once the old one has been cancelled and nulled.
     */
    private Timer keepAliveTimer;
    /**
     * Cleared, never set back in this class, by setParamtersForWatchNextEpisode when the content
     * is not an episode or has no next episode.
     */
    private boolean mCanDisplayWatchNextEpisode = true;
    /**
     * Local favourite state. addFavorite flips it when the request is sent, not when the reply
     * arrives, and SET_FAVORITE_LOADED reads it to pick the menu label.
     */
    private boolean favourite = false;
    /**
     * isCdnFromChromecast marks a CDN request made for the cast hand-off, so the GET_CDN_DATA_*
     * cases act on it. mIsStartActivity stays true until the first onResume ends, so that resume
     * skips the detailed cast status switch.
     */
    private boolean isCdnFromChromecast = false, mIsStartActivity = true;
    /**
     * The catalogue item matching the playing content, found in GET_CONTENT_LIST_LOADED.
     * addFavorite takes series and season ids from it, and it stays null until that reply arrives.
     */
    private GenericData mCurrentData = null;
    /**
     * onPause sets this when it reports a stop, so closeActivity does nothing more. onResume,
     * castingConnected and castingPlayFinished clear it.
     */
    private boolean mStopContentFromOnPause = false;
    /**
     * closeActivity sets this when it reports a stop, so onPause skips its own report and finish.
     */
    private boolean mStopContentFromOnClose = false;
    /**
     * Once set, updateStopContent sends a bookmark of 0, so a finished title does not resume near
     * its end.
     */
    private boolean mMovieFinished = false;
    /**
     * Keep-alive interval in ms used by scheduledKeepAlive.
     */
    private int timeKeepAlive = 0;
    /**
     * Converted by Utils.toSeconds into the lead before the end at which the watch-next view may
     * appear.
     */
    private int NotificationTime = 25;
    /**
     * Both flags come from the first variant's content type in setupGetAggregatedContentDetails.
     * They hide seek controls, skip the end screen, zero the bookmark and let doStopContent report
     * regardless of position.
     */
    private boolean mIsLive = false;
    private boolean mIsPPV = false;
    /**
     * mCpIdCC is the cp id taken from the cast-channel details. When it is empty, startPlayer and
     * startPlayerEpisode fall back to the SS variant's cp id.
     */
    private String mContentType = "", mCpIdCC = "";

    /**
     * Set when an episode switch starts. It keeps onPause from reporting and finishing, routes
     * detail replies to loadRights and CDN replies to startPlayerEpisode, and picks the next or
     * previous id.
     */
    private boolean mNextEpdisodeClick = false;
    private boolean mPrevEpdisodeClick = false;
    private boolean isStateRinging = false;
    /**
     * Consumed by loadMedia. A false value refuses one load and is reset to true.
     */
    private boolean mCanLoadMedia = true;
    private TeleListener mTeleListener;


	/**
	 * Registers the reply Handler before any request is sent, then reads the intent extras, builds
	 * the cast placeholder and the overlay menu, starts the data loads, listens for phone calls
	 * and shows the splash.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        if(MyConstants.LOG_IS_ENABLED)
            Log.v("MyTag", "InfinityPlayerActivity - onCreate()");

        super.onCreate(savedInstanceState);
        initHandlerInfinity();

        playerSplashContainer = (ViewGroup) findViewById(R.id.player_splash_container);

        ServerDataManager.getInstance().addActivityStack(this);
        // Map with PREV_/NEXT_CONTENT_ID, episode numbers and CATEGORY_ID; unchecked cast from the
        // extras.
        mHashMapEpisode = (HashMap<String, Integer>) getIntent().getExtras().get("PREVIOUS_NEST_EPISODE");
        // Media comes from the MEDIA_INFO bundle; when that yields null and a cast session is
        // playing, the cast manager's current media is used.
        mSelectedMedia = CastUtils.bundleToMediaInfo(getIntent().getBundleExtra("MEDIA_INFO"));
        if(mSelectedMedia == null) {
            if(CastManager.isConnected() && CastManager.isCasting()) {
                mSelectedMedia = mCastManager.getMediaInfo();
            }
        }

        currentNetworkStatus =NetworkUtil.getConnectivityStatus(this, true);


        mAggregatedContentDetails = (AggregatedContentDetails) getIntent().getExtras().get("extra_aggregated_details");
        mIsEpisode = getIntent().getExtras().getBoolean("EXTRA_IS_EPISODE");

        // Without details in the extras they are requested by content id; the reply reaches
        // GET_AGGREGATED_CONTENT_DETAILS_LOADED, which runs setupGetAggregatedContentDetails when
        // no episode switch is pending.
        if(mAggregatedContentDetails == null){
            GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mSelectedMedia.getCustomData().optInt("contentId"));
            ServerDataManager.getInstance().requestGetAggregatedContentDetails(paramsAggregated);
        }else {
            setupGetAggregatedContentDetails();
        }

        mContentType = getIntent().getExtras().getString("extra_content_type", "");

        mPlaceHolder = new ChromecastPlaceholder(this);
        mAdditionPlayerView = new AdditionalPlayerView(this);
        mAdditionPlayerView.setOnAdditionPlayerViewListener(this);

        mWatchNextEpisodeView = (WatchNextEpisodeView) findViewById(R.id.watch_next_episode_layout);
        mWatchNextEpisodeView.setWatchNextEpisodeListener(this);

        String url_splash = null;

        // When online, episodes get a different label on the similar-content entry and the
        // placeholder image comes from URL_SPLASH, or else is built from the content id. When
        // offline, the favourites and similar entries are hidden.
        if(currentNetworkStatus != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){
            if (mIsEpisode) {
                mAdditionPlayerView.setTextSimilarContents("ALTRI EPISODI");
            }

            if (getIntent().getExtras().getString("URL_SPLASH") != null) {
                url_splash = getIntent().getExtras().getString("URL_SPLASH");
            } else {
                ImageUrlCreator imgUrlManager = new ImageUrlCreator();
                url_splash = imgUrlManager.createThumbsURL(String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
            }
            mPlaceHolder.setUrlPicture(url_splash);
        } else {
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SET_FAVORITES, View.GONE);
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_FAVORITES, View.GONE);
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, View.GONE);
        }

        // The placeholder is inserted at child index 1 of the player view and the menu is
        // appended. Both stay invisible until casting or a menu tap shows them.
        if(mPlayerView != null) {
            mPlaceHolder.setVisibility(View.INVISIBLE);
            mPlayerView.addView(mPlaceHolder, 1);
            mAdditionPlayerView.setVisibility(View.INVISIBLE);
            mPlayerView.addView(mAdditionPlayerView);
        }


        mMenuFavouritesArray = new ContentArray(this);
        mMenuSimilarArray = new ContentArray(this);

        mMenuFavouritesArray.setContentData(null);
        mMenuFavouritesArray.setHideTitle(true);
        mMenuSimilarArray.setContentData(null);
        mMenuSimilarArray.setHideTitle(true);


        // Episode lists are fetched only when online and not playing a downloaded file.
        mIsFromDownload = getIntent().getExtras().getBoolean("extra_is_from_download");
        if(currentNetworkStatus !=NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED && !mIsFromDownload) {
            doCallInfinity();
        }

        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTeleListener = new TeleListener();
        // Phone call states reach TeleListener; onDestroy unregisters it with LISTEN_NONE.
        TelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);


        //VISUALIZZA SPLASH SCREEN
        boolean isConnected = mCastManager!=null && mCastManager.isConnected();
        // The splash is shown only for known media with no cast connection, and movieStarted hides
        // it. A missing videoTitle or videoSubtitle key makes getString throw, which is printed
        // and leaves the splash shown with whatever was already set.
        if(mSelectedMedia!=null && !isConnected) {
            playerSplashContainer.setVisibility(View.VISIBLE);
            try {
                ServerDataManager.getInstance().getImage((ImageView) findViewById(R.id.infinity_player_splash_image), mSelectedMedia.getCustomData().getString("contentId"), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
                if(mIsEpisode){
                    ((TextView) findViewById(R.id.infinity_player_splash_title)).setText(String.valueOf(mSelectedMedia.getCustomData().getString("videoTitle")+" - "+ mSelectedMedia.getCustomData().getString("videoSubtitle")));
                } else {
                    ((TextView) findViewById(R.id.infinity_player_splash_title)).setText(String.valueOf(mSelectedMedia.getCustomData().getString("videoTitle")));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playerSplashContainer.setVisibility(View.GONE);
        }

    }

	/**
	 * Syncs the screen with playback on each resume. With a cast connection (not a download) the
	 * placeholder mirrors the remote state; otherwise the local player restarts. It also registers
	 * the network receiver that onPause unregisters.
	 */
	@Override
	protected void onResume() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onResume()");

		super.onResume();

        // Live and PPV controls are hidden again on each resume, since the player view may have
        // shown them.
        if (mIsLive || mIsPPV) {
            setLayoutForLivePPV();
        }
		
		// Clears both stop flags so the next pause or close can report again, and drops any open
		// pause interval without adding it to the total.
		isActivityVisible = true;	
		mStopContentFromOnClose = false;	
		mStopContentFromOnPause = false;		
		wasInPause = false;
		mPauseTime = mPauseTime + 0;
		mstartPauseTime = 0;

        // A remote play or pause maps straight to its placeholder state. Anything else shows
        // loading first, then on later resumes the exact MediaStatus decides.
        if(CastManager.isConnected() && !mIsFromDownload){
            if(MyConstants.LOG_IS_ENABLED)
                Log.v("MyTag", "mCastManager != null && mCastManager.isConnected() && !mIsFromDownload");

			if (CastManager.isPlaying()) {
                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "mCastManager.isRemoteMediaPlaying()");
				castingInPlay();
			} else{
				if (CastManager.isPaused()) {
                    if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "mCastManager.isRemoteMediaPaused()");
					castingInPause();
				} else {
					castingInLoading();
					// On the first resume the detailed status is not queried, and the loading
					// placeholder stays until a casting callback arrives.
					if(!mIsStartActivity) {
						int status = mCastManager.getPlaybackStatus();
						switch (status) {
							case MediaStatus.PLAYER_STATE_PAUSED:
                                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.PLAYER_STATE_PAUSED");
								castingInPause();
								break;
							case MediaStatus.PLAYER_STATE_PLAYING:
                                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.PLAYER_STATE_PLAYING");
								castingInPlay();
								break;
							case MediaStatus.PLAYER_STATE_BUFFERING:
								if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.PLAYER_STATE_BUFFERING");
								castingInLoading();
								break;
							case MediaStatus.PLAYER_STATE_IDLE:
                                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.PLAYER_STATE_IDLE");
								int idleReason = mCastManager.getIdleReason();
								switch (idleReason) {
									case MediaStatus.IDLE_REASON_CANCELED:
                                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.IDLE_REASON_CANCELED");
										break;
									case MediaStatus.IDLE_REASON_ERROR:
                                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.IDLE_REASON_ERROR");
										break;
									// When the remote playback ended, the local player is moved to
									// its end before castingPlayFinished reports the stop and
									// opens the end screen.
									case MediaStatus.IDLE_REASON_FINISHED:
                                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.IDLE_REASON_FINISHED");
										mPlayerView.seekTo(mPlayerView.getDuration());
										castingPlayFinished();
										break;
									case MediaStatus.IDLE_REASON_INTERRUPTED:
                                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.IDLE_REASON_INTERRUPTED");
										break;
									case MediaStatus.IDLE_REASON_NONE:
                                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "MediaStatus.IDLE_REASON_NONE");
										break;
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}else{

            // Trailers get no menu and no volume bar.
            if(getIntent().getExtras().getBoolean("extra_is_trailer", false)) {
                if(MyConstants.LOG_IS_ENABLED)
                    Log.v("MyTag", "getIntent().getExtras().getBoolean(EXTRA_IS_TRAILER, false)");

                mPlayerView.setViewVisibility(PlayerController.COMPONENT_PLAYER_CONTROLLER.MENU, View.GONE);
                mPlayerView.setViewVisibility(PlayerController.COMPONENT_PLAYER_CONTROLLER.VOLUME_PROGRESSBAR, View.GONE);
            }


			// The local player starts only when it is stopped and no cast is connected; the
			// controller is then locked visible together with the series view.
			if (!mPlayerView.isPlaying()) {
                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "!mPlayerView.isPlaying()");

                boolean isConnected = mCastManager!=null && mCastManager.isConnected();
                if(!isConnected) {
					mPlayerView.start();
					mPlaceHolder.setVisibility(View.INVISIBLE);
					mPlayerView.lockPlayerControllerVisible(mSeriesAdditionalView, false, true);
				}
			}
		}


		// A new receiver is registered on every resume and unregistered in onPause; any
		// registration exception is ignored.
		try {
			connectionChangeReceiver=new ConnectionChangeReceiver();
			registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {
		}


		// Keeps the local player paused while the cast device plays.
		if(CastManager.isPlaying()){
			mPlayerView.pause();
		}

        // Marks the first resume as done so later resumes query the detailed cast status.
        mIsStartActivity = false;
	}


    /**
     * Hides the live marker, play button, start and end time labels and the menu button, since
     * seeking and the menu do not apply to live or PPV streams.
     */
    private void setLayoutForLivePPV(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setLayoutForLivePPV()");

        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "setLayoutForLivePPV()");
        mPlayerView.setVisibleComponentPlayerController(PlayerView.COMPONENT_PLAYER_CONTROLLER.LIVE, View.INVISIBLE);
        mPlayerView.setVisibleComponentPlayerController(PlayerView.COMPONENT_PLAYER_CONTROLLER.PLAY, View.INVISIBLE);
        mPlayerView.setVisibleComponentPlayerController(PlayerView.COMPONENT_PLAYER_CONTROLLER.START_TEXT, View.INVISIBLE);
        mPlayerView.setVisibleComponentPlayerController(PlayerView.COMPONENT_PLAYER_CONTROLLER.END_TEXT, View.INVISIBLE);
        mPlayerView.setVisibleComponentPlayerController(PlayerView.COMPONENT_PLAYER_CONTROLLER.MENU_BUTTON, View.INVISIBLE);
    }


    @Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * Undoes onCreate: stops the keep-alive timer, detaches the phone listener, pops this activity
     * from the ServerDataManager stack and removes the reply Handler.
     */
    @Override
    protected void onDestroy() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onDestroy()");

        super.onDestroy();
        clearKeeAlive();
        if (mTeleListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
        }

        ServerDataManager.getInstance().removeActivityStack();
        if (mHandler != null) {
            ServerDataManager.getInstance().removeBaseMessageListener(mHandler);
        }
    }

    /**
     * Leaving the screen without a cast connection reports a stop and finishes, unless
     * closeActivity already reported or an episode switch is in progress. Downloaded playback
     * saves its bookmark locally instead.
     */
    @Override
    protected void onPause() {

        isActivityVisible = false;
        // Pairs with the registration in onResume.
        unregisterReceiver(connectionChangeReceiver);

        if(!mStopContentFromOnClose && (mCastManager == null || !mCastManager.isConnected())){
            // Closes an open pause so the reported fruition time excludes it.
            if(mstartPauseTime > 0 && wasInPause){
                wasInPause = false;
                mPauseTime = mPauseTime + (System.currentTimeMillis()-mstartPauseTime);
                mstartPauseTime = 0;
            }

            if(mCastManager == null || !mCastManager.isConnected()) {
                if (!mIsFromDownload) {
                    // Marks the stop as reported from here so closeActivity does not send it
                    // again.
                    mStopContentFromOnPause = true;
                    // An episode switch or a just-ended cast session keeps the activity alive so
                    // the pending flow can finish.
                    if (!mNextEpdisodeClick && !mPrevEpdisodeClick && !wasinCasting) {
                        if (MyConstants.LOG_IS_ENABLED)
                            Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(1)");

                        // The position times 100 is used by doStopContent only to check that it is
                        // non-negative; the stored values are read from the player in
                        // updateStopContent.
                        doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia) * 100), Constants.getChannel());
                        finish();
                    }
                }
            }
        }else {
            // Applies to one device model only: it finishes on pause unless the watch-next view is
            // showing.
            if (Build.MODEL.equalsIgnoreCase("GT-I9300")) {
                if(mWatchNextEpisodeView.getVisibility() != View.VISIBLE) {
                    finish();
                }
            }
        }
        if(mIsFromDownload){
            // The bookmark is saved only strictly inside the title. For example, 120000 of 3600000
            // is stored, while 0 or the full duration is not.
            int bookmark = mPlayerView.getCurrentPosition();
            if(bookmark > 0 && bookmark < mPlayerView.getDuration()) {
                VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")));
                videoContainer.setBookmark(bookmark);
                DownloadController.serializeVideoContent(videoContainer);
            }
        }


        // Runs after all the reporting above, which reads the player state.
        super.onPause();
    }

	@Override
	public void onBackPressed() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onBackPressed()");

		// Back is ignored while offline, except for downloaded playback. The connection type is
		// cached from onNetworkChanged and read once here if it is not yet known.
		if(connection_type == null)
			connection_type = NetworkUtil.getConnectivityStatus(InfinityPlayerActivity.this, true);

		if((mIsFromDownload || connection_type != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED) && mPlayerView != null)
			super.onBackPressed();
	}

	/**
	 * Shows the loading dialog, created once and reused, and switches the placeholder to loading
	 * with the device name. The media is replaced by the cast manager's and supplies the image and
	 * title; an exception here is printed and leaves the placeholder as set so far.
	 */
	@Override
	public void castingInLoading()	{
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - castingInLoading()");

        if(this.mLoading == null)
            this.mLoading = new LoadingDialog();

        this.mLoading.showDialog(getSupportFragmentManager(), this.mLoading, InfinityPlayerActivity.class.getName());

		mPlaceHolder.setVisibility(View.VISIBLE);
		mPlaceHolder.setDeviceName(mCastManager.getDeviceName());
		mPlaceHolder.setAction(ChromecastPlaceholder.PLACEHOLDER_ACTIONS.LOADING);
		try {
			ImageUrlCreator imgUrlManager = new ImageUrlCreator();
            mSelectedMedia = mCastManager.getMediaInfo();
			String url_splash = imgUrlManager.createThumbsURL(String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
			mPlaceHolder.setUrlPicture(url_splash);
			setTitle(mSelectedMedia.getCustomData().optString("videoTitle"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Does nothing when the loading dialog was never created.
     */
    private void dismissLoadingDialog(){
        if(mLoading != null)
            this.mLoading.hideDialog(getSupportFragmentManager(), this.mLoading.getTag());
    }

	/**
	 * On the first play after a connect, records the stop-content start time and duration; the
	 * cast duration is used, or the local one if that call throws. It then closes any open pause
	 * and shows the playing placeholder with the cast media's image and title.
	 */
	@Override
	public void castingInPlay() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "castingInPlay()");

        dismissLoadingDialog();

		// Re-arms castingDisconnected so a later disconnect reports once more.
		doStopContent = false;
		if(firstPlay){
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "castingInPlay() -> firstPlay");
			
			firstPlay = false;
			
			mWatchNextEpisodeView.setVisibility(View.GONE);
			
			ServerDataManager.getInstance().getDataModel().setStartForStopContent(System.currentTimeMillis());
            try {
                ServerDataManager.getInstance().getDataModel().setMovieDurationForStopContent(mCastManager.getDuration());
            } catch (Exception e) {
                if(mPlayerView != null)
                    ServerDataManager.getInstance().getDataModel().setMovieDurationForStopContent(mPlayerView.getDuration());
            }

			// Restarts the fruition clock at the first remote play, so time spent connecting is
			// not counted.
			start = System.currentTimeMillis();
			fruitionTime = 0;
        }
        if(wasInPause) {
            mPauseTime = mPauseTime + (System.currentTimeMillis() - mstartPauseTime);
            mstartPauseTime = 0;
            wasInPause = false;
        }
		mPlaceHolder.setVisibility(View.VISIBLE);
		mPlaceHolder.setDeviceName(mCastManager.getDeviceName());
		mPlaceHolder.setAction(ChromecastPlaceholder.PLACEHOLDER_ACTIONS.PLAYING);
		mPlayerView.setAction(PlayerView.ACTION_PLAYER_CONTROLLER.PLAY);

		ImageUrlCreator imgUrlManager = new ImageUrlCreator();
        mSelectedMedia = mCastManager.getMediaInfo();
		String url_splash = imgUrlManager.createThumbsURL(String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
		mPlaceHolder.setUrlPicture(url_splash);
		setTitle(mSelectedMedia.getCustomData().optString("videoTitle"));
		
		// While the screen is hidden, the cast listener is removed so further cast callbacks stop
		// reaching this activity.
		if(!isActivityVisible  && mCastManager != null && mCastConsumer != null){
            mCastManager.removeListener(mCastConsumer, true);
		}
	}

	/**
	 * Opens a pause interval that castingInPlay, castingDisconnected or closeActivity later close,
	 * and shows the paused placeholder.
	 */
	@Override
	public void castingInPause() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "castingInPause()");

        dismissLoadingDialog();

		wasInPause = true;
		mstartPauseTime = System.currentTimeMillis();
		mPlaceHolder.setVisibility(View.VISIBLE);
		mPlaceHolder.setDeviceName(mCastManager.getDeviceName());
		mPlaceHolder.setAction(ChromecastPlaceholder.PLACEHOLDER_ACTIONS.PAUSE);
		mPlayerView.setAction(PlayerView.ACTION_PLAYER_CONTROLLER.PAUSE);
	}

	/**
	 * Reports one stop on the cast channel from the config property, closes any open pause, then
	 * opens the end screen and finishes. wasinCasting makes that report compute fruition time.
	 */
	@Override
	public void castingDisconnected() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "castingDisconnected()");

        dismissLoadingDialog();

		wasinCasting = true;
		if(!doStopContent){

			doStopContent = true;
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(2)");

			doStopContent(((double)((mPlayerView != null ? mPlayerView.getCurrentPosition() : 0)))*100, ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		}

		// Runs after the report, so the pause is added to the freshly reset total.
		if(wasInPause){
			wasInPause = false;
			mPauseTime = mPauseTime + (System.currentTimeMillis()-mstartPauseTime);
			mstartPauseTime = 0;
		}
		
		goToEndPlayerActivity();
		finish();		
	}

	/**
	 * A new cast session starts: the flags are reset, the local viewing is reported on the default
	 * channel, and cast-channel details are requested. The reply chain is
	 * GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED, then callGetCdnCC, then GET_CDN_DATA_LOADED.
	 */
	@Override
	public void castingConnected() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - castingConnected()");

		firstPlay = true;			
		mStopContentFromOnClose = false;						
		mStopContentFromOnPause = false;

        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(3)");

		doStopContent(mPlayerView.getCurrentPosition(), Constants.CHANNEL);
		callGetAggregatedContentDetailsCC();
        // Set right after the request. The reply is handled later on this same main-thread
        // Handler, so the flag is already true when it arrives.
        isCdnFromChromecast = true;
	}

	/**
	 * The remote playback ended: the bookmark is zeroed through mMovieFinished, the start position
	 * moves to the end, a stop is reported with the full duration, and the end screen opens.
	 */
	@Override
	public void castingPlayFinished() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - castingPlayFinished()");

        mMovieFinished = true;
		mStopContentFromOnClose = false;
		mStopContentFromOnPause = false;
		
		dismissLoadingDialog();

        mStartPositionForSelectedMedia = mPlayerView.getDuration();
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(4)");

        doStopContent(mPlayerView.getDuration(), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		goToEndPlayerActivity();
		finish();	
	}

	/**
	 * Returning false tells the caller not to load. It also stops the cast application and
	 * disconnects, and the flag is reset so one refusal consumes it.
	 */
	@Override
	public boolean loadMedia() {
		if(!mCanLoadMedia){
			mCanLoadMedia = true;
			if(CastManager.isConnected()){
                mCastManager.stopApplication();
                mCastManager.disconnect();
			}
			return false;
		}else {
			return true;
		}	
	}
	
	/**
	 * Locks the player controller visible alongside the menu overlay; onCloseViewClick undoes
	 * both.
	 */
	@Override
	public void showAdditionalView() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - showAdditionalView()");

        mPlayerView.lockPlayerControllerVisible(mAdditionPlayerView, true, false);
		mAdditionPlayerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Always stops keep-alive. Beyond that it acts only with a cast connection and no earlier
	 * report from onPause: catalogue content opens the end screen, closes any pause and reports a
	 * stop, while downloads and trailers just finish.
	 */
	@Override
	public void closeActivity() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - closeActivity()");

		clearKeeAlive();

		if(!mStopContentFromOnPause){
			if(CastManager.isConnected()){
				if (!mIsFromDownload && !getIntent().getBooleanExtra("extra_is_trailer", false)) {
					goToEndPlayerActivity();
					
					if(mstartPauseTime > 0 && wasInPause){
						wasInPause = false;
						mPauseTime = mPauseTime + (System.currentTimeMillis()-mstartPauseTime);
						mstartPauseTime = 0;
					}
					// Set before the report so the onPause triggered by finishing skips its own
					// report.
					mStopContentFromOnClose = true;

                    if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(5)");

					doStopContent((double)((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.CHANNEL);
				} else {
					finish();
				}
			}
		}
	}

    /**
     * Startup time is measured from start to the first frame; hiding the splash and the first
     * keep-alive follow. That keep-alive starts the cycle that GET_KEEPALIVE_LOADED reschedules.
     */
    @Override
    public void movieStarted() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - movieStarted()");

        long end = System.currentTimeMillis();
        startupTime = end - start;

        if(playerSplashContainer != null) {
            playerSplashContainer.setVisibility(View.GONE);
        }

		keepAlive();
    }

	/**
	 * Catalogue content reports a stop on the cast or default channel and sets both stop flags so
	 * onPause and closeActivity do not report again. Downloads and trailers just finish.
	 */
	@Override
	public void movieFinished() {
        if (!mIsFromDownload && !getIntent().getBooleanExtra("extra_is_trailer", false)) {
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - movieFinished()");

            mMovieFinished = true;
            mStopContentFromOnPause =true;
            mStopContentFromOnClose =true;
            if(CastManager.isConnected() && !mIsFromDownload) {
                doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
            } else {
                doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.getChannel());
            }

            // When the watch-next view is already up for a next episode, the screen stays so its
            // countdown can run.
            if(mNextEpisodeContentId > 0 && mWatchNextEpisodeView.getVisibility() == View.VISIBLE){
                // is already showing next episode view
            } else {
                goToEndPlayerActivity();
            }
        } else {
            finish();
        }
	}
	
	/**
	 * Configures the cast button. Downloads cannot be cast. Otherwise the default route dialog and
	 * a custom icon are applied, and while the app is online and not yet casting, the button stays
	 * hidden until a background availability check returns.
	 */
	@Override
	public void onMediaRouteButtonLoaded() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onMediaRouteButtonLoaded()");

		if(mIsFromDownload) {
			setCCastButtonEnabledState(false);
		} else {
            CustomDialogFactory.CustomCastingDialogListener dialogListener = new CustomDialogFactory.CustomCastingDialogListener() {
                @Override
                public void onSelectedDevice(MediaRouter.RouteInfo route) {
                }

                @Override
                public void onDisconnectPressed() {
                    try{
                        if(CastManager.isConnected()){
                            mCastManager.stopApplication();
                            mCastManager.disconnect();
                            castingDisconnected();
                        } else {


                            MediaRouteButton mMediaRouteButton = (MediaRouteButton) mMediaRouteItem.getActionView();
                            mMediaRouteButton.setDialogFactory(MediaRouteDialogFactory.getDefault());
                        }
                    }catch(IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            };

            // The route button is the action view of the cast menu item.
            MediaRouteButton mMediaRouteButton = (MediaRouteButton) mMediaRouteItem.getActionView();
            mMediaRouteButton.setDialogFactory(MediaRouteDialogFactory.getDefault());

            Drawable d = ContextCompat.getDrawable(this, R.drawable.custom_mr_ic_media_route_holo_light);
            Utils.setRemoteIndicatorDrawable(mMediaRouteButton, d);

            if (InfinityApplication.getInstance().isConnected() && !CastManager.isConnected()) {
                setCCastButtonEnabledState(false);
                // Runs the check off the main thread; onPostExecute applies the result to the
                // button on the main thread.
                new AsyncTask<Void, Void, Boolean>() {
	
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // The extras are searched as their string form. For example, text
                        // containing contentType":"LIVE"," splits after the key and before the
                        // next "," to give LIVE.
                        String locateCustomData = getIntent().getExtras().toString();

                        // Read the content type from the string form of the extras
                        String contentType = locateCustomData.split("contentType\":\"")[1].split("\",\"")[0];

                        // Only live and PPV content need an availability check
                        if (!contentType.equalsIgnoreCase("LIVE") && !contentType.equalsIgnoreCase("PPV")) {
                            return true;
                        }

                        // cp_id is taken from the same string the same way and checked against the
                        // service with type VOD.
                        String cp_id = locateCustomData.split("cp_id\":\"")[1].split("\",\"")[0];

                        return NetworkService.checkCCAvailability(cp_id, "VOD");
                    }

                    @Override
                    protected void onPostExecute(Boolean ccIsAvailable) {
                        // When casting is available, the current viewing is reported before the
                        // button becomes usable.
                        if (ccIsAvailable) {
                            ServerDataManager.getInstance().stopContent(null);
                        }
                        setCCastButtonEnabledState(ccIsAvailable);
                    }
                }.execute();
            }
        }
	}

	/**
	 * Visibility and enabled state always change together, so a hidden button cannot be tapped.
	 */
	private void setCCastButtonEnabledState(boolean state) { // Utility method to change cast button state
		mMediaRouteItem.setVisible(state);
		mMediaRouteItem.setEnabled(state);
	}

	/**
	 * Opens a pause interval; onPlayerPlay closes it. For example, pausing at 5000 and playing at
	 * 9000 adds 4000 ms to mPauseTime.
	 */
	@Override
	public void onPlayerPause() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onPlayerPause()");
		wasInPause = true;
		mstartPauseTime = System.currentTimeMillis();
	}

	@Override
	public void onPlayerPlay() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onPlayerPlay()");

		if(wasInPause){
			mPauseTime = mPauseTime + (System.currentTimeMillis() - mstartPauseTime);
			mstartPauseTime = 0;
			wasInPause = false;
		}	
	}

	/**
	 * Trailers get no settings button, so no audio or subtitle choice.
	 */
	@Override
	public void onSetAssets() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onSetAssets()");

        if(getIntent().getExtras().getBoolean("extra_is_trailer", false))
            mPlayerView.setViewVisibility(PlayerController.COMPONENT_PLAYER_CONTROLLER.SETTINGS, View.GONE);
	}

	/**
	 * Called with each seek-bar update; the watch-next check runs on every tick.
	 */
	@Override
	public void updatedSeekBar(int duration, int currentPosition) {
		dispalyWatchNextEpisode(duration, currentPosition);
	}

	@Override
	public void onSeekbarChange(int position) {
		
	}

	/**
	 * Sends a JSON message with Type stopwatchnext to the cast receiver, restores the player
	 * callbacks through setCallbacks, and slides the watch-next view away. A JSON error is printed
	 * and the rest still runs.
	 */
	@Override
	public void onExitWatchNextEpisodeClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onExitWatchNextEpisodeClick()");

		try {
			JSONObject message = new JSONObject();
			message.put("Type", "stopwatchnext");
			mCastManager.sendDataMessage(message.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		
		setCallbacks();
		
		Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
		mWatchNextEpisodeView.setVisibility(View.GONE);
		mWatchNextEpisodeView.startAnimation(slide);
		
	}

	@Override
	public void onGoWatchNextEpisodeClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onGoWatchNextEpisodeClick()");

		goToNextEpidose();
	}

	/**
	 * With no cast connection and a visible screen, the next episode starts. Otherwise a stop is
	 * reported on the cast channel (when casting and not a download) or on the default channel,
	 * and the screen finishes.
	 */
	@Override
	public void onCountDownFinish() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onCountDownFinish()");

		if((mCastManager == null || !mCastManager.isConnected()) && isActivityVisible){
			goToNextEpidose();
		}else {
			if(mCastManager != null && mCastManager.isConnected() && !mIsFromDownload){
                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(8)");

				doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
				finish();
			}else {
                if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(9)");

                doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.getChannel());
                finish();
			}
		}
	}

	/**
	 * Sends the toggle first; the menu label changes when SET_FAVORITE_LOADED arrives.
	 */
	@Override
	public void onSetFavouriteClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onSetFavouriteClick()");

		addFavorite();
		mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SET_FAVORITES, null);
	}

	/**
	 * Requests the favourites array. The reply reaches ARRAY_CONTENT_LIST_LOADED with arg1 equal
	 * to the favourites id and fills the menu.
	 */
	@Override
	public void onShowFavouriteClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onShowFavouriteClick()");

		GetArrayContentListParams contentListParams = new GetArrayContentListParams(0);
		contentListParams.setContentType("FAVOURITES");
		contentListParams.setCategoryID(Constants.EMBEDDED_IDS.favourites);
		contentListParams.setCategoryName("PLAYER");
		contentListParams.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.array.hits"));
        contentListParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
        contentListParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
        contentListParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
		ServerDataManager.getInstance().requestGetArrayContentList(contentListParams);
		
	}

	/**
	 * Stops keep-alive, then fills the menu from cache or requests the data. Episodes use the
	 * season list of their category, and other content uses the similar-contents list; each reply
	 * later fills the same menu.
	 */
	@Override
	public void onShowSimilarContentClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onShowSimilarContentClick()");

		this.clearKeeAlive();
		if(mIsEpisode){
            if(MyConstants.LOG_IS_ENABLED)
                Log.v("MyTag", "InfinityPlayerActivity - mIsEpisode");

            if(ServerDataManager.getInstance().getDataModel().getContentList(mSelectedMedia.getCustomData().optInt("categoryId")) == null){
                GetContentListParams contentParams = new GetContentListParams(String.valueOf(mSelectedMedia.getCustomData().optInt("categoryId")));
                contentParams.setContentType("SEASON");
                contentParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
                contentParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
                contentParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());

                contentParams.setCategoryName(NavigationTracker.getSectionTitle().get(0));

                if (ServerDataManager.getInstance().getDataModel().getUser() != null) {
                    contentParams.setIsAnonymous(false);
                } else {
                    contentParams.setIsAnonymous(true);
                }

                ServerDataManager.getInstance().requestGetContentList(contentParams);
                // Tells GET_CONTENT_LIST_LOADED that this list is for the menu, not for finding
                // mCurrentData.
                isForAdditionalView = true;
            } else {
                setMenuMoreEpisodesArrayContent();
            }
		} else {
            if(MyConstants.LOG_IS_ENABLED)
                Log.v("MyTag", "InfinityPlayerActivity - !mIsEpisode");

			if(ServerDataManager.getInstance().getDataModel().getSimilarContents(mSelectedMedia.getCustomData().optInt("contentId")) != null){
				setMenuSimilarArrayContent();
			}else {
				GetSimilarContentsParams params = new GetSimilarContentsParams();
				params.setContentId(mSelectedMedia.getCustomData().optInt("contentId"));
                params.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
                params.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
				params.setContentType("VOD");
				params.setCallerPage("LEAFPAGE");
				ServerDataManager.getInstance().requestGetSimilarContents(params);
			}
		}
	}

	@Override
	public void onShowDescriptionClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - InfinityPlayerActivity - onShowDescriptionClick()");

		mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_DESCRIPTION, mSelectedMedia.getCustomData().optString("description"));
	}

	@Override
	public void onCloseViewClick() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - onCloseViewClick()");

		mAdditionPlayerView.setVisibility(View.INVISIBLE);
		mPlayerView.lockPlayerControllerVisible(null, false, true);
	}

	/**
	 * Online, it reads the episode map and shows the previous and next labels with episode
	 * numbers, hiding a label whose id is 0 and wiring taps to goToPreviousEpidose and
	 * goToNextEpidose. Without the map both labels are hidden; offline the whole series view is
	 * hidden.
	 */
	@Override
	public void setNextPrevEpisode() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setNextPrevEpisode()");

        TextView nextEpisodeTV, prevEpisodeTV;

        if(currentNetworkStatus==null)
			currentNetworkStatus=NetworkUtil.getConnectivityStatus(this, true);

        if(currentNetworkStatus !=NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){
            HashMap<String, Integer> hm = (HashMap<String, Integer>) getIntent().getExtras().get("PREVIOUS_NEST_EPISODE");
            TextView titleEpisode = (TextView) findViewById(R.id.titleEpisodeTextView);
            if(titleEpisode != null )
                titleEpisode.setText(getIntent().getExtras().getString("TITLE_EPISODE"));

            prevEpisodeTV = (TextView) mSeriesAdditionalView.findViewById(R.id.previousEpisodeTextView);
            nextEpisodeTV = (TextView) mSeriesAdditionalView.findViewById(R.id.nextEpisodeTextView);

            if(hm == null){
                prevEpisodeTV.setVisibility(View.GONE);
                nextEpisodeTV.setVisibility(View.GONE);
            } else {
                // Reading a key that is missing from the map would unbox null, so all five keys
                // are expected together.
                mPrevEpisodeContentId = hm.get("PREV_CONTENT_ID").intValue();
                mNextEpisodeContentId = hm.get("NEXT_CONTENT_ID").intValue();
                mCategoryIdSerie = hm.get("CATEGORY_ID").intValue();
                int prevEpisodeNumber = hm.get("PREV_EPISODE_NUM").intValue();
                int nextEpisodeNumber = hm.get("NEXT_EPISODE_NUM").intValue();

                if(mPrevEpisodeContentId == 0){
                    prevEpisodeTV.setVisibility(View.GONE);
                } else {
                    prevEpisodeTV.setText(String.format(getString(R.string.prev_episode_title), prevEpisodeNumber));
                }
                if(mNextEpisodeContentId == 0){
                    nextEpisodeTV.setVisibility(View.GONE);
                } else {
                    nextEpisodeTV.setText(String.format(getString(R.string.next_episode_title), nextEpisodeNumber));
                }

                prevEpisodeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPreviousEpidose();
                    }
                });

                nextEpisodeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToNextEpidose();

                    }
                });
            }
        } else {
            mSeriesAdditionalView.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Downloads ignore network changes. On mobile data the warning shows and its OK resumes
	 * playback. On Wi-Fi all network dialogs close and playback resumes unless casting remotely.
	 * With no connection, stop data is stored, playback pauses and a no-connection dialog opens.
	 */
	@Override
	public void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE connectionType) {
		if(!mIsFromDownload) {     
			connection_type = connectionType;
			
			switch (connectionType)
			{
			case TYPE_MOBILE :
				// Dismisses the no-connection dialog first so the two network dialogs never
				// overlap.
				if (nonetworkdialog.isShowing())
					nonetworkdialog.dismiss();

				if (!network3gdialog.isShowing()) {
                    network3gdialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.3g"));
                    network3gdialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							network3gdialog.dismiss();
							mPlayerView.start();
						}
					});
					network3gdialog.show(getSupportFragmentManager(), "CONNECTION_DIALOG");
				}
                break;
			case TYPE_WIFI :
				if (network3gdialog != null) {
					if (network3gdialog.isShowing())
						network3gdialog.dismiss();
				}
					
				if (nonetworkdialog.isShowing())
					nonetworkdialog.dismiss();

				if (noNetworkDialogPhone != null) {
					if (noNetworkDialogPhone.isShowing())
						noNetworkDialogPhone.dismiss();
				}
				
				if (!remotecasting)
					mPlayerView.start();
				
				InfinityApplication.log.d("TYPE_WIFI- init()");
					
				break;

			case TYPE_NOT_CONNECTED:
				removeVideoCastConsumer();
                // Only stores and logs the stop data; doStopContent, which also calls stopContent,
                // is not used here.
                updateStopContent(Constants.getChannel());

                mPlayerView.pause();
				
				// The helper receives both dialogs and the last phone dialog, and returns the
				// phone dialog so a later Wi-Fi event can dismiss it.
				noNetworkDialogPhone = DialogUtils.showNoConnectionDialog(this, network3gdialog, nonetworkdialog, noNetworkDialogPhone);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Shows the watch-next view once the position enters the final stretch given by
	 * Utils.toSeconds(NotificationTime). Details must be loaded, the view hidden and the network
	 * up. The countdown gets the remaining time, for example duration 3000000 at position 2990000
	 * gives 10000 in the player's units.
	 */
	private void dispalyWatchNextEpisode(int duration, int currentPosition){
		if(mCanDisplayWatchNextEpisode){
			
			if(currentNetworkStatus==null)
				currentNetworkStatus=NetworkUtil.getConnectivityStatus(this, true);
			
			if(currentNetworkStatus !=NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED){
			
				if(mAggregatedContentDetails != null && mCastManager != null && mWatchNextEpisodeView.getVisibility() != View.VISIBLE && currentPosition >= duration - Utils.toSeconds(NotificationTime)){
                    if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - currentPosition >= autoPlay");

					if(mWatchNextEpisodeView.canBeDispalyed()){
                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - mWatchNextEpisodeView.canBeDispalyed()");

						Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.watch_next_epidoe_slide_in_up);
						mWatchNextEpisodeView.setVisibility(View.VISIBLE);
						mWatchNextEpisodeView.startAnimation(slide);
						disablePlayerView();
						// The countdown starts once; later ticks inside the window leave it
						// running.
						if(!mWatchNextEpisodeView.isStartCountDown())
							mWatchNextEpisodeView.startCountDown(duration-currentPosition);
					}
				}
			}
		}
	}
	
	/**
	 * Hides the controller and keeps it hidden after system UI changes or touches. The touch
	 * listener returns false, so touches still reach the player view.
	 */
	private void disablePlayerView(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - disablePlayerView()");

		mPlayerView.setVisibilityPlayerController(View.GONE);
		mPlayerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				mPlayerView.setVisibilityPlayerController(View.GONE);
			}
		});
		mPlayerView.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPlayerView.setVisibilityPlayerController(View.GONE);
				return false;
			}
		});
		
	}
	/**
	 * Skipped for live and PPV streams and after the first launch. The episode map, details,
	 * source content and season id are passed on, and this screen finishes.
	 */
	private void goToEndPlayerActivity(){
		if(!mIsLive && !mIsPPV && mNumGoToEndPlayer==0){
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - goToEndPlayerActivity()");

			mNumGoToEndPlayer++;
			Intent intent = new Intent(InfinityPlayerActivity.this, EndPlayerActivity.class);
			HashMap<String, Integer> hm = (HashMap<String, Integer>) getIntent().getExtras().get("PREVIOUS_NEST_EPISODE");
			intent.putExtra("PREVIOUS_NEST_EPISODE", hm);
			intent.putExtra("extra_aggregated_details", getIntent().getSerializableExtra("extra_aggregated_details"));
            intent.putExtra("extra_source_content", getIntent().getSerializableExtra("extra_source_content"));
			intent.putExtra("extra_season_content_id", getIntent().getExtras().getInt("extra_season_content_id"));
			startActivity(intent);
			finish();			
		}
	}
	
	/**
	 * Reports the current viewing, marks the switch and selects the previous episode. While
	 * casting, cast-channel details are requested, leading to
	 * GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED; otherwise episode details are requested, leading
	 * to GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED and then the rights and CDN steps.
	 */
	private void goToPreviousEpidose(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - goToPreviousEpidose()");

		if(mCastManager != null && mCastManager.isConnected() && !mIsFromDownload) {
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(10)");
			
			doStopContent((double)((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		}else{
			
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(11)");
			
			doStopContent((double)((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.getChannel());
		}
		// Set after the stop report and before the request, so the replies take the episode-switch
		// paths and the coming onPause does not report or finish.
		mPrevEpdisodeClick =true;	
		selectedEpisodeContentId = mPrevEpisodeContentId;
		selectedCategorytId = mCategoryIdSerie;
		if(mCastManager != null && mCastManager.isConnected()){
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mPrevEpisodeContentId);
			paramsAggregated.setChannel(ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
			ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(paramsAggregated);	
		} else {
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(selectedEpisodeContentId);
			ServerDataManager.getInstance().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
		}
	}
	
	/**
	 * Same flow as goToPreviousEpidose, targeting mNextEpisodeContentId.
	 */
	private void goToNextEpidose(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - goToNextEpidose()");

		if(mCastManager != null && mCastManager.isConnected() && !mIsFromDownload) {
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(12)");

            doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		}else{
            if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(13)");

            doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.getChannel());
		}
		mNextEpdisodeClick =true;	
		selectedEpisodeContentId = mNextEpisodeContentId;
		selectedCategorytId = mCategoryIdSerie;
		if(mCastManager != null && mCastManager.isConnected()){
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mNextEpisodeContentId);
			paramsAggregated.setChannel(ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
			ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(paramsAggregated);	
		} else {
			GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mNextEpisodeContentId);
			ServerDataManager.getInstance().requestEpisodeGetAggregatedContentDetails(paramsAggregated);
		}
	}

    /*
     * This method check if watch next episode is available
     */
	private void setParamtersForWatchNextEpisode(){
        // Only turns the watch-next view off, never back on. For example, a movie, or an episode
        // whose next id is 0, disables it.
        if (MyConstants.LOG_IS_ENABLED)
            Log.v("MyTag", "InfinityPlayerActivity - setParamtersForWatchNextEpisode()");

		if(!mIsEpisode || !(mNextEpisodeContentId >0))
			mCanDisplayWatchNextEpisode = false;
	}	

	
	/**
	 * For PPV, schedules an automatic stop report and close. The delay comes from the
	 * extra_expiration_date extra minus the CDN system time, or the current time when no CDN data
	 * is cached, multiplied by 1000 before posting. postDelayed runs a non-positive delay as soon
	 * as possible.
	 */
	private void startTimeForCloseplayer(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - startTimeForCloseplayer()");

		long expirationDate = this.getIntent().getExtras().getLong("extra_expiration_date", 0);

        int cp_id = Integer.parseInt(CDNUtils.getCpIdFromVariants(mAggregatedContentDetails.getVariantsList(), Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS));
        CDNData cdnData = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id);

		long timestampGetCdn; 
		
		if(cdnData != null){
			timestampGetCdn = cdnData.getSystemTime();
		} else {
			timestampGetCdn = System.currentTimeMillis();
		}
		
		
		
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				// The cast channel is used while connected, otherwise the default channel.
				if((mCastManager != null && mCastManager.isConnected())){
                    if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(14)");

                    doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : 0)*100), ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
					finish();

				} else {
                    if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity -> doStopContent(15)");

                    doStopContent((double) ((mPlayerView != null ? mPlayerView.getCurrentPosition() : mStartPositionForSelectedMedia)*100), Constants.getChannel());
					finish();
				}
				
			}
		};	
		
		long timeDelay = expirationDate-timestampGetCdn;

		handler.postDelayed(runnable, timeDelay*1000);
		
	}


	/**
	 * Episodes load their SERIES list unless it is cached. The reply, with isForAdditionalView
	 * false, finds mCurrentData; a cached list fills the other-episodes menu directly.
	 */
	private void doCallInfinity(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - doCallInfinity()");


		if(mIsEpisode){

            if(ServerDataManager.getInstance().getDataModel().getContentList(mSelectedMedia.getCustomData().optInt("categoryId")) == null){
				GetContentListParams contentParams = new GetContentListParams(String.valueOf(mSelectedMedia.getCustomData().optInt("categoryId")));
                contentParams.setContentType("SERIES");
                contentParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
                contentParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
                contentParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
				String categoryname = "";
				// Falls back to an empty category name when no section title is tracked.
				if(NavigationTracker.getSectionTitle() != null && NavigationTracker.getSectionTitle().size() > 0){
					categoryname = NavigationTracker.getSectionTitle().get(0);
				}
				contentParams.setCategoryName(categoryname);
                if(ServerDataManager.getInstance().getDataModel().getUser() != null) {
                    contentParams.setIsAnonymous(false);
                }else {
                    contentParams.setIsAnonymous(true);
                }
				ServerDataManager.getInstance().requestGetContentList(contentParams);
			} else {
				setMenuMoreEpisodesArrayContent();
			}

		}
	}
	
	/**
	 * Puts the cast cp id into the custom data and rebuilds the media from the URL-decoded
	 * urlManifest as a buffered stream with the smooth-streaming MIME type, keeping the metadata.
	 * For example, %2F in the stored URL becomes /. On an encoding or JSON error the media object
	 * is not rebuilt.
	 */
	private void addNewCpidToMediaInfo(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - addNewCpidToMediaInfo()");

		JSONObject customData;
		try {
            customData = mSelectedMedia.getCustomData();
            customData.put("cp_id", mCpIdCC);
            String urlManifest = customData.getString("urlManifest");

            mSelectedMedia = new MediaInfo.Builder((URLDecoder.decode(urlManifest, "UTF-8")))
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setContentType("application/vnd.ms-ss")
					.setMetadata(mSelectedMedia.getMetadata())
					.setCustomData(customData).build();
					
		} catch (UnsupportedEncodingException | JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Requests VOD CDN data for the cast cp id on the cast channel; the reply reaches
	 * GET_CDN_DATA_LOADED with msg.arg1 holding a cp id.
	 */
	private void callGetCdnCC(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - callGetCdnCC()");

		GetCDNParams paramsCDN = new GetCDNParams();
		paramsCDN.setContentId(String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")));
		paramsCDN.setCpId(mCpIdCC);
		paramsCDN.setType("VOD");
		paramsCDN.setChannel(ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		ServerDataManager.getInstance().requestGetCDN(paramsCDN);
	}
	
	/**
	 * Clears the cast marker so the reply is not treated as a cast hand-off, and requests VOD CDN
	 * data for the SS variant's cp id.
	 */
	private void callGetCdn(int contentId){
		isCdnFromChromecast = false;
		GetCDNParams paramsCDN = new GetCDNParams();
		
		ArrayList<Variant> vl;
		
		vl = mAggregatedContentDetails.getVariantsList();

		
		paramsCDN.setContentId(String.valueOf(contentId));
		paramsCDN.setCpId(CDNUtils.getCpIdFromVariants(vl, Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS));
		paramsCDN.setType("VOD");
		ServerDataManager.getInstance().requestGetCDN(paramsCDN);
	}
	
	/**
	 * Requests the current content's details on the cast channel; the reply reaches
	 * GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED or its FAILED case.
	 */
	private void callGetAggregatedContentDetailsCC() {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - callGetAggregatedContentDetailsCC()");

		GetAggregatedContentDetailsParams paramsAggregated = new GetAggregatedContentDetailsParams(mSelectedMedia.getCustomData().optInt("contentId"));
		paramsAggregated.setChannel(ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
		ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(paramsAggregated);
	}
	
	/**
	 * Builds the Handler on the main looper and registers it for server replies. Each case checks
	 * msg.arg1 against the relevant content, category, cp or favourites id, because the same
	 * listener also receives replies meant for other screens.
	 */
	private void initHandlerInfinity() {
        mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
                super.handleMessage(msg);
				switch (msg.what) {
					case Constants.Message.GET_CONTENT_LIST_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_CONTENT_LIST_LOADED");

                        InfinityApplication.log.d("app.label.filters.tags", "INFPLAYER GET_CONTENT_LIST_LOADED");
                        // A content list keyed by either the content id or the category id is
                        // accepted.
                        if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId") || msg.arg1 == mSelectedMedia.getCustomData().optInt("categoryId")){
                            if(isForAdditionalView) {
                                isForAdditionalView = false;
                                setMenuMoreEpisodesArrayContent();
                            } else {
                                // Linear scan for the playing content; the first matching item
                                // becomes mCurrentData.
                                for(GenericData item : ServerDataManager.getInstance().getDataModel().getContentList(mSelectedMedia.getCustomData().optInt("categoryId"))){
                                    if(item.getContentId() == mSelectedMedia.getCustomData().optInt("contentId")){
                                        mCurrentData = item;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
					case Constants.Message.ARRAY_CONTENT_LIST_LOADED: { // GET_ARRAY_CONTENT_LIST_LOADED

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> ARRAY_CONTENT_LIST_LOADED");

                        // msg.obj is the cache key of the array; a null key falls back to the
                        // favourites id in setMenuFavouritesArrayContent.
                        if(msg.arg1 == Constants.EMBEDDED_IDS.favourites ){

							if(msg.obj != null){
								setMenuFavouritesArrayContent(msg.obj.toString());
							}else {
								setMenuFavouritesArrayContent("");
							}

						}else if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId")){

							ContentArrayAdapter adapter = new ContentArrayAdapter(InfinityPlayerActivity.this, 0, ServerDataManager.getInstance().getDataModel().getArrayContentList((String) msg.obj), null, true);
							adapter.setHideRating(true);
                            mMenuSimilarArray.setIsForPlayer(true);
							mMenuSimilarArray.setAdapter(adapter);
							mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, adapter);
						}
						break;
					}
					case Constants.Message.SET_FAVORITE_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> SET_FAVORITE_LOADED");

                        // favourite was already flipped when the request went out, so a true value
                        // shows the remove label.
                        if(favourite){
							mAdditionPlayerView.setTextFavourite(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.player.menu.removeFavourite").toString());
						} else {
							mAdditionPlayerView.setTextFavourite(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.player.menu.addFavourite").toString());
						}

						break;
                    }
					case Constants.Message.GET_SIMILAR_CONTENTS_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_SIMILAR_CONTENTS_LOADED");

                        if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId")){
	
							setMenuSimilarArrayContent();
						
						}
						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_AGGREGATED_CONTENT_DETAILS_LOADED");

                        // During normal playback the new details set up assets and the live or PPV
                        // layout; during an episode switch they go on to a rights check.
                        if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId")){
							mAggregatedContentDetails = (AggregatedContentDetails) msg.obj;
							if(!mNextEpdisodeClick && !mPrevEpdisodeClick)
								setupGetAggregatedContentDetails();
							else
								loadRights(mAggregatedContentDetails.getVariantsList(), msg.arg1);
						}

						break;
					}case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED");

                        // Only the rights reply for the selected episode continues to the play
                        // check.
                        if(msg.arg1 == selectedEpisodeContentId){
							performPlayCheck(selectedEpisodeContentId);
						}
						break;
					}
					case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED");

                        // Any rights failure closes the player.
                        finish();
						break;
					}
					case Constants.Message.GET_KEEPALIVE_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_KEEPALIVE_LOADED");

                        // The one-shot timer has fired; it is dropped so scheduledKeepAlive builds
                        // a fresh pair using the interval from the reply. For example, a reply of
                        // 30 schedules the next call after 30000 ms.
                        if(keepAliveTimer!=null){
							keepAliveTimer.purge();
							keepAliveTimer.cancel();
							keepAliveTimer = null;
							
							keepAliveTask.cancel();
							keepAliveTask = null;
						}
						scheduledKeepAlive(false);
						break;
					}
					
					// After a failed keep-alive, the next try uses the interval from the
					// properties instead of the reply.
					case Constants.Message.GET_KEEPALIVE_FAILED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_KEEPALIVE_FAILED");

                        if(keepAliveTimer!=null){
							keepAliveTimer.cancel();
							keepAliveTimer = null;

							keepAliveTask.cancel();
							keepAliveTask = null;
						}
						scheduledKeepAlive(true);
						break;
					}
					
					case Constants.Message.GET_CDN_DATA_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_CDN_DATA_LOADED");

                        // During an episode switch, a reply matching the selected episode's SS cp
                        // id or the cast cp id starts playback. The plain path goes through
                        // startPlayer and the switch path through startPlayerEpisode; any
                        // exception is printed and nothing starts.
                        if(selectedEpisodeContentId > 0){
			                try {
								if(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId) != null && String.valueOf(msg.arg1).equalsIgnoreCase(CDNUtils.getCpIdFromVariants(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getVariantsList(), Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS)) || String.valueOf(msg.arg1).equalsIgnoreCase(mCpIdCC)){
                                    if(!mNextEpdisodeClick && !mPrevEpdisodeClick){
                                        startPlayer("VOD", "CATALOGUE", SKIN_EPISODE);
                                    } else {
                                        startPlayerEpisode("VOD", "CATALOGUE", SKIN_EPISODE);
                                    }
			                    }
							} catch (Exception e)  {
								e.printStackTrace();
							}
			
		                } else {
							// Otherwise the reply may belong to the cast hand-off. It is matched
							// against the SS cp id of the current details, or of the player init
							// data when no details are loaded, and only while isCdnFromChromecast
							// is set.
							ArrayList<Variant> vl;
							
							if(mAggregatedContentDetails != null)
								vl = mAggregatedContentDetails.getVariantsList();
							else							
								vl = ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVariantsList();
							
							String cp_id = CDNUtils.getCpIdFromVariants(vl, Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS);
							if(String.valueOf(msg.arg1).equalsIgnoreCase(cp_id) && isCdnFromChromecast){
								isCdnFromChromecast = false;
								boolean okResult = false;
								// The last result meta entry decides the outcome. OK adds the cast
								// cp id to the media and proceeds through connectedToChromecast.
								for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(Integer.parseInt(cp_id)).getHead().getMeta()){
									if(meta.name.equals("result"))
										okResult = meta.Content.equals("OK");
								}
								
								if(okResult) {
									addNewCpidToMediaInfo();
									connectedToChromecast();
								} else {
								 	// On a rejected hand-off, local playback pauses and the cast
								 	// session disconnects. The first code meta entry is turned
								 	// into a message, shown in a dialog (tablet or phone style)
								 	// whose positive button resumes local playback; no message
								 	// means no dialog.
								 	mPlayerView.pause();
									dismissLoadingDialog();
									if(mCastManager != null)
										mCastManager.disconnect();
									
									String strError = "";
									for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(Integer.parseInt(cp_id)).getHead().getMeta()) {
										if(meta.name.equals("code")) {
											strError = meta.Content;
											break;
										}
									}
							
									String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);
									
									if(messageError != null){
										if(InfinityPlayerActivity.this.getResources().getBoolean(R.bool.isTablet)){
											GenericDialog dialog = new GenericDialog(new GenericDialog.GenericDialogListener() {
												
												@Override
												public void onPositiveButtonPressed() {
													mPlayerView.start();
												}
												
												@Override
												public void onNegativeButtonPressed() {}
											});
											dialog.setMessage(messageError);
											dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
										}else {
	
											CustomAlertDialog noConnectionDialog = CustomAlertDialog.makeDialog(
												InfinityPlayerActivity.this, null, 
												messageError, false, true, true, "OK", "Annulla", 17, false, false, 
												new CustomAlertDialog.CustomAlertDialogListener() {
													@Override
													public void onPositiveButtonPressed() {
														mPlayerView.start();
											    	}
													
													@Override
													public void onNegativeButtonPressed() {}
											});
											noConnectionDialog.show();
										}
									}
								}
							}
						}

						break;
					}
					case Constants.Message.GET_CDN_DATA_FAILED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_CDN_DATA_FAILED");

                        // A failed CDN request for the cast hand-off ends the cast session; other
                        // failures are ignored here.
                        ArrayList<Variant> vl;
						
							if(mAggregatedContentDetails != null)
								vl = mAggregatedContentDetails.getVariantsList();
							else							
								vl = ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVariantsList();
							
							
							
							if (String.valueOf(msg.arg1).equalsIgnoreCase(CDNUtils.getCpIdFromVariants(vl, Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS))
									&& isCdnFromChromecast)	{
							mCastManager.disconnect();
						}
						
						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED");

                        // Details for the current, previous or next episode are accepted. The
                        // first variant's cp id becomes mCpIdCC, and CDN data is requested with
                        // it.
                        if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId") || msg.arg1 == mPrevEpisodeContentId || msg.arg1 == mNextEpisodeContentId ){
							AggregatedContentDetails aggregatedContentDetailsCC = (AggregatedContentDetails) msg.obj;
							mAggregatedContentDetailsCC = aggregatedContentDetailsCC;
                            mCpIdCC = aggregatedContentDetailsCC.getVariantsList().get(0).getCp_id();
							callGetCdnCC();
						}

						break;
					}
					case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED");

                        // When the current content's cast-channel details fail, the cast session
                        // is ended and the player closes.
                        if(msg.arg1 == mSelectedMedia.getCustomData().optInt("contentId")){
							if (CastManager.isConnected()) {
								mCastManager.stopApplication();
								mCastManager.disconnect();
							}
							finish();
						}

						break;
					}
					case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED: {

                        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - handleMessage() -> GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED");

                        // The episode's details replace the current ones. Rights are loaded first
                        // when none are cached for the selected episode; otherwise the play check
                        // runs at once.
                        mAggregatedContentDetails = (AggregatedContentDetails) msg.obj;

						if(ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId) == null){
							loadRights(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(selectedEpisodeContentId).getVariantsList(), selectedEpisodeContentId);
						} else {
							performPlayCheck(selectedEpisodeContentId);
						}

						break;
					}
					default:
						break;
				}
			}
		};
		
		if (mHandler != null) {
			ServerDataManager.getInstance().addBaseMessageListener(mHandler);
		}
	}
	
	/**
	 * Sets the watch-next rule, builds subtitle and audio assets once (skipped when mAssets
	 * already exists), then derives the live and PPV flags. PPV also schedules the automatic
	 * close.
	 */
	private void setupGetAggregatedContentDetails(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setupGetAggregatedContentDetails()");

		setParamtersForWatchNextEpisode();
		
		if(mAssets == null){
			
			ArrayList<Variant> listaVariants = mAggregatedContentDetails.getVariantsList();
			ArrayList<Asset> assets = new ArrayList<Asset>();
            ArrayList<Asset> assetsAudio = new ArrayList<Asset>();

	    	int count = 0;
	    	// A NO SUB entry with id 0, active by default, is added only when subtitles exist. For
	    	// example, two languages give NO SUB as 0, then the two SUB entries as 1 and 2.
	    	if(listaVariants.get(0).getSubtitlesLangList().size() > 0){
	    		Asset asset = new Asset();
	    		asset.name = "NO SUB";
	    		asset.isActive = true;
	    		asset.assetType = Asset.ASSET_TYPE.SUBTITLE;
	    		asset.subtitleId = "";
	    		asset.url = "";
	    		asset.id = 0;
	    		assets.add(asset);
	    		count = 1;
	    	}
	    	for(SubtitlesLang subtitle : listaVariants.get(0).getSubtitlesLangList()){
	    		Asset asset = new Asset();
	    		asset.name = "SUB " + subtitle.getSubtitleLangName().toUpperCase();
	    		asset.isActive = false;
	    		asset.assetType = Asset.ASSET_TYPE.SUBTITLE;
	    		asset.subtitleId = subtitle.getSubtitleId();
	    		asset.url = ServerDataManager.getInstance().getSubtitleUrl(mSelectedMedia.getCustomData().optInt("contentId"),subtitle.getSubtitleId(),"");
	    		asset.id = count;
	    		assets.add(asset);
	    		count++;
	    	}

			count = 0;
			// Audio ids restart at 0 and only the first audio track starts active.
			for(AudioLang audioL : listaVariants.get(0).getAudioLangList()){
				Asset asset = new Asset();
				asset.name = audioL.getAudioLangName();
				asset.isActive = count == 0;
				asset.assetType = Asset.ASSET_TYPE.AUDIO;
				asset.audioId = audioL.getAudioId();
				asset.isPreferred = audioL.getIsPreferred();
				asset.arrayKey = new String[]{};
				asset.value = "";
				assetsAudio.add(asset);
				count++;
			}
        	mAssets = assets;
			mAssetsAudio = assetsAudio;
        	setAsset();
		}
		
		mIsLive = mAggregatedContentDetails.getVariantsList().get(0).getContentType().equals("LIVE");
        mIsPPV = mAggregatedContentDetails.getVariantsList().get(0).getContentType().equals("PPV");
        if (mIsPPV) {
            startTimeForCloseplayer();
            setLayoutForLivePPV();
        }

        if(mIsLive){
            setLayoutForLivePPV();
        }
	}

	
	/**
	 * Starts the chosen episode in StartPlayerActivity when the cached CDN result is OK, passing
	 * the stream URL, cp ids, details and any bookmark above 0. When casting, remote playback
	 * stops and the episode is marked to play remotely. A non-OK VOD result shows the decoded
	 * error instead.
	 */
	private void startPlayerEpisode(String videoType, String section, int skin){

        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - startPlayerEpisode()");

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean okResult = false;

        int cp_id;
        // The cast cp id takes precedence; without it, the SS variant's cp id is parsed from the
        // current details.
        if(mCpIdCC!=null && !mCpIdCC.isEmpty()){
            cp_id = Integer.valueOf(mCpIdCC);
        }else{
            cp_id = Integer.parseInt(CDNUtils.getCpIdFromVariants(mAggregatedContentDetails.getVariantsList(), Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS));
        }

		for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()){
            if(meta.name.equals("result"))
                okResult = meta.Content.equals("OK");
        }

        if(okResult){

            String url = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();

            Intent intent = new Intent(InfinityPlayerActivity.this, StartPlayerActivity.class);

            // IllegalStateException from stopping the cast is printed and the hand-off continues.
            if(mCastManager != null && mCastManager.isConnected()){

                try {
                    this.mCastManager.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // The target id is chosen again from the click flags so it matches the pending
                // switch.
                if(mNextEpdisodeClick) {
                    selectedEpisodeContentId = mNextEpisodeContentId;
                } else {
                    selectedEpisodeContentId = mPrevEpisodeContentId;
                }
                intent.putExtra("extra_content_id", selectedEpisodeContentId);
                intent.putExtra("should_play_remote", true);
                if(mCpIdCC != null && !mCpIdCC.isEmpty()) {
                    intent.putExtra("extra_aggregated_details", mAggregatedContentDetailsCC);
                } else {
                    intent.putExtra("extra_aggregated_details", mAggregatedContentDetails);
                }
            } else {
                if(mNextEpdisodeClick) {
                    intent.putExtra("extra_content_id", mNextEpisodeContentId);
                } else {
                    intent.putExtra("extra_content_id", mPrevEpisodeContentId);
                }
                intent.putExtra("should_play_remote", false);
                intent.putExtra("extra_aggregated_details", mAggregatedContentDetails);

            }
            intent.putExtra("extra_cp_id", cp_id);
            if(mCpIdCC != null && !mCpIdCC.isEmpty()){
                intent.putExtra("extra_cp_id_cc", mCpIdCC);
            }
            intent.putExtra("is_episode", true);

            // A bookmark is passed only when rights data exists and holds a positive value.
            if(ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId) != null) {
                AggregatedContentRightsData rightsData = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(selectedEpisodeContentId);
                if(rightsData.getBookmark() > 0)
                    intent.putExtra("extra_bookmark", rightsData.getBookmark());
            }
            intent.putExtra("extra_content_type", getIntent().getExtras().getString("CONTENT_TYPE"));
            intent.putExtra("extra_category_id", mCategoryIdSerie);
            intent.putExtra("extra_season_content_id", getIntent().getExtras().getInt("extra_season_content_id"));
            intent.putExtra("video_url", url);
            startActivityForResult(intent, 0);
            finish();

        } else {
            if(videoType.equals("VOD")){

                String strError = "";
                for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()){
                    if(meta.name.equals("code")) {
                        strError = meta.Content;
                        break;
                    }
                }

                String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);

                if(messageError != null){
                    if(isTablet){
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(messageError);
                        dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                    }else {	
                        CustomAlertDialog noConnectionDialog = CustomAlertDialog.makeDialog(
                                this, null, 
                                messageError, false, true, true, "OK", "Annulla", 17, false, false, null);
                        noConnectionDialog.show();
                    }
                }
            }
        }
	}
	
	/**
	 * When the cached CDN result is OK, opens WatchNextEpisodeActivity with the episode map, video
	 * type, section and skin, then finishes. A non-OK VOD result shows the decoded error in a
	 * tablet or phone dialog; other types show nothing.
	 */
	public void startPlayer(String videoType, String section, int skin) {

        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - startPlayer()");

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean okResult = false;

        int cp_id;
        if(mCpIdCC!=null && !mCpIdCC.isEmpty()){
            cp_id = Integer.valueOf(mCpIdCC);
        }else{
            cp_id = Integer.parseInt(CDNUtils.getCpIdFromVariants(mAggregatedContentDetails.getVariantsList(), Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS));
        }

        for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()){
            if(meta.name.equals("result"))
                okResult = meta.Content.equals("OK");
        }

        if(okResult){

            HashMap<String, Integer> hm = (HashMap<String, Integer>) getIntent().getExtras().get("PREVIOUS_NEST_EPISODE");
            Intent intent = new Intent(this, WatchNextEpisodeActivity.class);
            intent.putExtra("PREVIOUS_NEST_EPISODE", hm);
            intent.putExtra("VIDEO_TYPE", videoType);
            intent.putExtra("EPISODE_SECTION", section);
            intent.putExtra("SKIN", skin);
            startActivity(intent);
            finish();

        } else {
            if(videoType.equals("VOD")){

                String strError = "";
                for(MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()){
                    if(meta.name.equals("code")) {
                        strError = meta.Content;
                        break;
                    }
                }

                String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);

                if(messageError != null){
                    if(isTablet){
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(messageError);
                        dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                    }else {
                        CustomAlertDialog noConnectionDialog = CustomAlertDialog.makeDialog(
                                this, null,
                                messageError, false, true, true, "OK", "Annulla", 17, false, false, null);
                        noConnectionDialog.show();
                    }
                }
            }
        }
    }


    /**
     * Requests the rights check; the reply reaches GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED or
     * its FAILED case.
     */
    protected void loadRights(ArrayList<Variant> variantList, int contentId) {

        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - loadRights()");

		ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(variantList, contentId);

	}
	
	
	/**
	 * Decides from the first content info's contract flags whether the episode may play on the
	 * current network. An allowed case requests CDN data, on the cast channel when connected; a
	 * blocked Wi-Fi or mobile case shows a courtesy dialog, and any other connection type does
	 * nothing.
	 */
	protected void performPlayCheck(int contentId) {
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - performPlayCheck()");

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		
		boolean visibleWIFI = false, visible3G = false;
		
		// A flag of 1, s or S allows playback on that network. For example, Wi-Fi S and 3G 0 on
		// mobile data lead to the no-play-over-3G dialog.
		if(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equals("1")
				|| ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTabletWIFI().equalsIgnoreCase("s"))
			visibleWIFI = true;

		if(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equals("1")
				|| ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto().getSTRPCTablet3G().equalsIgnoreCase("s"))
			visible3G = true;

		NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getApplication()).getCurrentConnectionType();
		
		if((visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) || (visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE)){

			// The CDN reply must take the episode branch of GET_CDN_DATA_LOADED, not the cast
			// hand-off branch.
			isCdnFromChromecast = false;
			GetCDNParams paramsCDN = new GetCDNParams();
			paramsCDN.setContentId(String.valueOf(contentId));
			paramsCDN.setCpId(CDNUtils.getCpIdFromVariants(ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getVariantsList(), Constants.VIDEO_CONTAINER_TYPE.VARIANT_VIDEO_TYPES.SS));

            if(CastManager.isConnected()){
                paramsCDN.setChannel(ServerDataManager.getInstance().getDataModel().getStringProperty("app.channelCC"));
            }else{
                paramsCDN.setChannel(Constants.CHANNEL);
            }
			paramsCDN.setType("VOD");
			ServerDataManager.getInstance().requestGetCDN(paramsCDN);
			
		}else {
			if(!visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI){
				
				if(isTablet){
					GenericDialog dialog = new GenericDialog();
					dialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"));
					dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
				}else {
					CustomAlertDialog noConnectionDialog = CustomAlertDialog.makeDialog(
							this, 
							null, 
							ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"), false, true, true,  "OK", "Annulla", Gravity.CENTER, false, false,
							null);			    
					noConnectionDialog.show();
				}
			}
			
			if(!visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE){
				
				if(isTablet){
					GenericDialog dialog = new GenericDialog();
					dialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayover3G"));
					dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
				}else {
					CustomAlertDialog noConnectionDialog = CustomAlertDialog.makeDialog(
							this, 
							null, 
							ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayover3G"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false,
							null);
					noConnectionDialog.show();
				}
			} 
		}
	}

	/**
	 * Fills the menu from the similar contents cached for the playing content id.
	 */
	protected void setMenuSimilarArrayContent(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setMenuSimilarArrayContent()");

        ContentArrayAdapter adapter = new ContentArrayAdapter(InfinityPlayerActivity.this, 0, ServerDataManager.getInstance().getDataModel().getSimilarContents(mSelectedMedia.getCustomData().optInt("contentId")), null);
		adapter.setHideRating(true);
		mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, adapter);

	}

	/**
	 * An empty or null key falls back to the array cached under the favourites id.
	 */
	private void setMenuFavouritesArrayContent(String key){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setMenuFavouritesArrayContent()");

		ContentArrayAdapter adapter;
		if(key != null && !key.isEmpty()) {
			adapter = new ContentArrayAdapter(InfinityPlayerActivity.this, 0, ServerDataManager.getInstance().getDataModel().getArrayContentList(key), null);
		} else {
			adapter = new ContentArrayAdapter(InfinityPlayerActivity.this, 0, ServerDataManager.getInstance().getDataModel().getArrayContentList(String.valueOf(Constants.EMBEDDED_IDS.favourites)), null);
		}
		adapter.setHideRating(true);
		mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_FAVORITES, adapter);
	}

	/**
	 * Fills the other-episodes menu from the category's cached list. Choosing an episode stores
	 * its id in the data model and closes the player.
	 */
	protected void setMenuMoreEpisodesArrayContent(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - setMenuMoreEpisodesArrayContent()");

        mMenuSimilarArray.forceHeight(false);
		MoreEpisodesContentArrayAdapter adapter = new MoreEpisodesContentArrayAdapter(InfinityPlayerActivity.this, 0, ServerDataManager.getInstance().getDataModel().getContentList(mSelectedMedia.getCustomData().optInt("categoryId")), null);
		adapter.setHideRating(true);

        mMenuSimilarArray.setIsForPlayer(true);
		mMenuSimilarArray.setAdapter(adapter);
		mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_OTHER_EPISODES, adapter);

		mMenuSimilarArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener() {
			
			@Override
			public void onTitleClicked() {}
			
			@Override
			public void onMoreClicked() {}
			
			@Override
			public void onContentSelected(ArrayList<GenericData> mDataList, GenericData selectedContent) {
				ServerDataManager.getInstance().getDataModel().setSelectedEpisodeId(selectedContent.getContentId());
				InfinityPlayerActivity.this.finish();
			}
		});
	}

	/**
	 * Toggles favourite and sends it. Episodes take their ids from mCurrentData, adding series or
	 * season ids only when those are non-null and non-zero; with mCurrentData still null only the
	 * flag goes out. Other content uses the playing content id as VOD.
	 */
	private void addFavorite() {
		SetFavoriteParams params = new SetFavoriteParams();
		params.setChannel(Constants.CHANNEL);
		GenericData sourceContent = mCurrentData;
		if(mIsEpisode){
			
			if (sourceContent != null) {
                if (sourceContent.getSeriesId() != null && sourceContent.getSeriesId() != 0) {
                    params.setSeriesId(sourceContent.getSeriesId());
                    params.setSeriesContentId(sourceContent.getSeriesContentId());
                }
                if (sourceContent.getSeasonId() != null && sourceContent.getSeasonId() != 0) {
                    params.setSeasonId(sourceContent.getSeasonId());
                    params.setSeasonContentId(sourceContent.getSeasonContentId());
                }
                params.setContentId(sourceContent.getContentId());
                params.setContentType(sourceContent.getContentType());
            }
			
			
			if (favourite) {
				params.setIsFavorite("N");
				favourite = false;
			} else {
				params.setIsFavorite("Y");
				favourite = true;
			}
		} else {
			params.setContentId(mSelectedMedia.getCustomData().optInt("contentId"));
			params.setContentType("VOD");
			if(!favourite){
				params.setIsFavorite("Y");
				favourite = true;
			}else {
				favourite = false;
				params.setIsFavorite("N");
			}

		}
		
		ServerDataManager.getInstance().requestSetFavorite(params);
	}
	
	/**
	 * A null channel falls back to the default one. A negative position is ignored unless the
	 * stream is live or PPV. Otherwise the stop data is stored, stopContent is sent, and the
	 * timing is reset so the next report measures from now.
	 */
	private void doStopContent(double currentPos, String channel){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - doStopContent()");

        if(channel == null)
			channel = Constants.getChannel();

		if(currentPos >= 0 || mIsLive || mIsPPV){
			updateStopContent(channel);
			ServerDataManager.getInstance().stopContent(null);
			
			fruitionTime = 0;
			startupTime = 0;
			start = System.currentTimeMillis();
			mPauseTime = 0;
			mstartPauseTime = 0;
		}
	}
	
	/**
	 * Builds the stop report from the player. The bookmark is the position, or 0 for live, PPV or
	 * a finished movie. The vision percentage is position times 100 over duration, capped at 100,
	 * and divided by 100 on channels containing chrome. For example, 30000 of 60000 gives 50, or
	 * 0.5 on such channels.
	 */
	private void updateStopContent(String channel){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - updateStopContent()");

        boolean startFruitionTiming = mPlayerView.isCompleted();
		boolean videoPaused = false;
		
		long bookmark = 0 ;
		double totalDuration = 0;
		double currentPos = 0;
		double visionPerc = 0;
		
		if(mPlayerView != null) {
			if (!mIsLive && !mIsPPV) {

				if (mPlayerView != null) {
					bookmark = mPlayerView.getCurrentPosition();
				}else {
					bookmark = 0;
				}

				if (mPlayerView != null) {
						totalDuration = mPlayerView.getDuration();
				} else {
						totalDuration = mPlayerView.getDuration() * 1000;
				}

				currentPos = (mPlayerView != null ? mPlayerView.getCurrentPosition() : 0) * 100;
			} else {
				bookmark = 0;
				totalDuration = 0;
				currentPos = 0;
			}
			
			if(mMovieFinished)
				bookmark = 0;
			
			visionPerc = currentPos/totalDuration;

			if(visionPerc > 100)
				visionPerc = 100;

			// Live and PPV give 0 over 0, which is NaN, and this check replaces it with 0.
			if(currentPos == 0)
				visionPerc = 0;
			
			if(channel.trim().toLowerCase().contains("chrome"))
				visionPerc = visionPerc/100;
		}
		
		// Fruition time is now minus start minus pauses, also minus startupTime on non-cast
		// channels, clamped to 0 and, for catalogue content, to the duration. For example, 100000
		// elapsed, 2000 startup and 8000 paused give 90000.
		if((startFruitionTiming && !videoPaused) || wasinCasting){
			
			if(channel.trim().toLowerCase().contains("chrome"))
				fruitionTime = System.currentTimeMillis() - start - mPauseTime;
			else {
				wasinCasting = false;
				fruitionTime = System.currentTimeMillis() - start - startupTime - mPauseTime;
			}
			
			if(fruitionTime < 0)
				fruitionTime = 0;
			
			if(mPlayerView != null && fruitionTime > mPlayerView.getDuration() && (!mIsLive & !mIsPPV))
				fruitionTime = mPlayerView.getDuration();

			// Clears the completion flag so the next report does not count the same completion
			// again.
			mPlayerView.setIsCompleted(false);
		}

        // Restores the media from the extras, or from the cast session, when it was never set,
        // since the content id is read from it.
        if(mSelectedMedia == null){
            mSelectedMedia = CastUtils.bundleToMediaInfo(getIntent().getBundleExtra("MEDIA_INFO"));
            if(mSelectedMedia == null){
                if(CastManager.isCasting()){
                    mSelectedMedia = mCastManager.getMediaInfo();
                }
            }
        }

        StopContentParams params = new StopContentParams();
        params.setContentId(mSelectedMedia.getCustomData().optInt("contentId"));

        if(getIntent().getBooleanExtra("extra_is_trailer", false)){
            params.setType("TRAILER");
        }else{
            params.setType("VOD");
        }
        params.setSection("CATALOGUE");
        
        params.setBookmark(String.valueOf(bookmark));
        params.setChannel(channel);
        params.setSo_id("");
        // The delta threshold carries fruitionTime in ms.
        params.setDeltaThreshold(String.valueOf(fruitionTime));

        params.setVisionPercentage(visionPerc);
        
        // The same values are stored through CDNUtils and written to the quality log.
        CDNUtils.storeCDN(mSelectedMedia.getCustomData().optInt("contentId"), params.getType(), "CATALOGUE", String.valueOf(bookmark), String.valueOf(fruitionTime), visionPerc, channel);

        Utils.addVideoQualityLogging("", String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")), String.valueOf(mSelectedMedia.getCustomData().optInt("contentId")),
		params.getType(), String.valueOf(startupTime), String.valueOf(bufferTime), "", String.valueOf(bookmark), String.valueOf(fruitionTime), "", "", "",
		"", "", "", "", "");
		
	}

    /**
     * Builds subtitle and audio assets from the cast media's custom-data JSON and hands them to
     * the player. NO SUB is active when no last subtitle language is known or it equals NO SUB; a
     * subtitle is active when its name matches that language, and ids run from 1.
     */
    private void updateAudioAndSubs(MediaInfo mSelectedMedia){

        if(mSelectedMedia != null) {
            ArrayList<Asset> assets = new ArrayList<>();
            JSONArray jsonArraySubtitles = mSelectedMedia.getCustomData().optJSONArray("subtitlesLangList");
            int count = 1;

            if(jsonArraySubtitles != null && jsonArraySubtitles.length() > 0){
                JSONObject lastSubInfo = mSelectedMedia.getCustomData().optJSONObject("lastSubInfo");
                String lastSubLanguage = null;
                if(lastSubInfo!=null){
                    lastSubLanguage= lastSubInfo.optString("Language");
                }

                Asset assetnosub = new Asset();
                assetnosub.name = "NO SUB";
                assetnosub.isActive = lastSubLanguage == null || (lastSubLanguage != null && lastSubLanguage.equalsIgnoreCase("NO SUB"));
                assetnosub.assetType = Asset.ASSET_TYPE.SUBTITLE;
                assetnosub.subtitleId = "";
                assetnosub.url = "";
                assetnosub.id = 0;
                assets.add(assetnosub);

                String contentId = mSelectedMedia.getCustomData().optString("contentId");

                for (int i = 0; i < jsonArraySubtitles.length(); i++) {
                    JSONObject jsonObject = jsonArraySubtitles.optJSONObject(i);
                    if (jsonObject != null) {
                        String subtitleLangName = jsonObject.optString("subtitleLangName");
                        String subtitleId = jsonObject.optString("subtitleId");
                        Asset asset = new Asset();
                        asset.name = subtitleLangName != null ? "SUB " + subtitleLangName.toUpperCase() : "";
                        asset.isActive = lastSubLanguage != null && lastSubLanguage.equalsIgnoreCase(subtitleLangName);
                        asset.assetType = Asset.ASSET_TYPE.SUBTITLE;
                        asset.subtitleId = subtitleId != null ? subtitleId : "";
                        // A content id that is not numeric makes parseInt throw; the asset then
                        // keeps no URL.
                        try {
                            asset.url = ServerDataManager.getInstance().getSubtitleUrl(Integer.parseInt(contentId), subtitleId, null);
                        } catch (Exception e) {
                        }
                        asset.id = count;
                        assets.add(asset);
                        count++;
                    }
                }
            }

            JSONArray jsonArrayAudio = mSelectedMedia.getCustomData().optJSONArray("audioLangList");
            count = 0;

            // An audio track is active when its id matches lastLangSelected.
            if(jsonArrayAudio != null && jsonArrayAudio.length() > 0){
                String lastLangSelected = mSelectedMedia.getCustomData().optString("lastLangSelected");
                for (int i = 0; i < jsonArrayAudio.length(); i++) {
                    JSONObject jsonObject = jsonArrayAudio.optJSONObject(i);
                    String audioLangName = jsonObject.optString("audioLangName");
                    String audioId = jsonObject.optString("audioId");
                    String isPreferred = jsonObject.optString("isPreferred");
                    Asset asset = new Asset();
                    asset.name = audioLangName != null ? audioLangName : "";
                    asset.isActive = lastLangSelected != null ? lastLangSelected.equalsIgnoreCase(audioId) : (count == 0);
                    asset.assetType = Asset.ASSET_TYPE.AUDIO;
                    asset.audioId = audioId != null ? audioId : "";
                    if(isPreferred != null){
                        asset.isPreferred = isPreferred;
                    }
                    asset.arrayKey = new String[]{};
                    asset.value = "";
                    assets.add(asset);
                    count++;
                }
            }

            mPlayerView.setAsset(assets);

        }
    }


    /**
     * Sends one keep-alive for the playing content, using the player init data's video type or
     * VOD. Downloads send nothing. When fired by the timer it runs on the Timer thread, not the
     * main thread.
     */
    private void keepAlive(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - keepAlive()");

		if (mSelectedMedia != null) {
			InfinityApplication.log.d("KEEP ALIVE");
			KeepAliveParams params = new KeepAliveParams();
			params.setChannel(Constants.CHANNEL);
			params.setContentId(mSelectedMedia.getCustomData().optInt("contentId"));
			
			if(ServerDataManager.getInstance().getDataModel().getPlayerInitData() != null && !ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVideoType().isEmpty()){
				params.setType(ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVideoType());
			}else {
				params.setType("VOD");
			}
			
			params.setNoRefresh("N");
			if(!mIsFromDownload){
				ServerDataManager.getInstance().requestKeepAlive(params);
			}
		}
	}

    /**
     *
     * @param timeFromProperty - TRUE -> timer will take the time from properties file; FALSE -> timer will take the time from the KeepAlive response.
     */
    private void scheduledKeepAlive(boolean timeFromProperty){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - scheduledKeepAlive()");

		InfinityApplication.log.d("KEEP ALIVE INIT");
		if(keepAliveTimer==null){
			
			keepAliveTimer = new Timer();
			keepAliveTask = new TimerTask() {
				@Override
				public void run() {
					keepAlive();
				}					
			};
		}
		if(timeFromProperty) {
            try {
                timeKeepAlive = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.player.keepalive.timer") * 1000;
            } catch (Throwable e1) {
                timeKeepAlive = 60000;
            }
        }else {
			timeKeepAlive = ServerDataManager.getInstance().getDataModel().getKeepAliveData().getKeepAlive() * 1000;
		}

        if(timeKeepAlive != 0){
            keepAliveTimer.schedule(keepAliveTask, timeKeepAlive);
        }else {
            keepAliveTimer.cancel();
            keepAlive();
        }
    }

	/**
	 * Cancels and drops both objects so the next schedule builds a fresh timer and task.
	 */
	private void clearKeeAlive(){
        if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "InfinityPlayerActivity - clearKeeAlive()");

		if(keepAliveTimer!=null){
			keepAliveTimer.purge();
			keepAliveTimer.cancel();
			keepAliveTimer = null;
			
			keepAliveTask.cancel();
			keepAliveTask = null;
		}
	}
    
    /**
     * An incoming call runs closeActivity, which reports a stop only while casting, and then
     * finishes the player. Other call states are ignored.
     */
    class TeleListener extends PhoneStateListener {
    	@Override
    	public void onCallStateChanged(int state, String incomingNumber) {
    		super.onCallStateChanged(state, incomingNumber);
    	
    		switch (state) {
    		case TelephonyManager.CALL_STATE_RINGING:
    	
    			isStateRinging = true;
    			closeActivity();
    			finish();
    			break;
    		}
    	}
    }
    
    
    /**
     * Forwards to onNetworkChanged only when the application's recorded connection type is unknown
     * or differs from the fresh status. For example, recorded Wi-Fi and a fresh mobile status
     * produce onNetworkChanged(TYPE_MOBILE).
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			NetworkUtil.NETWORK_CONNECTION_TYPE currentConnectionType = InfinityApplication.getInstance().getRealCurrentConnectionType();
			NetworkUtil.NETWORK_CONNECTION_TYPE connectionType = NetworkUtil.getConnectivityStatus(context, true);
			
			if(currentConnectionType == null || !currentConnectionType.equals(connectionType)) {
				onNetworkChanged(connectionType);
			}				
		}
	}
}
