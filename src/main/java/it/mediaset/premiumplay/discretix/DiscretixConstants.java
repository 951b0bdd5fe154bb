package it.mediaset.premiumplay.discretix;

import android.net.Uri;
import android.os.Environment;

/**
 * Constants of the secure player: log tag, the local content directory, and the URL of the
 * current video with the local path it is stored under.
 */
public class DiscretixConstants {

	public static final String TAG = "DiscretixPlayer";

	/** Local directory of downloaded content, on the external storage. */
	public static final String CONTENT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/contentData/";

	private DiscretixConstants() {
	}

	/**
	 * The video being played or downloaded.
	 */
	public static final class VIDEO {

		private static String current = null;

		private VIDEO() {
		}

		public static void setCurrent(String url) {
			current = url;
		}

		public static String getCurrent() {
			return current;
		}

		/** Local path of the current video. */
		public static String generateFileName() {
			return generateFileName(current);
		}

		/**
		 * Local path of a URL: its path under CONTENT_DIR, so files of one stream keep their
		 * relative places ("http://host/a/b.m3u8" gives CONTENT_DIR + "a/b.m3u8").
		 */
		public static String generateFileName(String url) {
			if (url == null)
				return null;
			String path = Uri.parse(url).getPath();
			if (path == null)
				path = url;
			while (path.startsWith("/"))
				path = path.substring(1);
			return CONTENT_DIR + path;
		}
	}
}
