/*
 * Keeps the shared list of video download items in memory and stores it with Java serialization in
 * an app-private file, moving the previous save aside as a fallback copy. getInstance supplies the
 * one instance, and init must run first with a Context, because loading and saving both resolve
 * their files through it. Lookup, state and reordering methods all work on the same list under the
 * instance lock. Among the methods that change items, only update, removeItemById, addToTail and
 * getResumableItems write the file themselves; other changes are stored on the next saveQueue
 * call.
 */
package it.mediaset.premiumplay.download;

import android.content.Context;
import android.util.Log;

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
import java.util.List;

public class DownloadQueue implements Serializable {
	/**
	 * Names of the files in the app's private storage; DOWNLOAD_QUEUE_TMP holds the save made
	 * before the latest one.
	 */
	public final static String DOWNLOAD_QUEUE = "DOWNLOAD_QUEUE";
	public final static String DOWNLOAD_QUEUE_TMP = "DOWNLOAD_QUEUE_TMP";

	private static final long serialVersionUID = 1L;

	private ArrayList<DownloadVideoItem> queue;
	private Context context = null;

	/**
	 * Built lazily by getInstance and shared by every caller.
	 */
	private static DownloadQueue _instance;

	// to be called to create a synchronous SINGLETON instance of download queue
	public static synchronized DownloadQueue getInstance() {
		// The class-level lock stops two first callers from each building an instance.
		if (_instance == null) {
			_instance = new DownloadQueue();
		}
		return _instance;
	}

	private DownloadQueue() {
	}

	/**
	 * Stores the context used for every later file access, then loads the saved list, falling back
	 * to the backup file.
	 */
	public void init(Context context) {
		this.context = context;

		loadQueueOrBackup();
		// The list stays null only when neither file could be read, and an empty list replaces it.
		// A loaded list is cleaned and its interrupted downloads are paused.
		if (queue == null) {
			Log.d("QUEUE_SAVE", "new queue created");
			queue = new ArrayList<DownloadVideoItem>();
		} else
			checkForStartedDownloadOnInit();
	}

	// cerca l'elemento con eguale ID, se esiste lo sostituisce con quello
	// aggiornato
	public synchronized void update(DownloadVideoItem downloadItem) {
		if (downloadItem == null)
			return;

		// An id that is not in the list is ignored, and nothing is saved.
		int position = getPositionById(downloadItem.getContentId());
		if (position >= 0) {
			queue.set(position, downloadItem);
			saveQueue(false);
		}
	}

	// prende il prossimo elemento nella coda da scaricare
	public synchronized DownloadVideoItem getNextItemForDownload() {
		// Picks by state priority: DOWNLOADING, then PAUSED, IN_QUEUE, PREPARED, INITIALIZED, NEW.
		// Within one state, the earliest item in the list wins. It returns null when no item has
		// any of these states.
		DownloadVideoItem downloadItem;

		downloadItem = getItemByState(DownloadState.DOWNLOADING);
		if (downloadItem == null)
			downloadItem = getItemByState(DownloadState.PAUSED);
		if (downloadItem == null)
			downloadItem = getItemByState(DownloadState.IN_QUEUE);
		if (downloadItem == null)
			downloadItem = getItemByState(DownloadState.PREPARED);
		if (downloadItem == null)
			downloadItem = getItemByState(DownloadState.INITIALIZED);
		if (downloadItem == null)
			downloadItem = getItemByState(DownloadState.NEW);

		return downloadItem;
	}

	// cerca l'elemento con eguale ID, se esiste lo restituisce altrimenti null
	public synchronized DownloadVideoItem getItemById(int id) {
		int position = getPositionById(id);

		return (position < 0) ? null : queue.get(position);
	}

