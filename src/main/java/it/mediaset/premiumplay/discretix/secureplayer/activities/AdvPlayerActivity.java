/*
 * Plays one video ad full screen, then hands off to StartPlayerActivity with the intent's original
 * extras. The ad is the creative whose media file id is SS, taken from the first Ad of the
 * AdvXMLObject extra. onCreate reads that object, adds a hidden click-through web view, starts
 * playback and goes full screen. When the player reports OPEN_COMPLETED, a countdown spanning the
 * player's duration is built and started, and the impression URL is reported. Touching the video
 * pauses playback and the countdown behind the web view, and Done restores them. Skip, countdown
 * finish, playback completion, a player error or a missing media file all leave through
 * goToVodPlayer.
 */
package it.mediaset.premiumplay.discretix.secureplayer.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.xml.Ad;
import it.mediaset.premiumplay.data.model.xml.AdvXMLObject;
import it.mediaset.premiumplay.data.model.xml.Creative;
import it.mediaset.premiumplay.data.model.xml.Impression;
import it.mediaset.premiumplay.data.model.xml.Linear;
import it.mediaset.premiumplay.data.model.xml.MediaFile;
import it.mediaset.premiumplay.dialog.LoadingDialog;
import it.mediaset.premiumplay.discretix.StartPlayerActivity;
import it.mediaset.premiumplay.discretix.secureplayer.player.Player;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.PlayerView;
import it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.CustomizeWebview;
import it.mediaset.premiumplay.discretix.secureplayer.utils.CountdownTimerUtils;
import it.mediaset.premiumplay.discretix.secureplayer.utils.PlayerUtils;
import it.mediaset.premiumplay.telvanex.OrcaPlayerActivity;

public class AdvPlayerActivity extends AppCompatActivity implements PlayerView.OnPlayerViewListener, View.OnTouchListener, View.OnSystemUiVisibilityChangeListener {

