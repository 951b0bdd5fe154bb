/*
 * Plays one media item either in a local PlayerView or on a Google Cast receiver through
 * CastManager, and leaves screen-specific reactions to subclasses through abstract hooks. onCreate
 * reads the media, the bookmark and the audio and subtitle asset lists from the intent extras.
 * startPlayback then picks local or remote playback and starts a timer that feeds positions to the
 * seek bar once a second. Player view events are routed to the receiver when a cast session is
 * connected and the content is not a download, and to the local view otherwise. A CastConsumer and
 * a MediaRouter callback keep the cast state, the selected device and the audio and subtitle
 * choices in step, exchanging JSON data messages with the receiver. Lifecycle methods register and
 * remove these listeners and save the local position across pause and resume.
 */
package it.mediaset.premiumplay.discretix.secureplayer.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.activity.HomeActivity;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastConsumer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayerActivity extends ActionBarActivity implements PlayerView.OnPlayerViewListener, View.OnTouchListener, View.OnSystemUiVisibilityChangeListener {

	/**
	 * Height-to-width ratio used for the portrait player: 9 / 16 = 0.5625, so a display 1080
	 * pixels wide gives a player (int) 607.5 = 607 pixels tall.
	 */
	private final float mAspectRatio = (float) 9 / 16;

	/**
	 * When true, loadViews shows the series view and calls setNextPrevEpisode.
	 */
	private boolean isSeriesContent = false;

	/**
	 * Flipped on every PLAY_PAUSE event, whether the toggle went to the local view or to the
	 * receiver.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Set when the intent has no MEDIA_INFO bundle; leaving the player then also starts
	 * HomeActivity.
	 */
	private boolean mIsFromNotification = false;

	protected MenuItem mMediaRouteItem;

	protected PlayerView mPlayerView;
	protected View mSeriesAdditionalView;
	/**
	 * Position to resume from. It starts as the extra_bookmark extra, is saved in onPause, and
	 * follows the receiver's position on each timer tick while casting.
	 */
	protected int mStartPositionForSelectedMedia;
	/**
	 * Hidden when the player reports FIRST_FRAME_RENDERED; subclasses assign it, and a null value
	 * is skipped.
	 */
	protected ViewGroup playerSplashContainer;

	/**
	 * Comes from the MEDIA_INFO extra or, if absent, from the receiver's current media.
	 */
	private MediaInfo mSelectedMedia;
	private Timer mSeekbarTimer;
	/**
	 * Created on the main thread in onCreate, so the Timer's ticks can post view updates back to
	 * that thread.
	 */
	private Handler mHandler;
	/**
	 * When true, playback stays on the local view even while a cast session is connected.
	 */
	protected boolean mIsFromDownload = false;
	/**
	 * Set by MediaRouterCallback.onRouteSelected and cleared on route removal or unselection;
	 * while it is non-null, further route selections are ignored.
	 */
	private CastDevice mSelectedDevice;

	/**
	 * Starts as the ASSETS_SUBTITLE extra; setAsset appends the matched audio tracks, and this
	 * combined list is what the player view shows.
	 */
	protected ArrayList<Asset> mAssets;
	/**
	 * The current audio and subtitle choices; if either is set, loadRemoteMedia sends them to the
	 * receiver as custom data.
	 */
	private Asset mAssetSelectedAudio;
	private Asset mAssetSelectedSubtitile;

	/**
	 * Audio channels from the ASSETS_AUDIO_CHANNEL extra, matched by audioId prefix against the
	 * tracks the player reports.
	 */
	protected ArrayList<Asset> mAssetsAudio;
	/**
	 * Tracks reported by the player in the ASSET_AUDIO list of an INFO event.
	 */
	protected ArrayList<Asset> mAssetsByPlayer;
	private MenuItem mExitMenuItem;

	protected CastManager mCastManager;
	protected CastConsumer mCastConsumer;
	
	/**
	 * True while MediaRouterCallback reselects a route by itself; the cast consumer then ignores
	 * onConnected and onApplicationConnected, so no new load starts.
	 */
	private boolean autoccastreconnection = false;
	/**
	 * Set once media is loaded on a receiver or found already running there; onRouteAdded only
	 * reconnects automatically while it is true.
	 */
	protected boolean remotecasting = false;
	
	/**
	 * Written by the seek bar timer, at most once every 5000 ms.
	 */
	private long lastremotemediaupdate = 0;

	/**
	 * Whether local playback was running at the last onPause. It starts true so the first onResume
	 * may start the player.
	 */
	private boolean mResumeLocalPlayback = true;
	/**
	 * Registered in onResume, then removed and nulled in onPause.
	 */
	private MediaRouterCallback mMediaRouterCallback;

	protected void onCreate(Bundle savedInstanceState) {
		// The overlay feature must be requested before setContentView, or the window rejects the
		// request.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// No MEDIA_INFO means the player was opened without a media bundle (the notification case
		// handled on exit).
		if (getIntent().getBundleExtra("MEDIA_INFO") == null)
			mIsFromNotification = true;

		mHandler = new Handler();

		// The consumer must exist before it is handed to the manager below.
		setupCastListener();

		mCastManager = CastManager.getInstance();
		if (mCastManager != null) {
			mCastManager.addListener(mCastConsumer,false);
			mCastManager.setStopOnDisconnect(true);
		}

		// recuperiamo se è una serie o no
		isSeriesContent = getIntent().getExtras().getBoolean(
				"EXTRA_IS_EPISODE");

		// The layout must be set before loadViews looks up the player view.
		setContentView(R.layout.activity_player);

		loadViews();

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.actionbar_bg_overlay));

		Bundle b = getIntent().getExtras();
		if (b == null)
			finish();

		mIsFromDownload = getIntent().getExtras().getBoolean(
				"extra_is_from_download");
		// If MEDIA_INFO gave nothing, the media already on a connected receiver is adopted, except
		// for downloaded content, which always plays locally.
		mSelectedMedia = CastUtils.bundleToMediaInfo(getIntent()
				.getBundleExtra("MEDIA_INFO"));

		boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
		if ((mSelectedMedia == null) && isConnected && !mIsFromDownload) {
			mSelectedMedia = mCastManager.getMediaInfo();
		}

		// Defaults to 0; only a positive value causes a seek when playback starts.
		mStartPositionForSelectedMedia = getIntent().getExtras().getInt(
				"extra_bookmark", 0);

		mAssets = (ArrayList<Asset>) getIntent().getExtras().get(
				"ASSETS_SUBTITLE");
		mAssetsAudio = (ArrayList<Asset>) getIntent().getExtras().get(
				"ASSETS_AUDIO_CHANNEL");

		// The title comes from the customData "videoTitle" string, upper-cased. Without a media
		// item nothing is played.
		if (mSelectedMedia != null) {
			setTitle(mSelectedMedia.getCustomData()
					.optString(
							"videoTitle").toUpperCase());
			startPlayback();
		}
		// Applies the fullscreen flags and player size for the current orientation.
		changeSystemVisibility(getResources().getConfiguration().orientation);
	}

	protected void onResume() {
		super.onResume();

		boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
		// Local playback restarts only if it was running at pause (or this is the first resume)
		// and playback is local; it then seeks back to the saved position.
		if ((!mPlayerView.isPlaying()) && mResumeLocalPlayback
				&& (!isConnected || mIsFromDownload)) {
			mPlayerView.start();
			if (mStartPositionForSelectedMedia > 0)
				mPlayerView.seekTo(mStartPositionForSelectedMedia);
		}
		// The screen is kept on only while playing locally; during casting the phone may sleep.
		if(isConnected && !mIsFromDownload){
			setKeepScreen(false);
		} else{
			if (mExitMenuItem != null)
				mExitMenuItem.setIcon(R.drawable.exit_player);
			setKeepScreen(true);
		}

		if (mCastManager != null) {
			mCastManager.addListener(mCastConsumer,true);
			
			// An active-scan callback lets routes that reappear be picked up by
			// MediaRouterCallback for automatic reconnection.
			MediaRouteSelector mMediaRouteSelector = mCastManager.getMediaRouteSelector();
	         MediaRouter mMediaRouter = MediaRouter.getInstance(getApplicationContext());
	        mMediaRouterCallback = new MediaRouterCallback();
	        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
		}
		changeSystemVisibility(getResources().getConfiguration().orientation);
		if(mPlayerView.isPlaying()){
			
		}
	}

	/**
	 * Lets subclasses detach the cast consumer themselves.
	 */
	protected void removeVideoCastConsumer() {
		if (mCastManager != null)
			mCastManager.removeListener(mCastConsumer,false);
	}

	protected void onPause() {
		// Play state and position are saved before pausing, so onResume can resume from the same
		// point.
		mResumeLocalPlayback = mPlayerView.isPlaying();
		if (mPlayerView.isPlaying()) {
			mStartPositionForSelectedMedia = mPlayerView.getCurrentPosition();
			mPlayerView.pause();
		}
		if (mMediaRouterCallback != null) {
			MediaRouter.getInstance(getApplicationContext()).removeCallback(mMediaRouterCallback);
			mMediaRouterCallback = null;
		}

		// The consumer stays attached while a connected receiver is in any state other than
		// playing (paused, buffering, idle), so those status updates still arrive; otherwise it is
		// detached.
		if (mCastManager != null && (!CastManager.isConnected() || mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING)) {
			mCastManager.removeListener(mCastConsumer,true);
		}
		setKeepScreen(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The consumer is nulled after removal, and the timer is stopped before the player is
		// destroyed so no tick reaches a destroyed view.
		if (mCastManager != null) {
			mCastManager.removeListener(mCastConsumer,true);
			mCastConsumer = null;
		}
		stopTrickplayTimer();
		mPlayerView.destroyPlayer();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// The subclass hook runs first, then HomeActivity is opened only if the player came from a
		// notification.
		closeActivity();
		if (mIsFromNotification) {
			Intent intent = new Intent(PlayerActivity.this, HomeActivity.class);
			startActivity(intent);
		}
		PlayerActivity.this.finish();
		super.onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys go to the receiver while connected; every other key takes the normal path.
		return (CastManager.isConnected() && mCastManager.isVolumeEvent(event)) ? mCastManager.onDispatchVolumeKeyEvent(
				event )
				: super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_player, menu);

		// Kept so the exit icon can switch between exit_player and exit_casting as the cast state
		// changes.
		mExitMenuItem = menu.findItem(R.id.playerExitMenuAction);

		if (mCastManager != null) {
			mCastManager.addMediaRouterButton(menu, R.id.mediaRouteMenuAction);
			mMediaRouteItem = menu.findItem(R.id.mediaRouteMenuAction);
			// The route button's default click is replaced by the listener from PlayerUtils.
			mMediaRouteItem.getActionView().setOnClickListener(
					PlayerUtils.getMediaRouteButtonClickListener());

			boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
			if(isConnected && !mIsFromDownload){
				mExitMenuItem.setIcon(R.drawable.exit_casting);
			}

			// Lets subclasses act once the route button exists; this only happens when a
			// CastManager is present.
			onMediaRouteButtonLoaded();
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Same exit sequence as onBackPressed, without calling the default back handling.
		case R.id.playerExitMenuAction:
			closeActivity();
			if (mIsFromNotification) {
				Intent intent = new Intent(PlayerActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
			PlayerActivity.this.finish();
			break;
		}
		return true;
	}

	@Override
	public void onPlayerViewEvent(Player.PLAYER_EVENT playerEvent, Bundle bundle) {

		InfinityApplication.log.d("", "PLAYER_EVENT event["
				+ playerEvent.toString() + "]" + "args[" + bundle + "]");

		switch (playerEvent) {
		case ERROR:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag", "PlayerActivity -> onPlayerViewEvent() -> ERROR");
			// The error bundle's WHAT and EXTRA values are passed on; an error without a bundle is
			// ignored.
			if (bundle != null) {
				int what = bundle.getInt("WHAT");
				String extra = bundle.getString("EXTRA");
				showErrorPopup(what, extra);
			}
			break;

		case PLAY_PAUSE:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag",
						"PlayerActivity -> onPlayerViewEvent() -> PLAY_PAUSE");
			// While connected, the hook is chosen from the receiver's state before toggling it:
			// playing calls castingInPause, anything else calls castingInPlay.
			if (mCastManager != null && CastManager.isConnected()) {
				try {
					if (CastManager.isPlaying())
						castingInPause();
					else
							castingInPlay();

					mCastManager.onPlayPauseClicked(null);
				} catch (Exception e) {
					Log.d("TVC castManager", "Exception");
				}

			} else {
				if (mPlayerView.isPlaying()) {
					mPlayerView.pause();

					onPlayerPause();
				} else {
					mPlayerView.start();

					onPlayerPlay();
				}
			}

			mIsPlaying = !mIsPlaying;
			break;

		case FAST_BACKWARD:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag",
						"PlayerActivity -> onPlayerViewEvent() -> FAST_BACKWARD");
			// Skips back by PlayerUtils.toSeconds(30), clamped at 0; a position smaller than the
			// skip lands at 0.
			int playerPos = mPlayerView.getCurrentPosition() - PlayerUtils.toSeconds(30);
			if (playerPos < 0)
				playerPos = 0;
			if (mCastManager != null && CastManager.isConnected() && !mIsFromDownload) {
				try {
					// While casting, the receiver's position replaces the local one as the base,
					// and the same clamp applies.
					playerPos = (int) (mCastManager.getPosition()) - PlayerUtils.toSeconds(30);
					if (playerPos < 0)
						playerPos = 0;
					mCastManager.seekAndPlay(playerPos);
				} catch (Exception e) {
					Log.d("TVC castManager", "Exception");
				}
			}
			// The local view seeks to the same value so both seek bars agree.
			mPlayerView.seekTo(playerPos);
			onSeekbarChange(playerPos);
			break;

		case FAST_FORWARD:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag",
						"PlayerActivity -> onPlayerViewEvent() -> FAST_FORWARD");
			int playerPosF = mPlayerView.getCurrentPosition() + PlayerUtils.toSeconds(30);
			// Forward skips are clamped to duration minus PlayerUtils.toSeconds(1), so a skip near
			// the end lands just before the end instead of past it.
			if (playerPosF >= mPlayerView.getDuration())
				playerPosF = mPlayerView.getDuration()
						- PlayerUtils.toSeconds(1);

			 if (mCastManager != null && CastManager.isConnected() && !mIsFromDownload) {
			 try {
			
			 playerPosF = (int) (mCastManager.getPosition())
			 + PlayerUtils.toSeconds(30);
			 if (playerPosF >= (int) (mCastManager.getDuration()))
			 playerPosF = (int) (mCastManager.getDuration())
			 - PlayerUtils.toSeconds(1);
			 mCastManager.seekAndPlay(playerPosF);
			 } catch (Exception e) {
			 Log.d("TVC castManager", "Exception");
			 }
			 }
			mPlayerView.seekTo(playerPosF);
			onSeekbarChange(playerPosF);
			break;

		case INFO:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag", "PlayerActivity -> onPlayerViewEvent() -> INFO");
			// ASSET_AUDIO signals that tracks are known: movieStarted runs, then setAsset merges
			// the reported tracks into the list.
			if (bundle != null) {
				if (bundle.containsKey("ASSET_AUDIO")) {
					movieStarted();

					mAssetsByPlayer = bundle
							.getParcelableArrayList("ASSET_AUDIO");
					setAsset();
				}

				if (bundle.containsKey("INFO")) {

					// Completion calls movieFinished. The first rendered frame hides the splash.
					if (bundle.getSerializable("INFO") == Player.PLAYER_STATUS.PLAYBACK_COMPLETED) {
						movieFinished();
					} else {
						if (bundle.getSerializable("INFO") == Player.PLAYER_STATUS.FIRST_FRAME_RENDERED) {
							if (playerSplashContainer != null) {
								playerSplashContainer.setVisibility(View.GONE);
							}
						}
					}
				}
				if (bundle.containsKey("SHOW_ADDITIONAL_VIEW")) {
					showAdditionalView();
				}
			}
			break;

		case CHANGE_SYSTEM_VISIBILITY:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag",
						"PlayerActivity -> onPlayerViewEvent() -> CHANGE_SYSTEM_VISIBILITY");
			if (bundle != null) {
				int orientation = bundle.getInt("ORIENTATION");
				changeSystemVisibility(orientation);
			}
			break;

		case ASSET:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag", "PlayerActivity -> onPlayerViewEvent() -> ASSET");
			// Any asset type other than AUDIO is treated as a subtitle. The choice is sent to a
			// connected receiver and also applied to the local view.
			Asset asset = (Asset) bundle.getParcelable("ASSET");
			if (asset.assetType == Asset.ASSET_TYPE.AUDIO) {
				mAssetSelectedAudio = asset;
			} else {
				mAssetSelectedSubtitile = asset;
			}
			if (mCastManager != null && CastManager.isConnected())
			{
				sendDataMessage(asset);
			}
			mPlayerView.setAssetOnClick(asset);
			break;

		case SEEKBAR_CHANGE:
			if (MyConstants.LOG_IS_ENABLED)
				Log.v("MyTag",
						"PlayerActivity -> onPlayerViewEvent() -> SEEKBAR_CHANGE");
			// Seeks go to the receiver when casting and to the local view otherwise, never to
			// both.
			final int position = bundle.getInt("PROGRESS");
			if (mCastManager != null && CastManager.isConnected() && !mIsFromDownload) {
				try {
					mCastManager.seekAndPlay(position);
				} catch (Exception e) {
					Log.d("TVC castManager", "Exception");
				}
			} else {
				mPlayerView.seekTo(position);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Each player track with a "language" key gets every audio asset whose audioId is a prefix of
	 * the track value. For example, value "ita_1" matches audioId "ita". The track takes the name
	 * "AUDIO " plus the asset name, the audioId and the active flag, and is appended to mAssets
	 * once per match.
	 */
	public void setAsset() {
		if (mAssetsAudio != null && mAssetsAudio.size() > 0) {

			int ii = 0;
			for (Asset as : mAssetsByPlayer) {
				for (int i = 0; i < as.arrayKey.length; i++) {
					if (as.arrayKey[i].equalsIgnoreCase("language")) {
						for (Asset a : mAssetsAudio) {
							if (as.value.startsWith(a.audioId)) {
								as.name = "AUDIO " + a.name;
								as.audioId = a.audioId;
								as.isActive = a.isActive;
								mAssets.add(as);
							}
						}
					}
				}
				ii++;
			}

		}
		// While casting, a "getstatus" message asks the receiver for its current choices; the
		// reply in onDataMessageReceived then fills the view. Otherwise the list is shown at once.
		boolean isCasting = false;
		try {
		if (CastManager.isCasting()){
			isCasting = true;
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Type", "getstatus");
			mCastManager.sendDataMessage(jsonObject.toString());}
		} catch (JSONException e) {
			Log.d("TVC setAsset", "JSONException");
		}
			if (!isCasting) {
				Log.d("TVC_TEST_ASSET", "setAsset: !isCastingActive");
				mPlayerView.setAsset(mAssets);
				onSetAssets();

				// Only the first active asset in list order is applied.
				for (Asset assetObject : mAssets) {
					if (assetObject.isActive) {
						mPlayerView.setAssetOnClick(assetObject);
						break;
					}
				}
			}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// On models listed in Constants.modelDeviceScreenTouchError, a touch is treated as the
		// system UI becoming visible. It returns false, so the touch is never consumed.
		if (isDeviceWithScreenError())
			onSystemUiVisibilityChange(View.VISIBLE);
		else {
			boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
			if (!isConnected) {
				changeSystemVisibility(getResources().getConfiguration().orientation);

				mPlayerView.playerViewTouched(v, event, mSeriesAdditionalView);
			}
		}
		return false;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		// While connected, system UI changes are ignored by the player view.
		boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
		if (!isConnected) {
			mPlayerView.systemUiVisibilityChanged(visibility, mSeriesAdditionalView);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeSystemVisibility(newConfig.orientation);
	}

	private void loadViews() {

		mPlayerView = (PlayerView) findViewById(R.id.playerView);

		if (isSeriesContent) {
			mSeriesAdditionalView = findViewById(R.id.seriesAdditionView);
			if (mSeriesAdditionalView != null)
				mSeriesAdditionalView.setVisibility(View.VISIBLE);
			setNextPrevEpisode();

		}
		setCallbacks();
		// In landscape the player is sized to full screen straight away.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			updateMetadata(false);

		}

	}

	/**
	 * Protected so subclasses can change which listeners are attached.
	 */
	protected void setCallbacks() {
		mPlayerView.setOnTouchListener(this);
		mPlayerView.setOnSystemUiVisibilityChangeListener(this);
		mPlayerView.setOnPlayerViewListener(this);
	}

	private void showErrorPopup(int errorCode, String code) {
	}

	private void changeSystemVisibility(int orientation) {
		// Landscape goes fullscreen. One model on API 16 uses the decor view flag instead of the
		// window flag.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (Build.VERSION.SDK_INT == 16
					&& Build.MODEL.equalsIgnoreCase("LG-D682")) {

				View decorView = getWindow().getDecorView();
				// Hide the status bar.
				int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
				decorView.setSystemUiVisibility(uiOptions);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			// Each setSystemUiVisibility call replaces the previous flags instead of adding to
			// them. Only the last call takes effect: HIDE_NAVIGATION, or FULLSCREEN when
			// connected or on the model above.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;

				if (isConnected || (Build.VERSION.SDK_INT == 16
						&& Build.MODEL.equalsIgnoreCase("LG-D682"))) {
					getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
			}
			updateMetadata(false);
		} else {
			// Portrait restores the status bar and shows the system UI, then sizes the player to a
			// strip at the top.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_VISIBLE);
			}
			updateMetadata(true);
		}
	}

	/**
	 * With false, the player fills the display plus the action bar height, centred. With true, it
	 * is display width wide and width × 0.5625 tall, aligned to the top.
	 */
	private void updateMetadata(boolean visible) {
		if (!visible) {
			Point displaySize = PlayerUtils.getDisplaySize(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displaySize.x, displaySize.y
					+ getSupportActionBar().getHeight());
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPlayerView.setLayoutParams(lp);
			mPlayerView.invalidate();
		} else {
			Point displaySize = PlayerUtils.getDisplaySize(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displaySize.x,
					(int) (displaySize.x * mAspectRatio));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mPlayerView.setLayoutParams(lp);
			mPlayerView.invalidate();
		}
	}

	private void setupCastListener() {
		// onApplicationConnected acts only when the user chose casting and this is not an
		// automatic reconnection. If the receiver is already casting, it returns before the
		// superclass call, so the running session is kept. Otherwise connectedToChromecast moves
		// playback to the receiver.
		mCastConsumer = new CastConsumer() {
			@Override
			public void onApplicationConnected(final ApplicationMetadata appMetadata,
					final String sessionId, final boolean wasLaunched) {
				if(ServerDataManager.getInstance().getDataModel().getIsCCSelectedByuser() && !autoccastreconnection){
					try{
               			if(CastManager.isCasting()) return;
               		}catch (Exception e) {
							Log.d("TVC castManager", "Exception");
	  	           	}
					super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
					connectedToChromecast();
				}
			}

			@Override
			public void onApplicationDisconnected(final int errorCode) {
				super.onApplicationDisconnected(errorCode);
				mExitMenuItem.setIcon(R.drawable.exit_player);
				castingDisconnected();
			}

			@Override
			public void onConnected() {
				// Same user-choice and reconnection guard as above; the screen may sleep once
				// connected.
				if(ServerDataManager.getInstance().getDataModel().getIsCCSelectedByuser() && !autoccastreconnection){
					super.onConnected();
					setKeepScreen(false);
					castingConnected();
					castingInLoading();
				}
			}

			@Override
			public void onDisconnected() {
				super.onDisconnected();
				castingDisconnected();
			}

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				super.onRemoteMediaPlayerStatusUpdated();
				Log.d("TEST_TVC_JEMPIS", "onRemoteMediaPlayerStatusUpdated");
				updatePlayerStatus();
				try{
				 if(CastManager.isCasting()){
					mPlayerView.pause();
				 }}catch (Exception e) {
	  	           			Log.d("TVC castManager", "Exception");
	  	           	}
			}

			@Override
			public void onFailed(int resourceId, int statusCode) {
				super.onFailed(resourceId, statusCode);
				Log.d("TEST_TVC_JEMPIS", "onFailed");
				changeSystemVisibility(getResources().getConfiguration().orientation);
			}

			@Override
			public void onDataMessageReceived(String message) {
				super.onDataMessageReceived(message);
				Log.d("TEST_TVC_JEMPIS", "onDataMessageReceived");
				try {
					JSONObject messageObj = new JSONObject(message);
					// A message with neither "sub" nor "lang" only refreshes the shown list;
					// otherwise the choices are read from it.
					if(messageObj.isNull("sub") && messageObj.isNull("lang")){
						mPlayerView.setAsset(mAssets);
						onSetAssets();
					}else{
						setAssetFromMessageReceived(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private void startPlayback(){

		
		// The path is set even when casting, so the local view has a source if playback returns to
		// it.
		mPlayerView.setVideoPath(mSelectedMedia.getCustomData().optString("urlManifest"));
		boolean isConnected = (mCastManager != null) ? CastManager.isConnected() : false;
		// An idle receiver gets the media loaded from the saved position. A receiver already
		// casting is adopted as it is, with the controller set to PAUSE if it is not playing.
		if (isConnected && !mIsFromDownload) {
			if (!mCastManager.isCasting()) {
				loadRemoteMedia(mStartPositionForSelectedMedia, true);
				restartTrickplayTimer();
			} else {
				remotecasting = true;
				if(!mCastManager.isPlaying()){
					remotecasting = true;
	                mPlayerView.setAction(PlayerView.ACTION_PLAYER_CONTROLLER.PAUSE);
				}
				restartTrickplayTimer();
			}
		} else {
			mPlayerView.start();
			
			if (mStartPositionForSelectedMedia > 0)
				mPlayerView.seekTo(mStartPositionForSelectedMedia);
			// Every branch starts the seek bar timer.
			restartTrickplayTimer();
		}
	}

	private void loadRemoteMedia(int position, boolean autoPlay) {
		try {
			// Without any audio or subtitle choice, a plain load is used. Otherwise the media's
			// custom data gains "lang" (the audioId) and a "sub" object whose Status is "off" for
			// asset id 0 and "On" for any other id.
			if (mAssetSelectedAudio == null && mAssetSelectedSubtitile == null) {
				mCastManager.loadMedia(mSelectedMedia, true, position);
			} else {
				JSONObject data = mSelectedMedia.getCustomData();
				try {
					if (mAssetSelectedAudio != null) {
						data.put("lang", mAssetSelectedAudio.audioId);
					}
					if (mAssetSelectedSubtitile != null) {
						Asset assetObject = mAssetSelectedSubtitile;
						JSONObject subObj = new JSONObject();
						int id = assetObject.id;
						if (id == 0) {
							subObj.put("Status", "off");
						} else {
							subObj.put("Status", "On");
						}

						subObj.put("Language", assetObject.name);
						subObj.put("LanguageLabel", assetObject.name);
						String url = assetObject.url;
						subObj.put("Url", url);
						data.put("sub", subObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					mCastManager.loadMedia(mSelectedMedia, true, position, data);
			}
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
			// Marks a remote session for the automatic reconnection in onRouteAdded; it is reached
			// only if the load did not throw.
			remotecasting = true;
			
		} catch (Exception e) {
			Log.d("TVC castManager", "Exception");
		}
	}

	/**
	 * Builds the same fields as the "sub" object in loadRemoteMedia, plus a Type of "language" or
	 * "subtitle". The message is sent even if a field failed to be added.
	 */
	private void sendDataMessage(Asset assetObject) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (assetObject.assetType == Asset.ASSET_TYPE.AUDIO) {
				jsonObject.put("Type", "language");
				jsonObject.put("Language", assetObject.audioId);
			} else {
				jsonObject.put("Type", "subtitle");
				int id = assetObject.id;
				if (id == 0) {
					jsonObject.put("Status", "off");
				} else {
					jsonObject.put("Status", "On");
				}
				jsonObject.put("Language", assetObject.name);
				jsonObject.put("LanguageLabel", assetObject.name);
				String url = assetObject.url;
				jsonObject.put("Url", url);
			}
		} catch (JSONException e) {
		}
		mCastManager.sendDataMessage(jsonObject.toString());
	}

	/**
	 * The cancelled timer is not nulled; restartTrickplayTimer always replaces it, since a
	 * cancelled Timer cannot schedule again.
	 */
	private void stopTrickplayTimer() {
		if (mSeekbarTimer != null) {
			mSeekbarTimer.cancel();
		}
	}

	private void restartTrickplayTimer() {
		stopTrickplayTimer();
		mSeekbarTimer = new Timer();
		// The first tick comes after 100 ms, then one every 1000 ms at a fixed rate.
		mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);
	}

	/**
	 * Maps the receiver state to the casting hooks. An IDLE state with reason FINISHED rewinds the
	 * local view to the saved position; other idle reasons do nothing.
	 */
	private void updatePlayerStatus() {
		int mediaStatus = mCastManager.getPlaybackStatus();

		switch (mediaStatus) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			castingInPlay();
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			castingInPause();
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			castingInLoading();
			break;

		case MediaStatus.PLAYER_STATE_IDLE:
			int idleReason = mCastManager.getIdleReason();
			switch (idleReason) {
			case MediaStatus.IDLE_REASON_FINISHED:
				mPlayerView.seekTo(mStartPositionForSelectedMedia);
				castingPlayFinished();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Calls lockPlayerControllerVisible with false and true, where connectedToChromecast passes
	 * true and true, then replays a VISIBLE system UI change.
	 */
	private void setInvisibleControlleronDisconnectedCast() {

		mPlayerView.lockPlayerControllerVisible(mSeriesAdditionalView, false,
				true);
		onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	private class UpdateSeekbarTask extends TimerTask {

		@Override
		public void run() {
			// run executes on the Timer thread, so the view work is posted to the main thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					int currentPos = 0;
					int totalDuration = 0;
					// While casting, values are read only when the receiver is playing. The saved
					// start position follows the receiver, so a later reload resumes there. A
					// paused receiver leaves both values 0.
					if (CastManager.isConnected() && !mIsFromDownload) {
						if (mCastManager.isPlaying()) {
							currentPos = (int) (mCastManager.getPosition());
							
							if(System.currentTimeMillis()>lastremotemediaupdate+5000L){
								lastremotemediaupdate = System.currentTimeMillis();
							}
							mStartPositionForSelectedMedia = currentPos;
							totalDuration = (int) (mCastManager.getDuration());
						}
						Log.d("app.label.filters.tags", "UpdateSeekbarTask mCastManager.getPlaybackStatus()["
								+ mCastManager.getPlaybackStatus() + "]currentPosition["
								+ currentPos + "]");
					} else if (mPlayerView.isPlaying()) {
						currentPos = mPlayerView.getCurrentPosition();
						totalDuration = mPlayerView.getDuration();
					}
					// A zero duration (nothing playing, or duration unknown) leaves the seek bar
					// as it is.
					if(currentPos>=0 && totalDuration > 0){
						updatedSeekBar(totalDuration,currentPos);
						mPlayerView.setSeekBarPosition(currentPos, totalDuration);
					}
				}
			});
		}
	}
	public abstract void closeActivity();

	public abstract void setNextPrevEpisode();

	public abstract void showAdditionalView();

	public abstract void movieFinished();

	public abstract void movieStarted();

	/**
	 * A true result lets connectedToChromecast hand playback to the receiver; false keeps it
	 * local.
	 */
	public abstract boolean loadMedia();

	public abstract void onPlayerPlay();

	public abstract void onPlayerPause();

	public abstract void onMediaRouteButtonLoaded();

	public abstract void castingPlayFinished();

	public abstract void castingInPause();

	public abstract void castingInPlay();

	public abstract void castingInLoading();

	public abstract void castingDisconnected();

	public abstract void castingConnected();

	public abstract void onSetAssets();

	public abstract void onSeekbarChange(int position);

	public abstract void updatedSeekBar(int totalDuration, int currentPosition);

	/**
	 * Reads the receiver's status reply. With Status "on", the subtitle whose name and url match
	 * Language and Url (ignoring case) becomes active. With any other Status, the subtitle with an
	 * empty subtitleId becomes active. "lang" selects the audio asset with that audioId.
	 */
	private void setAssetFromMessageReceived(String message) {
		try {
			JSONObject messageObj = new JSONObject(message);
			if(messageObj.isNull("sub") && messageObj.isNull("lang")){
				mPlayerView.setAsset(mAssets);
				onSetAssets();
			}else{
				if (!messageObj.isNull("sub")) {
					JSONObject subObj = messageObj.getJSONObject("sub");
					if (subObj.getString("Status").equalsIgnoreCase("on")) {
						String subLang = subObj.getString("Language");
						String subURL = subObj.getString("Url");
						for (Asset assetObject : mAssets) {
							if (assetObject.assetType == Asset.ASSET_TYPE.SUBTITLE) {
								if (assetObject.name.equalsIgnoreCase(subLang)
										&& assetObject.url
										.equalsIgnoreCase(subURL)) {
									assetObject.isActive = true;
									mAssetSelectedSubtitile = null;
									mAssetSelectedSubtitile = assetObject;
								} else {
									assetObject.isActive = false;
								}
							}
						}
					} else {
						for (Asset assetObject : mAssets) {
							if (assetObject.assetType == Asset.ASSET_TYPE.SUBTITLE) {
								if (assetObject.subtitleId
										.equalsIgnoreCase("")) {
									assetObject.isActive = true;
									mAssetSelectedSubtitile = null;
									mAssetSelectedSubtitile = assetObject;
								} else {
									assetObject.isActive = false;
								}
							}
						}
					}
				}
				if (!messageObj.isNull("lang")) {
					String lang = messageObj.getString("lang");
					for (Asset assetObject : mAssets) {
						if (assetObject.assetType == Asset.ASSET_TYPE.AUDIO) {
							if (assetObject.audioId.equalsIgnoreCase(lang)) {
								assetObject.isActive = true;
								mAssetSelectedAudio = null;
								mAssetSelectedAudio = assetObject;
							} else {
								assetObject.isActive = false;
							}
						}
					}
				}
				// The list is pushed to the view and the choices applied only when "lang" is
				// present; a "sub"-only message updates the flags without refreshing the view.
				if (!messageObj.isNull("lang")) {
					mPlayerView.setAsset(mAssets);
					onSetAssets();
					if (mAssetSelectedAudio != null) {
						mPlayerView.setAssetOnClick(mAssetSelectedAudio);
					}
					if (mAssetSelectedSubtitile != null) {
						mPlayerView.setAssetOnClick(mAssetSelectedSubtitile);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON.
	 */
	private void setKeepScreen(boolean isKeepScreen){
		if(isKeepScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	/**
	 * An exact, case-sensitive match of Build.MODEL against Constants.modelDeviceScreenTouchError.
	 */
	private boolean isDeviceWithScreenError(){
		
		String deviceModel = Build.MODEL;
		boolean isDeviceWithScreenError = false;
		for (String obj : Constants.modelDeviceScreenTouchError) {
			if(deviceModel.equals(obj)){
				isDeviceWithScreenError = true;
				break;
			}
		}
		
		return isDeviceWithScreenError;
	}
	
	private class MediaRouterCallback extends android.support.v7.media.MediaRouter.Callback {

	       @Override
	       public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
	    	   Log.d("TEST_TVC_JEMPIS", "onRouteAdded");
	    	   // A cast route that reappears while a remote session exists and no device is
	    	   // selected is reselected automatically, with autoccastreconnection set so the
	    	   // consumer does not reload the media.
	    	   if(remotecasting && mSelectedDevice==null){
		    	   if (route.supportsControlCategory(Cast.getCategoryForCast())) {
		    		   autoccastreconnection = true;
		    		   onRouteSelected(router, route);
		             }
	    	   }
	       }

	       @Override
	       public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
	    	   Log.d("TEST_TVC_JEMPIS", "onRouteRemoved");
	    	   // Removal and unselection both clear the device and the reconnection flag, so the
	    	   // next connection counts as the user's own.
	    	   mSelectedDevice = null;
	    	   autoccastreconnection = false;
	       }

	       @Override
	       public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
	    	   Log.d("TEST_TVC_JEMPIS", "onRouteSelected");
	    	   // Only the first selection acts: it reads the CastDevice from the route extras,
	    	   // selects the route and re-adds the consumer.
	    	   if (mSelectedDevice == null) {
	    		   mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
	    		   MediaRouter mediaRouter = MediaRouter.getInstance(getApplicationContext());
	    		   mediaRouter.selectRoute(route);
	    		   mCastManager.addListener(mCastConsumer,false);
			     }
	       }
	       
	       @Override
	       public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
	    	   Log.d("TEST_TVC_JEMPIS", "onRouteUnselected");
	    	   mSelectedDevice = null;
	    	   autoccastreconnection = false;
	       }
	   }
	protected void connectedToChromecast() {
		// If the subclass agrees, the exit icon changes to exit_casting and the controller stays
		// visible. The local view pauses and the receiver loads from the local position, so
		// playback continues where it stopped.
		if (loadMedia()) {
			mExitMenuItem.setIcon(R.drawable.exit_casting);
			mPlayerView.lockPlayerControllerVisible(mSeriesAdditionalView, true,
					true);
			mPlayerView.pause();
			loadRemoteMedia(mPlayerView.getCurrentPosition(), true);
		}
	}

}
