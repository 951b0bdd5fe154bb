/*
 * Keeps one process-wide ordered list of DownloadItem objects and saves it to app-private storage
 * with Java serialization. Callers get the single instance from getInstance and must call init
 * with a Context before anything that saves or loads, because those methods read the stored
 * context. init loads the main file, or the backup copy if that fails, then marks items still
 * recorded as started as paused by error. Every other public method is synchronized on the
 * instance. Only update and getResumableDownloaItems save on their own; other changes stay in
 * memory until saveQueue is called.
 */
package com.lantanor.downloadmanager.model;

import android.content.Context;

import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_MANAGER_ERRORS;
import com.lantanor.downloadmanager.frontend.TVCDownloadManager.DOWNLOAD_STATES;
import com.lantanor.downloadmanager.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadQueque implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names of the main queue file and of the backup copy made from the previous main file before
	 * each write.
	 */
	public static final String DOWNLOAD_QUEUE = "DOWNLOAD_QUEQUE", DOWNLOAD_QUEUE_TMP = "DOWNLOAD_QUEQUE_TMP";

	/**
	 * List order is priority: getNextItemToDownload scans from index 0, so addToHead and swapItem
	 * move an item ahead of the rest.
	 */
	private ArrayList<DownloadItem> queue;

	private static DownloadQueque _instance;

	private Context context;

	private DownloadQueque() {

	}

	/**
	 * Synchronized on the class, so two threads calling this together cannot create two instances.
	 */
	public static synchronized DownloadQueque getInstance() {
		if (_instance == null)
			_instance = new DownloadQueque();
		return _instance;
	}

	/**
	 * Calling it again reloads from storage and replaces the in-memory list.
	 */
	public void init(Context context) {
		this.context = context;
		loadQueueOrBackup();
		// Null here means neither file could be read, so the queue starts empty. A loaded item
		// still marked started cannot be running in a fresh load, so it becomes paused by error
		// and getResumableDownloaItems will return it.
		if (queue == null)
			queue = new ArrayList<DownloadItem>();
		else
			checkForStartedDownloadeOnInit();
	}

	/**
	 * Matching is by identifier. The old entry is removed and the new one appended, so the item
	 * moves to the tail. The break right after remove stops the loop before the iterator sees the
	 * change. The file is saved only when a match was found.
	 */
	public synchronized void update(DownloadItem downloadItem) {
		if (queue != null && downloadItem != null) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(downloadItem.getIdentifier())) {
					queue.remove(d);
					queue.add(downloadItem);
					saveQueue(false);
					break;
				}
			}
		}
	}

	/**
	 * Returns the first item in list order that is enqueued or ready to start. An item flagged for
	 * re-enqueue is skipped once and its flag cleared. Example: [A paused, B enqueued and flagged,
	 * C ready] returns C and clears B's flag, so the next call returns B. Returns null when
	 * nothing qualifies.
	 */
	public synchronized DownloadItem getNextItemToDownload() {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem item : queue) {
				if (item != null && item.getState() != null) {
					switch (item.getState()) {
					case DOWNLOAD_IS_ENQUEUED:
					case DOWNLOAD_IS_READY_TO_START:
						if (item.isMarkForReEnqueueContent())
							item.setMarkForReEnqueueContent(false);
						else
							return item;
						break;
					case DOWNLOAD_IS_STARTED:
					case DOWNLOAD_IS_PAUSED_BY_ERROR:
					case DOWNLOAD_IS_PAUSED:
					default:
						break;
					}
				}
			}
		}
		return null;
	}

	public synchronized DownloadItem getDownloadItemByIdentifier(String identifier) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Returns an Integer so that null can mean the identifier is absent.
	 */
	public synchronized Integer getPositionByIdentifier(String identifier) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					return queue.indexOf(d);
				}
			}
		}
		return null;
	}

	/**
	 * Removes only the first match. Returning at once keeps the loop from running on after the
	 * list has changed. Nothing is saved.
	 */
	public synchronized void removeDownloadItemByIdentifier(String identifier) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					queue.remove(d);
					return;
				}
			}
		}
	}

	public synchronized boolean checkIfAlreadyPresent(String identifier) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only two targets have an effect. PAUSED pauses started and enqueued items, and STARTED
	 * resumes paused and paused-by-error items. Any other state leaves the list unchanged. Nothing
	 * is saved.
	 */
	public synchronized void setStateForAllDownloadItems(DOWNLOAD_STATES state) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (state == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED) {
					switch (d.getState()) {
					case DOWNLOAD_IS_STARTED:
					case DOWNLOAD_IS_ENQUEUED:
						d.setState(state);
						break;
					case DOWNLOAD_IS_READY_TO_START:
					case DOWNLOAD_IS_PAUSED_BY_ERROR:
					case DOWNLOAD_IS_PAUSED:
					default:
						break;
					}
				} else if (state == DOWNLOAD_STATES.DOWNLOAD_IS_STARTED) {
					switch (d.getState()) {
					case DOWNLOAD_IS_PAUSED_BY_ERROR:
					case DOWNLOAD_IS_PAUSED:
						d.setState(state);
						break;
					case DOWNLOAD_IS_READY_TO_START:
					case DOWNLOAD_IS_ENQUEUED:
					case DOWNLOAD_IS_STARTED:
					default:
						break;
					}
				}
			}
		}
	}

	public synchronized void checkForStartedDownloadeOnInit() {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_STARTED) {
					d.setState(DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED_BY_ERROR);
				}
			}
		}
	}

	/**
	 * Same transition rules as setStateForAllDownloadItems, applied to the first item with this
	 * identifier only.
	 */
	public synchronized void setStateForDownloadItem(String identifier, DOWNLOAD_STATES state) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					if (state == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED) {
						switch (d.getState()) {
						case DOWNLOAD_IS_STARTED:
						case DOWNLOAD_IS_ENQUEUED:
							d.setState(state);
							return;
						default:
							return;
						}
					} else if (state == DOWNLOAD_STATES.DOWNLOAD_IS_STARTED) {
						switch (d.getState()) {
						case DOWNLOAD_IS_PAUSED_BY_ERROR:
						case DOWNLOAD_IS_PAUSED:
							d.setState(state);
							return;
						default:
							return;
						}
					}
				}
			}
		}
	}

	public synchronized DOWNLOAD_STATES getStateForDownloadItem(String identifier) {
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getIdentifier().equals(identifier)) {
					return d.getState();
				}
			}
		}
		return null;
	}

	/**
	 * An item at the head is the first candidate for getNextItemToDownload.
	 */
	public synchronized void addToHead(DownloadItem downloadInfo) {
		if (queue != null && downloadInfo != null) {
			if (queue.size() == 0)
				queue.add(downloadInfo);
			else
				queue.add(0, downloadInfo);
		}
	}

	public synchronized void addToTail(DownloadItem downloadInfo) {
		if (queue != null && downloadInfo != null) {
			queue.add(downloadInfo);
		}
	}

	public synchronized void removeFromHead() {
		if (queue != null && queue.size() > 0) {
			queue.remove(0);
		}
	}

	/**
	 * An index at or past the end is ignored.
	 */
	public synchronized void removeFromIndex(int index) {
		if (queue != null && queue.size() > index) {
			queue.remove(index);
		}
	}

	/**
	 * With checkElapsedSeconds true, nothing is written if the file changed less than 15 seconds
	 * ago, and true is still returned. Example: last modified 10 s ago skips the write, 20 s ago
	 * rewrites it. Otherwise the current file is renamed to the backup name first, so a write that
	 * fails partway still leaves the last good copy for loadQueueOrBackup.
	 */
	public synchronized boolean saveQueue(boolean checkElapsedSeconds) {
		File file = context.getFileStreamPath(DOWNLOAD_QUEUE);
		if (checkElapsedSeconds && file.exists() && file.canRead() && (System.currentTimeMillis() - 15000) < file.lastModified()) {
			// Saved less than 15 seconds ago: skip rewriting
			return true;
		} else {
			try {

				// Any failure to delete or rename is swallowed, and the new file is written
				// anyway.
				if (file.exists() && file.canRead()) {
					File fileTmp = context.getFileStreamPath(DOWNLOAD_QUEUE_TMP);
					if (fileTmp.exists())
						fileTmp.delete();
					if (!fileTmp.exists())
						file.renameTo(fileTmp);
				}
			} catch (Exception e) {
			}
			FileOutputStream fileOut = null;
			BufferedOutputStream bufferedOut = null;
			ObjectOutputStream objectOut = null;

			try {

				// MODE_PRIVATE replaces the previous contents. true is returned only after the
				// list was written and every stream closed.
				fileOut = context.openFileOutput(DOWNLOAD_QUEUE, Context.MODE_PRIVATE);
				if (fileOut != null) {
					bufferedOut = new BufferedOutputStream(fileOut);
					objectOut = new ObjectOutputStream(bufferedOut);
					objectOut.writeObject(queue);
					objectOut.flush();
					objectOut.close();
					objectOut = null;

					bufferedOut.close();
					bufferedOut = null;

					fileOut.close();
					fileOut = null;

					return true;
				} else
					return false;

			} catch (FileNotFoundException e) {
				return false;

			} catch (NotSerializableException e) {
				e.printStackTrace();
				return false;

			} catch (IOException e) {
				return false;

			} catch (Exception e) {
				return false;

			} finally {
				try {
					if (objectOut != null)
						objectOut.close();
					if (bufferedOut != null)
						bufferedOut.close();
					if (fileOut != null)
						fileOut.close();
					objectOut = null;
					bufferedOut = null;
					fileOut = null;
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Tries the main file, then the backup. If both fail it returns false and the list keeps its
	 * previous value, which is null on the first init.
	 */
	public synchronized boolean loadQueueOrBackup() {
		File file = context.getFileStreamPath(DOWNLOAD_QUEUE);
		if (file.exists() && file.canRead()) {
		}

		if (!loadQueue(DOWNLOAD_QUEUE)) {
			return loadQueue(DOWNLOAD_QUEUE_TMP);
		} else
			return true;

	}

	/**
	 * The whole list is replaced by the deserialized one, but only if readObject succeeds. Any
	 * failure returns false and leaves the list as it was.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean loadQueue(String QUEUE_FILE_NAME) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ObjectInputStream ois = null;


		try {
			fis = context.openFileInput(QUEUE_FILE_NAME);

			if (fis != null) {
				bis = new BufferedInputStream(fis);
				ois = new ObjectInputStream(bis);
				queue = (ArrayList<DownloadItem>) ois.readObject();
				ois.close();
				ois = null;

				bis.close();
				bis = null;

				fis.close();
				fis = null;

				return true;
			} else
				return false;

		} catch (FileNotFoundException e) {
			return false;

		} catch (StreamCorruptedException e) {
			return false;

		} catch (IOException e) {
			return false;

		} catch (ClassNotFoundException e) {
			return false;

		} catch (Exception e) {
			return false;

		} finally {
			try {
				if (ois != null)
					ois.close();
				if (bis != null)
					bis.close();
				if (fis != null)
					fis.close();
				ois = null;
				bis = null;
				fis = null;
			} catch (Exception e) {
			}
		}
	}

	public synchronized int getNumberOfDownload() {
		return queue != null ? queue.size() : 0;

	}

	/**
	 * Always returns a new list, empty when no item matches.
	 */
	public synchronized ArrayList<DownloadItem> getDownloaItemsByState(DOWNLOAD_STATES state) {
		ArrayList<DownloadItem> downloadItemsByState = new ArrayList<DownloadItem>();
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getState() == state) {
					downloadItemsByState.add(d);
				}
			}
		}
		return downloadItemsByState;
	}

	/**
	 * Selects the same two states that a pause request acts on.
	 */
	public synchronized ArrayList<DownloadItem> getPausableDownloadItems() {
			ArrayList<DownloadItem> downloadItemsByState = new ArrayList<DownloadItem>();
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_STARTED
						|| d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED)
					downloadItemsByState.add(d);
			}
		}
		return downloadItemsByState;
	}

	/**
	 * Every ready-to-start item is first changed to enqueued and saved, with one save for each
	 * such item. Because of that change those items are then collected too, along with paused and
	 * paused-by-error ones.
	 */
	public synchronized ArrayList<DownloadItem> getResumableDownloaItems() {
		ArrayList<DownloadItem> downloadItemsByState = new ArrayList<DownloadItem>();
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if(d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_READY_TO_START) {
					d.setState(DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED);
					saveQueue(false);
				}
				if (d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED_BY_ERROR || d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_ENQUEUED|| d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_PAUSED)
					downloadItemsByState.add(d);

			}
		}
		return downloadItemsByState;
	}

	public synchronized ArrayList<DownloadItem> getAllDownloadItems() {
		// ArrayList.clone copies the list but not the items, so changing a returned item changes
		// the queued one.
		return queue != null ? (ArrayList<DownloadItem>) queue.clone() : null;
	}

	/**
	 * Returns null, not an empty array, for an empty queue. A slot stays null where the item or
	 * its identifier is null.
	 */
	public synchronized String[] getIdentifierListForAllDownloads() {
		String[] ids = null;
		if (queue != null && queue.size() > 0) {
			ids = new String[queue.size()];
			for (int i = 0; i < ids.length; i++) {
				if (queue.get(i) != null && queue.get(i).getIdentifier() != null)
					ids[i] = queue.get(i).getIdentifier();
			}
		}
		return ids;
	}

	/**
	 * A null argument, or an identifier not in the list (its null position fails when unboxed and
	 * is caught), gives UNKNOWN_ERROR. Success keeps the position, unlike update. With no list
	 * loaded, nothing is replaced and NO_ERROR is returned.
	 */
	public synchronized DOWNLOAD_MANAGER_ERRORS replace(String identifier, DownloadItem downloadItem) {
		try {

			if (queue != null) {
				if (identifier == null || downloadItem == null) {
					return DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
				}
				queue.set(getPositionByIdentifier(identifier), downloadItem);
			}

		} catch (Exception e) {
			return DOWNLOAD_MANAGER_ERRORS.UNKNOWN_ERROR;
		}
		return DOWNLOAD_MANAGER_ERRORS.NO_ERROR;
	}

	/**
	 * Moves the item to index 0 by swapping it with its neighbour one step at a time, so the
	 * others keep their order and shift down by one. Example: [A, B, C] with C gives [C, A, B].
	 */
	public synchronized void swapItem(String identifier, int targetPosition) {
		DownloadItem downloadItem = getDownloadItemByIdentifier(identifier);
		if (queue != null && queue.size() > 0 && downloadItem != null) {
			while (queue.indexOf(downloadItem) != 0) {
				int i = queue.indexOf(downloadItem);
				Collections.swap(queue, i, i - 1);
			}
		}
	}

	public synchronized int getStartedDownloadsCount() {
		int starded = 0;
		if (queue != null && queue.size() > 0) {
			for (DownloadItem d : queue) {
				if (d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_STARTED) {
					starded++;
				}
			}
		}
		return starded;
	}

    public synchronized int getReadyToStartedDownloadCount() {
        int readyToStart = 0;
        if (queue != null && queue.size() > 0) {
            for (DownloadItem d : queue) {
                if (d.getState() == DOWNLOAD_STATES.DOWNLOAD_IS_READY_TO_START) {
                    readyToStart ++;
                }
            }
        }
        return readyToStart;
    }

    /**
     * Adds the total sizes of all queued items, whatever their state, to the estimate. The result
     * is true only if available space is strictly larger. Example: available 1000 and queued 600
     * with an estimate of 300 is true; with an estimate of 400 the difference is 0, so false.
     */
    public synchronized boolean checkAvailableSpaceToAddDownloadInQueue(long estimatedSpace) {
        long queueSize = 0;
        if (queue != null && queue.size() > 0) {
            for (DownloadItem d : queue) {
                queueSize += d.getTotalSize();
            }
        }
        long availableSpace = FileUtils.getInstance().getAvailableSpace() - (queueSize + estimatedSpace);
        return (availableSpace > 0);
    }

    /**
     * Same check as above, but ignoring what is already queued.
     */
    public synchronized boolean checkAvailableSpaceToForSingleDownload(long estimatedSpace) {
        long availableSpace = FileUtils.getInstance().getAvailableSpace() - estimatedSpace;
        return (availableSpace > 0);
    }
}