    /**
     * When this extra is present, startPlayback uses the bitrate-limited setVideoPath, capped by
     * the server property "app.player.limitBitrate".
     */
    public static final String EXTRA_MIN_BITRATE = "extra_min_bitrate";
    /**
     * The extra must be present: setCustomWebView, startPlayback and doReporting read its first Ad
     * without a null check.
     */
    public static final String EXTRA_ADV_XML_Object = "extra_adv_xml_object";
    /**
     * Tick interval in milliseconds, so the countdown text changes once per second.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private final float mAspectRatio = .5625f;
    AdvXMLObject mAdvXMLObject;
    protected PlayerView mPlayerView;
    private CountdownTimerUtils mCountdownTimerUtils;
    private Button mSkipButton;
    /**
     * Records that the skip button has been revealed, so onDoneClick can show it again after
     * showWebView hid it.
     */
    private boolean mSkipButtonIsVisible;
    private TextView mCountdownTextView;
    private CustomizeWebview mCustomWebView;
    private String mUrlAdv;
    private LoadingDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adv_player);
        this.mSkipButtonIsVisible = false;

        // initView must come first, because startPlayback reads mPlayerView and mAdvXMLObject.
        // startPlayback may already call goToVodPlayer and finish, and setLayout still runs
        // afterwards.
        initView();
        startPlayback();
        setLayout();
    }

    // Back navigation is disabled while the ad is playing.
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            // Only the video restarts here; the countdown resumes through the resume(0) calls in
            // onDoneClick and onPlayerViewEvent.
            if (!mPlayerView.isPlaying()) mPlayerView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the timer with the video keeps the ad countdown from running while the activity
        // is not in the foreground.
        if (mCountdownTimerUtils != null) mCountdownTimerUtils.pause();
        if (mPlayerView != null) mPlayerView.pause();
    }

    @Override
    protected void onDestroy() {
        // mPlayerView is assigned in initView during onCreate, so it is set by the time onDestroy
        // runs.
        mPlayerView.destroyPlayer();
        super.onDestroy();
    }

    private void initView() {

        mPlayerView = (PlayerView) findViewById(R.id.playerView);

        mPlayerView.setKeepScreenOn(true);
        mPlayerView.setOnTouchListener(this);
        mPlayerView.setOnSystemUiVisibilityChangeListener(this);
        mPlayerView.setOnPlayerViewListener(this);

        mAdvXMLObject = (AdvXMLObject) getIntent().getParcelableExtra(EXTRA_ADV_XML_Object);

        mSkipButton = (Button) findViewById(R.id.skip_button);
        mCountdownTextView = (TextView) findViewById(R.id.countdown_text_view);

        // This runs after mAdvXMLObject is read, because the web view needs the creative's
        // click-through URL.
        setCustomWebView();

    }

    /**
     * Called on OPEN_COMPLETED, so getDuration can report the opened stream's length. The
     * countdown stays null when there is no SS creative.
     */
    private void setCountdown() {

        if (mAdvXMLObject != null) {
            Creative creative = PlayerUtils.getCreativeFromMediaFileId(mAdvXMLObject.getArrayAd().get(0).getArrayCreative(), Constants.MEDIAFILE_ID.SS);
            final int duration = mPlayerView.getDuration();
            Linear linear = creative != null ? creative.getLinear() : null;
            // With no creative the skip offset is 0. It is compared directly with millisecond
            // values below.
            final long skipOffset = creative != null ? linear.getSkipOffset() : 0;

            if (creative != null) {
                // The countdown runs for the player's reported duration, in milliseconds.
                mCountdownTimerUtils = new CountdownTimerUtils(duration, COUNT_DOWN_INTERVAL, new CountdownTimerUtils.CountdownListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mCountdownTextView.setVisibility(View.VISIBLE);
                        // Integer division drops the fraction: 14500 ms left shows as - 14".
                        mCountdownTextView.setText("- " + millisUntilFinished / 1000 + "\"");

                        Log.d("CountDown","duration - skipoffset : "+ (duration - skipOffset) + ";  millisUntilFinished " + millisUntilFinished);

                        // With duration 30000 and skipOffset 5000, the test first passes when
                        // 25000 ms or less remain, about five seconds in. After that, each tick
                        // shows the button again and sets its listener again.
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

                    @Override
                    public void onFinish() {
                        // The timer running out ends the ad even if the player has not yet
                        // reported completion.
                        goToVodPlayer();
                    }
                });
            }
        }
    }

    private void setCustomWebView() {

        Creative creative = PlayerUtils.getCreativeFromMediaFileId(mAdvXMLObject.getArrayAd().get(0).getArrayCreative(), Constants.MEDIAFILE_ID.SS);

        // An empty URL makes showWebView ignore touches, so an ad without a click-through cannot
        // be paused by touching it.
        if (creative != null && creative.getLinear().getVideoClicks() != null) {
            mUrlAdv = creative.getLinear().getVideoClicks().getClickThroughURL();
        } else {
            mUrlAdv = "";
        }

        mCustomWebView = new CustomizeWebview(this, new CustomizeWebview.CustomizeWebViewInterface() {
            @Override
            public void onPageLoading() {

            }

            @Override
            public void onError(String error) {

            }

            // Reverses showWebView: it hides the page, restarts the video and countdown, and
            // restores the countdown text and, if already earned, the skip button.
            @Override
            public void onDoneClick() {
                mCustomWebView.stopLoading();
                mCustomWebView.setVisibility(View.GONE);

                mPlayerView.start();
                if (mCountdownTimerUtils != null) mCountdownTimerUtils.resume(0);

                mCountdownTextView.setVisibility(View.VISIBLE);
                if (mSkipButtonIsVisible) mSkipButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBrowserClick() {

            }
        });
        // Kept hidden until a touch. As a child of the player view it overlays the video.
        mCustomWebView.setVisibility(View.GONE);
        mPlayerView.addView(mCustomWebView);

    }

    private void startPlayback() {
        String url = "";
        Creative creative = PlayerUtils.getCreativeFromMediaFileId(mAdvXMLObject.getArrayAd().get(0).getArrayCreative(), Constants.MEDIAFILE_ID.SS);
        // Without an SS media file the ad is skipped at once. The return keeps start from running
        // with an empty URL.
        MediaFile mediaFile = PlayerUtils.getMediaFileByMediaFileId(creative, Constants.MEDIAFILE_ID.SS);
        if (mediaFile != null)
            url = mediaFile.getUrl();
        else {
            goToVodPlayer();
            return;
        }

        // The property must hold an integer string, otherwise Integer.valueOf throws
        // NumberFormatException.
        if (getIntent().getExtras().containsKey(EXTRA_MIN_BITRATE))
            mPlayerView.setVideoPath(url, getIntent().getExtras().getInt(EXTRA_MIN_BITRATE), Integer.valueOf(ServerDataManager.getInstance().getDataModel().getPropertiesList().get("app.player.limitBitrate")));
        else
            mPlayerView.setVideoPath(url);
        mPlayerView.start();
    }

    private void setLayout() {
        getSupportActionBar().hide();
        mPlayerView.setVisibilityPlayerController(View.INVISIBLE);

        // On Jelly Bean, the LG-D682 model hides the status bar through a system UI flag; other
        // devices use the window fullscreen flags.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN && Build.MODEL.equalsIgnoreCase("LG-D682")) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each setSystemUiVisibility call replaces the whole flag set, so after these two
            // lines only HIDE_NAVIGATION, plus any FULLSCREEN flag set above, is in effect.
            int fullscreenFlag = getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | fullscreenFlag);
        }

        Point mDisplaySize = PlayerUtils.getDisplaySize(this);

        // The height is the display height plus whatever getHeight reports for the action bar
        // hidden above. The view is centred, so any extra height overflows evenly at top and
        // bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mDisplaySize.x, mDisplaySize.y + getSupportActionBar().getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPlayerView.setLayoutParams(lp);
        mPlayerView.invalidate();
    }

    /**
     * Single exit from the ad. It stops the timer and video so neither fires after hand-off,
     * forwards every original extra, and finishes so the ad is not left on the back stack.
     */
    private void goToVodPlayer() {

        if (mCountdownTimerUtils != null) mCountdownTimerUtils.cancel();
        if (mPlayerView != null) mPlayerView.stopPlayback();

        Intent intent = new Intent(this, StartPlayerActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
    }

    private void showWebView() {

        // A null or empty click-through URL leaves playback untouched.
        if (mUrlAdv != null && !mUrlAdv.isEmpty()) {
            mPlayerView.pause();

            if (mCountdownTimerUtils != null) mCountdownTimerUtils.pause();
            // The countdown text and skip button are hidden while the page covers the video.
            // onDoneClick brings them back.
            mCountdownTextView.setVisibility(View.GONE);
            mSkipButton.setVisibility(View.GONE);

            mCustomWebView.loadUrl(mUrlAdv);
            mCustomWebView.setVisibility(View.VISIBLE);
        }

    }

    private void doReporting() {

        // Reports only the first impression of the first Ad, so that Ad must carry at least one
        // impression.
        String urlReporting = mAdvXMLObject.getArrayAd().get(0).getArrayImpression().get(0).getUrl();
        if (urlReporting!=null && !urlReporting.isEmpty()){
            ServerDataManager.getInstance().requestDoReportingGetAdv("", urlReporting);
        }
    }

    private void showLoading() {

        // Created lazily once and reused for every buffering episode.
        if (mLoading == null)
            mLoading = new LoadingDialog();

        // The isShowing check stops repeated buffering-start events from stacking dialogs.
        if (!mLoading.isShowing())
            mLoading.showDialog(getSupportFragmentManager(), mLoading, OrcaPlayerActivity.class.getName());
    }

    private void dismissLoading() {
        if (mLoading != null)
            mLoading.dismiss();
    }


    @Override
    public void onSystemUiVisibilityChange(int visibility) {

    }

    /**
     * Any touch on the player opens the click-through page. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        showWebView();
        return false;
    }

    @Override
    public void onPlayerViewEvent(Player.PLAYER_EVENT playerEvent, Bundle data) {
        switch (playerEvent) {
            case SEEKBAR_CHANGE:
                // The seek position comes from the "PROGRESS" int in the event bundle.
                int position = data.getInt("PROGRESS");
                mPlayerView.seekTo(position);
                break;
            case PLAY_PAUSE:

                if (mPlayerView.isPlaying())
                    mPlayerView.pause();
                else
                    mPlayerView.start();
                break;
            // A playback error does not stop the flow: the user goes straight on to the content
            // player.
            case ERROR:
                goToVodPlayer();
                break;
            case INFO:
                if (data != null) {
                    if (data.containsKey("INFO")) {
                        if (data.getSerializable("INFO") == Player.PLAYER_STATUS.PLAYBACK_COMPLETED)
                            goToVodPlayer();
                        if (data.getSerializable("INFO") == Player.PLAYER_STATUS.BUFFERING) {
                            // START true means buffering began, so the timer pauses and the
                            // loading dialog shows; false reverses both. Both steps need an
                            // existing timer, so buffering before OPEN_COMPLETED shows no dialog.
                            if (data.getBoolean("START")) {
                                if (mCountdownTimerUtils != null) {
                                    mCountdownTimerUtils.pause();
                                    showLoading();
                                }
                            } else {
                                if (mCountdownTimerUtils != null) {
                                    mCountdownTimerUtils.resume(0);
                                    dismissLoading();
                                }
                            }
                        }
                        // On RESUME the player view and the countdown resume together, so the
                        // remaining ad time stays in step with the video.
                        if (data.getSerializable("INFO") == Player.PLAYER_STATUS.RESUME) {
                            mPlayerView.resume();
                            if (mCountdownTimerUtils != null) {
                                mCountdownTimerUtils.resume(0);
                            }
                        }
                    }
                    if (data.containsKey("OPEN_COMPLETED")) {
                        // The countdown is built only now that the duration is known; it starts
                        // and the impression is reported in the same step.
                        if (data.getBoolean("OPEN_COMPLETED")) {
                            setCountdown();
                            if (mCountdownTimerUtils != null) {
                                mCountdownTimerUtils.startTimer();
                            }
                            doReporting();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
