/*
 * Downloads sprite sheets of scrubbing thumbnails, cuts them into cells and returns the cell
 * nearest to a seek time. The setters for host, service type, sprite info, asset or channel, and
 * start and stop times must run before start(), because buildUrl returns null until the required
 * ones are set. start() loads page 0 on a pool of 30 threads; when the player reports it is
 * prepared, onPrepared queues pages 1 to N derived from the seekable range. Each SpriteLoadTask
 * writes its cells into pageBitmaps keyed by time in milliseconds, and the first successful task
 * sets ready, sets state to AVAILABLE and posts a message to the player's handler.
 */
package com.telvanex.voplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.telvanex.common.VOLogger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads and stores scrubbing thumbnails
 *
 */
class ScrubbingSpriteManager implements VOPlayer.OnPreparedListener {

	// #########
	// Constants
	// #########
	private static final String tag = ScrubbingSpriteManager.class
			.getSimpleName();
	/**
	 * Shared by every manager and increased as each task is built; it is used only to give each
	 * task a distinct log tag.
	 */
	private static int instanceCount = 0;

	// ###################
	// Attributes / Fields
	// ###################
	private String host;
	private String assetId;
	private String channel;
	private VOPlayer.ScrubbingSpriteServiceType serviceType;
	private VOPlayer.ScrubbingSpriteInfo spriteInfo;

	private String startTime;
	private String stopTime;

	/**
	 * Maps page number to its Future; downloadPages rebuilds it, each task removes its own entry
	 * when it ends, and stop cancels what remains.
	 */
	private Hashtable pageFutures;
	/**
	 * Maps a time in milliseconds to one thumbnail cell; pool threads write to it and getThumbnail
	 * reads it, and Hashtable synchronizes each call.
	 */
	private Hashtable pageBitmaps = new Hashtable();

	/**
	 * Indicates if a sprite page has been loaded successfully
	 */
	private AtomicBoolean ready = new AtomicBoolean(false);

	/**
	 * Position in milliseconds of the last returned thumbnail.
	 */
	private int lastRequestedPage = 0;

	/**
	 * Read by getState; it is written by start, stop and the tasks.
	 */
	private PlayerState state = PlayerState.INIT;

	/**
	 * Reference to hosting player
	 */
	private VOPlayer player;

	/**
	 * Thread pool executor for concurrent downloads of sprites
	 */
	private ExecutorService executor;

	// ###################
	// Constructors
	// ###################

	/**
	 * Builds the ScrubbingSpriteManager
	 *
	 * @param player The player hosting the ScrubbingSpriteManager
	 */
	protected ScrubbingSpriteManager(VOPlayer player) {
		this.player = player;
		// Registering as the prepared listener is what triggers downloadPages, so pages after 0
		// only load once the player is prepared.
		this.player.setOnPreparedListener(this);
	}

	// ###################
	// Methods
	// ###################
	private String buildUrl(int page) {

		String url = null;
		// A URL needs the host, service type and sprite info, plus an asset for VOD or a channel
		// with a start and stop window for the other types; otherwise it returns null. The service
		// type is inserted through its toString.
		if (host != null && serviceType != null && spriteInfo != null) {
			if (assetId != null || channel != null) {
				if (serviceType == VOPlayer.ScrubbingSpriteServiceType.VOD) {
					url = "http://"
							+ host
							+ "/scrubber/SPRITE?asset="
							+ assetId
							+ "&sprite="
							+ serviceType
							+ "&page="
							+ page
							+ "&resolution="
							+ spriteInfo.mResolution;
				} else {

					url = "http://"
							+ host
							+ "/scrubber/SPRITE?channel="
							+ channel
							+ "&start="
							+ startTime
							+ "&stop="
							+ stopTime
							+ "&sprite="
							+ serviceType
							+ "&page="
							+ page
							+ "&resolution=" + spriteInfo.mResolution;
				}
				// Static sprite files are used for these test servers
				if (url
						.contains("http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Oblivion/scrubber/SPRITE?asset=15&sprite=VOD")) {
					// When the URL contains one of two fixed prefixes, it is replaced by a static
					// PNG path whose page number is zero-padded to two digits, so page 3 ends in
					// 003.png and page 12 ends in 012.png.
					url = "http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Oblivion/scrubber/output-298x168-thumb-0"
							+ String.format("%02d", page) + ".png";
				} else if (url
						.contains("http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Provider/scrubber/SPRITE?asset=15&sprite=VOD")) {
					url = "http://203.0.113.10:1080/CSP/DEV/video/hls/clear/Provider/scrubber/output-298x168-sprite-0"
							+ String.format("%02d", page) + ".png";
				}

				VOLogger.i(tag, "getUrl: url:" + url);
			}
		}

		return url;
	}

