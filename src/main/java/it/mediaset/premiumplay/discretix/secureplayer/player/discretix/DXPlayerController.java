/*
 * Builds the Discretix playback control bar. init inflates the layout, wires the play/pause, skip,
 * seek, menu and settings views, and routes each user action to the listener from PlayerController
 * as a PLAYER_ACTIONS value with an optional Bundle. The player pushes state back through
 * updatePlayerControllerStatus, which sets the play/pause icon and isPlaying, and through
 * updateSeekbar, which is ignored while the user drags the thumb. setAssets fills an inline
 * settings list, where choosing a row activates that asset and reports it. A touch on the player
 * view first closes that list if it is open.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.discretix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.PlayerController;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.adapters.PlayerSettingsAdapter;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;

import java.util.ArrayList;

/**
 * DXPlayerController is a mediaset controller that takes care
 * of the visual representation.
 *
 */
public class DXPlayerController extends PlayerController {
    private ImageView mPlayPauseImageView;
    private ImageView mFastForwardImageView;
    private ImageView mFastBackwardImageView;
    private SeekBar mSeekBar;
    private TextView mStarTextView;
    private TextView mEndTextView;
    private ImageView mSettingButton;
    private ImageView mMenuPageButton;
    private ProgressBar mProgressBarSetting;
    private ListView mPlayerSettingsListView;
    private ListPopupWindow mPlayerSettingsListPopupWindow;

    /**
     * Read only by loadViews, where it is divided by 1000 to give seconds for the end label.
     */
    private int mDuration = 0;
    /**
     * True from the start to the end of a user drag on the seek bar. While it is true,
     * updateSeekbar leaves the bar and labels alone, so the thumb does not jump back under the
     * finger.
     */
    private boolean isSeekStopTracking = false;
    /**
     * Mirrors the icon shown: true means the pause icon is up. It starts true, so the first tap
     * shows the play icon even before any status arrives.
     */
    private boolean isPlaying = true;