	// cerca l'elemento con eguale ID, se esiste restituisce la posizione
	// altrimenti
	// -1
	public synchronized Integer getPositionById(int id) {
		// Returns -1 for a null or empty list as well as for an unknown id, so callers test for a
		// value >= 0.
		if (isNotEmpty()) {
			for (DownloadVideoItem d : queue)
				if (d != null && d.getContentId() == id)
					return queue.indexOf(d);
		}

		return -1;
	}

	// cerca l'elemento con eguale ID, se esiste lo rimuove
	public synchronized DownloadVideoItem removeItemById(int id) {
		// Returns the removed item, or null if the id was absent; the file is rewritten only when
		// something was removed.
		DownloadVideoItem removed = null;
		int position = getPositionById(id);

		if (position >= 0) {
			removed = queue.remove(position);
			saveQueue(false);
		}

		return removed;
	}

	// verifica se esiste un elemento con eguale ID
	public synchronized boolean contains(int id) {
		int position = getPositionById(id);

		return (position >= 0);
	}

	// rimuove gli elementi non validi e imposta su PAUSED i download rimasti
	// in DOWNLOADING (ad es. dopo un crash dell'app)
	public synchronized void checkForStartedDownloadOnInit() {
		// Runs on a freshly deserialized list, whose element types were never checked. Null
		// entries also fail instanceof and are dropped, and i-- keeps the loop from skipping the
		// element that shifts into the freed slot.
		if (isNotEmpty()) {
			for (int i = 0; i < queue.size(); i++) {
				if (!(queue.get(i) instanceof DownloadVideoItem)) {
					queue.remove(i);
					i--;
				}
			}

			// Items left DOWNLOADING when the list was last saved become PAUSED, so
			// getNextItemForDownload resumes them. The change is not saved here.
			for (DownloadVideoItem d : queue) {
				if (d.getState() == DownloadState.DOWNLOADING) {
					d.setState(DownloadState.PAUSED);
				}
			}
		}
	}

	/**
	 * Changes every item with this id, not just the first, and does not save.
	 */
	public synchronized void setItemState(int id, DownloadState newState) {
		if (isNotEmpty()) {
			for (DownloadVideoItem d : queue)
				if (d.getContentId() == id)
					d.setState(newState);
		}
	}

	// inserisce in testa un nuovo elemento
	public synchronized void addToHead(DownloadVideoItem item) {
		// Adds no check for duplicate ids and does not save.
		if (queue != null && item != null) {
			if (queue.size() == 0)
				queue.add(item);
			else
				queue.add(0, item);
		}
	}

	// inserisce in coda un nuovo elemento
	public synchronized void addToTail(DownloadVideoItem item) {
		if (queue != null && item != null) {
			// Removes every existing item with the same id before appending. For example, ids
			// [5,7,5] plus a new 5 become [7,5], with the new item last.
			int contentId = item.getContentId();
			int position = getPositionById(contentId);
			while (position > -1) {
				queue.remove(position);
				position = getPositionById(contentId);
			}

			queue.add(item);
			saveQueue(false);
		}
	}

	// rimuove il primo elemento
	public synchronized void removeFromHead() {
		// Does not save; callers persist with saveQueue.
		if (isNotEmpty())
			queue.remove(0);
	}

	// rimuove l'elemento specificato per posizione
	public synchronized void removeFromIndex(int index) {
		// A negative index is not filtered out by this check.
		if (queue != null && queue.size() > index)
			queue.remove(index);
	}

	// salva la coda su file
	public synchronized boolean saveQueue(Context context, boolean checkElapsedSeconds) {
		// Replaces the context kept from init for this and all later saves.
		this.context = context;

		return saveQueue(checkElapsedSeconds);
	}

