package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.utils.ImageLoader;

/**
 * Stands over the player while the content plays on a cast device: the content's picture, the
 * device's name and what the device is doing (loading, playing or paused).
 */
public class ChromecastPlaceholder extends FrameLayout {

    public enum PLACEHOLDER_ACTIONS {LOADING, PLAYING, PAUSE}

    private Context mContext;
    private ImageView mPicture;
    private ProgressBar mLoading;
    private ImageView mAction;
    private TextView mDeviceName;

    public ChromecastPlaceholder(Context context) {
        super(context);
        mContext = context;
        inflate(mContext, R.layout.chromecast_placeholder, this);
        mPicture = (ImageView) findViewById(R.id.chromecast_placeholder_picture);
        mLoading = (ProgressBar) findViewById(R.id.chromecast_placeholder_loading);
        mAction = (ImageView) findViewById(R.id.chromecast_placeholder_action);
        mDeviceName = (TextView) findViewById(R.id.chromecast_placeholder_device_name);
    }

    public void setUrlPicture(String url) {
        ImageLoader.loadImage(mContext, mPicture, url, true, true, R.drawable.infinity_placeholder_poster_horizontal);
    }

    public void setDeviceName(String deviceName) {
        mDeviceName.setText(deviceName);
    }

    /**
     * LOADING shows the progress wheel, PLAYING and PAUSE the icon of that state.
     */
    public void setAction(PLACEHOLDER_ACTIONS action) {
        mLoading.setVisibility(action == PLACEHOLDER_ACTIONS.LOADING ? View.VISIBLE : View.GONE);
        mAction.setVisibility(action == PLACEHOLDER_ACTIONS.LOADING ? View.GONE : View.VISIBLE);
        mAction.setImageResource(action == PLACEHOLDER_ACTIONS.PAUSE ? R.drawable.ic_av_pause_dark : R.drawable.ic_av_play_dark);
    }
}
