/*
 * Wraps Android's CountDownTimer so a countdown can be paused and resumed. The constructor builds
 * a timer for the full duration but leaves it paused until startTimer runs. pause cancels the
 * running timer, and resume builds a fresh timer from a remaining time that the caller supplies.
 * On each tick the timer updates the stored remaining time and a running elapsed total, then
 * forwards the tick to the listener.
 */
package it.mediaset.premiumplay.discretix.secureplayer.utils;

import android.os.CountDownTimer;
import android.util.Log;

public class CountdownTimerUtils {

	/**
	 * Remaining time of the current countdown; updated on every tick and by resume, and set to
	 * zero by cancel and when the countdown finishes.
	 */
	private long mMillisUntilFinished = 0L; //in millisecondi
	private boolean mIsPaused;
	/**
	 * Running total of time counted down across every timer this object has created; cancel does
	 * not reset it.
	 */
	private long mElapsedTime = 0L;
	private CountdownListener mListener;
	private CountDownTimer mCountDownTimer;
	private long mSkipoffset;
	private long mInterval;

	public interface CountdownListener {
		void onTick(long millisUntilFinished);

		void onFinish();
	}

	public CountdownTimerUtils(long duration, long interval, CountdownListener listener) {
		mMillisUntilFinished = duration;
		mInterval = interval;
		mListener = listener;
		createCountDownTimer();
		// The timer exists but has not been started, so the object reports paused until
		// startTimer.
		mIsPaused = true;
		Log.d("TIMER", "new timer: time=" + mMillisUntilFinished + " elapsed=" + mElapsedTime);
	}

	public synchronized void startTimer() {
		mCountDownTimer.start();
		mIsPaused = false;
		Log.d("TIMER", "start: time=" + mMillisUntilFinished + " elapsed=" + mElapsedTime);
	}

	public void pause() {
		Log.d("TIMER", "pause: time=" + mMillisUntilFinished + " elapsed=" + mElapsedTime);
		mCountDownTimer.cancel();
		mIsPaused = true;
	}

	/**
	 * A new CountDownTimer is built because its duration is fixed at construction; the log line
	 * still shows the old remaining time, since the overwrite comes after it.
	 */
	public void resume(long millisUntilFinished) {
		Log.d("TIMER", "resume: time=" + mMillisUntilFinished + " elapsed=" + mElapsedTime);
		mMillisUntilFinished = millisUntilFinished;
		createCountDownTimer();
		mCountDownTimer.start();
		mIsPaused = false;
	}

	public void cancel() {
		mCountDownTimer.cancel();
		mIsPaused = true;
		mMillisUntilFinished = 0L;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public long getElapsedTime() {
		return mElapsedTime;
	}

	private void createCountDownTimer() {
		mCountDownTimer = new CountDownTimer(mMillisUntilFinished, mInterval) {
			public void onTick(long millisUntilFinished) {
				// Adds the drop since the last update: with 5000 ms stored and a tick at 4000,
				// elapsed grows by 1000. The next line must come after this one, or the difference
				// would always be zero.
				mElapsedTime += mMillisUntilFinished - millisUntilFinished;
				mMillisUntilFinished = millisUntilFinished;
				if (mListener != null) {
					mListener.onTick(millisUntilFinished);
				}
			}

			public void onFinish() {
				mMillisUntilFinished = 0;
				if (mListener != null) {
					mListener.onFinish();
				}
			}
		};
	}

}
