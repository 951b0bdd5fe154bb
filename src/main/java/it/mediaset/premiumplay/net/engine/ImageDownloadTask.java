/*
 * Delivers one image to a Handler as bytes in a Message. When the static context and assetsPath
 * are both set, the image is read from the app's assets. Otherwise the file imageId in the
 * destination directory is served if present, or the inherited run is used, and handleResponse
 * writes received data to that file and forwards it. Success sends SERVER_IMAGE_RETRIEVED with
 * data and cache path, failure SERVER_IMAGE_RETRIEVAL_FAILED; both carry dataItem as obj.
 */
package it.mediaset.premiumplay.net.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import it.mediaset.premiumplay.util.FileUtils;
import it.mediaset.premiumplay.util.net.engine.AbstractHttpTask;
import it.mediaset.premiumplay.util.net.engine.Request;

import java.io.File;
import java.io.InputStream;

public class ImageDownloadTask extends AbstractHttpTask {

	public static final int SERVER_IMAGE_RETRIEVED = 45671;
	public static final int SERVER_IMAGE_RETRIEVAL_FAILED = 45672;

	private String cacheDir;
	private String imageId;
	private Handler handler;
	private Object dataItem;

	/**
	 * Static, so setting both fields switches every instance to asset loading.
	 */
	public static Context context;
	public static String assetsPath;

	public ImageDownloadTask(Request request, String destinationDir,
			String imageId, Object dataItem, Handler handler) {
		super(request);
		this.imageId = imageId;
		this.dataItem = dataItem;
		this.handler = handler;
		this.cacheDir = destinationDir;

	}

	@Override
	public void run() {
		if (context == null || assetsPath == null) {
			File f = new File(cacheDir, imageId);
			if (f.exists()) {
				// Touching the file marks it recently used, so an oldest-first trim of this
				// directory removes it later.
				f.setLastModified(System.currentTimeMillis());
				byte[] data = FileUtils.readFile(f.getAbsolutePath());
				sendResponseMessage(data);
			} else {
				super.run();
			}
		} else {
			InputStream input = null;
			try {
				byte[] buffer = null;
				input = context.getAssets().open(
						assetsPath + "/" + imageId);
				if (input != null) {
					// available() is taken as the whole asset size and filled by a single read.
					buffer = new byte[input.available()];
					input.read(buffer);
				}
				if (buffer != null)
					sendResponseMessage(buffer);
			} catch (Exception e) {
				// Any failure opening or reading the asset is reported as
				// SERVER_IMAGE_RETRIEVAL_FAILED.
				handleError(e, null);
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	@Override
	protected AbstractHttpTask clone() {
		return new ImageDownloadTask(request, cacheDir, imageId, dataItem, handler);
	}

	@Override
	protected void handleError(Throwable t, String additionalData) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = SERVER_IMAGE_RETRIEVAL_FAILED;
			msg.obj = dataItem;
			handler.sendMessage(msg);
		}
	}
	
	private void sendResponseMessage() {
		if (handler != null) {
			Message msg = new Message();
			msg.what = SERVER_IMAGE_RETRIEVED;
			msg.obj = dataItem;
			msg.getData().putString("imageId", imageId);
			msg.getData().putString("imageCachePath",
					new File(cacheDir, imageId).getAbsolutePath());
			handler.sendMessage(msg);
		}
	}
	
	private void sendResponseMessage(byte[] data) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = SERVER_IMAGE_RETRIEVED;
			msg.obj = dataItem;
			msg.getData().putString("imageId", imageId);
			msg.getData().putString("imageCachePath",
					new File(cacheDir, imageId).getAbsolutePath());
			msg.getData().putByteArray("data", data);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void handleResponse(byte[] data, String contentType, String additionalData)
			throws Exception {
		// Saved before the message is sent, so a later request for the same imageId finds it on
		// disk.
		FileUtils.saveBinaryDataToFile(cacheDir, imageId, data);
		sendResponseMessage(data);
	}

}
