/*
 * Plays one content item full screen, either locally through a VOPlayer drawn on a VOSurfaceView
 * or remotely on a Google Cast receiver, and keeps the on-screen controls, the subtitle and audio
 * menu and the episode navigation in step with whichever player is active. onCreate reads the
 * intent and preferences and builds the views; surfaceCreated then creates and prepares the local
 * player, onPrepared calls internalStart, and a 500 ms progress timer keeps calling
 * internalUpdateProgress. Server replies arrive as messages on mResponseHandler and Cast events
 * arrive through the CastConsumer, and both push the same shared fields, mainly mPlaybackPosition,
 * mDuration, mAssets and the episode ids. Leaving playback goes through stopContent, whose
 * doStopContent flag lets the viewing report go out once per playback. A keep-alive request then
 * repeats for as long as the server keeps answering.
 */
package it.mediaset.premiumplay.telvanex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;
import com.telvanex.common.VOUtils;
import com.telvanex.drm.VOWidevineAgent;
import com.telvanex.voplayer.VOAudioTrack;
import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.adapter.MoreEpisodesContentArrayAdapter;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastConsumer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.cast.PremiumRouterCallback;
import it.mediaset.premiumplay.cast.mediaroutedialog.CustomDialogFactory2;
import it.mediaset.premiumplay.data.NetworkService;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.AggregatedContentDetails;
import it.mediaset.premiumplay.data.model.AggregatedContentRightsData;
import it.mediaset.premiumplay.data.model.AreaContratto;
import it.mediaset.premiumplay.data.model.CDNData;
import it.mediaset.premiumplay.data.model.ContentInfo;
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
import it.mediaset.premiumplay.dialog.CustomAlertDialog;
import it.mediaset.premiumplay.dialog.DialogUtils;
import it.mediaset.premiumplay.dialog.GenericDialog;
import it.mediaset.premiumplay.discretix.EndPlayerActivity;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.WatchNextEpisodeActivity;
import it.mediaset.premiumplay.discretix.controller.DownloadController;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.adapters.PlayerSettingsAdapter;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.WatchNextEpisodeView;
import it.mediaset.premiumplay.discretix.secureplayer.utils.CountdownTimerUtils;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.discretix.view.AdditionalPlayerView;
import it.mediaset.premiumplay.download.DownloadManager;
import it.mediaset.premiumplay.download.ManifestParser;
import it.mediaset.premiumplay.download.SubtitleDownloader;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;
import it.mediaset.premiumplay.navigation.NavigationTracker;
import it.mediaset.premiumplay.utils.CDNUtils;
import it.mediaset.premiumplay.utils.NetworkUtil;
import it.mediaset.premiumplay.utils.Utils;
import it.mediaset.premiumplay.widget.ContentArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class OrcaPlayerActivity extends AppCompatActivity implements View.OnClickListener, VOPlayer.OnInfoListener, VOPlayer.OnPreparedListener, VOPlayer.OnSeekCompleteListener,
        VOPlayer.OnCompletionListener, VOPlayer.OnVideoSizeChangedListener, VOPlayer.OnBufferingUpdateListener, VOPlayer.OnDownloadUpdateListener, VOPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener,
        SurfaceHolder.Callback, Animation.AnimationListener, WatchNextEpisodeView.WatchNextEpisodeInterface, AdditionalPlayerView.AdditionalPlayerViewInterface {

    private static final String TAG = OrcaPlayerActivity.class.getSimpleName();

    /* UI management */
    private static final long ANIMATION_DURATION = 200; // ms
    /**
     * Set by requestCdnForCCast and cleared by performPlayCheck. The CDN-loaded handler reads it
     * to tell a CDN reply meant for the Cast receiver from one meant for local playback, and
     * clears it once it has used it.
     */
    private boolean isCdnFromChromecast;
    /**
     * Overlay menu for favourites, similar or other episodes and the description.
     * setupAdditionalView builds it inside mPlayerLayout, so it fades in and out with the
     * controls.
     */
    private AdditionalPlayerView mAdditionPlayerView;
    private Asset mAssetSelectedAudio, mAssetSelectedSubtitle;
    /**
     * addSubtitleAssets clears this when the content is not an episode or has no next episode.
     * displayWatchNextEpisode checks it before showing the countdown panel.
     */
    private boolean mCanDisplayWatchNextEpisode = true;

    protected CastConsumer mCastConsumer;
    protected CastManager mCastManager;
    /**
     * Series category taken from the episode map's CATEGORY_ID. It is used to request the episode
     * list and to match content-list replies in the response handler.
     */
    private int mCategoryId;

    /**
     * Details used for local playback. They come from the intent or from a later
     * GET_AGGREGATED_CONTENT_DETAILS reply.
     */
    private AggregatedContentDetails mContentDetails;
    /**
     * Details requested on the Cast channel. Its HD cp id fills mCpIdCC, and both are used to
     * build the MediaInfo that is loaded on the receiver.
     */
    private AggregatedContentDetails mContentDetailsCC;

    /**
     * Serializable map from the intent. Its keys are CATEGORY_ID, ORDER_ID, PREV/NEXT_CONTENT_ID
     * and PREV/NEXT_EPISODE_NUM, and a value of 0 means there is no such neighbour.
     * updateEpisodeInfo rewrites these keys after an episode change while casting.
     */
    private Map<String, Integer> mEpisodeMap;
    /* ChromeCast */
    protected int mListenerId;
    /**
     * Neighbour episode ids read from mEpisodeMap; 0 means none. goToEpisode copies one of them
     * into mSelectedEpisodeContentId.
     */
    private int mNextEpisodeContentId;
    private int mOrderId;
    /**
     * Last known playback position in milliseconds. It starts from the intent bookmark, is
     * refreshed from the local or remote player, and is the bookmark that updateStopContent
     * reports.
     */
    protected int mPlaybackPosition;
    private RelativeLayout mPlayerLayout;
    /**
     * Set by goToEpisode. Together with mNextEpisodeClick it makes the details and CDN replies
     * continue into the episode-start path instead of the plain start path.
     */
    private boolean mPrevEpisodeClick;
    private int mPrevEpisodeContentId;
    private int mSeasonContentId;
    /**
     * Episode that navigation wants to play. A value above 0 sends GET_CDN_DATA_LOADED down its
     * episode branch.
     */
    private int mSelectedEpisodeContentId;
    /**
     * Cast MediaInfo whose custom data supplies contentId, contentType, cp_id and description.
     * getContentId reads from it first, so replacing it changes which replies the handler accepts.
     */
    private MediaInfo mSelectedMedia;
    /**
     * Lower-case language word, such as "ita" taken from the asset name "SUB ITA". setSubtitle and
     * loadRemoteMedia match it as a substring against asset names.
     */
    private String mSubtitleLang;
    /**
     * Measures how long the content has actually been watched. It is created on the first full
     * buffer, paused whenever playback stalls, and its elapsed time is copied into mDeltaThreshold
     * for the stop-content report.
     */
    private CountdownTimerUtils mThresholdTimer;
    private WatchNextEpisodeView mWatchNextEpisodeView;
    /**
     * Created in createRouterCallback during onStart. It stays null when no CastManager existed
     * then.
     */
    private MediaRouter mMediaRouter;

    /**
     * Drives the repeating keep-alive. Each server reply cancels and nulls this timer so that
     * scheduledKeepAlive can build a fresh one, since a TimerTask can be scheduled only once.
     */
    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    /**
     * Options shown in the settings list. When subtitles exist, index 0 is the NO SUB entry and
     * indexes 1..n are the subtitles in variant order, which the subtitle download callback relies
     * on. Audio tracks are appended after them.
     */
    protected List<Asset> mAssets = new ArrayList<>();

    /**
     * Passed to setSubtitleCustomCSSStyling. It draws subtitle text centred and white on a
     * transparent background, with a thin half-transparent dark outline built from four offset
     * shadows.
     */
    private static final String CSS_SUBTITLES_STYLE =
            ".text-srt {" + "color: white !important;" + "background-color: rgba(0, 0, 0, 0) !important;" + "text-shadow: -1px 0 rgba(0, 0, 0, 0.5), 0 1px rgba(0, 0, 0, 0.5), 1px 0 rgba(0, 0, 0, 0.5), 0 -1px rgba(0, 0, 0, 0.5) !important;" +
                    "text-align: center !important;" + "vertical-align: top !important;" + "}";

    /* Dialogs */
    private GenericDialog network3gdialog = GenericDialog.get3gDialog();
    /**
     * Both dialogs are shown and dismissed by onNetworkChanged and
     * DialogUtils.showNoConnectionDialog as the connection type changes.
     */
    private GenericDialog nonetworkdialog = GenericDialog.getNoConnDialog();

    /* media info */
    private ImageButton mPlayPauseBtn = null;
    /**
     * Icons swapped by setPlayPauseBtnState: the play icon while paused and the pause icon while
     * playing.
     */
    private Drawable mPlayBtnDrawable = null;
    private Drawable mPauseBtnDrawable = null;
    private SeekBar mSeekbar = null;
    private ImageView mFastBackwardBtn = null;
    private ImageView mFastForwardBtn = null;

    private VOSurfaceView mDisplaySurface = null;
    private TextView mMediaTitleView = null;
    /**
     * While this layout is visible the surface is kept under the UI. setNotification and
     * onAnimationEnd check it before lowering the UI again.
     */
    private FrameLayout mNotificationLayout = null;

    private TextView mElapsedTimeTxt = null;
    private TextView mDurationTxt = null;

    private RelativeLayout mPlayerContainerView = null;
    private MediaRouteButton mMediaRouteButton = null;
    private ImageView mExitButton = null;
    private ImageView mSettingsButton = null;
    private ListView mSettingsListView = null;
    private View mEpisodeControls = null;
    private ImageView mPlayerSplashView = null;
    private GestureDetector mGestureDetector = null;
    /**
     * Non-null only while ticking. updatePlayerStatus checks for null so that it does not start a
     * second timer while casting.
     */
    private ProgressUpdateCDT mProgressUpdateTimer = null;

    /* mediaplayer & surface view */
    private VOPlayer mMediaPlayer = null;
    /**
     * preparePlayback refuses to run while this is false, so a phone-idle broadcast that arrives
     * with no surface does nothing.
     */
    private boolean mSurfaceCreated = false;
    /**
     * Set in internalStart. Until then seekTo ignores every request, including seekbar drags made
     * while the player is still preparing.
     */
    private boolean mCanSeek = false;
    private boolean mLoopingPlayback = false;
    /**
     * Tells onResume whether to resume. onPause clears it and internalPause sets it again only if
     * the player was actually playing.
     */
    private boolean mWasPlaying = false;
    /**
     * Switched off while the user drags the seekbar, so the buffering notification does not flash
     * during scrubbing.
     */
    private boolean mBufferingIndicationEnabled = true;

    /* display mode */
    private int mCurrentDisplayMode = 0;

    /* controls view */
    private int mJumpAllowedRangeStartTime = -1;
    /**
     * Optional seek window checked by both seekbar callbacks. A bound that is 0 or less is not
     * enforced, and the default -1 therefore allows any position.
     */
    private int mJumpAllowedRangeEndTime = -1;

    /**
     * PLAY means the button shows the play icon, so playback is paused. PAUSE means it shows the
     * pause icon, so playback is running.
     */
    private enum PlayPauseBtnState {
        PLAY, PAUSE, DISABLE
    }

    /**
     * togglePlayPause reads this cached state instead of asking the player, so it has to be kept
     * current through setPlayPauseBtnState.
     */
    private PlayPauseBtnState mPlayPauseState = PlayPauseBtnState.DISABLE;

    /**
     * Stored as the tag of mPlayerLayout. The animation callbacks move it between the ready and
     * transition states, and toggleControlsVisibility reads it to decide whether to show or hide.
     */
    private enum ControlsState {
        UI_READY_TO_SHOW, UI_READY_TO_HIDE, UI_SHOWING, UI_HIDING
    }

    /* player state */
    private enum PlayerState {
        /**
         * preparePlayback moves the state to INIT, internalStart to PLAYBACK, onError to ERROR and
         * onCompletion to COMPLETED.
         */
        NONE, INIT, PLAYBACK, ERROR, COMPLETED
    }

    private PlayerState mPlayerState = PlayerState.NONE;

    /**
     * Duration in milliseconds. It starts as the content-info duration times 1000, is replaced by
     * the player's duration in onPrepared, and while casting by the receiver's duration after a
     * successful load.
     */
    private int mDuration = 0;
    /**
     * internalCleanUp resets or releases the player only once this is true.
     */
    private boolean isPlayerPrepared = false;

    /**
     * While true, updateMediaControls leaves the cursor where it is. Set on a 0 % local buffer or
     * the receiver's buffering state.
     */
    private boolean isBuffering = false;

    /* custom settings */
    private boolean mResetOnly = false; // Do not release the
    // mediaplayer at cleanup
    private String mDrmLicenseAcquisitionUrl = null;

    /**
     * Proxy values come from the preferences first. extractInfoFromIncomingIntent then overrides
     * all three when the intent carries a full set.
     */
    private String mProxyUrl = null;
    private int mProxyPort = 0;
    private int mProxyType = 0; // No proxy
    /**
     * An intent-supplied FaaS database path. When present it wins over the default file used by
     * setPlayerCustomModes.
     */
    private String mDbFaasOffline = null;
    private boolean mFaasOfflineEnabled = false;

    /**
     * 0 keeps the player default. Values 1..7 come from the setCodecType preference and are passed
     * to the player as the CodecType custom mode.
     */
    private int mCodecType = 0; // Default

    /* live seeking */
    private int[] mLiveSeekingWindow = null;
    /**
     * The window filled by handleDurationChange is an int pair of start and end of the seekable
     * range. seekTo offsets positions by its start when live seeking is enabled.
     */
    private boolean mLiveSeekingEnabled = false;
    /**
     * When true, the elapsed label shows a negative distance from the live edge instead of time
     * from the start.
     */
    private boolean mLiveSeekingMode = false;

    /* scrubbing */
    private boolean mbIsScrubbingAvailable = false;
    /**
     * Scrubbing state for seekTo. mFirstSeek marks the first drag step, mPlayingBeforeSeek
     * remembers whether to resume on release, and mLastSeekStep records whether the latest step
     * was the final one.
     */
    private boolean mFirstSeek = true;
    private boolean mPlayingBeforeSeek = false;
    private boolean mLastSeekStep = false;
    private boolean mScrubbingEnabled = false;

    /* Video Experience */
    private int mVideoExperienceEffectValue = 50;
    /**
     * Last applied video-experience mode and value. mVideoExpHandler reapplies them shortly after
     * playback starts.
     */
    private int mVideoExperienceEffectMode = 0;

    /**
     * Download-and-play parameters. loadAppPreferences fills the delay and smart-delay choice, and
     * startPlaybackIfDownloadTriggerTimeIsReached compares the trigger with mDownloadedDuration.
     */
    private String mDlOriginalUri = null; // Contains the original uri
    // while downloading
    private boolean mUseSmartDelayForDownload = false;
    private int mStartDelayForDownload = -1;
    private long mDlTimeTriggerForPlaybackStart = -1;
    private boolean mDownloadPlaybackStarted = false;

    private long mDownloadedDuration = 0;

    /* variables retrieved from the intent or prefs */
    private String mContentTitle = null;
    /**
     * Flags read from the intent that decide which lifecycle paths report stop content, use the
     * local server or show episode controls.
     */
    private boolean mIsTrailer = false;
    private boolean mIsFromNotification = false;
    private boolean mIsFromDownload = false;
    private boolean mIsEpisode = false;
    private String mAudioTrackName = null;

    /**
     * Set when an audio change is sent to the receiver. It makes internalUpdateProgress skip
     * updates until updatePlayerStatus has restored the position and cleared it.
     */
    private boolean skipCastPositionUpdate = false;

    /**
     * True while a route was picked automatically during an ongoing cast. It keeps
     * onApplicationConnected from treating the reconnection as a new hand-off.
     */
    private boolean autoCCastReconnection = false;
    /**
     * HD cp id for the Cast channel, kept as a string. The empty default means none, and several
     * paths parse it with Integer.parseInt.
     */
    private String mCpIdCC = "";
    /**
     * Set once a cast session ends. onPause and onDestroy then skip their local stop-content
     * reporting.
     */
    private boolean wasInCasting = false;
    /**
     * Marks the first remote play of a session, when toggleCastingPlayPause records the start time
     * and duration for the stop-content report.
     */
    private boolean firstPlay = true;
    private boolean wasInPause = false;
    /**
     * Forces the reported bookmark to 0 so that finished content starts from the beginning next
     * time.
     */
    private boolean mMovieFinished = false;
    private boolean isActivityVisible = true;
    private boolean mStopContentFromOnPause = false;
    private boolean mStopContentFromOnClose = false;
    /**
     * Set from the first variant's content type. Both hide the transport controls and report a 0
     * bookmark.
     */
    private boolean mIsLive = false;
    private boolean mIsPPV = false;
    private boolean mNextEpisodeClick;
    /**
     * Remembers whether the pending content-list request came from the menu, so its reply fills
     * the episode menu instead of looking up mCurrentData.
     */
    boolean isForAdditionalView = false;
    /**
     * Current episode's entry from the series list. addFavorite takes series and season ids from
     * it.
     */
    private GenericData mCurrentData = null;
    /**
     * Local favourite state. addFavorite flips it before the request is sent, and the SET_FAVORITE
     * reply relabels the menu from it.
     */
    private boolean favourite = false;
    private MediaRouter.Callback mRouterCallback;
    private ContentArray mMenuFavouritesArray;
    private ContentArray mMenuSimilarArray;

    /**
     * Registered in onResume and unregistered in onPause, so network changes are handled only
     * while the screen is in front.
     */
    private ConnectionChangeReceiver mConnectionChangeReceiver = new ConnectionChangeReceiver();
    private CustomAlertDialog noNetworkDialogPhone;
    /**
     * Cast device currently chosen. Its being null is what lets an auto-reconnection pick a route.
     */
    private CastDevice mSelectedDevice;
    /**
     * Modes for getCpId: the current content, the selected episode, or the default lookup.
     */
    private static final int DEFAULT = 1001;
    private static final int CURRENT = 2002;
    private static final int EPISODE = 3003;

    /**
     * Live latency from the intent. -1 means none was passed, and then no LiveLatency custom mode
     * is set.
     */
    private int mLiveLatencyValue = -1;

    /**
     * Single timer thread for auto-hiding the controls; its tasks post their work back to the UI
     * thread. onDestroy cancels it for good, and a cancelled Timer rejects further schedule calls.
     */
    private Timer mAutoHideTimer = new Timer("autoHideTimer");
    private AutoHideControlsTask mAutoHideTask = null;
    private Animation mFadeInAnimation = null;
    private Animation mFadeOutAnimation = null;

    /**
     * Created on the main thread in onCreate. It runs the auto-hide runnables and the PPV expiry.
     */
    private Handler mAsyncHandler = null;
    /**
     * Receives every ServerDataManager reply for this screen. Registered in initResponseHandler
     * and removed in onDestroy.
     */
    private Handler mResponseHandler = null;

    /**
     * Both auto-hide delays are 3 seconds. PROGRESS_UPDATE_TIMER_PERIOD is the progress tick in
     * milliseconds, and NOTIFICATION_TIME is how many seconds before the end the watch-next panel
     * may appear.
     */
    private static final int AUTO_HIDE_DELAY = 3 * 1000; // 3s
    private static final int AUTO_HIDE_SHORT_DELAY = 3 * 1000; // 3s
    private static final int HTTPSTR_DOWNLOAD_DATA_DOWNLOADED_DELTA = 2000;

    private static final int PROGRESS_UPDATE_TIMER_PERIOD = 500;

    private static final int NOTIFICATION_TIME = 25;

    private Uri mMediaUri = null;

    /* profiling on startup time */
    private long startupTime = -1, start = System.currentTimeMillis();
    /**
     * start is the creation time, and startupTime becomes the milliseconds from start until the
     * first full buffer, as set by movieStarted. stopContent resets both after each report.
     */
    private long mStartPauseTime = 0;
    private long mPauseTime = 0;

    /**
     * False while the watch-next panel is up. Taps and the menu key then leave the controls alone.
     */
    private boolean mIsControlsEnabled = true;
    /**
     * One-shot guard for stopContent. It is re-armed by internalStart and internalResume, so
     * pausing in onPause and again in onDestroy still sends a single report.
     */
    private boolean doStopContent = true;
    /* timer management for stop content */
    private long mDeltaThreshold = 0;


    /* for only WatchNextEpisode */
    private long fruitionTime = 0;

    /**
     * Sets up a borderless full-screen window, reads the intent and preferences, and builds the
     * views, so that surfaceCreated can later start playback. The response handler is registered
     * before the intent is parsed because parsing may already send a details request whose reply
     * must not be missed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.v(TAG, "onCreate - " + savedInstanceState);
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        if (null != w) {
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            Log.w(TAG, "onCreate - getWindow returns null");
        }

        // The data store must exist before the handler registration and the requests below.
        ServerDataManager.getInstance().initDataStore(this);
        mAsyncHandler = new Handler();

        initResponseHandler();

        // Preferences are read before the intent so that intent proxy values can override them.
        loadAppPreferences();

        // Any exception while parsing the intent is only printed, and the fields not yet read keep
        // their defaults.
        try {
            extractInfoFromIncomingIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Downloaded content is played through a local server, which onDestroy stops again.
        if (mIsFromDownload) {
            DownloadManager.getInstance().startLocalServer();
        }

        // An online downloaded episode still loads its series list so that the episode menu can be
        // filled.
        boolean isDisconnected = NetworkUtil.getConnectivityStatus(this, true).equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
        if (!isDisconnected) {
            if (mIsFromDownload && mIsEpisode) {
                requestSeriesPlaylist(false);
            }
        }

        // The layout must be inflated before the references are looked up, and setupViews depends
        // on both the references and the intent fields.
        setContentView(R.layout.orca_player_screen);
        getAllUIReferences();
        setupViews();

        /*
         * Hide media controls: Prepare/Create fade-in/out animations
         */
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.1f);
        // Both animations report to this activity. Their start and end callbacks move the
        // ControlsState tag and the surface's UI-on-top flag.
        mFadeInAnimation.setDuration(ANIMATION_DURATION);
        mFadeInAnimation.setAnimationListener(this);
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setDuration(ANIMATION_DURATION);
        mFadeOutAnimation.setAnimationListener(this);
        // Fed by onTouchEvent. A touch-down toggles the controls.
        mGestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
    }

    /**
     * Initialises Cast and builds the consumer and router callback here, before onResume registers
     * them. Without a route selector the cast button is hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Cast.init(getApplicationContext());

        mCastManager = CastManager.getInstance();

        if (mCastManager != null) {
            createCastConsumer();
            createRouterCallback();
            // When the sender disconnects, the companion library is told to stop the remote media.
            mCastManager.setStopOnDisconnect(true);
        }

        if (mCastManager != null && mCastManager.getMediaRouteSelector() != null) {
            setupCastButton();
        } else {
            toggleCastButton(false);
        }
    }

    /**
     * Clears the pause-related flags, registers the Cast listener, the route scan and both
     * broadcast receivers, and then resumes either the local player or the remote status display.
     */
    @Override
    protected void onResume() {
        isActivityVisible = true;
        mStopContentFromOnClose = false;
        mStopContentFromOnPause = false;
        wasInPause = false;
        super.onResume();

        // A fresh random id per visible period; onPause sets it back to 0.
        mListenerId = new Random(System.currentTimeMillis()).nextInt();

        if (!CastManager.isConnected())
            startAutoHideTimer(3000);

        // Cast may have been torn down while paused, so it is initialised again here.
        if (CastManager.getInstance() == null) {
            Cast.init(getApplicationContext());
            mCastManager = CastManager.getInstance();
        }

        // mMediaRouter is null when onStart found no CastManager, and then nothing is registered.
        if (mCastManager != null && mMediaRouter != null) {
            mCastManager.addListener(mCastConsumer, true);
            mMediaRouter.addCallback(mCastManager.getMediaRouteSelector(), mRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }

        // Must stay paired with the unregisterReceiver calls in onPause. The call receiver is
        // registered for two actions and one unregister removes both.
        registerReceiver(mConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(mPhoneCallInfoReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        // The local player is resumed only when no cast session is carrying this content.
        // Downloads always play locally.
        boolean castingAvailable = CastManager.isConnected() && !mIsFromDownload;
        if (mMediaPlayer != null && !castingAvailable) {
            restoreVideoView();
            if (mWasPlaying) {
                internalResume();
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
        }

        if (!castingAvailable && mExitButton != null) {
            mExitButton.setImageResource(R.drawable.exit_player);
        }

        // While casting, the controls are synchronised with the receiver's current state.
        if (castingAvailable) {
            updatePlayerStatus();
        }

    }

    /**
     * Local streaming does not survive leaving the screen: it reports stop content, except for
     * trailers, and finishes. A cast session or a downloaded file keeps running.
     */
    @Override
    protected void onPause() {
        // mWasPlaying is cleared first, and internalPause sets it back only if the player was
        // really playing, so onResume resumes only playback that was running.
        isActivityVisible = false;
        mWasPlaying = false;
        internalPause();
        boolean castingAvailable = CastManager.isConnected() || wasInCasting;
        if (!castingAvailable && !mIsFromDownload) {
            if (!mIsTrailer)
            stopContent("onPause");
            finish();
        }
        // A bookmark is stored only when strictly between 0 and the duration, so a file watched to
        // the end restarts from the beginning.
        if (mIsFromDownload) {
            int bookmark = getCurrentPosition();
            if (bookmark > 0 && bookmark < mMediaPlayer.getDuration()) {
                VideoContainer videoContainer = Utils.getStoredContainer(String.valueOf(getContentId()));
                videoContainer.setBookmark(bookmark);
                DownloadController.serializeVideoContent(videoContainer);
            }
        }
        super.onPause();
        // The Cast listener is kept while connected or casting, so remote status updates still
        // arrive in the background.
        if (!CastManager.isConnected() && !CastManager.isCasting())
            mCastManager.removeListener(mCastConsumer, true);
        unregisterReceiver(mPhoneCallInfoReceiver);
        unregisterReceiver(mConnectionChangeReceiver);
        // Marks this screen as no longer listening.
        mListenerId = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the player, stops the auto-hide timer, the keep-alive and the local server, and
     * reports stop content for local streaming. doStopContent keeps this report from repeating one
     * already sent in onPause.
     */
    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy");
        internalCleanUp();
        mAutoHideTimer.cancel();
        clearKeepAlive();
        if (mIsFromDownload) {
            DownloadManager.getInstance().stopLocalServer();
        }
        boolean castingAvailable = CastManager.isConnected() || wasInCasting;
        if (!castingAvailable && !mIsTrailer && !mIsFromDownload) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                internalPause();
            }
            stopContent("onDestroy");
        }
        // The handler is removed so that replies for other screens no longer reach a destroyed
        // activity.
        if (mResponseHandler != null)
            ServerDataManager.getInstance().removeBaseMessageListener(mResponseHandler);
        if (mCastManager != null) {
            mCastManager.removeListener(mCastConsumer, true);
            mMediaRouter.removeCallback(mRouterCallback);
        }
        super.onDestroy();
    }

    /**
     * closeActivity reports stop and opens the rating screen. When the player was opened from a
     * notification, the home screen is started as well so there is somewhere to return to.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
        if (mIsFromNotification) {
            final Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the additional menu (favourites, similar or other episodes,
        // description) over the controls; its close button hides it again.
        if (keyCode == KeyEvent.KEYCODE_MENU && mAdditionPlayerView != null && mIsControlsEnabled) {
            // A forced show starts no auto-hide timer, so the controls stay up with the menu.
            toggleControlsVisibility(true, false);
            mAdditionPlayerView.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * While connected, the volume keys adjust the receiver's volume instead of the phone's.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (CastManager.isConnected() && mCastManager.isVolumeEvent(event)) {
            return mCastManager.onDispatchVolumeKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Fills the content flags, ids, bookmark, details and optional DRM, proxy and latency settings
     * from the launching intent. Episode fields are read only for streamed episodes.
     */
    private void extractInfoFromIncomingIntent() throws Exception {
        Intent intent = getIntent();
        mMediaUri = intent.getData();
        mIsTrailer = intent.getBooleanExtra("extra_is_trailer", false);
        mIsEpisode = intent.getBooleanExtra("is_episode", false);
        mIsFromDownload = getIntent().getBooleanExtra("extra_is_from_download", false);
        // With no MediaInfo in the intent, a connected sender falls back to the media currently on
        // the receiver.
        mSelectedMedia = CastUtils.bundleToMediaInfo(getIntent().getBundleExtra("extra_media_info"));

        if ((mSelectedMedia == null) && CastManager.isConnected() && !mIsFromDownload) {
            mSelectedMedia = mCastManager.getMediaInfo();
        }
        // Streamed episodes require the PREVIOUS_NEXT_EPISODE map. If it is missing, the unboxing
        // below throws and onCreate's catch leaves the remaining fields at their defaults.
        if (mIsEpisode && !mIsFromDownload) {
            mSelectedEpisodeContentId = intent.getIntExtra("extra_content_id", 0);
            mSeasonContentId = intent.getIntExtra("extra_season_content_id", 0);
            mEpisodeMap = (Map<String, Integer>) getIntent().getSerializableExtra("PREVIOUS_NEXT_EPISODE");
            mCategoryId = (int) mEpisodeMap.get("CATEGORY_ID");
            mOrderId = (int) mEpisodeMap.get("ORDER_ID");
        }

        // The bookmark is in milliseconds, and internalStart passes it to startAt.
        mPlaybackPosition = getIntent().getIntExtra("extra_bookmark", 0);
        Log.d("StopContent", (CastManager.isConnected() ? "cast bookmark=" : "stream bookmark=") + mPlaybackPosition);


        mContentDetails = (AggregatedContentDetails) getIntent().getSerializableExtra("extra_aggregated_details");
        // Without details in the intent they are requested, and the GET_AGGREGATED_CONTENT_DETAILS
        // reply stores them.
        if (mContentDetails == null) {
            ServerDataManager.getInstance().requestGetAggregatedContentDetails(new GetAggregatedContentDetailsParams(getContentId()));
        } else {
            // The content-info duration is multiplied by 1000, for example 5400 becomes 5,400,000
            // ms. onPrepared later replaces it with the player's own value.
            mDuration = mContentDetails.getContentInfoList().get(0).getDuration() * 1000;
            Log.d("StopContent", (CastManager.isConnected() ? "cast duration=" : "stream duration=") + mDuration);
            try {
                Variant contentVariant = mContentDetails.getVariantsList().get(0);
                // Only the first variant is checked. Any content type other than LIVE or PPV
                // leaves both flags false.
                switch (contentVariant.getContentType()) {
                    case "LIVE":
                        mIsLive = true;
                        break;
                    case "PPV":
                        mIsPPV = true;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /* subtitle */
        mSubtitleLang = intent.getStringExtra("extra_selected_subtitle");
        /* audio track */
        mAudioTrackName = intent.getStringExtra("extra_selected_audio_track");
        /* DRM license acquisition url */
        mDrmLicenseAcquisitionUrl = intent.getStringExtra("DrmLicenseAcquisitionUrl");

        // dbFaasOffline and LiveLatency are passed straight into setPlayerCustomModes.
        mDbFaasOffline = intent.getStringExtra("dbFaasOffline");
        mLiveLatencyValue = intent.getIntExtra("LiveLatency", -1);
        /* proxy settings */
        int intentProxyType = intent.getIntExtra("proxyType", -1);
        int intentProxyPort = intent.getIntExtra("proxyPort", -1);
        String intentProxyUrl = intent.getStringExtra("proxyUrl");

        Log.d(TAG, "extractInfoFromIncomingIntent - proxy URL = " + intentProxyUrl + "; proxy port = " + intentProxyPort + "; proxy type = " + intentProxyType);

        // The intent overrides the preference proxy only as a complete set. For example type 1,
        // port 8080 and a URL replace all three, while port -1 keeps the preferences.
        if (intentProxyType > 0 && intentProxyPort > 0 && intentProxyUrl != null) {
            mProxyType = intentProxyType;
            mProxyUrl = intentProxyUrl;
            mProxyPort = intentProxyPort;
        }
    }

    /**
     * Reads the player options from the default shared preferences: looping, proxy, download start
     * delay, live seeking, scrubbing, FaaS offline and codec.
     */
    private void loadAppPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mLoopingPlayback = prefs.getBoolean("autoLoop", false);

        // The proxy label maps to 1 for HTTP, 2 for SOCKS v4 and 3 for SOCKS v5. Any other value
        // becomes 0, which is the existing no-proxy value.
        String proxyTypePref = prefs.getString("proxyType", "No proxy");

        if (proxyTypePref.equals("HTTP")) {
            mProxyType = 1;
        } else if (proxyTypePref.equals("SOCKS v4")) {
            mProxyType = 2;
        } else if (proxyTypePref.equals("SOCKS v5")) {
            mProxyType = 3;
        } else {
            mProxyType = 0;
        }

        mProxyUrl = prefs.getString("proxyURL", null);
        // The port is stored as a string preference. A non-numeric value makes parseInt throw.
        mProxyPort = Integer.parseInt(prefs.getString("proxyPort", "0"));

        // "1 min" gives 60000 ms and "30 s", the default, gives 30000 ms. Any other label switches
        // to the smart delay with -1 as the fixed delay.
        String DlStartDelayP = prefs.getString("DlStartDelay", "30 s");
        if (DlStartDelayP.equalsIgnoreCase("1 min")) {
            mUseSmartDelayForDownload = false;
            mStartDelayForDownload = 60000;
        } else if (DlStartDelayP.equalsIgnoreCase("30 s")) {
            mUseSmartDelayForDownload = false;
            mStartDelayForDownload = 30000;
        } else {
            mUseSmartDelayForDownload = true;
            mStartDelayForDownload = -1;
        }

        mLiveSeekingEnabled = prefs.getBoolean("enableLiveSeeking", true);
        mScrubbingEnabled = prefs.getBoolean("enableScrubbing", true);
        mFaasOfflineEnabled = prefs.getBoolean("enableFaasOffline", false);
        // Codec labels map to 1..7. DEFAULT and unknown labels give 0, which setPlayerCustomModes
        // leaves out of the custom modes.
        String codecTypePref = prefs.getString("setCodecType", "DEFAULT");
        if (codecTypePref.equals("DEFAULT")) {
            mCodecType = 0;
        } else if (codecTypePref.equals("HW-MC-TU")) {
            mCodecType = 1;
        } else if (codecTypePref.equals("HW-MC-NT")) {
            mCodecType = 2;
        } else if (codecTypePref.equals("HW-SF-TU")) {
            mCodecType = 3;
        } else if (codecTypePref.equals("HW-SF-NT")) {
            mCodecType = 4;
        } else if (codecTypePref.equals("SW")) {
            mCodecType = 5;
        } else if (codecTypePref.equals("AMLOGIC")) {
            mCodecType = 6;
        } else if (codecTypePref.equals("HW-MC-TU-TV")) {
            mCodecType = 7;
        } else {
            mCodecType = 0;
        }

        Log.d(TAG, "loadAppPreferences: autoloop " + mLoopingPlayback + " mProxyType " + mProxyType + " mProxyUrl " + mProxyUrl + " proxy port " + mProxyPort);
    }

    /**
     * Looks up every view used by the controls. It must run after setContentView, and later code
     * assumes none of these is null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getAllUIReferences() {
        mPlayerContainerView = (RelativeLayout) findViewById(R.id.player_screen);
        mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
        mPlayerSplashView = (ImageView) findViewById(R.id.player_splash_image);
        mNotificationLayout = (FrameLayout) findViewById(R.id.player_notification_layout);
        mPlayerLayout = (RelativeLayout) findViewById(R.id.mediaplayer_layout);
        mMediaTitleView = (TextView) findViewById(R.id.mediaNameText);
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        mExitButton = (ImageView) findViewById(R.id.exitPlayer);
        mEpisodeControls = findViewById(R.id.player_controller_top_bar_serie);
        mWatchNextEpisodeView = (WatchNextEpisodeView) findViewById(R.id.watch_next_episode_layout);
        mElapsedTimeTxt = (TextView) findViewById(R.id.player_elapsed_txt);
        mSeekbar = (SeekBar) findViewById(R.id.player_seekbar);
        mDurationTxt = (TextView) findViewById(R.id.player_duration_txt);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.player_playpause_btn);
        mFastBackwardBtn = (ImageView) findViewById(R.id.fast_backward_image_view);
        mFastForwardBtn = (ImageView) findViewById(R.id.fast_forward_image_view);
        mSettingsButton = (ImageView) findViewById(R.id.playerSettingsMenuAction);
        mSettingsListView = (ListView) findViewById(R.id.setting_list_view);
    }

    /**
     * Wires the surface, splash image, title, transport buttons, settings list and overlay menu,
     * and leaves the controls disabled until playback begins.
     */
    private void setupViews() {
        // Registering the callback is what leads to surfaceCreated and therefore to player
        // creation, so playback cannot start before this point.
        SurfaceHolder sh = mDisplaySurface.getHolder();
        sh.addCallback(this);

        mDisplaySurface.setSubtitleCustomCSSStyling(CSS_SUBTITLES_STYLE);

        // The splash stays up until the first full buffer or the cast load hides it.
        toggleSplashView(true);
        if (mSelectedMedia != null) {
            // VOD art is stretched to fit, while live and PPV art is centre-cropped.
            mPlayerSplashView.setScaleType(!mIsLive && !mIsPPV ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            ServerDataManager.getInstance().getImage(mPlayerSplashView, String.valueOf(getContentId()), Constants.PARAMS_IMAGE_SERVICE.SPLASH_PLAYER);
        }

        // ui
        ContentInfo contentInfo = mContentDetails.getContentInfoList().get(0);
        // For episodes the title becomes "<series title> - <episode title>", using the
        // extra_content_title extra.
        mContentTitle = contentInfo.getContentTitle();
        String episodeTitle = getIntent().getStringExtra("extra_content_title");
        if (mIsEpisode) mContentTitle = mContentTitle + " - " + episodeTitle;

        mMediaTitleView.setText(mContentTitle);
        mExitButton.setOnClickListener(this);
        // Previous/next navigation and the watch-next panel are only wired for streamed episodes.
        if (mIsEpisode && !mIsFromDownload) {
            setupEpisodeUI(episodeTitle);
            mWatchNextEpisodeView.setWatchNextEpisodeListener(this);
        }

        mSeekbar.setOnSeekBarChangeListener(this);
        mPlayBtnDrawable = ContextCompat.getDrawable(this, R.drawable.orca_lvwidget_play_btn);
        mPauseBtnDrawable = ContextCompat.getDrawable(this, R.drawable.orca_lvwidget_pause_btn);
        // The controls are visible at start, so the tag says ready-to-hide and the first tap hides
        // them.
        mPlayerLayout.setTag(ControlsState.UI_READY_TO_HIDE);
        mPlayPauseBtn.setOnClickListener(this);
        mPlayPauseBtn.setVisibility(View.VISIBLE);
        mFastBackwardBtn.setOnClickListener(this);
        mFastForwardBtn.setOnClickListener(this);

        // The button stays disabled until updateMediaControls sees a running player.
        setPlayPauseBtnState(PlayPauseBtnState.DISABLE);

        // Trailers have no skip buttons.
        if (mIsTrailer) {
            mFastBackwardBtn.setVisibility(View.GONE);
            mFastForwardBtn.setVisibility(View.GONE);
        }

        if (mIsPPV || mIsLive) {
            setLayoutForLivePPV();
        }

        // The adapter is attached before any asset exists, so addAssetToList can feed the list as
        // subtitles and audio tracks arrive.
        setupSettingsList();
        mSettingsButton.setOnClickListener(this);
        setupAdditionalView();

        // With no player yet, this sets the disabled and empty state.
        updateMediaControls(false);

    }

    /**
     * Builds the hidden overlay menu inside the controls layout. Offline it hides the three
     * entries that need the server, and for episodes it relabels the similar-content entry as
     * other episodes.
     */
    private void setupAdditionalView() {
        mAdditionPlayerView = new AdditionalPlayerView(this);
        mAdditionPlayerView.setOnAdditionPlayerViewListener(this);
        boolean isDisconnected = NetworkUtil.getConnectivityStatus(this, true).equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
        if (!isDisconnected) {
            if (mIsEpisode) {
                mAdditionPlayerView.setTextSimilarContents("ALTRI EPISODI");
            }
        } else {
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SET_FAVORITES, View.GONE);
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_FAVORITES, View.GONE);
            mAdditionPlayerView.setItemVisibility(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, View.GONE);
        }
        mAdditionPlayerView.setVisibility(View.INVISIBLE);
        mPlayerLayout.addView(mAdditionPlayerView);
        mMenuFavouritesArray = new ContentArray(this);
        mMenuSimilarArray = new ContentArray(this);
    }


    /**
     * Online only: shows the episode bar and fills the previous and next labels from mEpisodeMap,
     * hiding a label whose content id is 0. Each label calls goToEpisode in its own direction.
     */
    private void setupEpisodeUI(String episodeTitle) {
        boolean isDisconnected = NetworkUtil.getConnectivityStatus(this, true).equals(NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED);
        if (!isDisconnected) {
            mEpisodeControls.setVisibility(View.VISIBLE);
            TextView episodeTitleView = (TextView) mEpisodeControls.findViewById(R.id.current_episode_text_view);
            episodeTitleView.setText(episodeTitle);
            TextView prevEpisodeTitle = (TextView) mEpisodeControls.findViewById(R.id.prev_episode_text_view);
            TextView nextEpisodeTitle = (TextView) mEpisodeControls.findViewById(R.id.next_episode_text_view);
            if (mEpisodeMap != null && !mEpisodeMap.isEmpty()) {
                mPrevEpisodeContentId = mEpisodeMap.get("PREV_CONTENT_ID");
                mNextEpisodeContentId = mEpisodeMap.get("NEXT_CONTENT_ID");
                // A neighbour id of 0 marks the first or last episode, and that label is hidden.
                if (mPrevEpisodeContentId == 0) {
                    prevEpisodeTitle.setVisibility(View.GONE);
                } else {
                    prevEpisodeTitle.setVisibility(View.VISIBLE);
                    int prevEpisodeNum = mEpisodeMap.get("PREV_EPISODE_NUM");
                    prevEpisodeTitle.setText(getString(R.string.prev_episode_title, prevEpisodeNum));
                }
                if (mNextEpisodeContentId == 0) {
                    nextEpisodeTitle.setVisibility(View.GONE);
                } else {
                    nextEpisodeTitle.setVisibility(View.VISIBLE);
                    int nextEpisodeNum = mEpisodeMap.get("NEXT_EPISODE_NUM");
                    nextEpisodeTitle.setText(getString(R.string.next_episode_title, nextEpisodeNum));
                }

                prevEpisodeTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToEpisode(true);
                    }
                });

                nextEpisodeTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToEpisode(false);
                    }
                });
            } else {
                prevEpisodeTitle.setVisibility(View.GONE);
                nextEpisodeTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the current episode and asks for the target episode's details. Connected senders use
     * the Cast channel and continue through the CC details, rights and CDN replies; local playback
     * continues through the episode details, performPlayCheck and CDN replies to
     * startPlayerEpisode.
     */
    private void goToEpisode(boolean goToPrev) {
        if (goToPrev) {
            mPrevEpisodeClick = true;
            mSelectedEpisodeContentId = mPrevEpisodeContentId;
        } else {
            mNextEpisodeClick = true;
            mSelectedEpisodeContentId = mNextEpisodeContentId;
        }

        // stopContent runs while the player still exists because updateStopContent reads the
        // bookmark only from a live player. mResetOnly makes the cleanup below reset the player
        // instead of releasing it.
        if (!CastManager.isCasting() && !mIsFromDownload) {
            mResetOnly = true;
            stopContent("goToEpisode");
            internalPause();
        } else if (CastManager.isCasting()){
            mCastManager.stop();
            mCastManager.updateStopContent(true);
        }

        GetAggregatedContentDetailsParams params = new GetAggregatedContentDetailsParams(mSelectedEpisodeContentId);
        if (CastManager.isConnected()) {
            params.setChannel(Cast.getChannel());
            ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(params);
        } else {
            // Local playback drops the player before the new episode is requested.
            internalCleanUp();
            ServerDataManager.getInstance().requestEpisodeGetAggregatedContentDetails(params);
        }
    }

    /**
     * Refreshes the play/pause button, the duration, the cursor and the visibility of the seekbar
     * and settings from the local or remote player. With no local player everything is cleared and
     * disabled.
     */
    private void updateMediaControls(boolean inCasting) {
        boolean isPlaying;
        if (inCasting) {
            isPlaying = CastManager.isPlaying();
        } else {
            isPlaying = isPlaying();
        }
        if (mMediaPlayer != null) {
            // While casting live or PPV content, the transport controls stay hidden.
            if (inCasting && (mIsPPV || mIsLive)) {
                setLayoutForLivePPV();
            } else {
                // playback status
                if (isPlaying) {
                    setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
                } else {
                    setPlayPauseBtnState(PlayPauseBtnState.PLAY);
                }

                // playback time/duration (or live)
                int mediaDuration = getDuration();
                // A zero duration means no length is known yet. Cast shows the seekbar anyway, and
                // live content hides it but keeps the settings button.
                if (mediaDuration == 0) {
                    if (inCasting) {
                        setSeekBarVisibility(true);
                        setSettingsVisibility(true);
                    }

                    if (mIsLive) {
                        setSeekBarVisibility(false);
                        setSettingsVisibility(true);
                    }
                } else {
                    setMediaDuration(mediaDuration);
                    // While buffering, the cursor is left where it is so it does not jump back to
                    // a stale position.
                    if (!isBuffering) {
                        setPlaybackCursorPosition(mPlaybackPosition);
                        setPlaybackTime(mPlaybackPosition);
                    }
                    setSeekBarVisibility(true);
                    setSettingsVisibility(true);
                }
            }
        } else {
            setPlayPauseBtnState(PlayPauseBtnState.DISABLE);
            setMediaDuration(0);
            setPlaybackCursorPosition(0);
            setSeekBarVisibility(false);
            setSettingsVisibility(false);
        }
    }

    /**
     * Every touch on the activity goes to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * onDown must return true for the detector to keep tracking the gesture. The toggle is skipped
     * while casting and while the watch-next panel disables the controls.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (!CastManager.isConnected() && mIsControlsEnabled)
                toggleControlsVisibility(false, false);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }

    /**
     * Shows or hides the loading and notification layer. While it is shown, the UI is drawn above
     * the video surface; when it is hidden, the surface goes back on top only if the controls are
     * hidden too.
     */
    private void setNotification(boolean show, String text) {
        if (mNotificationLayout != null) {
            if (show) {
                mNotificationLayout.setVisibility(View.VISIBLE);
                mDisplaySurface.setUIOnTop(true);
            } else {
                mNotificationLayout.setVisibility(View.GONE);
                if (mPlayerLayout.getVisibility() != View.VISIBLE) {
                    mDisplaySurface.setUIOnTop(false);
                }
            }
        }
    }

    /**
     * Both bounds are stored even when inverted; the error is only logged.
     */
    private void setJumpRestrictionBoundaries(int start, int end) {
        mJumpAllowedRangeStartTime = start;
        mJumpAllowedRangeEndTime = end;
        if (mJumpAllowedRangeEndTime < mJumpAllowedRangeStartTime) {
            Log.e(TAG, "setJumpRestrictionBoundaries, inverted boundaries!");
        }
    }

    /**
     * Reattaches the surface after resume or a new surface, so video renders again.
     */
    private void restoreVideoView() {
        if (mMediaPlayer != null && mDisplaySurface != null) {
            mMediaPlayer.setVideoView(mDisplaySurface);
        }
    }

    /**
     * A positive duration becomes the seekbar maximum and the duration label. 0 or less hides the
     * label and empties the elapsed text.
     */
    private void setMediaDuration(int duration) {
        if (duration > 0) {
            mSeekbar.setMax(duration);
            mDurationTxt.setText(VOUtils.convertTimeToText(duration));
            mDurationTxt.setVisibility(View.VISIBLE);
        } else {
            mDurationTxt.setVisibility(View.GONE);
            mElapsedTimeTxt.setText("");
        }
    }

    /**
     * Returns the cached mDuration, not a fresh value from either player.
     */
    private int getDuration() {
        return mDuration;
    }

    /**
     * Takes the receiver position while casting, the local position while playing, and otherwise
     * the cached mPlaybackPosition. A query that throws also falls back to the cache.
     */
    private int getCurrentPosition() {
        int position;
        try {

            position = CastManager.isCasting() ? (int) mCastManager.getPosition() :
                    (mMediaPlayer != null && mMediaPlayer.isPlaying()) ? mMediaPlayer.getCurrentPosition() :
                            mPlaybackPosition;
        } catch (Exception e) {
            e.printStackTrace();
            position = mPlaybackPosition;
        }
        return position;
    }

    /**
     * The player throws IllegalStateException when queried in some states; that case counts as not
     * playing.
     */
    private boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * An unprepared player is neither reset nor released, but the reference is dropped either way,
     * so the next surfaceCreated builds a new one.
     */
    private void internalCleanUp() {
        if (mMediaPlayer != null) {
            if (isPlayerPrepared) {
                if (mResetOnly) {
                    mMediaPlayer.reset();
                } else {
                    mMediaPlayer.release();
                }
            }
            mMediaPlayer = null;
        }
    }

    /**
     * Handles the transport, exit and settings buttons.
     */
    @Override
    public void onClick(View v) {
        if (v == mPlayPauseBtn) {
            // While connected, the button icon is flipped from the receiver's current state before
            // the library toggles remote play.
            if (CastManager.isConnected()) {
                toggleCastingPlayPause(CastManager.isPlaying());
                mCastManager.onPlayPauseClicked(null);
            } else {
                togglePlayPause();
            }
        } else if (v == mFastBackwardBtn) {
            int position = 0;
            if (CastManager.isConnected() && !mIsFromDownload) {

                try {
                    // Jumps back by PlayerUtils.toSeconds(30), clamped at 0 so a position near the
                    // start does not go negative.
                    position = (int) mCastManager.getPosition() - PlayerUtils.toSeconds(30);
                    if (position < 0)
                        position = 0;
                    mCastManager.seekAndPlay(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pauseThresholdTimer();
                // The viewing timer pauses during a local skip so the jump does not count as
                // watched time.
                position = getCurrentPosition() - PlayerUtils.toSeconds(30);
                if (position < 0) {
                    position = 0;
                }
            }
            seekTo(position, true);
        } else if (v == mFastForwardBtn) {
            int position = 0;
            if (CastManager.isConnected() && !mIsFromDownload) {
                try {
                    position = (int) mCastManager.getPosition() + PlayerUtils.toSeconds(30);
                    // Remote forward skips are clamped to one step, PlayerUtils.toSeconds(1),
                    // before the end, so the seek stays inside the media.
                    if (position >= (int) mCastManager.getDuration())
                        position = (int) mCastManager.getDuration() - PlayerUtils.toSeconds(1);
                    mCastManager.seekAndPlay(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pauseThresholdTimer();
                position = getCurrentPosition() + PlayerUtils.toSeconds(30);
                // The same clamp applies locally against the player's duration.
                if (position >= mMediaPlayer.getDuration())
                    position = mMediaPlayer.getDuration() - PlayerUtils.toSeconds(1);
            }
            seekTo(position, true);
        } else if (v == mExitButton) {
            // While casting, exit leaves the receiver playing and only closes this screen.
            if (!CastManager.isCasting()) {
                closeActivity();
            }
            if (mIsFromNotification) {
                final Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
            finish();
        } else if (v == mSettingsButton) {
            if (mSettingsListView != null) {
                boolean visible = (mSettingsListView.getVisibility() == View.VISIBLE);
                if (visible) {
                    mSettingsListView.setVisibility(View.GONE);
                } else {
                    mSettingsListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Negative times are shown with a leading minus, as used for live offsets.
     */
    private void setPlaybackTime(int time) {
        if (mElapsedTimeTxt != null) {
            if (time < 0) {
                mElapsedTimeTxt.setText("-" + VOUtils.convertTimeToText(-time));
            } else {
                mElapsedTimeTxt.setText(VOUtils.convertTimeToText(time));
            }
        }
    }

    /**
     * DISABLE only disables the button and keeps whatever icon it had. The chosen state is cached
     * for togglePlayPause.
     */
    private void setPlayPauseBtnState(PlayPauseBtnState state) {
        if (mPlayPauseBtn == null) {
            Log.w(TAG, "wrong/no reference for play/pause button");
        } else {
            Log.d("PLAYPAUSE", "New state: " + state);
            switch (state) {
                case PAUSE:
                    mPlayPauseBtn.setEnabled(true);
                    mPlayPauseBtn.setImageDrawable(mPauseBtnDrawable);
                    break;
                case PLAY:
                    mPlayPauseBtn.setEnabled(true);
                    mPlayPauseBtn.setImageDrawable(mPlayBtnDrawable);
                    break;
                case DISABLE:
                    mPlayPauseBtn.setEnabled(false);
                    break;
            }

            mPlayPauseBtn.invalidate();
            mPlayPauseState = state;
        }
    }

    /**
     * Positions beyond the seekbar maximum are ignored, for example before the duration has been
     * set and the maximum is still at its default.
     */
    private void setPlaybackCursorPosition(int position) {
        if (position <= mSeekbar.getMax()) {
            mSeekbar.setProgress(position);
        }
    }

    /**
     * Builds the VOPlayer and routes all its callbacks to this activity, or resets an existing one
     * for reuse. It returns false when the player cannot be created, and the code logs that this
     * may be a rooted device or a missing phone-state permission.
     */
    private boolean createMediaplayer() {
        if (mMediaPlayer == null) {
            Log.v(TAG, "createMediaplayer - VOPlayer is null => create it");
            try {
                mMediaPlayer = new VOPlayer(getApplicationContext());
                mMediaPlayer.setOnInfoListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnDownloadUpdateListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setScreenOnWhilePlaying(true);

                mMediaPlayer.setVideoExperienceBenchmarkEnabled(true);
                mMediaPlayer.setDebugOption(VOPlayer.DebugOption.DBG_OPT_SHOW_PLAYER_INFO, false);
            } catch (IllegalStateException e) {
                Log.e(TAG, "Impossible to create VOPlayer instance, device is probably rooted");
                return false;
            } catch (SecurityException e) {
                Log.e(TAG, "Impossible to create VOPlayer instance, read phone state permission probably not granted");
                return false;
            }

        } else {
            mMediaPlayer.reset();
        }
        return true;
    }

    /**
     * Configures the player and starts the asynchronous prepare that ends in onPrepared. When a
     * Cast session is connected for streamed content, it parses the audio tracks instead and
     * starts the remote load, and no local prepare happens.
     */
    private void preparePlayback() {
        if (mSurfaceCreated == false) {
            Log.e(TAG, "preparePlayback - error, the surface does not exists");
            return;
        }

        if (mMediaPlayer == null) {
            Log.e(TAG, "playerSetup - error, the player does not exists");
            return;
        }

        // INIT marks a prepare in progress.
        mPlayerState = PlayerState.INIT;

        String mediaScheme = mMediaUri.getScheme();
        // A missing connection is only logged here; the prepare still goes ahead.
        if (!mIsFromDownload && mediaScheme != null && mediaScheme.startsWith("http")) {
            boolean dataConnectionAvailable = isDataConnectionAvailable();
            if (!dataConnectionAvailable) {
                Log.w(TAG, "start - No data connection available !!");
            }
        }

        try {
            mMediaPlayer.setProxyType(mProxyType);

            if (mProxyType > 0) {
                mMediaPlayer.setProxyPort(mProxyPort);
                mMediaPlayer.setProxyUrl(mProxyUrl);
            }
            List<Cookie> cookies = ServerDataManager.getInstance().getNetworkService().getCookies();
            // The session cookies go to the player so that its HTTP requests carry the same
            // session as the app.
            for (Cookie cookie : cookies)
                mMediaPlayer.setCookie(Utils.cookieToString(cookie));
            mAssets = new ArrayList<>();

            /* trailers have no subtitles */
            if (!mIsTrailer)
                addSubtitleAssets();

            // The remote path never prepares the local player; parseAudioTracks calls
            // internalStart once the track list is known.
            if (CastManager.isConnected() && !mIsFromDownload) {
                parseAudioTracks(mMediaUri.toString());
            } else {
                try {
                    setPlayerCustomModes();
                } catch (IllegalStateException | UnsupportedOperationException e) {
                    Log.w(TAG, "preparePlayerForPlayback, state exception: " + e.getMessage());
                }

                setBitrateLimits();
                mMediaPlayer.setVideoView(mDisplaySurface);
                mMediaPlayer.setDataSource(getApplicationContext(), mMediaUri);
                // DRM licensing is set up only for non-trailer local playback. Downloads ask for a
                // persistent license and streams ask for a temporary one.
                if (!mIsTrailer && !CastManager.isConnected()) {
                    List<Cookie> cookieList = ServerDataManager.getInstance().getNetworkService().getCookies();
                    String[] cookieValues = Utils.cookiesToArray(cookieList);

                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionURL(mDrmLicenseAcquisitionUrl);
                    mMediaPlayer.getAgentWidevine().setLicenseAcquisitionCookies(cookieValues);
                    if (mIsFromDownload) {
                        mMediaPlayer.getAgentWidevine().setLicenseAcquisitionType(VOWidevineAgent.EDrmLicenseAcquisitionType.PERSISTENT);
                    } else {
                        mMediaPlayer.getAgentWidevine().setLicenseAcquisitionType(VOWidevineAgent.EDrmLicenseAcquisitionType.TEMPORARY);
                    }
                }

                setNotification(true, getString(R.string.loading_start_player));
                // The result arrives in onPrepared, or in onError on failure.
                mMediaPlayer.prepareAsync();
            }

        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the streaming bitrate bounds from server properties for the current connection. On
     * mobile the properties are in thousands, so "1500" becomes 1,500,000. Any other connection
     * type passes 0 for both bounds.
     */
    private void setBitrateLimits() {
        int maxBitrate = 0;
        int minBitrate = 0;

        NetworkUtil.NETWORK_CONNECTION_TYPE connectionType = ((InfinityApplication) getApplication()).getCurrentConnectionType();

        switch (connectionType) {
            case TYPE_WIFI:
                String wifiMaxBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("app.player.limitBitrate");
                maxBitrate = Integer.parseInt(wifiMaxBitrate);
                String wifiMinBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("appl.player.minBitrate");
                if (!TextUtils.isEmpty(wifiMinBitrate)) {
                    minBitrate = Integer.parseInt(wifiMinBitrate);
                } else {
                    // Wi-Fi falls back to a 400000 minimum when the property is empty.
                    minBitrate = 400000;
                }
                break;
            case TYPE_MOBILE:
                String mobileMaxBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("app.settings.3GStreamingHighValue");
                maxBitrate = Integer.parseInt(mobileMaxBitrate) * 1000;
                String mobileMinBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("app.settings.3GStreamingLowValue");
                minBitrate = Integer.parseInt(mobileMinBitrate) * 1000;
                break;
            default:
                break;
        }
        mMediaPlayer.setHttpStreamingMaximumBitrate(maxBitrate);
        mMediaPlayer.setHttpStreamingMinimumBitrate(minBitrate);
    }

    /**
     * Collects the optional player modes into one map: live latency, scrubbing, the FaaS offline
     * database and the codec. They are applied in one setCustomMode call, and only when at least
     * one is present.
     */
    private void setPlayerCustomModes() {
        HashMap<String, Object> customization = new HashMap<String, Object>();
        if (mLiveLatencyValue >= 0) {
            customization.put("LiveLatency", mLiveLatencyValue);
        }

        if (mScrubbingEnabled)
            customization.put("ScrubbingMode", 1);

        mMediaPlayer.enableSubtitlesOSD(true);

        if (mFaasOfflineEnabled || mDbFaasOffline != null) {
            Log.d(TAG, "FaasOffline enabled");
            String pathDataBase = "";
            if (mDbFaasOffline != null) {
                pathDataBase = mDbFaasOffline;
            } else {
                pathDataBase = InfinityApplication.getContext().getFilesDir().getAbsolutePath() + "/qp3_medias/dbFaasOffline.zip";
            }
            customization.put("FaasOfflineMode", pathDataBase);
        }

        if (mCodecType > 0) {
            customization.put("CodecType", mCodecType);
        }

        if (!customization.isEmpty()) {
            try {
                mMediaPlayer.setCustomMode(customization);
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "Custom mode feature not available");
            }

        }

    }

    /**
     * Chooses pause or resume from the cached button state, then restarts the 3-second auto-hide.
     */
    private void togglePlayPause() {
        if (PlayPauseBtnState.PAUSE == mPlayPauseState) {
            internalPause(); // set the correct state
        } else if (PlayPauseBtnState.PLAY == mPlayPauseState) {
            internalResume(); // set the correct state
        }
        startAutoHideTimer(AUTO_HIDE_DELAY);
    }

    /**
     * Does nothing unless the player is playing. It saves the position, pauses the viewing timer
     * for streamed content, lets the screen turn off and stops the progress ticks.
     */
    private void internalPause() {
        if (isPlaying()) {
            mWasPlaying = true;
            mPlaybackPosition = mMediaPlayer.getCurrentPosition();
            Log.d("StopContent", "stream bookmark=" + mPlaybackPosition);
            if (!CastManager.isCasting() && !mIsFromDownload) {
                pauseThresholdTimer();
            }

            mMediaPlayer.pause();
            mMediaPlayer.setScreenOnWhilePlaying(false);
            stopProgressTimer();
            setPlayPauseBtnState(PlayPauseBtnState.PLAY);
        }
    }

    /**
     * Resumes without checking the previous state. It restarts the progress ticks and the viewing
     * timer, and re-arms doStopContent so the next exit reports again.
     */
    private void internalResume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            startProgressTimer();
            if (!mIsFromDownload)
            resumeThresholdTimer();
            setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
            doStopContent = true;
        }
    }

    /**
     * Starts playback, after a prepare or a parsed remote track list. While casting it loads the
     * media on the receiver or mirrors its paused state; locally it starts from the bookmark and
     * arms the PPV expiry. Either way it enables seeking and refreshes the controls.
     */
    private void internalStart() {
        Log.v(TAG, "internalStart START");
        boolean castingAvailable = CastManager.isConnected() && !mIsFromDownload;
        if (castingAvailable) {
            toggleSplashView(true);
            setNotification(false, null);
            if (CastManager.isCasting()) {
                if (!CastManager.isPlaying()) {
                    internalPause();
                }
            } else {
                // With a session connected but nothing casting, the media is loaded remotely at
                // the cached position.
                loadRemoteMedia(mPlaybackPosition);
            }
            toggleControlsVisibility(true, false);
        } else if (mMediaPlayer != null) {
            // A bookmark above 0 starts there, for example at 1,200,000 ms; 0 starts from the
            // beginning.
            if (mPlaybackPosition > 0) {
                mMediaPlayer.startAt(mPlaybackPosition);
            } else {
                Log.v(TAG, "internalStart - mediaplayer start");
                mMediaPlayer.start();
            }
            if (mIsPPV) {
                startPPVTimer();
            }
            doStopContent = true;
            if (mVideoExperienceEffectMode > 0) {
                // The stored video-experience mode is reapplied 50 ms later through
                // mVideoExpHandler.
                final Message msg = Message.obtain(null, 0, 0, 0);
                mVideoExpHandler.sendMessageDelayed(msg, 50);
            }

        }
        mPlayerState = PlayerState.PLAYBACK;
        mCanSeek = true;
        setNotification(false, null);
        updateMediaControls(castingAvailable);
        Log.v(TAG, "internalStart END");
    }

    /**
     * Only remembered when a player exists, so onPrepared can reapply it.
     */
    private void setDisplayMode(int displayMode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.changeDisplayMode(displayMode);
            mCurrentDisplayMode = displayMode;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * First creation leads into createMediaplayer and preparePlayback. A later creation, after
     * returning to the screen, only reattaches the surface unless a cast session owns playback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated" + holder);
        mSurfaceCreated = true;
        // The view is looked up again so the field matches the current surface.
        mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);

        boolean castingAvailable = CastManager.isConnected() && !mIsFromDownload;
        if (mMediaPlayer != null) {
            if (!castingAvailable) {
                restoreVideoView();
            }
        } else {
            createMediaplayer();
            preparePlayback();
        }
    }

    /**
     * preparePlayback checks this flag and refuses to run without a surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    /**********************************************************/
    /***************** Mediaplayer control *********************/
    /**********************************************************/

    @Override
    public void onPrepared(VOPlayer player) {
        // Runs once the player can start. It records the real duration, builds the audio assets,
        // which are only known now, applies the requested subtitle, audio track, display mode and
        // looping, starts playback, and switches the audio and video boosters off. It is ignored
        // when the activity is finishing or the player has already been cleaned up.
        if (!isFinishing() && mMediaPlayer != null) {
            /* mediaplayer is now prepared, we can start */
            isPlayerPrepared = true;
            mDuration = mMediaPlayer.getDuration();
            Log.d("StopContent", "stream duration=" + mDuration);
            addAudioAssets();

            // With no requested language, the "NO SUB" entry is matched by name, which switches
            // subtitles off.
            if (mSubtitleLang == null) {
                setSubtitle("NO SUB");
            } else {
                setSubtitle(mSubtitleLang);
            }

            // A null track name selects the first audio asset.
            setAudioTrack(mAudioTrackName);
            setDisplayMode(mCurrentDisplayMode);
            mMediaPlayer.setLooping(mLoopingPlayback);
            setSettingsVisibility(true);

            setNotification(false, null);
            internalStart();

            try {
                /* disable audio booster */
                activateAudioBooster(false, true);
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "onPrepared - AudioBooster feature not available");
            }

            try {
                /* disable video experience */
                setVideoExperienceConfig(0, 0);
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "onPrepared - VideoBooster feature not available");
            }
        }
    }

    /**
     * Dispatches player info events by category to the DRM, benchmark and generic handlers, resets
     * the secondary progress for download status, and only logs the server-recovery events. It
     * always reports the event as handled.
     */
    @Override
    public boolean onInfo(VOPlayer mp, int what, int extra) {
        switch (what) {
            case 10000:
                /* notify the download status */
                mSeekbar.setSecondaryProgress(0);
                mSeekbar.setEnabled(true);
                break;
            case 3000:
                /* notify the DRM status */
                handleDRMInfoEvent(extra);
                break;
            case 6000:
                /* notify the video experience benchmarking state */
                handleBenchmarkInfoEvent(extra);
                break;
            case 8000:
                handleGenericMediaInfo(extra);
                break;
            case 4000:
                if (4001 == extra) {
                    Log.d(TAG, "Can not connect to server, trying to recover Url...");
                } else if (4002 == extra) {
                    Log.d(TAG, "File not found on server, trying to recover Url...");
                } else if (4003 == extra) {
                    Log.d(TAG, "Url recovered !");

                }
                break;
        }
        return true;
    }

    /**
     * One info value marks scrubbing as available, which lets seekTo use frame previews. Another,
     * while scrubbing, clears the last-step flag.
     */
    private void handleGenericMediaInfo(int info) {
        switch (info) {
            case 8004:
                mbIsScrubbingAvailable = true;
                break;
            case 8003:
                if (mbIsScrubbingAvailable) {
                    if (mLastSeekStep) {
                        mLastSeekStep = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle the duration change.
     * Additional treatments are done in case of live seeking
     */
    private void handleDurationChange() {
        // With live seeking enabled and a window reported, the seekbar covers the window's length.
        // For example a window of [600000, 1800000] gives a 1,200,000 ms range.
        mLiveSeekingWindow = mMediaPlayer.getHttpStreamingSeekableRange();
        if (mLiveSeekingEnabled && (mLiveSeekingWindow != null)) {
            mLiveSeekingMode = true;
            /* update UI with new seekable range */
            setMediaDuration(mLiveSeekingWindow[1] - mLiveSeekingWindow[0]);
        } else {
            int duration = getDuration();
            setMediaDuration(duration);
        }
    }

    /**
     * Shows a benchmark or loading notification for the two known values. Others are only logged.
     */
    private void handleBenchmarkInfoEvent(int extra) {
        if (6001 == extra) {
            setNotification(true, getString(R.string.benchmark));
        } else if (6002 == extra) {
            setNotification(true, getString(R.string.loading_start_player));
        } else {
            Log.w(TAG, "handleBenchmarkInfoEvent - unknown extra value: " + extra);
        }
    }

    /**
     * The download percentage becomes the seekbar's secondary progress. For example 40 % of
     * 5,400,000 ms gives 2,160,000.
     */
    @Override
    public void onDownloadUpdate(VOPlayer mp, int percent) {
        int videoDuration = getDuration();
        mSeekbar.setSecondaryProgress(videoDuration * percent / 100);
    }

    @Override
    public void onVideoSizeChanged(VOPlayer mp, int width, int height) {
    }

    @Override
    public void onSeekComplete(VOPlayer mp) {
        Log.d(TAG, "internalOnSeekComplete");
    }

    /**
     * A buffer of 100 % starts the progress ticks. The first time, it also starts the viewing
     * timer and movieStarted; after that it resumes the viewing timer. A buffer of 0 % stops the
     * ticks and pauses the timer. Any value below 100 shows a buffering notification unless the
     * user is dragging the seekbar.
     */
    @Override
    public void onBufferingUpdate(VOPlayer player, int bufferPercentage) {
        if (bufferPercentage == 100) {
            startProgressTimer();
            // A null timer means this is the first full buffer of the playback, so startup time
            // and the keep-alive begin here.
            if (mThresholdTimer == null) {
                if (!mIsFromDownload)
                startThresholdTimer();
                movieStarted();
            } else {
                if (!mIsFromDownload)
                resumeThresholdTimer();
            }
            isBuffering = false;
        }
        if (bufferPercentage == 0) {
            stopProgressTimer();
            isBuffering = true;
            if (!mIsFromDownload)
            pauseThresholdTimer();
        }
        if (mBufferingIndicationEnabled) {
            String bufferingMsg = "Buffering " + bufferPercentage + " %";
            if (bufferPercentage < 100) {
                setNotification(true, bufferingMsg);
            } else {
                setNotification(false, null);
                // At the first full buffer the splash goes away and the controls toggle.
                toggleSplashView(false);
                toggleControlsVisibility(false, false);
            }
        }
    }

    /**
     * Marks the ERROR state and hides the notification. The mapped message is only logged, and the
     * event is reported as handled.
     */
    @Override
    public boolean onError(VOPlayer player, int error, int extra) {
        mPlayerState = PlayerState.ERROR;
        String errorStr = getErrorMessage(error, extra);
        setNotification(false, errorStr);
        Log.d(TAG, "onError player: " + errorStr + " " + error + " " + extra);
        return true;
    }

    /**
     * Names the extra codes the player is known to send and formats the rest in hex. For example
     * error 1 with extra 255 gives "Error: 1, ff".
     */
    private String getErrorMessage(int error, int extra) {
        String errorStr = "";
        if (4002 == extra) {
            errorStr = "MEDIA_INFO_NETWORK_NO_FILE";
        } else if (4001 == extra) {
            errorStr = "MEDIA_INFO_NETWORK_DOWN";
        } else if (4004 == extra) {
            errorStr = "MEDIA_ERROR_NETWORK_BAD_URL";
        } else if (8001 == extra) {
            errorStr = "MEDIA_INFO_GENERIC_HACKING_DETECTED";
        } else if (3102 == extra) {
            errorStr = "MEDIA_ERROR_DRM_FAIL";
        } else {
            errorStr = "Error: " + Integer.toHexString(error) + ", " + Integer.toHexString(extra);
        }
        return errorStr;
    }

    /**
     * Resets the cursor and button to the start, then lets movieFinished choose between the rating
     * screen, the watch-next flow and closing.
     */
    @Override
    public void onCompletion(VOPlayer arg0) {
        mPlayerState = PlayerState.COMPLETED;
        stopProgressTimer();

        setPlaybackCursorPosition(0);
        setPlaybackTime(0);
        setPlayPauseBtnState(PlayPauseBtnState.PLAY);

        movieFinished();
    }

    /**
     * Shows the personalisation, license or loading text for the four known DRM values. Others are
     * only logged.
     */
    private void handleDRMInfoEvent(int extra) {
        if (3004 == extra) {
            setNotification(true, getString(R.string.personalization));
        } else if (3005 == extra) {
            setNotification(true, getString(R.string.loading_start_player));
        } else if (3001 == extra) {
            setNotification(true, getString(R.string.loading_license));
        } else if (3002 == extra) {
            setNotification(true, getString(R.string.loading_start_player));
        } else {
            Log.w(TAG, "handleDRMInfoEvent - unknown extra value: " + extra);
        }
    }

    /**
     * Only drags made by the user are handled. Each step updates the label and sends a non-final
     * seek, which becomes a frame preview when scrubbing is available.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser == true) {
            if (mElapsedTimeTxt != null) {
                if (mLiveSeekingMode) {
                    // In live mode the label counts back from the end of the window. For example a
                    // maximum of 1,200,000 and progress 1,000,000 shows minus 200,000 ms.
                    mElapsedTimeTxt.setText("-" + VOUtils.convertTimeToText(mSeekbar.getMax() - progress));
                } else {
                    mElapsedTimeTxt.setText(VOUtils.convertTimeToText(progress));
                }
            }

            // Positions outside an enforced bound are refused and only logged.
            if ((mJumpAllowedRangeStartTime > 0 && progress < mJumpAllowedRangeStartTime)
                    || (mJumpAllowedRangeEndTime > 0 && progress > mJumpAllowedRangeEndTime)) {
                Log.w(TAG, "Trying to jump outside authorized range");
            } else {
                seekTo(progress, false);
            }
        }
    }

    /**
     * Dragging is not watching, so the viewing timer pauses. The buffering notification and the
     * pending auto-hide are suppressed until release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch");
        if (!mIsFromDownload)
        pauseThresholdTimer();
        mBufferingIndicationEnabled = false;
        /* keep ui on while using seekbar */
        if (mAutoHideTask != null) {
            mAutoHideTask.cancel();
            mAutoHideTask = null;
        }
    }

    /**
     * On release, a connected session seeks the receiver; otherwise the auto-hide restarts and the
     * final, last-step seek goes to the local player, subject to the same bounds as the drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        Log.d(TAG, "internalStopTracking: " + progress);

        mBufferingIndicationEnabled = true;

        if (CastManager.isConnected() && !mIsFromDownload) {
            try {
                setPlaybackCursorPosition(seekBar.getProgress());
                setPlaybackTime(seekBar.getProgress());
                mCastManager.seekAndPlay(seekBar.getProgress());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            /* set the timer again to hide the media controls */
            if (!CastManager.isConnected())
            startAutoHideTimer(AUTO_HIDE_SHORT_DELAY);

            // The same enforced bounds as in onProgressChanged apply to the final seek.
            if ((mJumpAllowedRangeStartTime > 0 && progress < mJumpAllowedRangeStartTime) || (mJumpAllowedRangeEndTime > 0 && progress > mJumpAllowedRangeEndTime)) {
                Log.w(TAG, "Trying to jump outside authorized range");
            } else {
                setPlaybackCursorPosition(seekBar.getProgress());
                setPlaybackTime(seekBar.getProgress());
                seekTo(progress, true);
            }
        }
    }

    /**
     * Runs on every progress tick. It copies the position from the receiver or the local player
     * into mPlaybackPosition, refreshes the cursor and label, and locally checks whether the
     * watch-next panel is due. The update is skipped while an audio switch on the receiver is
     * pending.
     */
    private void internalUpdateProgress() {
        if (!skipCastPositionUpdate) {
            if (CastManager.isConnected() && !mIsFromDownload) {
                if (CastManager.isPlaying()) {
                    mPlaybackPosition = (int) mCastManager.getPosition();
                }
                if (getDuration() != 0) {
                    setPlaybackCursorPosition(mPlaybackPosition);
                    setPlaybackTime(mPlaybackPosition);
                }
            } else if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mPlaybackPosition = mMediaPlayer.getCurrentPosition();
                    Log.d("StopContent", "content position=" + mPlaybackPosition);
                }
                // With no known duration only the time label moves, because the seekbar has no
                // range.
                if (getDuration() == 0) {
                    setPlaybackTime(mPlaybackPosition);
                } else if (getDuration() != 0) {
                    setPlaybackCursorPosition(mPlaybackPosition);
                    setPlaybackTime(mPlaybackPosition);
                }
                if (mPlaybackPosition >= 0 && getDuration() > 0)
                    displayWatchNextEpisode(getDuration(), mPlaybackPosition);
            }
        }
    }

    /**
     * Shows or hides the splash image and keeps the surface's UI-on-top flag in step with it.
     */
    private void toggleSplashView(boolean show) {
        Log.d("PLAYER", "showSplashScreen=" + show);
        if (show) {
            mPlayerSplashView.setVisibility(View.VISIBLE);
        } else {
            mPlayerSplashView.setVisibility(View.GONE);
        }
        mDisplaySurface.setUIOnTop(show);
        if (Build.VERSION.SDK_INT <= 19) {
            // Client is Running on Android KitKat (4.4.4) or lower
            mPlayerContainerView.requestLayout();
            // On API 19 and lower the container is laid out and redrawn again so the change in
            // z-order shows.
            mPlayerContainerView.invalidate();
        }
    }

    private void setSeekBarVisibility(boolean visible) {
        if (visible) {
            mSeekbar.setVisibility(View.VISIBLE);
        } else {
            mSeekbar.setVisibility(View.GONE);
        }
    }

    /**
     * The settings button appears only when at least one subtitle or audio asset exists, whatever
     * the requested visibility.
     */
    private void setSettingsVisibility(boolean visible) {
        if (mAssets != null && !mAssets.isEmpty()) {
            if (visible) {
                mSettingsButton.setVisibility(View.VISIBLE);
            } else {
                mSettingsButton.setVisibility(View.GONE);
            }
        } else {
            mSettingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * A countdown of Long.MAX_VALUE never finishes in practice, so this behaves as an endless 500
     * ms ticker that calls internalUpdateProgress.
     */
    private void startProgressTimer() {
        mProgressUpdateTimer = new ProgressUpdateCDT(Long.MAX_VALUE, PROGRESS_UPDATE_TIMER_PERIOD);
        mProgressUpdateTimer.start();
    }

    /**
     * Used only for its ticks; finishing does nothing.
     */
    private class ProgressUpdateCDT extends CountDownTimer {

        public ProgressUpdateCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            internalUpdateProgress();
        }
    }

    /**
     * Cancels the ticker and nulls it, which updatePlayerStatus uses as its restart test.
     */
    private void stopProgressTimer() {
        if (mProgressUpdateTimer != null) {
            mProgressUpdateTimer.cancel();
            mProgressUpdateTimer = null;
        }
    }

    /**
     * Seeks the local player. Without scrubbing, every step seeks. With scrubbing, the first
     * intermediate step pauses and remembers whether playback was running, later intermediate
     * steps only fetch a preview frame, and the final step resumes if needed and does the real
     * seek. Requests before internalStart are ignored.
     */
    private void seekTo(int pos, boolean lastStep) {
        Log.d(TAG, "seekTo " + pos + ", " + lastStep);
        if (mMediaPlayer != null && mCanSeek) {
            mLastSeekStep = lastStep;

            boolean doPlayerSeekTo = false;
            if (mbIsScrubbingAvailable) {
                if (lastStep) {
                    mFirstSeek = true;
                    if (mPlayingBeforeSeek) {
                        internalResume();
                    }
                    doPlayerSeekTo = true;
                } else {
                    /*
                     * Scrubbing: pause on the first step, then fetch
                     * the frame at the requested position
                     */
                    if (mFirstSeek) {
                        // The playing state is captured before pausing so that the final step
                        // knows whether to resume.
                        mPlayingBeforeSeek = mMediaPlayer.isPlaying();
                        mFirstSeek = false;
                        internalPause();
                    } else {
                        mMediaPlayer.getDuration();
                        mMediaPlayer.getFrameAt(pos);
                    }
                }
            } else {
                doPlayerSeekTo = true;
            }

            if (doPlayerSeekTo) {
                if ((mLiveSeekingWindow != null) && (mLiveSeekingEnabled)) {
                    // We use the start of the seekable range to get
                    // seeking with 0; -1 seeks to the end of the range
                    if (-1 == pos) {
                        // For example, with a window of [600000, 1800000], pos 300000 seeks to
                        // 900000 and pos -1 seeks to 1800000.
                        mMediaPlayer.seekTo(mLiveSeekingWindow[1]);
                    } else {
                        mMediaPlayer.seekTo(mLiveSeekingWindow[0] + pos);
                    }
                } else {
                    mMediaPlayer.seekTo(pos);
                }
            }
        }
    }

    /**
     * Mode and value are remembered only when the player accepts them. An unsupported call is
     * logged and returns false.
     */
    private boolean setVideoExperienceConfig(int mode, int value) throws UnsupportedOperationException {
        boolean result = false;
        if (mMediaPlayer != null) {
            try {
                Log.v(TAG, "setVideoExperienceConfig: + " + mode + ", value=" + value);
                mMediaPlayer.setVideoExperienceConfig(mode, value);
                mVideoExperienceEffectValue = value;
                mVideoExperienceEffectMode = mode;
                result = true;
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "setVideoExperienceConfig - setVideoExperienceConfig not supported");
            }
        }
        return result;
    }

    /**
     * Acts only when forced. It sends the player one booster mode for enabled and another for
     * disabled.
     */
    private void activateAudioBooster(boolean bEnabled, boolean bForceUpdate) {
        if (mMediaPlayer != null) {
            if (bForceUpdate == true) {
                int audioBoosterMode;
                if (bEnabled) {
                    audioBoosterMode = 2;
                } else {
                    audioBoosterMode = -1;
                }
                mMediaPlayer.setAudioBoosterMode(audioBoosterMode);
            }
        }
    }

    /**
     * Starts the prepare once for download-and-play. That happens when the downloaded duration is
     * negative, or when the trigger is set and reached; for example a trigger of 30000 with 32000
     * downloaded starts playback.
     */
    private void startPlaybackIfDownloadTriggerTimeIsReached() {
        if (!mDownloadPlaybackStarted) {
            if ((mDownloadedDuration < 0)
                    || ((mDlTimeTriggerForPlaybackStart >= 0) && (mDlTimeTriggerForPlaybackStart <= mDownloadedDuration))) {
                preparePlayback();
                mDownloadPlaybackStarted = true;
            }
        }
    }

    /**
     * A ready-to-show tag, or forceShow, fades the controls in and arms the auto-hide unless
     * forced or casting. A ready-to-hide tag, or forceHide, fades them out except while casting.
     * During a running animation neither tag matches, so an unforced call does nothing.
     */
    private void toggleControlsVisibility(boolean forceShow, boolean forceHide) {
        Log.d(TAG, "toggleControlsVisibility - " + mPlayerLayout);

        if ((mPlayerLayout.getTag() == ControlsState.UI_READY_TO_SHOW && !forceHide) || (forceShow)) {
            Log.d(TAG, "showHideControls - start show");
            mPlayerLayout.startAnimation(mFadeInAnimation);
            if (!forceShow && !CastManager.isConnected()) {
                startAutoHideTimer(AUTO_HIDE_DELAY);
            }

        } else if ((mPlayerLayout.getTag() == ControlsState.UI_READY_TO_HIDE) || (forceHide)) {
            Log.d(TAG, "showHideControls - start hide");
            if (!CastManager.isConnected())
            mPlayerLayout.startAnimation(mFadeOutAnimation);
        }
    }

    /**
     * Runs on the Timer thread, so the view work is posted to the UI thread's handler.
     */
    private class AutoHideControlsTask extends TimerTask {
        @Override
        public void run() {
            if (mAsyncHandler != null) {
                // run the task on the handler of the UI thread
                mAsyncHandler.post(new AutoHideRunnable());
            }
        }
    }

    /**
     * Forces the hide and clears the task reference so a later start schedules a fresh task.
     */
    private class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            toggleControlsVisibility(false, true);
            if (null != mAutoHideTask) {
                mAutoHideTask.cancel();
                mAutoHideTask = null;
            }
        }
    }

    /**
     * Only one hide is ever pending, because the previous task is cancelled first.
     */
    private void startAutoHideTimer(long delay) {
        cancelAutoHideTask();
        mAutoHideTask = new AutoHideControlsTask();
        mAutoHideTimer.schedule(mAutoHideTask, delay);
    }

    /**
     * purge drops the cancelled tasks from the timer's queue.
     */
    private void cancelAutoHideTask() {
        if (null != mAutoHideTask) {
            mAutoHideTask.cancel();
            mAutoHideTask = null;
        }
        mAutoHideTimer.purge();
    }

    /**
     * A fade-in makes the layout visible before it animates and keeps the UI above the video. A
     * fade-out only marks the hiding state.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == mFadeInAnimation) {
            mPlayerLayout.setVisibility(View.VISIBLE);
            mPlayerLayout.setTag(ControlsState.UI_SHOWING);
            mDisplaySurface.setUIOnTop(true);
        } else if (animation == mFadeOutAnimation) {
            mPlayerLayout.setTag(ControlsState.UI_HIDING);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * A fade-in ends ready to hide. A fade-out ends invisible and ready to show, and the surface
     * goes back on top unless a notification is still showing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mFadeInAnimation) {
            mPlayerLayout.setTag(ControlsState.UI_READY_TO_HIDE);
        } else if (animation == mFadeOutAnimation) {
            mPlayerLayout.setVisibility(View.INVISIBLE);
            mPlayerLayout.setTag(ControlsState.UI_READY_TO_SHOW);
            if (mNotificationLayout.getVisibility() != View.VISIBLE) {
                mDisplaySurface.setUIOnTop(false);
            }
        }
    }

    /**
     * Returns false only when an active network exists but is neither connected nor connecting. No
     * active network, or no ConnectivityManager, still returns true.
     */
    public boolean isDataConnectionAvailable() {
        boolean result = true;

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = (connMgr == null ? null : connMgr.getActiveNetworkInfo());

        if (null != network) {
            if (!network.isConnectedOrConnecting()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Calls onNetworkChanged only when the freshly measured connection type differs from the one
     * the application has recorded, or when none is recorded.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.NETWORK_CONNECTION_TYPE currentConnectionType = InfinityApplication.getInstance().getRealCurrentConnectionType();
            NetworkUtil.NETWORK_CONNECTION_TYPE connectionType = NetworkUtil.getConnectivityStatus(context, true);
            if (currentConnectionType == null || !currentConnectionType.equals(connectionType))
                onNetworkChanged(connectionType);
        }
    }

    /**
     * Builds the Cast event handler that drives the hand-off to the receiver, follows remote
     * status changes, reconnects automatically to a device during an ongoing cast, and applies
     * subtitle and audio choices the receiver reports back.
     */
    private void createCastConsumer() {

        mCastConsumer = new CastConsumer() {

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
                super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
                // A hand-off happens only when the user chose Cast, the connection is not an
                // automatic reconnection, and nothing is already casting.
                if (ServerDataManager.getInstance().getDataModel().getIsCCSelectedByuser() &&
                        !autoCCastReconnection &&
                        !CastManager.isCasting()) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setScreenOnWhilePlaying(false);
                    }
                    castReceiverConnected();
                }
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                mExitButton.setImageResource(R.drawable.exit_player);
                mMediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                // Losing the receiver ends this screen through castingDisconnected.
                castingDisconnected();
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated() {
                super.onRemoteMediaPlayerStatusUpdated();
                updatePlayerStatus();
            }

            @Override
            public void onFailed(int resourceId, int statusCode) {
                super.onFailed(resourceId, statusCode);
                toggleControlsVisibility(true, false);
            }

            @Override
            public void onDataMessageReceived(String message) {
                super.onDataMessageReceived(message);
                try {
                    JSONObject messageObject = new JSONObject(message);
                    // Only messages carrying a sub or a lang field change the local asset
                    // selection.
                    if (!messageObject.isNull("sub") || !messageObject.isNull("lang")) {
                        setAssetFromMessage(messageObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
                super.onCastDeviceDetected(info);
                // During an ongoing cast with no device chosen, the first detected device that
                // supports the Cast category is reconnected automatically.
                if (CastManager.isCasting()) {
                    if (mSelectedDevice == null) {
                        if (info.supportsControlCategory(Cast.getCategoryForCast())) {
                            autoCCastReconnection = true;
                            onDeviceSelected(CastDevice.getFromBundle(info.getExtras()));
                        }
                    }
                }
            }

            @Override
            public void onDeviceSelected(CastDevice device) {
                super.onDeviceSelected(device);
                if (device != null) {
                    if (mSelectedDevice == null) {
                        Log.d("CAST_EVENT", "onRouteSelected: " + device.getFriendlyName());
                        mSelectedDevice = device;
                        // The route saved under "route-id" is selected again, so the reconnection
                        // returns to the same receiver.
                        String routeId = CastManager.getStringPreference("route-id");
                        for (MediaRouter.RouteInfo route : mMediaRouter.getRoutes()) {
                            if (route.getId().equals(routeId)) {
                                mMediaRouter.selectRoute(route);
                            }
                        }
                    }
                } else {
                    Log.d("CAST_EVENT", "onRouteSelected: " + (mSelectedDevice != null ? mSelectedDevice.getFriendlyName() : ""));
                    mSelectedDevice = null;
                    autoCCastReconnection = false;
                }
            }

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                super.onCastAvailabilityChanged(castPresent);

                if (!castPresent) {
                    Log.d("CAST_EVENT", "onRouteRemoved: " + (mSelectedDevice != null ? mSelectedDevice.getFriendlyName() : ""));
                    mSelectedDevice = null;
                    autoCCastReconnection = false;
                }

            }

            @Override
            public void onMediaLoadResult(int statusCode) {
                super.onMediaLoadResult(statusCode);
                // A status code of 0 or less counts as a successful load: startup time and the
                // keep-alive begin, and the duration is taken from the receiver.
                if (statusCode <= 0) {
                    movieStarted();
                    mDuration = (int) mCastManager.getDuration();
                }
            }

        };
    }

    /**
     * Maps the receiver's status to local UI. PLAYING refreshes the controls and ticker, or first
     * restores the position after an audio switch. IDLE with reason FINISHED leads to the rating
     * screen. PAUSED flips the button, and BUFFERING shows the loading state.
     */
    private void updatePlayerStatus() {
        int mediaStatus = mCastManager.getPlaybackStatus();
        switch (mediaStatus) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                //finalize buffering
                if (isBuffering) {
                    // The receiver left buffering, so the cursor may move again.
                    isBuffering = false;
                }
                if (skipCastPositionUpdate) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After an audio switch the receiver restarts, so after 100 ms it is
                            // sent back to the last position and progress updates resume.
                            Log.d("StopContent", "seek to position: " + mPlaybackPosition);
                            mCastManager.seekToLastPosition();
                            skipCastPositionUpdate = false;
                        }
                    }, 100);
                } else {
                    toggleCastingPlayPause(false);
                    updateMediaControls(true);
                    if (mProgressUpdateTimer == null)
                        startProgressTimer();
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                switch (mCastManager.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_FINISHED:
                        // Before closing, the local player is moved to the cached position.
                        seekTo(mPlaybackPosition, true);
                        if (!isFinishing()) {
                            castingPlayFinished();
                        }
                        break;
                }

                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                toggleCastingPlayPause(true);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                isBuffering = true;
                castingInLoading();
                break;
        }
    }

    /**
     * Attaches the route button and its dialog. Downloads never show it. While online but not
     * connected, live and PPV content first checks Cast availability on a background thread; other
     * content is allowed at once.
     */
    @SuppressLint("StaticFieldLeak")
    private void setupCastButton() {
        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(mMediaRouteButton);
            mMediaRouteButton.setOnClickListener(PlayerUtils.getMediaRouteButtonClickListener());
            if (CastManager.isConnected() && !mIsFromDownload) {
                mExitButton.setImageResource(R.drawable.exit_casting);
            }

            if (mIsFromDownload) {
                toggleCastButton(false);
            } else {
                mMediaRouteButton.setRouteSelector(mCastManager.getMediaRouteSelector());
                mMediaRouteButton.setDialogFactory(new CustomDialogFactory2());

                Drawable d = ContextCompat.getDrawable(this, R.drawable.custom_mr_ic_media_route_holo_light);
                Utils.setRemoteIndicatorDrawable(mMediaRouteButton, d);


                boolean connected = InfinityApplication.getInstance().isConnected();
                if (connected && !CastManager.isConnected()) { //if not connected we cannot check cc availability
                    toggleCastButton(false);
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Runs off the main thread because checkCCAvailability uses the
                            // network.
                            String contentType = mSelectedMedia.getCustomData().optString("contentType");
                            /*
                                VOD and trailers are always available.
                             */
                            if (!contentType.equalsIgnoreCase("LIVE") && !contentType.equalsIgnoreCase("PPV")) {
                                // VOD and trailers need no availability check.
                                return true;
                            } else {
                                return NetworkService.checkCCAvailability(mSelectedMedia.getCustomData().optString("cp_id"), "VOD");
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean ccIsAvailable) {
                            // Back on the main thread, the result decides the button's visibility.
                            toggleCastButton(ccIsAvailable);
                        }
                    }.execute();
                } else if (CastManager.isConnected()) {
                    toggleCastButton(true);
                }
            }
        }
    }

    /**
     * Showing still requires at least one route other than the default, so with no receiver in
     * range the button stays hidden.
     */
    private void toggleCastButton(boolean show) {
        if (show) {
            boolean available = mMediaRouter.isRouteAvailable(mCastManager.getMediaRouteSelector(), MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
            if (available) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
                mMediaRouteButton.setEnabled(true);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
                mMediaRouteButton.setEnabled(false);
            }
        } else {
            mMediaRouteButton.setVisibility(View.GONE);
            mMediaRouteButton.setEnabled(false);
        }
    }

    /**
     * Final step of a hand-off: swaps the exit icon, keeps the controls up, and loads the media
     * remotely at the cached position.
     */
    private void connectedToChromecast() {
        mExitButton.setImageResource(R.drawable.exit_casting);
        toggleControlsVisibility(true, false);
        setNotification(false, "");
        loadRemoteMedia(mPlaybackPosition);
    }

    /**
     * Shows the loading notification and splash while the receiver buffers.
     */
    private void castingInLoading() {
        setNotification(true, null);
        toggleSplashView(true);
        updateMediaControls(true);
    }

    /**
     * Starts the hand-off to the receiver. For non-trailers it first reports stop content, and the
     * STOP_CONTENT_SENT reply continues with the Cast details request or the load. Trailers skip
     * the report and go straight to the details or the load.
     */
    private void castReceiverConnected() {
        firstPlay = true;
        mStopContentFromOnClose = false;
        mStopContentFromOnPause = false;
        internalPause();
        if (!mIsTrailer) {
            ServerDataManager.getInstance().setNotifyAboutStopContent(true);
            stopContent("castReceiverConnected");
        } else {
            if (mContentDetailsCC == null) {
                GetAggregatedContentDetailsParams params = new GetAggregatedContentDetailsParams(getContentId());
                params.setChannel(Cast.getChannel());
                ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(params);
            } else {
                connectedToChromecast();
            }
        }
    }

    /**
     * Ends the screen when the cast session drops. wasInCasting makes onPause and onDestroy skip
     * local stop reporting, and non-trailers open the rating screen.
     */
    private void castingDisconnected() {
        if (!isFinishing()) {
            setNotification(false, "");
            wasInCasting = true;
            if (wasInPause) {
                wasInPause = false;
            }
            if (!mIsTrailer) {
                goToRatingActivity();
            }
            finish();
        }
    }

    /**
     * The receiver finished the content, so the bookmark is reset and the rating screen follows.
     */
    private void castingPlayFinished() {
        setNotification(false, "");
        mMovieFinished = true;
        goToRatingActivity();
        finish();
    }

    /**
     * Sends the receiver a language or subtitle change as JSON. An audio change also pauses local
     * position updates until updatePlayerStatus restores the position. A subtitle language is
     * taken from the second word of the asset name, so "SUB ITA" becomes "ita"; NO SUB, with id 0,
     * switches them off.
     */
    private void sendDataMessage(Asset asset) {
        JSONObject assetJson = new JSONObject();
        try {
            if (asset.assetType == Asset.ASSET_TYPE.AUDIO) {
                assetJson.put("Type", "language");
                assetJson.put("Language", asset.audioId);
                skipCastPositionUpdate = true;
                mCastManager.setSkipPositionUpdate(true);
            } else {
                assetJson.put("Type", "subtitle");
                if (asset.id == 0) {
                    assetJson.put("Status", "Off");
                } else {
                    assetJson.put("Status", "On");
                    String lang;
                    try {
                        lang = asset.name.split(" ")[1].toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lang = "";
                    }

                    assetJson.put("Language", lang);
                    assetJson.put("LanguageLabel", asset.name);
                    String url = asset.url;
                    assetJson.put("Url", url);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "Can not create JSON from asset " + asset.toString());
        }
        sendDataMessage(assetJson.toString());
    }

    /**
     * Send failures are only logged with the exception type.
     */
    private void sendDataMessage(String message) {
        try {
            mCastManager.sendDataMessage(message);
        } catch (Exception e) {
            Log.d("TVC castManager", "Message '" + message + "' not sent: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Asks for the CDN on the Cast channel using the HD cp id, as TRAILER or VOD. The flag set
     * here routes the reply into the receiver branch of the CDN handler.
     */
    private void requestCdnForCCast() {
        GetCDNParams paramsCDN = new GetCDNParams();
        paramsCDN.setContentId(String.valueOf(getContentId()));

        paramsCDN.setCpId(mCpIdCC);
        if (mIsTrailer) {
            paramsCDN.setType("TRAILER");
        } else {
            paramsCDN.setType("VOD");
        }

        paramsCDN.setChannel(Cast.getChannel());
        isCdnFromChromecast = true;
        ServerDataManager.getInstance().requestGetCDN(paramsCDN);
    }

    /**
     * Mirrors a remote pause or play on the local button and caches the receiver position. The
     * first play of a session records the start time and duration for stop content and hides the
     * watch-next panel; a hidden activity then stops listening to Cast events.
     */
    private void toggleCastingPlayPause(boolean videoPaused) {
        try {
            setNotification(false, "");
            if (videoPaused) {
                wasInPause = true;
                mPlaybackPosition = (int) mCastManager.getPosition();
                setPlayPauseBtnState(PlayPauseBtnState.PLAY);
            } else {
                mPlaybackPosition = (int) mCastManager.getPosition();
                if (firstPlay) {
                    firstPlay = false;
                    mWatchNextEpisodeView.setVisibility(View.GONE);

                    ServerDataManager.getInstance().getDataModel().setStartForStopContent(System.currentTimeMillis());
                    ServerDataManager.getInstance().getDataModel().setMovieDurationForStopContent(mCastManager.getDuration());
                    fruitionTime = 0;
                }
                if (wasInPause) {
                    wasInPause = false;
                }
                if (mSelectedMedia == null) {
                    mSelectedMedia = mCastManager.getMediaInfo();
                }
                if (!isActivityVisible && mCastManager != null && mCastConsumer != null) {
                    mCastManager.removeListener(mCastConsumer, true);
                }

                setPlayPauseBtnState(PlayPauseBtnState.PAUSE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the chosen audio language and a subtitle description to the MediaInfo's custom data,
     * then loads it on the receiver with autoplay from the given position. With no language
     * chosen, the local selection falls back to the first audio track or to NO SUB.
     */
    private void loadRemoteMedia(int position) {
        JSONObject customData = mSelectedMedia.getCustomData();
        try {
            if (mAudioTrackName != null) {
                customData.put("lang", mAudioTrackName);
            } else {
                setAudioTrack((String) null);
            }

            if (mSubtitleLang != null) {
                Asset subtitle = null;
                // The first subtitle asset whose name contains the language wins, for example
                // "ita" matching "SUB ITA".
                for (Asset asset : mAssets) {
                    if (asset.assetType == Asset.ASSET_TYPE.SUBTITLE) {
                        if (asset.name.toLowerCase().contains(mSubtitleLang.toLowerCase())) {
                            subtitle = asset;
                            break;
                        }

                    }
                }
                if (subtitle != null) {
                    JSONObject sub = new JSONObject();
                    if (subtitle.id == 0) {
                        sub.put("Status", "off");
                    } else {
                        sub.put("Status", "On");
                    }
                    sub.put("Language", mSubtitleLang);
                    sub.put("LanguageLabel", subtitle.name);
                    sub.put("Url", subtitle.url);

                    customData.put("sub", sub);
                }
            } else {
                setSubtitle((String) null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCastManager.loadMedia(mSelectedMedia, true, position);
    }

    /**
     * Creates the router callback. A route added during an ongoing cast is selected automatically,
     * and an unselected route ends the cast session and this screen.
     */
    private void createRouterCallback() {
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // The callback reacts only while a Cast session is active, and it keeps the
        // autoCCastReconnection and mSelectedDevice fields current.
        mRouterCallback = new PremiumRouterCallback(null) {
            /**
             * Called when a route is added representing a new media destination.
             *
             * @param router The media router reporting the event
             * @param route  The route that was added
             */
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
                super.onRouteAdded(router, route);
                // During an ongoing cast with no device chosen, a route that supports the Cast
                // category is selected automatically.
                if (CastManager.isCasting()) {
                    if (mSelectedDevice == null) {
                        if (route.supportsControlCategory(Cast.getCategoryForCast())) {
                            autoCCastReconnection = true;
                            onRouteSelected(router, route);
                        }
                    }
                }

            }

            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
                super.onRouteSelected(router, info);

            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
                super.onRouteUnselected(router, info);
                // Clearing the device and the reconnection flag lets a later route selection start
                // fresh.
                mSelectedDevice = null;
                autoCCastReconnection = false;
                try {
                    if (CastManager.isConnected()) {
                        // The receiver position is saved first, so it is still available after the
                        // disconnect.
                        mPlaybackPosition = (int) mCastManager.getPosition();
                        Log.d("StopContent", "cast bookmark=" + mPlaybackPosition);
                        mDeltaThreshold = 0;
                        if (CastManager.isCasting()) {
                            mCastManager.stop();
                        }
                        mCastManager.stopApplication();

                        mCastManager.disconnectDevice(true, true, false);
                        castingDisconnected();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Handles ServerDataManager replies on the main thread. arg1 usually carries the content or cp
     * id the reply belongs to, and replies for other ids are ignored. The cases chain the hand-off
     * and episode flows: details lead to a rights check, rights to a CDN request, and the CDN
     * reply to a load, the episode screen or an error dialog.
     */
    private void initResponseHandler() {
        mResponseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isFinishing()) {
                    switch (msg.what) {
                        case Constants.Message.STOP_CONTENT_FAILED: {
                            // stop content failed
                            String error = (String) msg.obj;
                            Log.d("STOP_CONTENT", "StopContent failed: " + error);
                            break;
                        }
                        // Similar contents are shown only for the current content.
                        case Constants.Message.GET_SIMILAR_CONTENTS_LOADED:
                            // similar contents received
                            if (msg.arg1 == getContentId())
                                setMenuSimilarArrayContent();
                            break;
                        // The favourites id fills the favourites menu. The current content's id
                        // fills the similar-content row.
                        case Constants.Message.ARRAY_CONTENT_LIST_LOADED:
                            // array content list received
                            if (msg.arg1 == Constants.EMBEDDED_IDS.favourites) {
                                // A null key makes the favourites lookup use the favourites id
                                // itself.
                                if (msg.obj != null)
                                    setMenuFavouritesArrayContent(msg.obj.toString());
                                else
                                    setMenuFavouritesArrayContent("");
                            } else if (msg.arg1 == getContentId()) {
                                ArrayList<GenericData> trailers = ServerDataManager.getInstance().getDataModel().getArrayContentList((String) msg.obj);
                                ContentArrayAdapter adapter = new ContentArrayAdapter(OrcaPlayerActivity.this, 0, trailers, null, true);
                                adapter.setHideRating(true);
                                mMenuSimilarArray.setIsForPlayer(true);
                                mMenuSimilarArray.setAdapter(adapter);
                                mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, adapter);
                            }
                            break;
                        // A reply requested for the menu fills the episode menu; otherwise the
                        // current episode's entry is looked up and kept for addFavorite.
                        case Constants.Message.GET_CONTENT_LIST_LOADED:
                            // content list received
                            if (msg.arg1 == mCategoryId || (msg.arg1 == getContentId())) {
                                if (isForAdditionalView) {
                                    isForAdditionalView = false;
                                    setMenuMoreEpisodesArrayContent();
                                } else {
                                    List<GenericData> episodeObject = ServerDataManager.getInstance().getDataModel().getContentList(mCategoryId);
                                    for (GenericData item : episodeObject) {
                                        if (item.getContentId() == getContentId()) {
                                            mCurrentData = item;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        // A failed keep-alive retries after the interval from the properties.
                        case Constants.Message.GET_KEEPALIVE_FAILED:
                            // keep alive, interval taken from the properties
                            if (keepAliveTimer != null) {
                                // The old timer is discarded because its task has already run and
                                // cannot be scheduled again.
                                keepAliveTimer.purge();
                                keepAliveTimer.cancel();
                                keepAliveTimer = null;
                                keepAliveTask.cancel();
                                keepAliveTask = null;
                            }
                            // true means the interval is taken from the app properties.
                            scheduledKeepAlive(true);
                            break;
                        // A successful keep-alive schedules the next one after the interval the
                        // server returned.
                        case Constants.Message.GET_KEEPALIVE_LOADED:
                            // keep alive, interval taken from the keep alive data
                            if (keepAliveTimer != null) {
                                keepAliveTimer.purge();
                                keepAliveTimer.cancel();
                                keepAliveTimer = null;
                                keepAliveTask.cancel();
                                keepAliveTask = null;
                            }
                            scheduledKeepAlive(false);
                            break;
                        // Rights for the current content or the selected episode continue to the
                        // CDN.
                        case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_LOADED:
                            // content rights received
                            if (msg.arg1 == getContentId()
                                    || msg.arg1 == mSelectedEpisodeContentId) {
                                // A connected sender takes its bookmark from the rights data and
                                // asks for the Cast CDN; local playback checks whether the current
                                // network is allowed.
                                int contentId = msg.arg1;
                                if (CastManager.isConnected()) {
                                    mPlaybackPosition = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(contentId).getBookmark();
                                    requestCdnForCCast();
                                } else {
                                    performPlayCheck(contentId);
                                }
                            }
                            break;
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_LOADED:
                            // aggregated content details received
                            if (msg.arg1 == getContentId()) {
                                // Details for episode navigation are followed by a rights check.
                                mContentDetails = (AggregatedContentDetails) msg.obj;
                                if ((mNextEpisodeClick || mPrevEpisodeClick)) {
                                    ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(mContentDetails.getVariantsList(), msg.arg1);
                                }
                            }
                            break;
                        // Accepts replies for the current, previous or next episode, since episode
                        // navigation also requests Cast details.
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_LOADED:
                            // aggregated content details for the cast receiver
                            if (msg.arg1 == getContentId()
                                    || msg.arg1 == mPrevEpisodeContentId
                                    || msg.arg1 == mNextEpisodeContentId) {
                                // The HD cp id of these details is what the Cast CDN request and
                                // the receiver MediaInfo use.
                                mContentDetailsCC = (AggregatedContentDetails) msg.obj;

                                mCpIdCC = CDNUtils.getCpId(mContentDetailsCC, "HD");

                                ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(mContentDetailsCC.getVariantsList(), msg.arg1);
                            }
                            break;
                        // Without Cast details the receiver cannot play, so the device is
                        // disconnected and the screen closed.
                        case Constants.Message.GET_AGGREGATED_CONTENT_DETAILS_CC_FAILED:
                            // disconnect the cast device and close the player
                            if (msg.arg1 == getContentId()) {
                                try {
                                    if (CastManager.isConnected()) {
                                        mCastManager.disconnectDevice(true, true, false);
                                    }
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        // The stop report for the hand-off has gone out, so the hand-off
                        // continues.
                        case Constants.Message.STOP_CONTENT_SENT:
                            // request the cast details, or load the media on the receiver
                            if (mContentDetailsCC == null) {
                                GetAggregatedContentDetailsParams params = new GetAggregatedContentDetailsParams(getContentId());
                                params.setChannel(Cast.getChannel());
                                ServerDataManager.getInstance().requestGetAggregatedContentDetailsCC(params);
                            } else {
                                connectedToChromecast();
                            }
                            break;
                        // Continues playback once the CDN answers.
                        case Constants.Message.GET_CDN_DATA_LOADED:
                            // CDN received
                            if (mSelectedEpisodeContentId > 0) {
                                // Episode branch: a receiver CDN loads the new episode remotely;
                                // otherwise a matching cp id opens the episode screen for
                                // navigation or the watch-next screen.
                                try {
                                    if (isCdnFromChromecast) {
                                        isCdnFromChromecast = false;
                                        updateEpisodeInfo();
                                        updateMediaInfo();

                                        connectedToChromecast();
                                    } else {
                                        AggregatedContentDetails episodeDetails = ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(mSelectedEpisodeContentId);
                                        // && binds tighter than ||, so a cp id equal to mCpIdCC is
                                        // accepted even when no episode details are stored.
                                        if (episodeDetails != null && msg.arg1 == getCpId(EPISODE) || String.valueOf(msg.arg1).equalsIgnoreCase(mCpIdCC)) {
                                            if (mNextEpisodeClick || mPrevEpisodeClick) {
                                                startPlayerEpisode("VOD", "CATALOGUE", 1);
                                            } else {
                                                startPlayer("VOD", "CATALOGUE", 1);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Non-episode branch: the reply must match the Cast cp id and come
                                // from the receiver request.
                                int cp_id = 0;
                                if (CastManager.isConnected()) {
                                    cp_id = Integer.parseInt(mCpIdCC);
                                } else {
                                    cp_id = getCpId(DEFAULT);
                                }
                                if (msg.arg1 == cp_id && isCdnFromChromecast) {
                                    isCdnFromChromecast = false;
                                    // A ready CDN loads the receiver. Otherwise local playback
                                    // pauses, the session disconnects and the decoded "code" error
                                    // is shown, with OK restarting local playback.
                                    boolean okResult = CDNUtils.isCdnReady(cp_id, mIsTrailer);
                                    if (okResult) {
                                        updateMediaInfo();
                                        connectedToChromecast();
                                    } else {
                                        internalPause();
                                        setNotification(false, "");
                                        if (mCastManager != null)
                                            mCastManager.disconnect();

                                        String strError = "";
                                        for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
                                            if (meta.name.equals("code")) {
                                                strError = meta.Content;
                                                break;
                                            }
                                        }
                                        String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);
                                        if (messageError != null) {
                                            if (getResources().getBoolean(R.bool.isTablet)) {
                                                GenericDialog dialog = new GenericDialog(new GenericDialog.GenericDialogListener() {
                                                    @Override
                                                    public void onPositiveButtonPressed() {
                                                        internalStart();
                                                    }

                                                    @Override
                                                    public void onNegativeButtonPressed() {

                                                    }
                                                });
                                                dialog.setMessage(messageError);
                                                dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                                            } else {
                                                CustomAlertDialog.makeDialog(OrcaPlayerActivity.this, null, messageError, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, new CustomAlertDialog.CustomAlertDialogListener() {
                                                    @Override
                                                    public void onNegativeButtonPressed() {

                                                    }

                                                    @Override
                                                    public void onPositiveButtonPressed() {
                                                        internalStart();
                                                    }
                                                }).show();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        // A refused CDN for the active cp id disconnects the Cast session.
                        case Constants.Message.GET_CDN_DATA_FAILED: {
                            // CDN not authorized
                            int i = (CastManager.isConnected()) ? Integer.parseInt(mCpIdCC) : getCpId(DEFAULT);
                            // The comparison uses the Cast cp id while connected and the default
                            // SD cp id otherwise.
                            if (msg.arg1 == i) {
                                mCastManager.disconnect();
                            }
                            break;
                        }
                        // Local episode navigation: with cached rights the network check runs at
                        // once; otherwise rights are requested first.
                        case Constants.Message.GET_EPISODE_AGGREGATED_CONTENT_DETAILS_LOADED: {
                            // episode aggregated content details received
                            mContentDetails = (AggregatedContentDetails) msg.obj;
                            // Rights cached by an earlier check are reused instead of asking
                            // again.
                            AggregatedContentRightsData rightsData = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(mSelectedEpisodeContentId);
                            if (rightsData == null) {
                                ArrayList<Variant> variantList = ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(mSelectedEpisodeContentId).getVariantsList();
                                ServerDataManager.getInstance().requestGetCheckAggregatedContentRights(variantList, mSelectedEpisodeContentId);
                            } else {
                                performPlayCheck(mSelectedEpisodeContentId);
                            }
                            break;
                        }
                        // The label shows the opposite action of the state addFavorite just set.
                        case Constants.Message.SET_FAVORITE_LOADED:
                            // favourite set
                            if (favourite) {
                                // After an add the menu offers removal, and after a removal it
                                // offers adding.
                                mAdditionPlayerView.setTextFavourite(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.player.menu.removeFavourite"));
                            } else {
                                mAdditionPlayerView.setTextFavourite(ServerDataManager.getInstance().getDataModel().getStringProperty("app.label.player.menu.addFavourite"));
                            }
                            break;
                        // Without rights nothing can play, so the screen closes.
                        case Constants.Message.GET_CHECK_AGGREGATED_CONTENT_RIGHTS_FAILED:
                            finish();
                            break;
                    }
                }
            }
        };
        // Registration pairs with the removal in onDestroy.
        ServerDataManager.getInstance().addBaseMessageListener(mResponseHandler);
    }

    /**
     * Prefers contentId from the MediaInfo custom data, where optInt gives 0 if it is absent, and
     * falls back to the intent extra.
     */
    private int getContentId() {
        return mSelectedMedia != null ? mSelectedMedia.getCustomData().optInt("contentId") : getIntent().getIntExtra("extra_content_id", 0);
    }

    /**
     * <p>gets the SD CP id for the given mode.</p>
     * @param mode CURRENT for the current content, EPISODE for the selected episode, DEFAULT otherwise
     * @return the CP id
     */
    private int getCpId(int mode) {
        // DEFAULT without loaded details falls back to the variants of the player init data.
        int cpIdAsInt;
        switch (mode) {
            case CURRENT:
                cpIdAsInt = CDNUtils.getCpIdAsInt(mContentDetails, "SD");
                break;
            case EPISODE: //mSelectedEpisodeContentId since we are in episode
                cpIdAsInt = CDNUtils.getCpIdAsInt(mSelectedEpisodeContentId, true, "SD");
                break;
            case DEFAULT:
            default:
                if (mContentDetails != null) {
                    cpIdAsInt = CDNUtils.getCpIdAsInt(mContentDetails, "SD");
                } else {
                    cpIdAsInt = CDNUtils.getCpIdAsInt(ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVariantsList(), "SD");
                }
                break;
        }
        return cpIdAsInt;
    }

    /**
     * Schedules the end of a PPV session at the expiration time. The remaining seconds are the
     * expiration minus the server time from the CDN, or the device time when that is missing. For
     * example 1,000,500 minus 1,000,000 is 500 s, posted as 500,000 ms, after which playback
     * pauses, stop is reported and the screen closes.
     */
    private void startPPVTimer() {
        long expirationDate = getIntent().getLongExtra("extra_expiration_date", 0);

        CDNData cdnData = ServerDataManager.getInstance().getDataModel().getCdnVod(getCpId(CURRENT));
        long ppvPlayTime = expirationDate - (cdnData != null ? cdnData.getSystemTime() : System.currentTimeMillis() / 1000);

        mAsyncHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                internalPause();
                stopContent("startPPVTimer");
                finish();
            }
        }, ppvPlayTime * 1000);
    }

    /**
     * Live and PPV cannot be sought, so the transport controls are hidden while the settings
     * button stays available.
     */
    private void setLayoutForLivePPV() {
        mSeekbar.setVisibility(View.INVISIBLE);
        mFastBackwardBtn.setVisibility(View.INVISIBLE);
        mPlayPauseBtn.setVisibility(View.INVISIBLE);
        mFastForwardBtn.setVisibility(View.INVISIBLE);
        mElapsedTimeTxt.setVisibility(View.INVISIBLE);
        mDurationTxt.setVisibility(View.INVISIBLE);
        mSettingsButton.setVisibility(View.VISIBLE);
    }

    /**
     * The timer counts down from the duration, and only its elapsed time matters.
     * pauseThresholdTimer copies that elapsed time into mDeltaThreshold.
     */
    private void startThresholdTimer() {
        mThresholdTimer = new CountdownTimerUtils(getDuration(), 1, new CountdownTimerUtils.CountdownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

            }
        });
        mThresholdTimer.startTimer();
    }

    /**
     * Each pause snapshots the elapsed viewing time into mDeltaThreshold.
     */
    private void pauseThresholdTimer() {
        if (mThresholdTimer != null && !mThresholdTimer.isPaused()) {
            mThresholdTimer.pause();
            mDeltaThreshold = mThresholdTimer.getElapsedTime();
        }
    }

    /**
     * The timer resumes against the current mDuration.
     */
    private void resumeThresholdTimer() {
        if (mThresholdTimer != null && mThresholdTimer.isPaused()) {
            mThresholdTimer.resume(mDuration);
        }
    }

    /**
     * Sends the stop-content report once per playback. The synchronized check of doStopContent
     * makes later callers do nothing until internalStart or internalResume re-arms it. It then
     * resets the startup and viewing-time counters for the next playback.
     */
    private void stopContent(String action) {
        if (getCurrentPosition() >= 0 || mIsLive || mIsPPV) {
            synchronized (this) {
                if (doStopContent) {
                    doStopContent = false;
                    Log.d("StopContent", "from: " + action);
                    pauseThresholdTimer();
                    updateStopContent();
                    startupTime = 0;
                    start = System.currentTimeMillis();
                    mThresholdTimer = null;
                    mDeltaThreshold = 0;
                }
            }
        }
    }

    /**
     * Reports the bookmark and the fraction watched to the CDN store and the quality log, then
     * notifies the server. Live and PPV report 0, a finished movie reports bookmark 0, and with no
     * player both values stay 0. For example 2,700,000 of 5,400,000 ms gives 0.5.
     */
    private void updateStopContent() {
        long bookmark = 0;
        double visionPercentage = 0;
        if (mMediaPlayer != null) {
            if (!mIsLive && !mIsPPV) {
                bookmark = mPlaybackPosition;
                int totalDuration = mDuration;
                visionPercentage = (1.0d * mPlaybackPosition) / totalDuration;
            } else {
                bookmark = 0;
                visionPercentage = 0;
            }
            if (mMovieFinished)
                bookmark = 0;
        }

        Log.d("StopContent", "store CDN: bookmark=" + bookmark + " duration=" + mDuration);

        CDNUtils.storeCDN(getContentId(), "VOD", "CATALOGUE", String.valueOf(bookmark), String.valueOf(mDeltaThreshold), visionPercentage, Constants.getChannel());

        Utils.addVideoQualityLogging("", String.valueOf(getContentId()), String.valueOf(getContentId()), "VOD", String.valueOf(startupTime), String.valueOf(0), "",
                String.valueOf(bookmark), String.valueOf(mDeltaThreshold), "", "", "", "", "", "", "", "");
        ServerDataManager.getInstance().stopContent(null);
    }

    /**
     * Leaving by back or exit stops the keep-alive. Local streaming of non-trailers also reports
     * stop, pauses and opens the rating screen.
     */
    public void closeActivity() {
        clearKeepAlive();

        if (!CastManager.isConnected() && !mIsFromDownload && !mIsTrailer) {

            stopContent("closeActivity");
            internalPause();

            goToRatingActivity();
        }
    }

    /**
     * The startup time is measured from creation; for example a first full buffer 2300 ms after
     * start gives 2300. It also starts the keep-alive cycle.
     */
    public void movieStarted() {
        startupTime = System.currentTimeMillis() - start;
        keepAlive();
    }

    /**
     * Streamed content opens the rating screen unless the watch-next panel is counting down to an
     * existing next episode. Downloads and trailers just close.
     */
    private void movieFinished() {
        if (!mIsFromDownload && !mIsTrailer) {
            mMovieFinished = true;
            if (!(mNextEpisodeContentId > 0 && mWatchNextEpisodeView.getVisibility() == View.VISIBLE))
                goToRatingActivity();
        } else {
            finish();
        }
    }

    /**
     * Live and PPV skip the rating screen. The episode map, details, source content and season id
     * are forwarded so the end screen can offer what comes next.
     */
    private void goToRatingActivity() {
        if (!mIsLive && !mIsPPV) {
            Intent intent = new Intent(this, EndPlayerActivity.class);

            HashMap<String, Integer> episodeMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("PREVIOUS_NEXT_EPISODE");
            intent.putExtra("PREVIOUS_NEXT_EPISODE", episodeMap);

            intent.putExtra("extra_aggregated_details", mContentDetails);
            intent.putExtra("extra_source_content", getIntent().getSerializableExtra("extra_source_content"));
            intent.putExtra("extra_season_content_id", getIntent().getIntExtra("extra_season_content_id", 0));

            startActivity(intent);
        }
    }

    /**
     * Sends one keep-alive for the current content, typed from the player init data or VOD by
     * default. Downloads send nothing, and its reply schedules the next call.
     */
    private void keepAlive() {
        if (mSelectedMedia != null) {
            InfinityApplication.log.d("KEEP ALIVE");

            KeepAliveParams params = new KeepAliveParams();
            params.setChannel(Constants.CHANNEL);
            params.setContentId(getContentId());
            if ((ServerDataManager.getInstance().getDataModel().getPlayerInitData() != null) && !ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVideoType().isEmpty()) {
                params.setType(ServerDataManager.getInstance().getDataModel().getPlayerInitData().getVideoType());
            } else {
                params.setType("VOD");
            }
            params.setNoRefresh("N");
            if (!mIsFromDownload)
                ServerDataManager.getInstance().requestKeepAlive(params);
        }
    }

    /**
     * Schedules the next keep-alive on a new timer after the property interval, which defaults to
     * 60 s when it cannot be read, or after the interval returned by the server, both given in
     * seconds. For example 30 becomes 30000 ms. An interval of 0 sends one immediately instead.
     */
    private void scheduledKeepAlive(boolean timeFromProperty) {
        InfinityApplication.log.d("KEEP ALIVE INIT");

        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer();
            keepAliveTask = new TimerTask() {
                @Override
                public void run() {
                    keepAlive();
                }
            };
        }

        int timeKeepAlive = 60000;
        if (timeFromProperty) {
            try {
                timeKeepAlive = ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.player.keepalive.timer") * 1000;
            } catch (Throwable e) {
                timeKeepAlive = 60000;
            }
        } else {
            timeKeepAlive = ServerDataManager.getInstance().getDataModel().getKeepAliveData().getKeepAlive() * 1000;
        }

        if (timeKeepAlive != 0) {
            keepAliveTimer.schedule(keepAliveTask, timeKeepAlive);
        } else {
            keepAliveTimer.cancel();
            keepAlive();
        }
    }

    /**
     * Stops the keep-alive cycle. A reply that arrives later can still start it again.
     */
    private void clearKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.purge();
            keepAliveTimer.cancel();
            keepAliveTimer = null;

            keepAliveTask.cancel();
            keepAliveTask = null;
        }
    }

    /**
     * Adds NO SUB and one asset per subtitle language of the first variant. Downloads take the
     * stored subtitle paths; streams start downloading the files and fill the paths in when done.
     * It also decides whether watch-next may appear.
     */
    private void addSubtitleAssets() {
        if (!mIsEpisode || mNextEpisodeContentId <= 0) {
            mCanDisplayWatchNextEpisode = false;
        }
        List<SubtitlesLang> subtitles = mContentDetails.getVariantsList().get(0).getSubtitlesLangList();
        if (!subtitles.isEmpty()) {
            /* first subtitle of the list should be NO SUB */
            Asset asset = new Asset(false);
            // With id 0 and an empty subtitleId, setSubtitle treats this entry as switching
            // subtitles off.
            asset.name = "NO SUB";
            asset.subtitleId = "";
            asset.url = "";
            asset.id = 0;
            addAssetToList(asset);

            String[] subtitlePaths;
            if (mIsFromDownload) {
                String contentIdStr = String.valueOf(getContentId());
                VideoContainer container = Utils.getStoredContainer(contentIdStr);
                subtitlePaths = container.getSubtitles();
            } else {
                // For streams the array carries URLs to the downloader, while downloads carry the
                // local paths.
                subtitlePaths = new String[subtitles.size()];
            }

            /* create other subtitles */
            for (int i = 0; i < subtitles.size(); i++) {
                String subtitleId = subtitles.get(i).getSubtitleId();
                Asset subtitle = new Asset(false);
                // Ids start at 1, matching the asset's index in mAssets right after NO SUB.
                subtitle.id = i + 1;
                subtitle.name = "SUB " + subtitles.get(i).getSubtitleLangName().toUpperCase();
                subtitle.subtitleId = subtitleId;
                subtitle.url = ServerDataManager.getInstance().getSubtitleUrl(getContentId(), subtitleId, "");
                if (mIsFromDownload) {
                    subtitle.path = subtitlePaths[i];
                } else {
                    subtitlePaths[i] = subtitle.url;
                }
                addAssetToList(subtitle);
            }

            if (!mIsFromDownload) {
                SubtitleDownloader downloader = new SubtitleDownloader(this, getContentId(), new SubtitleDownloader.SubtitleDownloadListener() {
                    @Override
                    public void onSubtitlesDownloaded(String[] subtitlePaths) {
                        for (int i = 0; i < subtitlePaths.length; i++) {
                            // Path i belongs to the asset at index i+1. This holds because nothing
                            // else has been added yet except NO SUB, and audio assets are appended
                            // only after them.
                            mAssets.get(i + 1).path = subtitlePaths[i];
                        }
                    }
                });
                downloader.startDownload(subtitlePaths);
            }
        }
    }

    /**
     * Adds one asset per audio track the prepared player reports, named "AUDIO " plus the
     * upper-case language. A track whose name equals the requested mAudioTrackName is selected
     * immediately.
     */
    private void addAudioAssets() {
        if (mMediaPlayer.getAudioTracks() != null) {
            if (mMediaPlayer.getAudioTracks().length > 0) {
                for (int i = 0; i < mMediaPlayer.getAudioTracks().length; i++) {
                    VOAudioTrack audioTrack = mMediaPlayer.getAudioTracks()[i];
                    Asset asset = new Asset(true);
                    asset.id = i;
                    asset.name = "AUDIO " + audioTrack.getLanguage().toUpperCase();
                    asset.audioId = audioTrack.getName();
                    addAssetToList(asset);

                    if (asset.audioId.equals(mAudioTrackName)) {
                        setAudioTrack(asset);
                    }
                }
            }
        }
    }

    /**
     * A message with both fields applies only the subtitle. A sub without a Language turns
     * subtitles off through "NO SUB".
     */
    private void setAssetFromMessage(JSONObject messageObject) {
        boolean isSubtitleAsset;
        boolean isAudioAsset;
        try {
            isSubtitleAsset = !messageObject.isNull("sub");
            isAudioAsset = !messageObject.isNull("lang");

            if (isSubtitleAsset) {
                String lang = messageObject.getJSONObject("sub").optString("Language", "NO SUB");
                setSubtitle(lang);
            } else if (isAudioAsset) {
                String lang = messageObject.optString("lang");
                setAudioTrack(lang);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing an entry hides the list. An entry that is already active is ignored, a connected
     * sender forwards the choice to the receiver, and locally the asset is applied and marked
     * selected only if that worked.
     */
    private void setupSettingsList() {
        final PlayerSettingsAdapter adapter = new PlayerSettingsAdapter(this);
        mSettingsListView.setAdapter(adapter);
        mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSettingsListView.setVisibility(View.GONE);

                Asset selectedAsset = adapter.getItem(position);
                if (!selectedAsset.isActive) {
                    if (CastManager.isConnected()) {
                        mPlaybackPosition = (int) mCastManager.getPosition();
                        sendDataMessage(selectedAsset);
                    } else {
                        if (setAsset(selectedAsset)) {
                            adapter.updateSelectedItem(selectedAsset);
                        }
                    }
                }
            }
        });
    }

    /**
     * The list and the adapter are kept in step, so the index of an asset in mAssets is its row in
     * the settings list.
     */
    private void addAssetToList(Asset asset) {
        mAssets.add(asset);
        PlayerSettingsAdapter adapter = (PlayerSettingsAdapter) mSettingsListView.getAdapter();
        if (adapter != null) {
            adapter.addItem(asset);
        }
    }

    /**
     * Dispatches a subtitle or audio asset to its setter. null returns false.
     */
    private boolean setAsset(Asset asset) {
        if (asset == null) {
            return false;
        }
        return (asset.assetType == Asset.ASSET_TYPE.SUBTITLE) ? setSubtitle(asset) : setAudioTrack(asset);
    }

    /**
     * Finds the first subtitle asset whose name contains the language, ignoring case, so "ita"
     * matches "SUB ITA". With null it takes index 0, the NO SUB entry. While connected the match
     * counts as success without touching the local player, and success also marks the adapter row.
     */
    private boolean setSubtitle(String subtitleLang) {
        boolean success = false;

        Asset asset = null;
        if (subtitleLang != null) {
            for (Asset subtitle : mAssets) {
                if (subtitle.assetType == Asset.ASSET_TYPE.SUBTITLE) {
                    if (subtitle.name.toLowerCase().contains(subtitleLang.toLowerCase())) {
                        asset = subtitle;
                        break;
                    }
                }
            }
        } else {
            if (!mAssets.isEmpty()) {
                asset = mAssets.get(0); // NO SUB as first subtitle
            } else {
                return success;
            }
        }


        if (asset != null) {
            if (CastManager.isConnected() || setSubtitle(asset)) {
                success = true;
            }

            if (success) {
                PlayerSettingsAdapter adapter = (PlayerSettingsAdapter) mSettingsListView.getAdapter();
                adapter.updateSelectedItem(asset);
            }
        }
        return success;
    }

    /**
     * An empty subtitleId switches subtitles off and succeeds. An empty path, meaning the file is
     * not downloaded yet, hides subtitles and fails. Otherwise the file is opened and the language
     * is taken from the second word of the name.
     */
    private boolean setSubtitle(Asset subtitle) {
        boolean success = false;

        if (mMediaPlayer != null) {
            if (TextUtils.isEmpty(subtitle.subtitleId)) {
                mMediaPlayer.setSubtitleVisibility(false);
                mSubtitleLang = null;
                subtitle.isActive = true;
                success = true;
            } else if (TextUtils.isEmpty(subtitle.path)) {
                mMediaPlayer.setSubtitleVisibility(false);
            } else {
                success = setSubtitleFile(subtitle.path);

                if (success) {
                    try {
                        mSubtitleLang = subtitle.name.split(" ")[1].toLowerCase();
                        subtitle.isActive = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    private boolean setSubtitleFile(String filePath) {
        /* enable the selected offline file */
        mMediaPlayer.closeSubtitleFile();
        // The previous file is closed before the new one opens, so only one subtitle file is
        // active.
        try {
            Log.d(TAG, "setSubtitleFile - open file: " + filePath);
            mMediaPlayer.openSubtitleFile(filePath);
            mMediaPlayer.setSubtitleVisibility(true);
            return true;
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "setSubtitleFile - unsupported");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.e(TAG, "setSubtitleFile - illegal state");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "setSubtitleFile - incorrect subtitle file");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * null picks the first audio asset. Otherwise the first audio asset whose lower-cased name
     * contains trackName wins, so the caller must pass lower case: "ita" matches "AUDIO ITA".
     * While connected the match counts as success without touching the local player.
     */
    public boolean setAudioTrack(String trackName) {
        boolean success = false;

        Asset asset = null;
        if (trackName == null) {
            if (!mAssets.isEmpty()) {
                for (Asset audioTrack : mAssets) {
                    if (Asset.ASSET_TYPE.AUDIO == audioTrack.assetType) {
                        asset = audioTrack;
                        break;
                    }
                }
            } else {
                return success;
            }
        } else {
            for (Asset audioTrack : mAssets) {
                if (Asset.ASSET_TYPE.AUDIO == audioTrack.assetType) {
                    if (audioTrack.name.toLowerCase().contains(trackName)) {
                        asset = audioTrack;
                        break;
                    }
                }
            }
        }


        if (asset != null) {
            if (CastManager.isConnected() || setAudioTrack(asset)) {
                success = true;
            }

            if (success) {
                PlayerSettingsAdapter adapter = (PlayerSettingsAdapter) mSettingsListView.getAdapter();
                adapter.updateSelectedItem(asset);
            }
        }

        return success;
    }

    /**
     * Fails when there is no player or the asset has no audioId. On success the track name is kept
     * for later restarts.
     */
    private boolean setAudioTrack(Asset audioTrack) {
        boolean success = false;

        String trackName = audioTrack.audioId;
        if ((mMediaPlayer != null) && (trackName != null)) {
            try {
                mMediaPlayer.setAudioTrack(trackName);
                mAudioTrackName = trackName;
                success = true;
            } catch (UnsupportedOperationException e) {
                // not supported
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Reads the audio languages from the stream manifest, since there is no prepared local player
     * to ask while casting. Each becomes an asset, and internalStart then loads the receiver so
     * loadRemoteMedia can include the audio choice.
     */
    private void parseAudioTracks(String url) {
        ManifestParser parser = new ManifestParser(this, getContentId(), new ManifestParser.ManifestParserListener() {
            @Override
            public void onAudioTracksParsed(List<String> audioTracks) {
                for (int i = 0; i < audioTracks.size(); i++) {
                    String track = audioTracks.get(i);
                    Asset asset = new Asset(true);
                    asset.id = i;
                    asset.name = "AUDIO " + track.toUpperCase();
                    asset.audioId = track;
                    addAssetToList(asset);
                }
                internalStart();
            }
        });
        parser.downloadAndParseManifest(url);
    }


    /**
     * Downloads ignore network changes. Wi-Fi clears the warning dialogs and restarts local
     * playback. Mobile data shows the 3G warning once, whose OK restarts playback. No connection
     * stops Cast events, pauses and shows the no-connection dialog.
     */
    private void onNetworkChanged(NetworkUtil.NETWORK_CONNECTION_TYPE connType) {
        if (!mIsFromDownload) {
            switch (connType) {
                case TYPE_WIFI:
                    if (network3gdialog != null && network3gdialog.isShowing()) {
                        network3gdialog.dismiss();
                    }
                    if (nonetworkdialog.isShowing()) {
                        nonetworkdialog.dismiss();
                    }

                    if (noNetworkDialogPhone != null
                            && noNetworkDialogPhone.isShowing()) {
                        noNetworkDialogPhone.dismiss();
                    }
                    if (!CastManager.isCasting()) {
                        internalStart();
                    }
                    InfinityApplication.log.d("TYPE_WIFI- init()");
                    break;
                case TYPE_MOBILE:
                    if (nonetworkdialog.isShowing()) {
                        nonetworkdialog.dismiss();
                    }

                    if (!network3gdialog.isShowing()) {
                        network3gdialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.application.3g"));
                        network3gdialog.setButtonHighlighted(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                network3gdialog.dismiss();
                                internalStart();
                            }
                        });
                        network3gdialog.show(getSupportFragmentManager(),"CONNECTION_DIALOG");
                    }
                    break;
                case TYPE_NOT_CONNECTED:
                    if (mCastManager != null)
                        mCastManager.removeListener(mCastConsumer, true);

                    internalPause();

                    noNetworkDialogPhone = DialogUtils.showNoConnectionDialog(this, network3gdialog, nonetworkdialog, noNetworkDialogPhone);
                    break;
            }
        }
    }

    /**
     * Checks the episode's contract flags against the current network. When playback is allowed it
     * requests the CDN with the HD cp id on the Cast channel or the SD cp id locally; when it is
     * not allowed it shows the courtesy message for Wi-Fi or 3G.
     */
    protected void performPlayCheck(int contentId) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        AreaContratto areaContratto = ServerDataManager.getInstance().getDataModel().getEpisodeAggregatedContentDetails(contentId).getContentInfoList().get(0).getAdditionalData().getAreaContratto();
        // A flag counts as allowed when it is "1" or "s" in any case.
        boolean visibleWIFI = areaContratto.getSTRPCTabletWIFI().equals("1") || areaContratto.getSTRPCTabletWIFI().equalsIgnoreCase("s");
        boolean visible3G = areaContratto.getSTRPCTablet3G().equals("1") || areaContratto.getSTRPCTablet3G().equalsIgnoreCase("s");
        NetworkUtil.NETWORK_CONNECTION_TYPE network = ((InfinityApplication) getApplication()).getCurrentConnectionType();
        // A connection that is neither Wi-Fi nor mobile matches no branch, and nothing is shown or
        // requested.
        if ((visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) || (visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE)) {
            isCdnFromChromecast = false;
            GetCDNParams paramsCDN = new GetCDNParams();
            paramsCDN.setContentId(String.valueOf(contentId));
            if (CastManager.isConnected()) {
                paramsCDN.setCpId(CDNUtils.getCpId(contentId, true, "HD"));

                paramsCDN.setChannel(Cast.getChannel());
            } else {
                paramsCDN.setCpId(CDNUtils.getCpId(contentId, true, "SD"));
            }

            paramsCDN.setType("VOD");
            ServerDataManager.getInstance().requestGetCDN(paramsCDN);
        } else {
            if (!visibleWIFI && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_WIFI) {
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"));
                    dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(OrcaPlayerActivity.this, null, ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayoverWiFi"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
            }
            if (!visible3G && network == NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_MOBILE) {
                if (isTablet) {
                    GenericDialog dialog = new GenericDialog();
                    dialog.setMessage(ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayover3G"));
                    dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                } else {
                    CustomAlertDialog.makeDialog(OrcaPlayerActivity.this, null, ServerDataManager.getInstance().getDataModel().getStringProperty("message.info.courtesy.noplayover3G"), false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                }
            }
        }
    }


    /**
     * Rebuilds mSelectedMedia for the receiver from the Cast CDN manifest URL, using the trailer
     * or VOD CDN and the selected episode's id when one is set.
     */
    private void updateMediaInfo() {
        int cpIdCC = Integer.parseInt(mCpIdCC);
        CDNData cdn;
        if (mIsTrailer) {
            cdn = ServerDataManager.getInstance().getDataModel().getCdnTrailer(cpIdCC);
        } else {
            cdn = ServerDataManager.getInstance().getDataModel().getCdnVod(cpIdCC);
        }
        String urlManifest = cdn.getBody().getSwitchData().getVideo().getSrc();
        int contentId = 0;
        if (mSelectedEpisodeContentId != 0) {
            contentId = mSelectedEpisodeContentId;
        } else {
            contentId = getContentId();
        }
        mSelectedMedia = PlayerUtils.buildMediaInfo(String.valueOf(contentId), urlManifest, mCpIdCC, mCategoryId, mSeasonContentId, mOrderId, mIsEpisode, mIsTrailer, mContentDetailsCC);
    }

    /**
     * Recomputes the neighbours of the selected episode from the category's episode list, with 0
     * at either end, rewrites the episode map and title, and rebuilds the episode bar.
     */
    private void updateEpisodeInfo() {
        Integer prevContentId, prevEpisodeNum, nextContentId, nextEpisodeNum;
        String episodeTitle = "";
        prevContentId = prevEpisodeNum = nextContentId = nextEpisodeNum = 0;

        List<GenericData> episodeContentList = ServerDataManager.getInstance().getDataModel().getContentList(mCategoryId);

        for (int i = 0; i < episodeContentList.size(); i++) {
            if (mSelectedEpisodeContentId == episodeContentList.get(i).getContentId()) {
                // Index 0 has no previous episode, so prevContentId stays 0 and that label is
                // hidden.
                if (i > 0) {
                    prevContentId = episodeContentList.get(i - 1).getContentId();
                    prevEpisodeNum = episodeContentList.get(i - 1).getOrderId();
                }
                if (i + 1 < episodeContentList.size()) {
                    nextContentId = episodeContentList.get(i + 1).getContentId();
                    nextEpisodeNum = episodeContentList.get(i + 1).getOrderId();
                }
                mOrderId = episodeContentList.get(i).getOrderId();
                episodeTitle = episodeContentList.get(i).getContentTitle();
                break;
            }
        }

        String contentTitle = mContentDetailsCC.getContentInfoList().get(0).getContentTitle();
        mContentTitle = contentTitle + " - " + episodeTitle;
        mEpisodeMap.put("PREV_CONTENT_ID", prevContentId);
        mEpisodeMap.put("NEXT_CONTENT_ID", nextContentId);
        mEpisodeMap.put("PREV_EPISODE_NUM", prevEpisodeNum);
        mEpisodeMap.put("NEXT_EPISODE_NUM", nextEpisodeNum);
        mEpisodeMap.put("ORDER_ID", mOrderId);
        mMediaTitleView.setText(mContentTitle);
        setupEpisodeUI(episodeTitle);
    }

    /**
     * Tells the receiver to stop its own watch-next countdown, then re-enables the controls and
     * slides the panel away.
     */
    @Override
    public void onExitWatchNextEpisodeClick() {
        /* tell the receiver to stop the watch next countdown */
        try {
            JSONObject message = new JSONObject();
            message.put("Type", "stopwatchnext");
            sendDataMessage(message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // enable the player controls again
        mIsControlsEnabled = true;
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
        mWatchNextEpisodeView.setVisibility(View.GONE);
        mWatchNextEpisodeView.startAnimation(slide);
    }

    @Override
    public void onGoWatchNextEpisodeClick() {
        goToEpisode(false);
    }

    /**
     * While connected and visible the next episode starts automatically; otherwise the content is
     * reported, unless downloaded, and the screen closes.
     */
    @Override
    public void onCountDownFinish() {
        if (CastManager.isConnected() && isActivityVisible) {
            goToEpisode(false);
        } else {
            if (!mIsFromDownload) {
                stopContent("onCountDownFinish");
            }
            finish();
        }
    }

    /**
     * Shows the watch-next panel once, when the position is within NOTIFICATION_TIME of the end
     * and the view allows it. It disables and hides the controls and counts down the remaining
     * time.
     */
    private void displayWatchNextEpisode(int duration, int currentPosition) {
        if (mCanDisplayWatchNextEpisode && NetworkUtil.getConnectivityStatus(this, true) != NetworkUtil.NETWORK_CONNECTION_TYPE.TYPE_NOT_CONNECTED && mContentDetails != null && mCastManager != null) {
            if (mWatchNextEpisodeView.getVisibility() != View.VISIBLE && currentPosition >= duration - Utils.toSeconds(NOTIFICATION_TIME) && mWatchNextEpisodeView.canBeDispalyed()) {
                Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.watch_next_epidoe_slide_in_up);
                mWatchNextEpisodeView.setVisibility(View.VISIBLE);
                mWatchNextEpisodeView.startAnimation(slide);

                mIsControlsEnabled = false;
                toggleControlsVisibility(false, true);

                if (!mWatchNextEpisodeView.isStartCountDown()) {
                    mWatchNextEpisodeView.startCountDown(duration - currentPosition);
                }
            }
        }
    }

    /**
     * Opens the start screen for the previous or next episode once its CDN result is OK. While
     * connected it stops the receiver and asks for remote playback; it passes the cp ids and any
     * stored bookmark above 0, then closes. A failed VOD result shows the decoded error instead.
     */
    private void startPlayerEpisode(final String videoType, final String section, final int skin) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        int cp_id;
        // A Cast cp id takes precedence over the episode's SD cp id.
        if (mCpIdCC != null && !mCpIdCC.isEmpty()) {
            cp_id = Integer.valueOf(mCpIdCC);
        } else {
            cp_id = getCpId(EPISODE);
        }

        boolean okResult = false;
        // If the meta list holds several "result" entries, the last one decides.
        for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
            if (meta.name.equals("result")) {
                okResult = meta.Content.equals("OK");
            }
        }
        if (okResult) {
            String url = ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getBody().getSwitchData().getVideo().getSrc();
            Intent intent = new Intent(this, StartPlayerActivity.class);
            if (mCastManager != null && CastManager.isConnected()) {
                mCastManager.stop();
                if (mNextEpisodeClick) {
                    mSelectedEpisodeContentId = mNextEpisodeContentId;
                } else {
                    mSelectedEpisodeContentId = mPrevEpisodeContentId;
                }
                intent.putExtra("extra_content_id", mSelectedEpisodeContentId);
                intent.putExtra("should_play_remote", true);
                if (mCpIdCC != null && !mCpIdCC.isEmpty()) {
                    intent.putExtra("extra_aggregated_details", mContentDetailsCC);
                } else {
                    intent.putExtra("extra_aggregated_details", mContentDetails);
                }
            } else {
                if (mNextEpisodeClick) {
                    intent.putExtra("extra_content_id", mNextEpisodeContentId);
                } else {
                    intent.putExtra("extra_content_id", mPrevEpisodeContentId);
                }
                intent.putExtra("should_play_remote", false);
                intent.putExtra("extra_aggregated_details", mContentDetails);

            }
            intent.putExtra("extra_cp_id", cp_id);
            if (mCpIdCC != null && !mCpIdCC.isEmpty()) {
                intent.putExtra("extra_cp_id_cc", mCpIdCC);
            }

            if (ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(mSelectedEpisodeContentId) != null) {
                AggregatedContentRightsData rightsData = ServerDataManager.getInstance().getDataModel().getAggregatedContentRightsList(mSelectedEpisodeContentId);
                if (rightsData.getBookmark() > 0) {
                    intent.putExtra("extra_bookmark", rightsData.getBookmark());
                }
            }
            intent.putExtra("is_episode", true);
            intent.putExtra("extra_category_id", mCategoryId);
            intent.putExtra("extra_season_content_id", getIntent().getIntExtra("extra_season_content_id", -1));
            intent.putExtra("video_url", url);
            intent.putExtra("EPISODE_SECTION", section);
            intent.putExtra("SKIN", skin);
            startActivityForResult(intent, 0);
            finish();
        } else {
            if (videoType.equals("VOD")) {
                String strError = "";
                for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
                    if (meta.name.equals("code")) {
                        strError = meta.Content;
                        break;
                    }
                }
                String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);
                if (messageError != null) {
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(messageError);
                        dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                    } else {
                        CustomAlertDialog.makeDialog(OrcaPlayerActivity.this, null, messageError, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                }
            }
        }
    }

    /**
     * Opens the watch-next screen for the current content once its CDN result is OK and closes
     * this one. A failed VOD result shows the decoded error.
     */
    public void startPlayer(final String videoType, final String section, final int skin) {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        int cp_id;
        if (mCpIdCC != null && !mCpIdCC.isEmpty()) {
            cp_id = Integer.valueOf(mCpIdCC);
        } else {
            cp_id = getCpId(CURRENT);
        }

        boolean okResult = false;
        for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
            if (meta.name.equals("result")) {
                okResult = meta.Content.equals("OK");
            }
        }
        if (okResult) {
            HashMap<String, Integer> hm = (HashMap<String, Integer>) getIntent().getSerializableExtra("PREVIOUS_NEXT_EPISODE");
            Intent intent = new Intent(this, WatchNextEpisodeActivity.class);
            intent.putExtra("PREVIOUS_NEXT_EPISODE", hm);
            intent.putExtra("VIDEO_TYPE", videoType);
            intent.putExtra("extra_cp_id", cp_id);
            intent.putExtra("EPISODE_SECTION", section);
            intent.putExtra("SKIN", skin);
            intent.putExtra("CURRENT_EPISODE", getIntent().getSerializableExtra("extra_source_content"));
            intent.putExtra("CURRENT_TITLE", mContentTitle);
            startActivity(intent);
            finish();
        } else {
            if (videoType.equals("VOD")) {
                String strError = "";
                for (MetaData meta : ServerDataManager.getInstance().getDataModel().getCdnVod(cp_id).getHead().getMeta()) {
                    if (meta.name.equals("code")) {
                        strError = meta.Content;
                        break;
                    }
                }
                String messageError = ServerDataManager.getInstance().decodeMessageError(Constants.getGetCDN(), strError);
                if (messageError != null) {
                    if (isTablet) {
                        GenericDialog dialog = new GenericDialog();
                        dialog.setMessage(messageError);
                        dialog.showOnlyOnce(getSupportFragmentManager(), "GenericDialog");
                    } else {
                        CustomAlertDialog.makeDialog(OrcaPlayerActivity.this, null, messageError, false, true, true, "OK", "Annulla", Gravity.CENTER, false, false, null).show();
                    }
                }
            }
        }
    }

    /**
     * Uses a cached episode list when one exists. Otherwise it requests SEASON content for the
     * menu or SERIES content otherwise, and remembers which one so that the GET_CONTENT_LIST reply
     * fills the right target.
     */
    private void requestSeriesPlaylist(boolean forAdditionalView) {
        boolean contentListAvailable = false;

        try {
            if (ServerDataManager.getInstance().getDataModel().getContentList(mCategoryId) != null) {
                contentListAvailable = true;
            } else {
                contentListAvailable = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (!contentListAvailable) {
            GetContentListParams contentParams = new GetContentListParams(String.valueOf(mCategoryId));
            if (forAdditionalView) {
                contentParams.setContentType("SEASON");
            } else {
                contentParams.setContentType("SERIES");
            }
            contentParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
            contentParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
            contentParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
            String categoryname = "";
            if (NavigationTracker.getSectionTitle() != null && NavigationTracker.getSectionTitle().size() > 0) {
                categoryname = NavigationTracker.getSectionTitle().get(0);
            }
            contentParams.setCategoryName(categoryname);
            if (ServerDataManager.getInstance().getDataModel().getUser() != null) {
                contentParams.setIsAnonymous(false);
            } else {
                contentParams.setIsAnonymous(true);
            }

            ServerDataManager.getInstance().requestGetContentList(contentParams);
            isForAdditionalView = forAdditionalView;
        } else {
            setMenuMoreEpisodesArrayContent();
        }
    }

    @Override
    public void onSetFavouriteClick() {
        addFavorite();
        mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SET_FAVORITES, null);
    }

    @Override
    public void onShowFavouriteClick() {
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
     * Stops the keep-alive, then shows similar contents, cached or requested, for films and the
     * episode list for series.
     */
    @Override
    public void onShowSimilarContentClick() {
        clearKeepAlive();
        if (!mIsEpisode) {
            if (ServerDataManager.getInstance().getDataModel().getSimilarContents(getContentId()) != null) {
                setMenuSimilarArrayContent();
            } else {
                GetSimilarContentsParams params = new GetSimilarContentsParams();
                params.setContentId(getContentId());
                params.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
                params.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
                params.setContentType("VOD");
                params.setCallerPage("LEAFPAGE");
                ServerDataManager.getInstance().requestGetSimilarContents(params);
            }
        } else {
            requestSeriesPlaylist(true);
        }
    }

    @Override
    public void onShowDescriptionClick() {
        mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_DESCRIPTION, mSelectedMedia.getCustomData().optString("description"));
    }

    @Override
    public void onCloseViewClick() {
        mAdditionPlayerView.setVisibility(View.INVISIBLE);
        toggleControlsVisibility(true, false);
    }

    /**
     * Fills the similar-content view from the cached list for the current content.
     */
    protected void setMenuSimilarArrayContent() {
        ArrayList<GenericData> trailers = ServerDataManager.getInstance().getDataModel().getSimilarContents(getContentId());
        ContentArrayAdapter adapter = new ContentArrayAdapter(OrcaPlayerActivity.this, 0, trailers, null);
        adapter.setHideRating(true);
        mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_SIMILAR_CONTENT, adapter);
    }

    /**
     * An empty or null key reads the list stored under the favourites id.
     */
    private void setMenuFavouritesArrayContent(String key) {
        ArrayList<GenericData> trailers;
        ContentArrayAdapter adapter;
        if (key == null || key.isEmpty()) {
            trailers = ServerDataManager.getInstance().getDataModel().getArrayContentList(String.valueOf(Constants.EMBEDDED_IDS.favourites));
            adapter = new ContentArrayAdapter(OrcaPlayerActivity.this, 0, trailers, null);
        } else {
            trailers = ServerDataManager.getInstance().getDataModel().getArrayContentList(key);
            adapter = new ContentArrayAdapter(OrcaPlayerActivity.this, 0, trailers, null);
        }
        adapter.setHideRating(true);
        mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_FAVORITES, adapter);
    }

    /**
     * Shows the series episodes in the menu. Choosing one stores its id as the selected episode
     * and closes the player.
     */
    protected void setMenuMoreEpisodesArrayContent() {
        if (mMenuSimilarArray != null) {
            mMenuSimilarArray.forceHeight(false);

            ArrayList<GenericData> episodeList = ServerDataManager.getInstance().getDataModel().getContentList(mCategoryId);
            MoreEpisodesContentArrayAdapter adapter = new MoreEpisodesContentArrayAdapter(OrcaPlayerActivity.this, 0, episodeList, null);
            adapter.setHideRating(true);
            mMenuSimilarArray.setIsForPlayer(true);
            mMenuSimilarArray.setAdapter(adapter);
            mAdditionPlayerView.setContentShowView(AdditionalPlayerView.ADDITIONAL_VIEW_SHOW.SHOW_OTHER_EPISODES, adapter);
            mMenuSimilarArray.setOnContentArrayInteractionListener(new OnContentArrayInteractionListener() {
                @Override
                public void onTitleClicked() {
                }

                @Override
                public void onMoreClicked() {
                }

                @Override
                public void onContentSelected(ArrayList<GenericData> data, GenericData selectedContent) {
                    ServerDataManager.getInstance().getDataModel().setSelectedEpisodeId(selectedContent.getContentId());
                    finish();
                }
            });
        }
    }

    /**
     * Toggles the favourite flag and sends the matching Y or N request. Episodes use the ids of
     * mCurrentData, adding series and season ids only when they are non-zero; films use the
     * current content id as VOD.
     */
    private void addFavorite() {
        SetFavoriteParams params = new SetFavoriteParams();
        params.setChannel(Constants.CHANNEL);
        GenericData sourceContent = mCurrentData;

        if (mIsEpisode) {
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
            params.setContentId(getContentId());
            params.setContentType("VOD");
            if (!favourite) {
                params.setIsFavorite("Y");
                favourite = true;
            } else {
                favourite = false;
                params.setIsFavorite("N");
            }
        }

        ServerDataManager.getInstance().requestSetFavorite(params);
    }

    /**
     * Reapplies the stored video-experience mode and value. internalStart posts its message 50 ms
     * after local playback starts.
     */
    private final Handler mVideoExpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "videoExpHandler - handleMessage");
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setVideoExperienceConfig(mVideoExperienceEffectMode, mVideoExperienceEffectValue);
                    Log.v(TAG, "setVideoExperienceConfig: + " + mVideoExperienceEffectMode
                            + ", value=" + mVideoExperienceEffectValue);
                } catch (UnsupportedOperationException e) {
                    Log.w(TAG, e.getMessage());
                }
            }
        }
    };

    /**
     * Idle restarts the prepare, for example after a call ends. Ringing resets the player and
     * closes the screen with the stop report. Other call states are ignored.
     */
    private BroadcastReceiver mPhoneCallInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            TelephonyManager tm = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
            if (tm != null) {

                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        preparePlayback();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.reset();
                        }
                        closeActivity();
                        finish();
                        break;
                }
            }
        }
    };
}
