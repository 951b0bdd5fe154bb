/*
 * Trims a cache directory: when the files directly inside it exceed maxSize bytes, the
 * oldest-modified are deleted until the total falls below targetSize. Subdirectories are neither
 * counted nor deleted.
 */
package it.mediaset.premiumplay.net.engine;

import java.io.File;
import java.util.ArrayList;

public class FileStoredManager implements Runnable {
	private File cacheDir;
	private long maxSize;
	private long targetSize;
	private long totalsize;

	public FileStoredManager(File cacheDir, long maxSize, long targetSize) {
		this.cacheDir = cacheDir;
		this.maxSize = maxSize;
		this.targetSize = targetSize;
	}

	@Override
	public void run() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		ArrayList<File> orderedList = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile()) {
				totalsize += file.length();

				// keep the list ordered from oldest to newest
				boolean added = false;
				// A file goes before the first one newer than it, so equal timestamps keep listing
				// order.
				for (int i = 0; i < orderedList.size(); i++) {
					File fileOrd = orderedList.get(i);
					long delta = file.lastModified() - fileOrd.lastModified();
					if (delta < 0) {
						orderedList.add(i, file);
						added = true;
						break;
					}
				}
				if (!added) {
					orderedList.add(file);
				}
			}
		}
		long freeSize = 0;
		if (totalsize > maxSize) {
			// Example: maxSize 100, targetSize 60, files of 50, 40, 30 bytes oldest first: 120
			// exceeds 100, deleting 50 leaves 70, deleting 40 leaves 30 and stops.
			for (int i = 0; i < orderedList.size(); i++) {
				File fileOrd = orderedList.get(i);
				freeSize += fileOrd.length();
				totalsize -= fileOrd.length();
				fileOrd.delete();
				if (totalsize < targetSize) {
					break;
				}
			}
		}
	}
}
