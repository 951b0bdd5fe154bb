/*
 * Prunes a cache directory by age: run() sums the sizes of the plain files directly inside it and
 * orders them oldest first. If that sum exceeds maxSize, it deletes files from the oldest until
 * the sum falls below targetSize.
 */
package it.mediaset.premiumplay.util.net.engine;

import java.io.File;
import java.util.ArrayList;

public class FileStoredManager  implements Runnable {
	private File cacheDir;
	private long maxSize;
	private long targetSize;
	private long totalsize=0;

	public FileStoredManager(File dir, long maxSize, long targetSize) {
		cacheDir=dir;
		this.maxSize=maxSize;
		this.targetSize=targetSize;
	}

	@Override
	public void run() {
		File[] files=cacheDir.listFiles();

		ArrayList<File> orderedList=new ArrayList<File>();

		// sort the files from oldest to newest
		for (int i=0;i<files.length;i++) {
			File f=files[i];

			if (f.isFile()) {
				totalsize+=f.length();

				boolean added=false;

				for (int j=0;j<orderedList.size();j++) {
					File fo=orderedList.get(j);

					// Insertion sort: f goes before the first listed file that is newer, so files
					// with equal times keep their listing order.
					if (f.lastModified()-fo.lastModified()<0) {
						orderedList.add(j, f);
						added=true;

						break;
					}
				}

				if (!added) {
					orderedList.add(f);
				}
			}
		}

		long freeSize=0;

		// delete the oldest files until the size drops below the target
		if (totalsize>maxSize) {
			for (int i=0;i<orderedList.size();i++) {
				File f=orderedList.get(i);
				freeSize+=f.length();
				totalsize-=f.length();
				f.delete();

				// Example: maxSize 100, targetSize 60, files of 50, 30 and 40 bytes oldest first.
				// The total is 120 > 100; deleting 50 leaves 70, and deleting 30 leaves 40 < 60,
				// which stops the loop.
				if (totalsize<targetSize) {
					return;
				}
			}
		}
	}
}
