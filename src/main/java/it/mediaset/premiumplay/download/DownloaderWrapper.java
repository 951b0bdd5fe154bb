/*
 * Wraps the VODownloader engine for one piece of content, whose integer id is also passed to the
 * engine as its string key, and mirrors engine events into a DownloadState. The engine's error,
 * info and prepared callbacks come back to this object, which updates the state, stores it in the
 * matching DownloadQueue item through updateDownloadInfo, and then forwards the event to an
 * optional external listener. While the state is DOWNLOADING, a Timer reports progress deltas to
 * the external info listener. initListeners must be called once, while the state is still NEW,
 * before any engine callbacks reach this object.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.util.Log;

import com.telvanex.vodownloader.VODownloader;

import java.util.Timer;
import java.util.TimerTask;

public class DownloaderWrapper extends VODownloader implements
VODownloader.OnErrorListener,
VODownloader.OnInfoListener,
VODownloader.OnPreparedListener {
	private static final String TAG = "DownloaderWrapper";

	private int mContentId;
	/**
	 * Starts as NEW, changes only through setState, and is persisted into the queue item by
	 * updateDownloadInfo.
	 */
	private DownloadState mState;
	/**
	 * Holds the periodic progress timer while downloading, then the one-shot timer for the final
	 * report. It is replaced rather than reused because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private Timer notifyDownloadTimer;
	
	/**
	 * Each of these is optional. When one is null, the event is handled only internally, and
	 * onError and onInfo return false.
	 */
	protected DownloaderWrapper.OnPreparedListener externPreparedListener = null;
	protected DownloaderWrapper.OnErrorListener externErrorListener = null;
	protected DownloaderWrapper.OnInfoListener externInfoListener = null;
	
	/**
	 * A value of -1 means no report has run yet. The first timer run sets it to 0 and reports a
	 * delta of 0, and later runs keep the last percentage seen.
	 */
	private int lastProgress = -1;
	/**
	 * Milliseconds between progress reports. The default is 10 × 60 × 1000 = 600000, which is ten
	 * minutes.
	 */
	private long notifyPeriod = 10 * 60 * 1000L; 

	public interface OnErrorListener {
		boolean onError(DownloaderWrapper source, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(DownloaderWrapper source, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(DownloaderWrapper source);
	}

	public DownloaderWrapper(Context ctxt, int contentId) {
		super(ctxt, String.valueOf(contentId));
		mContentId = contentId;
		mState = DownloadState.NEW;
	}

	/**
	 * A second call throws, because the state is then no longer NEW. The method runs the engine's
	 * init, registers this object for the three callback types, and moves the state to
	 * INITIALIZED.
	 */
	public void initListeners() throws IllegalStateException {
		if (DownloadState.NEW != mState) {
			Log.w(TAG, "init - Wrong state: " + mState);
			throw new IllegalStateException("Wrong state: " + mState);
		}

		super.init();

		super.setOnErrorListener(this);
		super.setOnInfoListener(this);
		super.setOnPreparedListener(this);

		setState(DownloadState.INITIALIZED);
	}

	public DownloadState getState() {
		return mState;
	}

	protected void setState(DownloadState newState) {
		mState = newState;
	}

	public int getContentId() {
		return mContentId;
	}

	/**
	 * Wrapper method for correct VODownloader integration. 
	 * 
	 * @param uri
	 */
	public void setUri(String uri) {
		super.setDataSource(uri);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void renewOfflineKeys() {
		// If the queue item exists and is not DOWNLOADING, the state becomes RENEWINGKEYS and is
		// stored through the code-121 path of onInfo, which also notifies the external listener.
		// The engine renews the keys in every case.
		DownloadVideoItem downloadInfo = DownloadQueue.getInstance().getItemById(mContentId);
		if (downloadInfo != null && downloadInfo.getState() != DownloadState.DOWNLOADING) {
			setState(DownloadState.RENEWINGKEYS);
			onInfo(this, 121, 0);
		} 
		super.renewOfflineKeys();
	}

	public void pause() {
		try {
			super.stop();
			// The final progress report must be sent while the state is still DOWNLOADING, because
			// notifyDownload returns early in any other state.
			if (DownloadState.DOWNLOADING.equals(mState)) {
				notifyDownload(true);
			}
			// States declared at or after IN_QUEUE become PAUSED and are persisted through code
			// 121. States declared earlier are left unchanged.
			if (mState.ordinal() >= DownloadState.IN_QUEUE.ordinal()) {
				setState(DownloadState.PAUSED);
				onInfo(this, 121, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCACertificate(String caCertificate, int proxyType) {
		super.setCACertificate(caCertificate, proxyType);
	}

	@Override
	public void setClientCertificate(String certificate,int clientCertType,String key,int keyType) {
		super.setClientCertificate(certificate, clientCertType, key, keyType);
	}

	@Override
	public void setCookie(String cookie) {
		Log.e(TAG, "NOT IMPLEMENTED YET HERE !!! ");
	}

	@Override
	public void setDigestAuthentication(String login, String password) {
		super.setDigestAuthentication(login, password);
	}

	@Override
	public void setHttpCustomHeader(String author) {
		super.setHttpCustomHeader(author);
	}

	@Override
	public boolean onError(VODownloader mp, int what, int extra) {
		// The error is recorded only for states declared after PREPARED. The progress timer is
		// cancelled first if a download is running, and then ERROR is stored in the queue item.
		if (getState().ordinal() > DownloadState.PREPARED
				.ordinal()) {
			if (DownloadState.DOWNLOADING.equals(mState) && notifyDownloadTimer != null) {
				notifyDownloadTimer.cancel();
			}
			setState(DownloadState.ERROR);
			updateDownloadInfo();
		}
		if (externErrorListener != null) {
			return externErrorListener.onError(this, what, extra);
		} else {
			return false;
		}
	}

	@Override
	public boolean onInfo(VODownloader mp, int what, int extra) {
		boolean ret = false;
		// Code 121 only persists the current state. Code 103 enters DOWNLOADING once and then
		// starts the periodic timer, with the state set first because notifyDownload requires it.
		// Code 104 sends the final report while the state is still DOWNLOADING, then marks the
		// download COMPLETED.
		if (what == 121) {
			updateDownloadInfo();
		} else if (what == 103) {
			if (!DownloadState.DOWNLOADING.equals(mState)) {
				setState(DownloadState.DOWNLOADING);   
				notifyDownload(false);
			}
			updateDownloadInfo();
		} else if (what == 104) {
			notifyDownload(true);
			setState(DownloadState.COMPLETED);
			updateDownloadInfo();
		} 
		// Every code, handled here or not, is forwarded, and the external listener's answer is
		// returned.
		if (externInfoListener != null) {
			return externInfoListener.onInfo(this, what, extra);
		} else {
			return ret;
		}
	}

	@Override
	public void onPrepared(VODownloader mp) {
		if (externPreparedListener != null) {
			externPreparedListener.onPrepared(this);
		}
	}

	/**
	 * called by other code when a state change is important.
	 * We will use this call to store info if download fails or if is paused
	 *
	 */
	public void updateDownloadInfo() {
		DownloadVideoItem downloadInfo = DownloadQueue.getInstance().getItemById(getContentId());
		if (downloadInfo != null) {
			// If the queue has no item with this id, nothing is stored. Idle, paused and failed
			// states store only the state. PREPARED also records duration, bitrate and estimated
			// size, while DOWNLOADING and COMPLETED record the downloaded duration and the local
			// server URL before the whole item is serialized.
			switch (mState) {
			case NEW:
			case INITIALIZED:
			case RENEWINGKEYS:
			case IN_QUEUE:
			case PAUSED:
			case ERROR:
				downloadInfo.setState(mState);
				DownloadQueue.getInstance().update(downloadInfo);
				DownloadUtils.updateSerializedData(mContentId, mState);
				break;
			case PREPARED:
				downloadInfo.setDuration(getDuration());
				downloadInfo.setBitrate(getCurrentBitrate());
				downloadInfo.setEstimatedSizeInMB(getEstimatedSizeInMB());
				downloadInfo.setState(mState);
				DownloadQueue.getInstance().update(downloadInfo);
				DownloadUtils.updateSerializedData(mContentId, downloadInfo);
				break;
			case DOWNLOADING:
			case COMPLETED:
				downloadInfo.setDownloadedDuration(getDownloadedDuration());
				downloadInfo.setLocalServerUrl(getLocalServerUrl());
				downloadInfo.setState(mState);
				DownloadQueue.getInstance().update(downloadInfo);
				DownloadUtils.updateSerializedData(mContentId, downloadInfo);
				break;
			}
		}
	}

	/**
	 * 
	 * @return estimated video file size in Mega Bytes
	 */
	public int getEstimatedSizeInMB() {
		int estimatedSizeInMB = 0;
		try {
			// Every step uses integer division. For example, 2000000 / 8000 = 250 and 3600000 /
			// 1000 = 3600, so 250 × 3600 = 900000, and 900000 / 1024 = 878. If the engine throws
			// IllegalStateException, the result is 0.
			estimatedSizeInMB = (((getCurrentBitrate() / 8000) * (getDuration() / 1000)) / 1024);
		} catch (IllegalStateException ise) {
		}
		return estimatedSizeInMB;
	}

	public void setWrapperOnErrorListener(DownloaderWrapper.OnErrorListener listener) {
		Log.e(TAG, "setOnErrorListener");
		externErrorListener = listener;
	}

	public void setWrapperOnInfoListener(DownloaderWrapper.OnInfoListener listener) {
		Log.e(TAG, "setOnInfoListener");
		externInfoListener = listener;
	}

	public void setWrapperOnPreparedListener(DownloaderWrapper.OnPreparedListener listener) {
		externPreparedListener = listener;
		Log.e(TAG, "setOnPreparedListener");
	}

	/**
	 * The period is given in seconds and stored in milliseconds, so 30 becomes 30000. Only timers
	 * started after this call use the new period.
	 */
	public void setNotifyPeriod(long period) {
		notifyPeriod = period * 1000;
		Log.d("DOWNLOAD_NOTIFY", "period: " + notifyPeriod);
	}

	/**
	 * The method does nothing unless the state is DOWNLOADING. With stop false it starts a
	 * fixed-rate timer that fires at once and then every notifyPeriod. With stop true it cancels
	 * any running timer and runs one final report on a fresh timer, which cancels itself
	 * afterwards.
	 */
	private void notifyDownload(boolean stop) {
		if (!DownloadState.DOWNLOADING.equals(mState)) {
			Log.d("DOWNLOAD_NOTIFY", "called after stop: " + getContentId());
			return;
		}
		if (stop) {
			if (notifyDownloadTimer != null) {
				try {
					notifyDownloadTimer.cancel();
					notifyDownloadTimer.purge();
					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			final TimerTask finalTask = notifyDownloadTask(stop);
			final Timer stopTimer = new Timer();
			notifyDownloadTimer = stopTimer;
			stopTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					finalTask.run();
					stopTimer.cancel();
				}
			}, 0);
		} else {
			notifyDownloadTimer = new Timer();
			notifyDownloadTimer.scheduleAtFixedRate(notifyDownloadTask(stop),
					0, notifyPeriod);
		}
	}

	private TimerTask notifyDownloadTask(final boolean stop) {
		return new TimerTask() {
			@Override
			public void run() {
				Log.d("DOWNLOAD_NOTIFY", "called while active: " + getContentId() + " stop=" + stop);
				int progress = 0;
				// The report carries the change in percentage since the previous run. For example,
				// if the last value was 40 and getProgress now gives 55, the report is 15 and
				// lastProgress becomes 55.
				if (lastProgress < 0) {
					//initialize the new task
					lastProgress = 0;
				} else {
					progress = getProgress() - lastProgress; 
					lastProgress = getProgress();
				}
				// 123 while downloading, 124 when stopped
				int extra = 123;
				if (stop) {
					extra += 1;
				} 
				if (externInfoListener != null) {
					externInfoListener.onInfo(DownloaderWrapper.this, extra, progress);
				}
			}
		};
	}

	/**
	 * Returns the downloaded duration as a rounded percentage of the total. For example, 450 out
	 * of 1800 gives 25. The result is 0 when the duration is not positive or the engine throws.
	 */
	public int getProgress() {
		float progress = 0;
		try {
			if (getDuration() > 0) {
				progress = (float) getDownloadedDuration() / getDuration() * 100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.round(progress);
	}
}