	private void downloadPages() {

		// The page count is the seekable span divided by the time one sheet covers (lines x
		// columns x interval), with any partial last sheet dropped; e.g. a span of 3600000 ms with
		// 5x5 cells at 10000 ms gives 3600000/250000 = 14 pages, loaded as pages 1 to 14 because
		// start already loads page 0.
		int[] range = this.player.getHttpStreamingSeekableRange();

		int totalPages;
		if (range[0] == 0) {
			totalPages = range[1] / (this.spriteInfo.mSpriteLines
					* this.spriteInfo.mSpriteColums * this.spriteInfo.mInterval);
		} else {
			totalPages = (range[1] - range[0]) / (this.spriteInfo.mSpriteLines
					* this.spriteInfo.mSpriteColums * this.spriteInfo.mInterval);
		}

		VOLogger.d(tag, "Number of pages to download:" + totalPages);
		// Execute sprite loader tasks in asynchronous way
		this.pageFutures = new Hashtable<>();
		for (int page = 1; page <= totalPages; page++) {

			String spriteUrl = this.buildUrl(page);

			SpriteLoadTask task = new SpriteLoadTask(spriteUrl, page,
					spriteInfo);
			// Each Future is kept so that stop can cancel pages still pending.
			Future future = executor.submit(task);
			this.pageFutures.put(page, future);
		}
	}

	/**
	 * Returns and resets the position of the last returned thumbnail
	 *
	 * @return The position in milliseconds of the last returned thumbnail
	 */
	final int consumeLastPage() {
		// Returns the time in milliseconds of the last thumbnail served (not a page number) and
		// resets it to 0, so a second call returns 0 until getThumbnail hits again.
		int lastPage = this.lastRequestedPage;

		this.lastRequestedPage = 0;

		return lastPage;
	}

	/**
	 * Returns the thumbnail matching to the given time position
	 *
	 * @param seekMs Seek time position
	 * @return thumbnail bitmap, if thumbnail for the given seek time is available
	 */
	final Bitmap getThumbnail(int seekMs) {

		// rounds the seek to the closest multiple of the interval period
		int roundedSeek = (int) Math.round((double) seekMs
				/ this.spriteInfo.mInterval)
				* this.spriteInfo.mInterval;

		// The seek is first rounded half-up to a multiple of the interval; with an interval of
		// 10000, 14999 ms maps to 10000 and 15000 ms maps to 20000. The lookup gives null when
		// that cell is not loaded yet.
		Bitmap b = (Bitmap) pageBitmaps.get(roundedSeek);

		if (b != null) {

			float ratio = player.getVideoPixelAspectRatio();
			int widthScaled = b.getWidth();
			int heightScaled = b.getHeight();
			// A ratio above 1 shortens the height and any other ratio narrows the width, with
			// truncation to int; e.g. a 200x100 cell at ratio 1.333 becomes 200x75, and at ratio
			// 0.75 becomes 150x100.
			if (ratio > 1.0)
				heightScaled /= ratio;
			else
				widthScaled *= ratio;

			// Filtering is off, so scaling uses nearest-neighbour sampling, and a new bitmap is
			// returned on every call.
			Bitmap result = Bitmap.createScaledBitmap(b, widthScaled,
					heightScaled, false);
			this.lastRequestedPage = roundedSeek;
			return result;

		} else {
			return null;
		}
	}

	final void setSpriteInfo(VOPlayer.ScrubbingSpriteInfo spriteInfo) {
		this.spriteInfo = spriteInfo;
	}

	final void setServiceType(VOPlayer.ScrubbingSpriteServiceType serviceType2) {
		this.serviceType = serviceType2;
	}

	final void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	final PlayerState getState() {
		return state;
	}

	final void setChannel(String url) {
		this.channel = url;
	}

	/**
	 * Starts the scrubbing sprite download
	 */
	final void start() {

		// The pool is created once and reused by later start calls.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(30);
		}