    public DXPlayerController(Context context) {
        super(context);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public DXPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    Attributes
     * @param defStyle Style
     */
    public DXPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initialize the controller
     */
    @Override
    public void init() {
        loadViews();
    }

    /**
     * The call-back that will change the play and pause images in the controller
     *
     * @param playerStatus
     */
    @Override
    public void updatePlayerControllerStatus(Player.PLAYER_STATUS playerStatus) {
        // Only PLAYING and PAUSED change anything; other statuses leave the icon and isPlaying as
        // they were. init must have run first, because the image view is dereferenced without a
        // null check.
        switch (playerStatus) {
            case PLAYING:
                mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_pause_dark));
                isPlaying = true;
                break;
            case PAUSED:
                mPlayPauseImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_play_dark));
                isPlaying = false;
                break;
            default:
                ;
        }
    }

    @Override
    public void setViewVisibility(COMPONENT_PLAYER_CONTROLLER view, int visibillity) {
        // The optional views are null-checked, so a call for one absent from the layout does
        // nothing. visibillity is passed straight to View.setVisibility.
        switch (view) {
            case VOLUME_PROGRESSBAR:
                if (mProgressBarSetting != null)
                    mProgressBarSetting.setVisibility(visibillity);
                break;
            case SETTINGS:
                if (mSettingButton != null)
                    mSettingButton.setVisibility(visibillity);
                break;
            case MENU:
                if (mMenuPageButton != null)
                    mMenuPageButton.setVisibility(visibillity);
                break;
            default:
                break;
        }
    }


    /**
     * Update the position of the seek-bar
     *
     * @param position New position of the seek-bar
     * @param duration Duration of the asset
     */
    @Override
    public void updateSeekbar(int position, int duration) {
        // Skipped during a drag so player updates cannot overwrite the thumb or the labels.
        // Updates apply again from the first call after onStopTrackingTouch.
        if (!isSeekStopTracking) {
            mSeekBar.setProgress(position);
            mSeekBar.setMax(duration);
            mStarTextView.setText(CastUtils.formatMillis(position, false));
            mEndTextView.setText(CastUtils.formatMillis(duration, false));
        }
    }

    private void loadViews() {
        // Inflates into this view, so the lookups below find the controller's own children.
        inflate(mContext, R.layout.layout_player_controller_discretix, this);
        mPlayPauseImageView = (ImageView) findViewById(R.id.playOrPauseImageView);
        mFastBackwardImageView = (ImageView) findViewById(R.id.fast_backward_image_view);
        mFastForwardImageView = (ImageView) findViewById(R.id.fast_forward_image_view);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mStarTextView = (TextView) findViewById(R.id.startTextView);
        mEndTextView = (TextView) findViewById(R.id.endTextView);
        mSettingButton = (ImageView) findViewById(R.id.playerSettingsMenuAction);
        mProgressBarSetting = (ProgressBar) findViewById(R.id.progressBatSettings);
        mPlayerSettingsListView = (ListView) findViewById(R.id.setting_list_view);

        // Attached without a null check, so the layout must contain playerSettingsMenuAction.
        mSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerSettingsPopup(v);
            }
        });

        if (mPlayPauseImageView != null) {
            mPlayPauseImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is flipped locally right after the action is sent, without waiting
                    // for a status; e.g. with isPlaying true the tap shows the play icon and sets
                    // isPlaying to false, and a later PAUSED status confirms the same state.
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.PLAY_OR_PAUSE, null);
                    Drawable targetDrawable;
                    if (DXPlayerController.this.isPlaying) {
                        targetDrawable = getResources().getDrawable(R.drawable.ic_av_play_dark);
                    } else {
                        targetDrawable = getResources().getDrawable(R.drawable.ic_av_pause_dark);
                    }
                    mPlayPauseImageView.setImageDrawable(targetDrawable);
                    DXPlayerController.this.isPlaying = !DXPlayerController.this.isPlaying;
                }
            });
        }

        if (mFastBackwardImageView != null) {
            mFastBackwardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.FAST_BACKWARD, null);
                }
            });
        }

        if (mFastForwardImageView != null) {
            mFastForwardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.FAST_FORWARD, null);
                }
            });
        }

        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Cleared before notifying, so the next updateSeekbar call from the player is
                    // applied again.
                    isSeekStopTracking = false;
                    Bundle bundle = new Bundle();
                    bundle.putInt("PROGRESS", seekBar.getProgress());
                    // The same bundle, carrying PROGRESS and FROM_USER, goes first with
                    // SEEK_PROGRESS_CHANGED and then with SEEK_STOP, so the listener sees the new
                    // position before the seek ends.
                    bundle.putBoolean("FROM_USER", true);
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.SEEK_PROGRESS_CHANGED, bundle);
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.SEEK_STOP, bundle);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.SEEK_START, null);
                    // Set after SEEK_START is sent, and blocks updateSeekbar until the finger
                    // lifts.
                    isSeekStopTracking = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic changes from updateSeekbar are skipped here because that method
                    // sets the label itself.
                    if (fromUser) {
                        mStarTextView.setText(CastUtils.formatMillis(progress));
                    }
                }
            });
        }

        // The menu button is looked up after the other wiring and gets a listener only if the
        // layout has it.
        mMenuPageButton = (ImageView) findViewById(R.id.playerPageMenuAction);
        if (mMenuPageButton != null) {
            mMenuPageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putBoolean("SHOW_ADDITIONAL_VIEW", true);
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.OPTIONS, b);
                }
            });
        }

        if (mDuration != 0) {
            // DateUtils.formatElapsedTime takes seconds, so the milliseconds are divided by 1000;
            // e.g. 5400000 gives 5400, shown as 1:30:00.
            mEndTextView.setText(DateUtils.formatElapsedTime(mDuration / 1000));
        }

    }

    private void showPlayerSettingsPopup(View anchorView) {
        // Does nothing without an anchor or when the layout has no settings list.
        if (anchorView == null || mPlayerSettingsListView == null)
            return;

        // Toggles between GONE and VISIBLE; an INVISIBLE list counts as shown and is set to GONE.
        if(mPlayerSettingsListView.getVisibility() == View.GONE)
            mPlayerSettingsListView.setVisibility(View.VISIBLE);
        else
            mPlayerSettingsListView.setVisibility(View.GONE);
    }
    /**
     * Show/hide the button that shows the asset menu
     *
     * @param assets List of assets that can be shown
     */
    @Override
    public void setAssets(ArrayList<Asset> assets) {
        setAssetsForPopupWindows(assets);
    }

    private void setAssetsForPopupWindows(final ArrayList<Asset> assets) {
        // A null or empty list returns before any view is changed.
        if (assets == null || assets.size() <= 0)
            return;
        // Once assets exist, the loading indicator is swapped for the settings button.
        mProgressBarSetting.setVisibility(View.GONE);
        mSettingButton.setVisibility(View.VISIBLE);

        final PlayerSettingsAdapter playerSettingsAdapter = new PlayerSettingsAdapter(mContext);
        mPlayerSettingsListView.setAdapter(playerSettingsAdapter);
        mPlayerSettingsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes on every selection.
                mPlayerSettingsListView.setVisibility(View.GONE);

                /** Set all assets of the selected type as not active */
                for (Asset a : assets) {
                    // Clears isActive on every asset that shares the chosen asset's type, the
                    // chosen one included, so it ends up the only active asset of its type; e.g.
                    // with audio at 0 and 1 and a subtitle at 2, choosing 1 clears 0 and 1, sets
                    // 1, and leaves 2 alone. position is used directly as an index into assets, so
                    // the list rows must follow the order of assets.
                    if (a.assetType == assets.get(position).assetType)
                        a.isActive = false;
                }

                /** Set the selected asset as true */
                Asset asset = assets.get(position);
                asset.isActive = true;


                /** Create the bundle with the new asset */
                Bundle bundle_asset = new Bundle();
                // The updated Asset itself is stored as a Parcelable under ASSET.
                bundle_asset.putParcelable("ASSET", asset);

                /** Update the UI */
                playerSettingsAdapter.notifyDataSetChanged();

                /**  Notify the change of asset to the listener */
                mListener.onPlayerControllerAction(PLAYER_ACTIONS.ASSET, bundle_asset);
            }
        });
        // Refreshes the list once, after it has been attached with its adapter and click handler.
        playerSettingsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPlayerViewTouched() {
        // An open settings list absorbs the touch: the list is closed and false is returned.
        // Otherwise the method returns true.
        if(mPlayerSettingsListView.getVisibility() ==  View.VISIBLE){
            mPlayerSettingsListView.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    @Override
    public void setVisibleComponent(PlayerView.COMPONENT_PLAYER_CONTROLLER component, int isVisible) {
        switch (component) {
            // PLAY and PAUSE both act on the single play/pause image, and LIVE acts on the seek
            // bar. Only the menu button is null-checked, so the other cases need init to have run.
            case PLAY:
                mPlayPauseImageView.setVisibility(isVisible);
                break;
            case PAUSE:
                mPlayPauseImageView.setVisibility(isVisible);
                break;
            case START_TEXT:
                mStarTextView.setVisibility(isVisible);
                break;
            case END_TEXT:
                mEndTextView.setVisibility(isVisible);
                break;
            case LIVE:
                mSeekBar.setVisibility(isVisible);
                break;
            case MENU_BUTTON:
                if (mMenuPageButton != null) {
                    mMenuPageButton.setVisibility(isVisible);
                }
                break;
            default:
                break;
        }
    }


}
