/*
 * Fetches an image and sends it to a Handler as a decoded Bitmap in msg.obj, with IMAGE_RETRIVED
 * or IMAGE_NOT_RETRIVED in what and two strings under ARG1 and ARG2 in the data Bundle.
 */
package it.mediaset.premiumplay.net.engine;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ItemImageDownloadTask extends AbstractHttpTask {

	private String arg1;
	private String arg2;
	private Handler handler;

	public static final int IMAGE_RETRIVED = 0;
	public static final int IMAGE_NOT_RETRIVED = 1;

	public static final String ARG1 = "arg1";
	public static final String ARG2 = "arg2";

	public ItemImageDownloadTask(Request request, String id, Handler handler) {
		super(request);
		this.arg1 = id;
		// With only an id, arg1 holds the id and arg2 is "0".
		this.arg2 = "0";
		this.handler = handler;
	}

	public ItemImageDownloadTask(Request request, String tab, String id, Handler handler) {
		super(request);
		this.arg1 = tab;
		this.arg2 = id;
		this.handler = handler;

	}

	@Override
	protected void handleResponse(byte[] data, String contentType)
			throws Exception {
		Message msg = Message.obtain();
		msg.what = IMAGE_RETRIVED;
		Bundle args = new Bundle();
		args.putString(ARG1, arg1);
		args.putString(ARG2, arg2);

		msg.setData(args);
		// decodeByteArray returns null for bytes it cannot decode, so obj may be null even on
		// IMAGE_RETRIVED.
		msg.obj = BitmapFactory.decodeByteArray(data, 0, data.length);

		handler.sendMessage(msg);

	}

	@Override
	protected void handleError(Throwable t) {
		Message msg = Message.obtain();
		msg.what = IMAGE_NOT_RETRIVED;
		Bundle args = new Bundle();
		args.putString(ARG1, arg1);
		args.putString(ARG2, arg2);

		msg.setData(args);
		handler.sendMessage(msg);

	}

	@Override
	protected AbstractHttpTask clone() {
		// The four-argument constructor keeps arg1 and arg2 unchanged, whichever constructor built
		// this task.
		return new ItemImageDownloadTask(getRequest(), arg1, arg2, handler);
	}

}
