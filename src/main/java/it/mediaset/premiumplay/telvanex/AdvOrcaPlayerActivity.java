/*
 * Plays one advertisement video full screen, then sends the user on to StartPlayerActivity with
 * the same intent extras. onCreate reads the ad object and wires the views. surfaceCreated builds
 * the VOPlayer, sets bitrate limits and prepares the stream, and onPrepared starts it. The first
 * time buffering reaches 100 percent, the countdown starts, the loading dialog closes and the
 * impression is reported. Skip, completion and setup failures all lead to goToVodPlayer, while a
 * tap opens the click-through page and pauses player and countdown until the web view's done
 * button is pressed.
 */
package it.mediaset.premiumplay.telvanex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanex.voplayer.VOPlayer;
import com.telvanex.voplayer.VOSurfaceView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.xml.Ad;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.model.xml.Creative;
import it.mediaset.premiumplay.data.model.xml.Linear;
import it.mediaset.premiumplay.dialog.LoadingDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.CustomizeWebview;
import it.mediaset.premiumplay.discretix.secureplayer.utils.CountdownTimerUtils;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.utils.NetworkUtil;

public class AdvOrcaPlayerActivity extends AppCompatActivity implements
        VOPlayer.OnErrorListener,
        View.OnSystemUiVisibilityChangeListener,
        SurfaceHolder.Callback,
        VOPlayer.OnPreparedListener,
        VOPlayer.OnCompletionListener,
        VOPlayer.OnBufferingUpdateListener {

    public static final String EXTRA_MIN_BITRATE = "extra_min_bitrate";
    /**
     * Key under which the caller puts the parsed ad as a Parcelable; goToVodPlayer forwards every
     * extra, this one included, to the next activity.
     */
    public static final String EXTRA_ADV_XML_Object = "extra_adv_xml_object";

    /**
     * Countdown tick length in milliseconds; onTick divides the remaining milliseconds by 1000 to
     * show whole seconds.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;

    private Uri mAdvVideoUri;
    private VOPlayer mMediaPlayer;
    private VOSurfaceView mDisplaySurface;
    /**
     * Every lookup in this class reads getArrayAd().get(0), so only the first ad in this object is
     * played, timed and reported.
     */
    AdvXMLObject mAdvXMLObject;

    private TextView mCountdownTextView;
    private Button mSkipButton;
    private CountdownTimerUtils mCountdownTimerUtils;

    private CustomizeWebview mCustomWebView;
    private String mClickThroughUrl;
    private LoadingDialog mLoading;
    /**
     * Playback position in milliseconds that pauseAdvPlayback computes and resumeAdvPlayback
     * passes to startAt.
     */
    private int mCurrentPosition = 0;
    /**
     * Last remaining time reported by onTick; it restarts the countdown after a pause and is used
     * to derive mCurrentPosition.
     */
    private long mMillisUntilFinished;
    /**
     * Makes pause and resume run once each: onStop after onPause sees true and does nothing, and
     * onResume only resumes after a pause that really happened.
     */
    private boolean mIsPaused = false;
    /**
     * Set once the skip offset has passed, so onDoneClick can show the skip button again after
     * showWebView hid it.
     */
    private boolean mSkipButtonIsVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView because setCustomWebView takes the click-through URL from this
        // object.
        mAdvXMLObject = getIntent().getParcelableExtra(EXTRA_ADV_XML_Object);

        setContentView(R.layout.activity_adv_player);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume after onCreate the flag is false, so nothing happens; playback is
        // started from surfaceCreated instead.
        if (mIsPaused) {
            resumeAdvPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseAdvPlayback only sets the flag once a countdown exists, so a pause before buffering
        // completes leaves it false and onStop tries again.
        if (!mIsPaused) {
            pauseAdvPlayback();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mIsPaused) {
            pauseAdvPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here; goToVodPlayer merely stops it before finish() leads to
        // this callback.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Left empty so a back press does not close the ad.
     */
    @Override
    public void onBackPressed() {
        // back button is disabled
    }

    private void initView() {
        mDisplaySurface = (VOSurfaceView) findViewById(R.id.VideoSurface);
        mSkipButton = (Button) findViewById(R.id.skip_button);
        mCountdownTextView = (TextView) findViewById(R.id.countdown_text_view);
        mCustomWebView = (CustomizeWebview) findViewById(R.id.advWebView);
        // Player creation happens in surfaceCreated, so registering this callback is what starts
        // the playback chain.
        mDisplaySurface.getHolder().addCallback(this);

        // A tap opens the click-through page only while the ad is playing and the page is not
        // already shown; returning true consumes every touch.
        mDisplaySurface.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()
                        && mCustomWebView.getVisibility() != View.VISIBLE) {
                    showWebView();
                }
                return true;
            }
        });

        setCustomWebView();
    }

    /**
     * Picks limits from the connection type stored in the application. On Wi-Fi the value is used
     * as is and the minimum defaults to 200000. On mobile both values are scaled by 1000, so
     * "1500" becomes 1500000. Any other type leaves both at 0.
     */
    private void setBitrateLimits() {
        int maxBitrate = 0;
        int minBitrate = 0;
        NetworkUtil.NETWORK_CONNECTION_TYPE connectionType = ((InfinityApplication) getApplication()).getCurrentConnectionType();
        switch (connectionType) {
            case TYPE_WIFI:
                String wifiMaxBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("app.player.limitBitrate");
                // parseInt throws on an empty or non-numeric property; this runs inside
                // surfaceCreated's try, so the failure skips straight to the VOD player.
                maxBitrate = Integer.parseInt(wifiMaxBitrate);
                String wifiMinBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("appl.player.minBitrate");
                if (!TextUtils.isEmpty(wifiMinBitrate)) {
                    minBitrate = Integer.parseInt(wifiMinBitrate);
                } else {
                    minBitrate = 200000;
                }
                break;

            case TYPE_MOBILE:
                String mobileMaxBitrate = ServerDataManager.getInstance().getDataModel().getStringProperty("app.settings.3GStreamingHighValue");
                // Mobile properties are scaled by 1000 here, while the Wi-Fi maximum above is
                // taken unscaled.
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
     * Builds the countdown from the DASH_PC creative's linear duration and skip offset, without
     * starting it; onBufferingUpdate starts it. If no matching creative exists, no timer is
     * created and the countdown, skip button and lifecycle pause all stay inactive.
     */
    private void setCountdown() {
        if (mAdvXMLObject != null) {
            final Creative creative = PlayerUtils.getCreativeFromMediaFileId(mAdvXMLObject.getArrayAd().get(0).getArrayCreative(), Constants.MEDIAFILE_ID.DASH_PC);
            if (creative != null) {
                Long duration = creative.getLinear().getDuration();
                Linear linear = creative.getLinear();
                final long skipOffset = linear.getSkipOffset();

                mCountdownTimerUtils = new CountdownTimerUtils(duration, COUNT_DOWN_INTERVAL,
                        new CountdownTimerUtils.CountdownListener() {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                mMillisUntilFinished = millisUntilFinished;

                                mCountdownTextView.setVisibility(View.VISIBLE);
                                // The cast applies before the division, and integer division
                                // truncates, so 12999 ms shows as "- 12".
                                int remainingTime = (int) millisUntilFinished / 1000;
                                mCountdownTextView.setText(String.format("- %d\"", remainingTime));

                                // Elapsed time is duration minus remaining. With duration 30000
                                // and skipOffset 5000, the button appears once 25000 or less
                                // remain. The condition then stays true, so every later tick sets
                                // the button again.
                                if ((duration - skipOffset) >= millisUntilFinished) {

                                    mSkipButtonIsVisible = true;
                                    mSkipButton.setVisibility(View.VISIBLE);
                                    mSkipButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            goToVodPlayer();
                                        }
                                    });
                                }
                            }

                            // The end of the ad is handled by onCompletion, not by the timer.
                            @Override
                            public void onFinish() {
                            }
                        });
            }
        }
    }

    /**
     * Takes the click-through URL from the DASH_PC creative, or an empty string when there is no
     * creative or no VideoClicks; an empty URL makes showWebView do nothing.
     */
    private void setCustomWebView() {
        final Creative creative = PlayerUtils.getCreativeFromMediaFileId(mAdvXMLObject.getArrayAd().get(0).getArrayCreative(), Constants.MEDIAFILE_ID.DASH_PC);

        if (creative != null && creative.getLinear().getVideoClicks() != null) {
            mClickThroughUrl = creative.getLinear().getVideoClicks().getClickThroughURL();
        } else {
            mClickThroughUrl = "";
        }

        mCustomWebView.setListener(new CustomizeWebview.CustomizeWebViewInterface() {

            @Override
            public void onError(String description) {
            }

            @Override
            public void onPageLoading() {
                // nothing to do
            }

            @Override
            public void onDoneClick() {
                // Undoes showWebView: hides the page, restarts the player and the countdown from
                // the saved remaining time, and restores the overlays that were visible before.
                mCustomWebView.stopLoading();
                mCustomWebView.setVisibility(View.GONE);

                mMediaPlayer.start();
                if (mCountdownTimerUtils != null) {
                    mCountdownTimerUtils.resume(mMillisUntilFinished);
                }
                mCountdownTextView.setVisibility(View.VISIBLE);
                if (mSkipButtonIsVisible) {
                    mSkipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBrowserClick() {
                //do nothing.
            }
        });

        // Starts invisible, so the touch listener's visibility check lets the first tap open it.
        mCustomWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Cancels the timer and stops the player so neither runs on after the hand-off. finish() takes
     * the ad off the back stack, and onDestroy then releases the player.
     */
    private void goToVodPlayer() {
        if (mCountdownTimerUtils != null) {
            mCountdownTimerUtils.cancel();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        Intent intent = new Intent(this, StartPlayerActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);

        finish();
    }

    /**
     * Leaves mSkipButtonIsVisible untouched, so onDoneClick knows whether to show the hidden skip
     * button again.
     */
    private void showWebView() {
        if (mClickThroughUrl != null && !mClickThroughUrl.isEmpty()) {
            mMediaPlayer.pause();

            if (mCountdownTimerUtils != null) {
                mCountdownTimerUtils.pause();
            }

            mCountdownTextView.setVisibility(View.GONE);
            mSkipButton.setVisibility(View.GONE);

            mCustomWebView.setVisibility(View.VISIBLE);
            mCustomWebView.loadUrl(mClickThroughUrl);
        }
    }

    private void doReporting() {
        // Reports the first impression URL of the first ad, sending the web view's user agent with
        // the request.
        String urlReporting = mAdvXMLObject.getArrayAd().get(0).getArrayImpression().get(0).getUrl();

        if (!TextUtils.isEmpty(urlReporting)) {
            final String userAgent = mCustomWebView.getSettings().getUserAgentString();
            ServerDataManager.getInstance().requestDoReportingGetAdv(userAgent, urlReporting);
        }
    }

    private void showLoading() {
        // The dialog is created lazily and reused; the isShowing check stops a second show when
        // surfaceCreated runs again.
        if (mLoading == null) {
            mLoading = new LoadingDialog();
        }

        if (!mLoading.isShowing()) {
            mLoading.showDialog(getSupportFragmentManager(), mLoading, AdvOrcaPlayerActivity .class.getName());
        }
    }

    private void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the surface is recreated while a player already exists, it is only reattached to the
        // new surface, with no second prepare.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoView(mDisplaySurface);
        } else {

            mMediaPlayer = new VOPlayer(this.getApplicationContext());

            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);

            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setVideoExperienceBenchmarkEnabled(true);
            mMediaPlayer.setDebugOption(VOPlayer.DebugOption.DBG_OPT_SHOW_PLAYER_INFO, false);

            try {
                String videoUrl = PlayerUtils.getAdvUrl(mAdvXMLObject);
                // With no ad URL there is nothing to play, so the user goes straight on to the VOD
                // player.
                if (videoUrl == null) {
                    goToVodPlayer();
                    return;
                }
                Log.d("AdvPlayer", "adv url = " + videoUrl);

                mAdvVideoUri = Uri.parse(videoUrl);

                // Limits are applied before the data source is set and preparation starts.
                setBitrateLimits();

                mMediaPlayer.setVideoView(mDisplaySurface);
                mMediaPlayer.setDataSource(getApplicationContext(), mAdvVideoUri);
                mMediaPlayer.prepareAsync();

                // The dialog stays up until onBufferingUpdate first reports 100 percent.
                showLoading();

            } catch (Exception e) {
                Log.d("AdvPlayer", "Player Exception = " + e.toString());
                goToVodPlayer();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void pauseAdvPlayback() {
        // Before buffering completes there is no timer, so this does nothing and mIsPaused stays
        // false.
        if (mCountdownTimerUtils != null && mMediaPlayer != null) {
            Log.d("AdvPlayer", "Pause ADV playback");
            Log.d("AdvPlayer", "Save mMillisUntilFinished=" + mMillisUntilFinished);
            // Position is the player's duration minus the remaining countdown. With a 30000 ms
            // video and 12000 ms remaining, it resumes at 18000. This relies on the countdown
            // length matching the video's length.
            mCurrentPosition = mMediaPlayer.getDuration() - (int) mMillisUntilFinished;
            Log.d("AdvPlayer", "Save mCurrentPosition=" + mCurrentPosition);
            mCountdownTimerUtils.pause();
            mMediaPlayer.pause();
            mIsPaused = true;
        }
    }

    private void resumeAdvPlayback() {
        if (mCountdownTimerUtils != null && mMediaPlayer != null) {
            Log.d("AdvPlayer", "Resume ADV playback");
            Log.d("AdvPlayer", "Use mMillisUntilFinished=" + mMillisUntilFinished);
            Log.d("AdvPlayer", "Use mCurrentPosition=" + mCurrentPosition);
            mCountdownTimerUtils.resume(mMillisUntilFinished);
            // startAt seeks to the saved position instead of continuing wherever the player
            // happens to be.
            mMediaPlayer.startAt(mCurrentPosition);
            mIsPaused = false;
        }
    }

    @Override
    public void onPrepared(VOPlayer mp) {
        // Video starts as soon as it is prepared; the countdown waits until buffering reaches 100
        // percent.
        mMediaPlayer.start();
    }

    @Override
    public boolean onError(VOPlayer mp, int what, int extra) {
        // Shows a message for these two extra codes only; false is returned for every error.
        if (4002 == extra) {
            Toast.makeText(this.getApplicationContext(), "URL not found...", Toast.LENGTH_SHORT).show();
        } else if (4001 == extra) {
            Toast.makeText(this.getApplicationContext(), "Network is not available...", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onCompletion(VOPlayer mp) {
        // The ad played to its end, so the user moves on just as with the skip button.
        goToVodPlayer();
    }

    @Override
    public void onBufferingUpdate(VOPlayer mp, int percent) {
        // The timer null check gates this block: once setCountdown has created a timer, later 100
        // percent updates skip it.
        if (percent == 100 && mCountdownTimerUtils == null) {
            setCountdown();
            if (mCountdownTimerUtils != null) {
                mCountdownTimerUtils.startTimer();
            }

            dismissLoading();

            doReporting();
        }
    }
}