		// Load the first sprite page
		String url = this.buildUrl(0);
		// The state stays STARTING until the page 0 task finishes and sets AVAILABLE or
		// NOT_AVAILABLE.
		if (url != null) {
			this.state = PlayerState.STARTING;
			SpriteLoadTask task = new SpriteLoadTask(url, 0, this.spriteInfo);
			this.executor.execute(task);
		} else {
			this.state = PlayerState.NOT_AVAILABLE;
			VOLogger.w(tag,
					"start: wrong parameters to create url");
		}
	}

	final void setHost(String host) {
		this.host = host;
	}

	/**
	 * Cancels the pending scrubbing sprite downloads
	 */
	final void stop() {

		// Cancelling with interrupt stops pending and running tasks, but pageBitmaps is not
		// cleared, so thumbnails already loaded can still be returned.
		if (this.pageFutures != null) {
			for (Object o : this.pageFutures.values().toArray()) {
				((Future) o).cancel(true);
			}
		}

		this.ready.set(false);
		this.state = PlayerState.AVAILABLE;
	}

	final void setStartTime(String iso8601GenerationTime) {
		this.startTime = iso8601GenerationTime;
	}

	final void setStopTime(String iso8601GenerationExpire) {
		this.stopTime = iso8601GenerationExpire;
	}

	/**
	 * Task used to load scrubbing sprite images asynchronously
	 */
	public final class SpriteLoadTask implements Runnable {

		private final String url;
		private final int page;
		/**
		 * Each task takes the next counter value, e.g. a suffix of #0, then #1, for log messages.
		 */
		private String tag = new String(ScrubbingSpriteManager.tag + "#"
				+ ScrubbingSpriteManager.instanceCount++);

		private final VOPlayer.ScrubbingSpriteInfo spriteInfo;

		SpriteLoadTask(String url, int page, VOPlayer.ScrubbingSpriteInfo spriteInfo) {

			this.url = url;
			this.page = page;
			this.spriteInfo = spriteInfo;
		}

		@Override
		public final void run() {

			Boolean success = false;

			try {

				// Any exception, including a malformed URL or a network failure, is caught below
				// and marks the task as failed.
				URL aURL = new URL(this.url);

				aURL.openConnection().connect();

				InputStream input = new BufferedInputStream(aURL.openStream(),
						8192);
				Bitmap image;
				try {
					// If decodeStream returns null, the getWidth call below throws and the task
					// counts as failed.
					image = BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}

				// Integer division drops leftover pixels at the right and bottom edges of the
				// sheet.
				int cellWidth = image.getWidth() / this.spriteInfo.mSpriteColums;
				int cellHeight = image.getHeight() / this.spriteInfo.mSpriteLines;

				int count = 0;
				for (int i = 0; i < this.spriteInfo.mSpriteLines; i++) {
					for (int j = 0; j < this.spriteInfo.mSpriteColums; j++) {
						Bitmap cellBitmap = Bitmap.createBitmap(image, j
								* cellWidth, i * cellHeight, cellWidth,
								cellHeight);

						// Cells are numbered row by row across all pages and scaled by the
						// interval; e.g. with 5x5 cells at 10000 ms, page 2 and cell 3 give (50 +
						// 3) * 10000 = 530000 ms.
						int base = this.page
								* (this.spriteInfo.mSpriteColums * this.spriteInfo.mSpriteLines);
						pageBitmaps.put((base + count)
								* this.spriteInfo.mInterval, cellBitmap);

						count++;
					}
				}

				success = true;

			} catch (Exception e) {
				VOLogger.w(tag, "doInBackground Error: " + e.getMessage());
			}

			// Locking ready lets only the first successful task post the message; after that, a
			// failure no longer changes the state to NOT_AVAILABLE.
			synchronized (ready) {
				if (success == true && !ready.get()) {

					Message message = player.eventHandler2.obtainMessage();
					message.what = 200;
					message.arg1 = 8000;
					message.arg2 = 8004;

					ready.set(true);
					state = PlayerState.AVAILABLE;
					player.eventHandler2.sendMessage(message);

				} else if (success == false && !ready.get()) {
					state = PlayerState.NOT_AVAILABLE;
				}
			}

			// remove from pageFutures
			if (pageFutures != null) {
				// The page 0 task from start has no entry in the map, so removing its key has no
				// effect.
				pageFutures.remove(this.page);
			}
		}
	}

	enum PlayerState {
		INIT, STARTING, AVAILABLE, NOT_AVAILABLE
	}

	@Override
	public void onPrepared(VOPlayer player) {

		// Pages are queued only when a URL can be built; otherwise nothing is downloaded after
		// prepare.
		if (buildUrl(0) != null) {
			VOLogger.d(tag, "Sprite information: Colums="
					+ this.spriteInfo.mSpriteColums + " Lines="
					+ this.spriteInfo.mSpriteLines + " Interval="
					+ this.spriteInfo.mInterval);

			downloadPages();
		}
	}
}
