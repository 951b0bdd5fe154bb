/*
 * Builds a playback control bar from the built-in layout and turns taps and seek-bar drags into
 * PLAYER_ACTIONS sent to the listener held by PlayerController. Calling init inflates the layout
 * and wires each view that the layout provides. After that, the player pushes position and
 * duration in through updateSeekbar. The play/pause icon follows the boolean the listener returns
 * for each toggle, while status, asset and visibility calls leave the views unchanged.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.built_in;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.utils.CastUtils;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.PlayerController;
import it.mediaset.premiumplay.discretix.secureplayer.player.settings.model.Asset;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;

import java.util.ArrayList;

/**
 * BIPlayerController is a mediaset controller that takes care
 * of the visual representation.
 *
 */
public class BIPlayerController extends PlayerController{
    /**
     * Each view reference stays null until loadViews runs, and also stays null when the inflated
     * layout has no view with that id.
     */
    private ImageView mPlayPause;
    private ImageView mFastForwardImageView;
    private ImageView mFastBackwardImageView;
    private SeekBar mSeekBar;
    private TextView mStarTextView;
    private TextView mEndTextView;

    public BIPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BIPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BIPlayerController(Context context) {
        super(context);
    }

    /**
     * Initialize the controller
     */
    @Override
    public void init() {
        // Must run before updateSeekbar, since that method dereferences the seek bar and labels
        // that loadViews assigns.
        loadViews();
    }

    @Override
    public void updatePlayerControllerStatus(Player.PLAYER_STATUS playerStatus) {
        switch (playerStatus) {
            default:
                ;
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
        // Values are in milliseconds, as the formatMillis labels show; e.g. position 65000 with
        // duration 600000 fills about 11% of the bar. Setting the progress also fires
        // onProgressChanged, which writes the start label before the lines below write the same
        // text again.
        mSeekBar.setProgress(position);
        mSeekBar.setMax(duration);
        mStarTextView.setText(CastUtils.formatMillis(position));
        mEndTextView.setText(CastUtils.formatMillis(duration));
    }

    private void loadViews() {
        // Inflates into this view itself, so the findViewById calls below search the controller's
        // own children.
        inflate(mContext, R.layout.layout_player_controller_built_in, this);
        mPlayPause = (ImageView) findViewById(R.id.playOrPauseImageView);
        mFastBackwardImageView = (ImageView) findViewById(R.id.fast_backward_image_view);
        mFastForwardImageView = (ImageView) findViewById(R.id.fast_forward_image_view);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mStarTextView = (TextView) findViewById(R.id.startTextView);
        mEndTextView = (TextView) findViewById(R.id.endTextView);

        // A listener is attached only when its view exists, so a layout without one of these ids
        // simply has no such control.
        if (mPlayPause != null) {
            mPlayPause.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's return value is read as the new playing state: true shows the
                    // pause icon and false shows the play icon.
                    boolean isPlaying = mListener.onPlayerControllerAction(PLAYER_ACTIONS.PLAY_OR_PAUSE, null);
                    if(isPlaying)
                        mPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_pause_dark));
                    else
                        mPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_play_dark));
                }
            });
        }

        if(mFastBackwardImageView != null){
            mFastBackwardImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.FAST_BACKWARD, null);
                }
            });
        }

        if(mFastForwardImageView != null){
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
                    Bundle bundle = new Bundle();
                    // Sends the final thumb position under the PROGRESS key, in the same units
                    // that updateSeekbar received.
                    bundle.putInt("PROGRESS", seekBar.getProgress());
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.SEEK_STOP, bundle);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mListener.onPlayerControllerAction(PLAYER_ACTIONS.SEEK_START, null);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Keeps the elapsed label following the thumb, for user drags and programmatic
                    // updates alike.
                    mStarTextView.setText(CastUtils.formatMillis(progress));
                }
            });
        }
    }

    @Override
    public void setAssets(ArrayList<Asset> assets) {
    }

    @Override
    public void setVisibleComponent(PlayerView.COMPONENT_PLAYER_CONTROLLER component, int isVisible) {

    }

    @Override
    public boolean onPlayerViewTouched() {
        // Always returns true, since this controller has no overlay of its own to close.
        return true;
    }

    @Override
    public void setViewVisibility(COMPONENT_PLAYER_CONTROLLER view, int visibillity) {

    }
}
