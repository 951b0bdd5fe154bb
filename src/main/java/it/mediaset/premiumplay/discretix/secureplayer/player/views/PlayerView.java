/*
 * Builds a FrameLayout that stacks a video player view with a controller overlay on top, choosing
 * the implementation from an XML attribute. Playback calls are passed straight to the player,
 * while player and controller events are relayed to a single OnPlayerViewListener. A five-second
 * Timer handles auto-hiding: its task posts back through a Handler and asks the listener to change
 * system UI visibility, and each start cancels the pending countdown. While isLocked is set,
 * touches and system UI changes are ignored and no countdown runs.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.PlayerController;
import it.mediaset.premiumplay.discretix.secureplayer.player.built_in.BIPlayer;
import it.mediaset.premiumplay.discretix.secureplayer.player.built_in.BIPlayerController;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerView extends FrameLayout implements Player.OnPlayerListener, PlayerController.OnPlayerControllerListener {

    /**
     * The context given to the constructor; the show/hide methods cast it to an activity to reach
     * the support action bar.
     */
    private Context mContext;
    private Player mPlayer;
    private PlayerController mPlayerController;
    private PLAYER_TYPE mPlayerType;
    /**
     * Replaced on each start, because a cancelled Timer cannot schedule again.
     */
    private Timer mControlersTimer;
    protected OnPlayerViewListener mListener;
    private boolean isLocked = false;
    /**
     * Created on the thread that builds the view, so the hide task's callback runs on that thread
     * rather than on the Timer thread.
     */
    private Handler mHandler = new Handler();

    public enum ACTION_PLAYER_CONTROLLER {PLAY, PAUSE, LOADING}

    public enum COMPONENT_PLAYER_CONTROLLER {
        PLAY,
        PAUSE,
        STOP,
        VOLUME,
        NEXT,
        PREV,
        START_TEXT,
        END_TEXT,
        LIVE,
        LEAN_MORE,
        MENU_BUTTON
    }

    public interface OnPlayerViewListener {
        void onPlayerViewEvent(Player.PLAYER_EVENT action, Bundle extras);
    }

    public enum PLAYER_TYPE {
        BUILT_IN, DISCRETIX, NEXSTREAM;

        /**
         * Maps 0, 1 and 2 to the constants; any other value, for example 7 or -1, falls back to
         * BUILT_IN.
         */
        public static PLAYER_TYPE fromOrdinal(int type) {

            switch (type) {
                case 0:
                    return BUILT_IN;
                case 1:
                    return DISCRETIX;
                case 2:
                    return NEXSTREAM;
            }

            return BUILT_IN;

        }
    }

    ;

    /**
     * Without attributes, the view is always BUILT_IN.
     */
    public PlayerView(Context mContextin) {
        super(mContextin);
        mPlayerType = PLAYER_TYPE.BUILT_IN;
        init(mContextin);
    }

    public PlayerView(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
        // The type must be set before init, because init chooses the player classes from it.
        setPlayerType(mContext, attrs);
        init(mContext);
    }

    public PlayerView(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        setPlayerType(mContext, attrs);
        init(mContext);
    }

    public void setOnPlayerViewListener(OnPlayerViewListener listener) {

        mListener = listener;

    }

    /**
     * This and the delegating methods below call mPlayer directly and rely on init having created
     * it.
     */
    public boolean canPause() {
        return mPlayer.canPause();
    }

    public boolean canSeekBackward() {
        return mPlayer.canSeekBackward();
    }

    public boolean canSeekForward() {
        return mPlayer.canSeekForward();
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    public int getBufferPercentage() {
        return mPlayer.getBufferPercentage();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {

        mPlayer.resume();

    }

    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    public void setVideoPath(String path) {
        mPlayer.setVideoPath(path);
    }

    public void setVideoPath(String path, int minBitrate, int maxBitrate) {
        mPlayer.setVideoPath(path, minBitrate, maxBitrate);
    }

    public void setVideoURI(Uri uri) {
        mPlayer.setVideoURI(uri);
    }

    public void start() {
        mPlayer.start();
    }

    public void stopPlayback() {
        mPlayer.stopPlayback();
    }

    public void suspend() {
        mPlayer.suspend();
    }

    /**
     * The track list goes to the controller for display, while a chosen track (setAssetOnClick)
     * goes to the player.
     */
    public void setAsset(ArrayList<Asset> asset) {
        mPlayerController.setAssets(asset);
    }

    public void setAssetOnClick(Asset asset) {
        mPlayer.setAssetOnClick(asset);
    }

    public void setSeekBarPosition(int currentPos, int duration) {

        mPlayerController.updateSeekbar(currentPos, duration);

    }


    /**
     * Locking cancels the auto-hide countdown and unlocking restarts it; in both cases the
     * requested visibility is then applied at once.
     */
    public void lockPlayerControllerVisible(View additionalView, boolean lock, boolean visibility) {
        isLocked = lock;
        if (isLocked)
            stopControllersTimer();
        else
            startControllersTimer();

        showPlayerControllerAndActionBar(visibility, additionalView);

    }

    public boolean isCompleted() {

        return mPlayer.isCompleted();

    }

    public void setIsCompleted(boolean iscomplete) {

        mPlayer.setIsCompleted(iscomplete);


    }

    public boolean isOpenPlayerCompleted() {

        return mPlayer.isOpenPlayerCompleted();
    }

    /**
     * LOADING changes nothing; only PLAY and PAUSE update the controller's status.
     */
    public void setAction(ACTION_PLAYER_CONTROLLER action) {
        switch (action) {
            case LOADING:

                break;

            case PAUSE:
                mPlayerController.updatePlayerControllerStatus(Player.PLAYER_STATUS.PAUSED);
                break;
            case PLAY:
                mPlayerController.updatePlayerControllerStatus(Player.PLAYER_STATUS.PLAYING);
                break;

        }

    }

    public void setVisibleComponentPlayerController(COMPONENT_PLAYER_CONTROLLER component, int visible) {


        mPlayerController.setVisibleComponent(component, visible);


    }

    /**
     * Acts only in portrait; the controller's return value decides whether the overlay and action
     * bar are toggled.
     */
    public void playerViewTouched(View view, MotionEvent event, View additionalView) {

        if (isLocked)
            return;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean update = mPlayerController.onPlayerViewTouched();
            if (update)
                updateControlersVisibility(additionalView);
        }
    }

    public void systemUiVisibilityChanged(int visibility, View additionalView) {

        if (isLocked)
            return;

        // SYSTEM_UI_FLAG_VISIBLE is 0, meaning the system bars came back, so the hide countdown
        // restarts before the toggle.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            startControllersTimer();
        }

        updateControlersVisibility(additionalView);

    }

    public void destroyPlayer() {

        if (mPlayer != null) {
            // Cancelling first keeps a pending hide task from firing after playback stops.
            stopControllersTimer();
            mPlayer.stopPlayback();
        }
    }


    @Override
    public void onPlayerEvent(Player.PLAYER_EVENT event, Bundle extras) {

        // With no listener, player events are dropped.
        if (mListener == null)
            return;

        mListener.onPlayerViewEvent(event, extras);

        switch (event) {
            default:
                break;
        }


    }


    /**
     * Each controller action is turned into a player event for the listener and, for most actions,
     * restarts the five-second countdown so the controls stay up while in use. SEEK_START stops
     * the countdown and SEEK_STOP restarts it, so the overlay cannot hide during a drag. OPTIONS
     * is forwarded as INFO only when extras holds SHOW_ADDITIONAL_VIEW. The method always returns
     * false.
     */
    @Override
    public boolean onPlayerControllerAction(PlayerController.PLAYER_ACTIONS action, Bundle extras) {

        switch (action) {

            case PLAY_OR_PAUSE:
                if (mListener != null)
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.PLAY_PAUSE, extras);
                startControllersTimer();
                break;

            case FAST_BACKWARD:
                stopControllersTimer();
                if (mListener != null)
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.FAST_BACKWARD, extras);
                startControllersTimer();
                break;

            case FAST_FORWARD:
                stopControllersTimer();
                if (mListener != null)
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.FAST_FORWARD, extras);
                startControllersTimer();
                break;

            case OPTIONS:
                if (mListener != null && extras != null && extras.containsKey("SHOW_ADDITIONAL_VIEW"))
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.INFO, extras);

                break;

            case SEEK_PROGRESS_CHANGED:
                if (mListener != null) {
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.SEEKBAR_CHANGE, extras);
                }
                break;

            case SEEK_START:
                stopControllersTimer();
                break;

            case SEEK_STOP:
                startControllersTimer();
                break;

            case ASSET:
                startControllersTimer();
                if (mListener != null)
                    mListener.onPlayerViewEvent(Player.PLAYER_EVENT.ASSET, extras);

                break;

        }


        return false;
    }

    private void setPlayerType(Context mContext, AttributeSet attrs) {

        // Index 2 of the PlayerView styleable is read as an integer with default 0, which maps to
        // BUILT_IN; recycle runs in finally, so the TypedArray is released even if reading fails.
        TypedArray a = mContext.getTheme().
                obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);


        if (a != null) {
            try {
                mPlayerType = PLAYER_TYPE.fromOrdinal(a.getInteger(2, 0));
            } finally {
                a.recycle();
            }
        }


    }

    /**
     * Creates the player and controller, initialises them, registers this view as the listener for
     * both, and adds them as children. The controller is added second and brought to front so it
     * draws above the video.
     */
    private void init(Context mContext) {

        // Player
        switch (mPlayerType) {
            case BUILT_IN:
                mPlayer = new BIPlayer(mContext);
                mPlayerController = new BIPlayerController(mContext);
                break;

            case DISCRETIX:
                break;
            case NEXSTREAM:
                break;
            default:
                mPlayer = new BIPlayer(mContext);
                break;
        }

        this.mContext = mContext;

        mPlayer.init();
        mPlayerController.init();

        mPlayer.setOnPlayerViewListener(this);
        mPlayerController.setOnPlayerControllerListener(this);

        // Add views
        addView(mPlayer);
        addView(mPlayerController);

        // Set mPlayerController on top
        mPlayerController.bringToFront();

    }

    private void updateControlersVisibility(View additionalView) {

        togglePlayerControllerAndActionBar(additionalView);

    }

    /**
     * The context must be an AppCompatActivity here, because this cast is unchecked. The timer is
     * not touched.
     */
    public void showPlayerControllerAndActionBar(boolean show, View additionalView) {

        Log.d("TVC_TEST_PLAYER", String.format("showPlayerControllerAndActionBar: show %s", show));

        if (mPlayerController != null) {
            if (show) {
                mPlayerController.setVisibility(View.VISIBLE);
                ((AppCompatActivity) mContext).getSupportActionBar().show();

                if (additionalView != null)
                    additionalView.setVisibility(View.VISIBLE);

            } else {
                mPlayerController.setVisibility(View.INVISIBLE);
                ((AppCompatActivity) mContext).getSupportActionBar().hide();

                if (additionalView != null)
                    additionalView.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void setViewVisibility(PlayerController.COMPONENT_PLAYER_CONTROLLER view, int visibility) {

        if (mPlayerController != null)
            mPlayerController.setViewVisibility(view, visibility);

    }

    public void setVisibilityPlayerController(int visibility) {

        mPlayerController.setVisibility(visibility);
    }

    public void togglePlayerControllerAndActionBar(View additionalView) {

        Log.d("TVC_TEST_PLAYER", "togglePlayerControllerAndActionBar");

        if (mPlayerController != null) {

            // The controller is notified again here; its return value is not used by this path.
            mPlayerController.onPlayerViewTouched();

            // Only an INVISIBLE controller is shown again; any other state hides it
            final int curVisibility = mPlayerController.getVisibility();
            final int newVisibility = curVisibility == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE;

            // Hiding cancels the countdown, and showing starts a new five-second one; for example,
            // a controller that is GONE counts as not INVISIBLE, so it is hidden.
            if (newVisibility == View.INVISIBLE) {
                mPlayerController.setVisibility(View.INVISIBLE);
                stopControllersTimer();

                // The ActionBarActivity check comes first; either branch reaches the support
                // action bar, and other context types leave the bar untouched.
                if (mContext instanceof ActionBarActivity)
                    ((ActionBarActivity) mContext).getSupportActionBar().hide();
                else if (mContext instanceof AppCompatActivity) {
                    ((AppCompatActivity) mContext).getSupportActionBar().hide();
                }

                if (additionalView != null) {
                    additionalView.setVisibility(View.INVISIBLE);
                }
            } else {
                mPlayerController.setVisibility(View.VISIBLE);
                startControllersTimer();

                if (mContext instanceof ActionBarActivity)
                    ((ActionBarActivity) mContext).getSupportActionBar().show();
                else if (mContext instanceof AppCompatActivity) {
                    ((AppCompatActivity) mContext).getSupportActionBar().show();
                }

                if (additionalView != null)
                    additionalView.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Stopping first leaves at most one pending hide task; a fresh Timer is needed because cancel
     * makes the previous one unusable.
     */
    public void startControllersTimer() {

        stopControllersTimer();
        mControlersTimer = new Timer();
        mControlersTimer.schedule(new HideControllersTask(), 5000);

    }

    public void stopControllersTimer() {
        if (mControlersTimer != null)
            mControlersTimer.cancel();

    }

    /**
     * Runs on the Timer's background thread and does not hide anything itself; it posts to
     * mHandler, which sends CHANGE_SYSTEM_VISIBILITY with the current orientation so the listener
     * can decide what to hide.
     */
    private class HideControllersTask extends TimerTask {


        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mListener != null) {
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("ORIENTATION", mContext.getResources().getConfiguration().orientation);
                        mListener.onPlayerViewEvent(Player.PLAYER_EVENT.CHANGE_SYSTEM_VISIBILITY, mBundle);
                    }

                }
            });


        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state goes to both children before this view's own state is set.
        mPlayer.setEnabled(enabled);
        mPlayerController.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