	public synchronized boolean saveQueue(boolean checkElapsedSeconds) {
		FileOutputStream fileOut = null;
		BufferedOutputStream bufferedOut = null;
		ObjectOutputStream objectOut = null;
		boolean result = false;
		// context must already be set. With checkElapsedSeconds true, a file modified 10000 ms ago
		// passes the 15000 ms check and is left untouched, while the method still reports true.
		File file = context.getFileStreamPath(DOWNLOAD_QUEUE);

		// file salvato negli ultimi 15 secondi: non viene riscritto
		if (checkElapsedSeconds && file.exists() && file.canRead()
				&& System.currentTimeMillis() - 15000 < file.lastModified())
			return true;

		try {
			// Renames the current file to the backup name before writing. If the new write fails,
			// loadQueueOrBackup can still read the previous list.
			if (file.exists() && file.canRead()) {
				File fileTmp = context.getFileStreamPath(DOWNLOAD_QUEUE_TMP);
				if (fileTmp.exists())
					fileTmp.delete();
				if (!fileTmp.exists()) {
					file.renameTo(fileTmp);
				}
			}
		} catch (Exception e) {
			// niente
		}

		try {
			fileOut = context.openFileOutput(DOWNLOAD_QUEUE,
					Context.MODE_PRIVATE);
			if (fileOut == null)
				return false;
			bufferedOut = new BufferedOutputStream(fileOut);
			objectOut = new ObjectOutputStream(bufferedOut);

			// Writes the whole list as one object, so a load restores every item or none.
			objectOut.writeObject(queue);
			objectOut.flush();

			objectOut.close();
			bufferedOut.close();
			fileOut.close();

			Log.d("QUEUE_SAVE", "file: " + file);
			Log.d("QUEUE_SAVE", "saved: " + queue.size() + " items");

			result = true;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (NotSerializableException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		} finally {
			// Closes the streams again in case an exception skipped the closes above. Any failure
			// while closing turns the result into false.
			try {
				if (objectOut != null)
					objectOut.close();

				if (bufferedOut != null)
					bufferedOut.close();

				if (fileOut != null)
					fileOut.close();
			} catch (Exception ex) {
				result = false;
			}
		}

		return result;
	}

	// carica la coda da file
	public synchronized boolean loadQueueOrBackup() {
		// verifica che esista il file
		boolean result = false;
		// An empty file created here has no serialization header, so loadQueue fails on it and the
		// backup file is tried next.
		File file = context.getFileStreamPath(DOWNLOAD_QUEUE);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (file.exists() && file.canRead()) {
			// ok, proseguo
		} else {
			// devo gestire situazione anomala
		}

		// The main file is tried first; the backup is read only when the main file fails.
		result = loadQueue(DOWNLOAD_QUEUE);
		if (!result) {
			result = loadQueue(DOWNLOAD_QUEUE_TMP);
			if (result)
				Log.d("QUEUE_SAVE", "loaded from file: " + DOWNLOAD_QUEUE_TMP);
		} else {
			Log.d("QUEUE_SAVE", "loaded from file: " + DOWNLOAD_QUEUE);
		}

		if (queue != null)
			Log.d("QUEUE_SAVE", "loaded: " + queue.size() + " items");

		return result;
	}

	public synchronized boolean loadQueue(String QUEUE_FILE_NAME) {
		FileInputStream fileIn = null;
		BufferedInputStream bufferedIn = null;
		ObjectInputStream objectIn = null;
		boolean result = false;

		try {
			fileIn = context.openFileInput(QUEUE_FILE_NAME);
			if (fileIn != null) {
				bufferedIn = new BufferedInputStream(fileIn);
				objectIn = new ObjectInputStream(bufferedIn);

				// queue is replaced only when the read succeeds. On any failure the previous list,
				// or null, is kept.
				queue = (ArrayList<DownloadVideoItem>) objectIn.readObject();

				result = true;
			} else
				result = false;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (StreamCorruptedException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} catch (ClassNotFoundException e) {
			result = false;
		} catch (Exception ex) {
			result = false;
		} finally {
			try {
				if (objectIn != null)
					objectIn.close();

				if (bufferedIn != null)
					bufferedIn.close();

				if (fileIn != null)
					fileIn.close();
			} catch (Exception ex) {
				result = false;
			}
		}

		return result;
	}

	// recupero il numero di download presenti in coda
	public synchronized int getNumberOfDownload() {
		return (queue != null) ? queue.size() : 0;
	}

	// recupero l'elemento con stato ricevuto in ingresso
	public synchronized DownloadVideoItem getItemByState(DownloadState state) {
		// Returns the first item in list order with this state, or null.
		if (isNotEmpty()) {
			for (DownloadVideoItem d : queue) {
				if (d.getState() == state) {
					return d;
				}
			}
		}

		return null;
	}

	// recupera tutti I downloads in corso o in coda (pausabili)
	public synchronized ArrayList<DownloadVideoItem> getPausableItems() {
		// Builds a new list of the items that are DOWNLOADING or IN_QUEUE. The items themselves
		// are the same objects held by the queue.
		ArrayList<DownloadVideoItem> downloadItemsByState = new ArrayList<DownloadVideoItem>();

		if (isNotEmpty()) {
			for (DownloadVideoItem d : queue)
				if (d.getState() == DownloadState.DOWNLOADING
						|| d.getState() == DownloadState.IN_QUEUE)
					downloadItemsByState.add(d);
		}

		return downloadItemsByState;
	}

	// recupera tutti I downloads che possono essere ripresi
	public synchronized ArrayList<DownloadVideoItem> getResumableItems() {
		ArrayList<DownloadVideoItem> downloadItemsByState = new ArrayList<DownloadVideoItem>();

		if (isNotEmpty()) {
			for (DownloadVideoItem d : queue) {
				switch (d.getState()) {
				// PREPARED items are moved to IN_QUEUE and saved, then fall through without a
				// break so they are also returned, together with IN_QUEUE, PAUSED and ERROR items.
				case PREPARED:
					d.setState(DownloadState.IN_QUEUE);
					saveQueue(false);
				case IN_QUEUE:
				case PAUSED:
				case ERROR:
					downloadItemsByState.add(d);
					break;
				}
			}
		}

		return downloadItemsByState;
	}

	public synchronized ArrayList<DownloadVideoItem> getItems() {
		// clone copies only the list, so callers can reorder it freely, but changes to items
		// affect the queue.
		return (queue != null) ? (ArrayList<DownloadVideoItem>) queue.clone()
				: null;
	}

	public synchronized List<Integer> getItemIds() {
		List<Integer> ids = new ArrayList<Integer>();

		if (isNotEmpty()) {
			for (int i = 0; i < queue.size(); i++)
				if (queue.get(i) != null)
					ids.add(queue.get(i).getContentId());
		}

		return ids;
	}

	public synchronized int replace(int id, DownloadVideoItem item) {
		try {
			// recupera la posizione di questo id
			if (queue != null && item != null) {
				// Returns 0 after replacing and 1 when the list or the item is null or the set
				// call throws. Nothing is saved.
				int index = getPositionById(id);

				queue.set(index, item);

				return 0;
			} else {
				return 1;
			}
		} catch (Exception ex) {
			return 1;
		}
	}

	public synchronized void swapItem(int id, int targetPosition) {
		DownloadVideoItem item = getItemById(id);

		if (isNotEmpty() && item != null) {
			// Moves the item to targetPosition by adjacent swaps, so the other items keep their
			// relative order.
			while (queue.indexOf(item) != targetPosition) {
				int i = queue.indexOf(item);
				// Example: for [A,B,C,D], moving D to position 1 swaps indexes 3 and 2, then 2 and
				// 1, giving [A,D,B,C].
				Collections.swap(queue, i, (i > targetPosition) ? i - 1 : i + 1);
			}
		}
	}

	private boolean isNotEmpty() {
		// Treats a null list the same as an empty one, so the methods that use it do nothing
		// before init.
		return queue != null && queue.size() > 0;
	}
}
