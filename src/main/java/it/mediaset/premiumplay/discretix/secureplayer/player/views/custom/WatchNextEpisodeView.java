/*
 * Shows a countdown prompt with close and go buttons inflated from one layout and rewrites its
 * text every second from the remaining time. startCountDown builds and starts a
 * CountdownTimerUtils. Its ticks format the remaining time through string resources, and its
 * finish notifies the listener. The close button clears the display flag, cancels the timer and
 * notifies; the go button cancels and notifies only when a listener is set. Both click handlers
 * cancel the stored timer, so they rely on startCountDown having run first, and setReview restores
 * the display flag that close cleared.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.discretix.secureplayer.utils.CountdownTimerUtils;

import java.util.concurrent.TimeUnit;

public class WatchNextEpisodeView extends FrameLayout {

    private Context mContext;
    private Button mCloseButton;
    private Button mGoButton;
    private TextView mText;
    /**
     * Tick period in milliseconds handed to the timer, so the text updates once per second.
     */
    private final int COUNT_DOWN_INTERVAL = 1000;
    private WatchNextEpisodeInterface mListener;
    private CountdownTimerUtils mCountdownTimerUtils;
    /**
     * Starts true; close sets it to false and only setReview sets it back. The view itself only
     * reports it through canBeDispalyed.
     */
    private boolean mCanBeDisplayed = true;

    public WatchNextEpisodeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WatchNextEpisodeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        init();
    }

    public WatchNextEpisodeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.watch_next_episode_layout, this);
        mCloseButton = (Button) findViewById(R.id.watch_episode_close_button);
        mGoButton = (Button) findViewById(R.id.watch_episode_go_to_button);
        mText = (TextView) findViewById(R.id.watch_episode_text_view);

        mCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mCanBeDisplayed = false;
                mCountdownTimerUtils.cancel();
                if (mListener != null) {
                    mListener.onExitWatchNextEpisodeClick();
                }
            }
        });

        mGoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mCountdownTimerUtils.cancel();
                    mListener.onGoWatchNextEpisodeClick();
                }
            }
        });
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setWatchNextEpisodeListener(WatchNextEpisodeInterface listener) {
        mListener = listener;
    }

    public void removeWatchNextEpisodeListener() {
        mListener = null;
    }

    /**
     * Start count down timer
     */
    public void startCountDown(long millisUntilFinish) {
        // Each call creates and stores a new timer, so isStartCountDown and the click handlers act
        // on the most recent one.
        mCountdownTimerUtils = new CountdownTimerUtils(millisUntilFinish, COUNT_DOWN_INTERVAL, new CountdownTimerUtils.CountdownListener() {

            @Override
            public void onTick(long millis) {
                String text = "";
                // Integer division truncates; for example, 59999 ms gives 59 seconds.
                long seconds = millis / 1000;
                long minute = 0;
                long second = 0;
                // Only more than 60 whole seconds uses the minutes-and-seconds text. For example,
                // 75500 ms gives 75 seconds, so minute is 1 and second is 75 - 60 = 15. Exactly
                // 60000 ms stays in the seconds-only text with the value 60.
                if (seconds > 60) {
                    minute = TimeUnit.MILLISECONDS.toMinutes(millis);
                    second = TimeUnit.MILLISECONDS.toSeconds(millis)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                    text = String.format(mContext.getResources().getString(R.string.watch_next_episode_text_over_60_second), minute, second);
                } else {
                    text = String.format(mContext.getResources().getString(R.string.watch_next_episode_text), seconds);
                }
                mText.setText(text);
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onCountDownFinish();
                }
            }
        });
        // start counting down
        mCountdownTimerUtils.startTimer();
    }

    /**
     * Check count down timer has started or not
     */
    public boolean isStartCountDown() {
        // True once any timer has been created, even after it was cancelled or finished, because
        // the field is never cleared here.
        return mCountdownTimerUtils != null;
        
    }

    public boolean canBeDispalyed() {
        return mCanBeDisplayed;
    }

    public void setReview() {
        mCanBeDisplayed = true;
    }

    public interface WatchNextEpisodeInterface {
        public void onGoWatchNextEpisodeClick();

        public void onExitWatchNextEpisodeClick();

        public void onCountDownFinish();
    }
}
