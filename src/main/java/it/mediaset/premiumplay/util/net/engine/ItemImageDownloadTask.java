/*
 * Reports the outcome of an image request to a Handler: a decoded Bitmap with IMAGE_RETRIVED on
 * success, or IMAGE_NOT_RETRIVED on error. Both messages carry arg1 and arg2 in their Bundle under
 * ARG1 and ARG2, so the receiver can tell which item the message is about.
 */
package it.mediaset.premiumplay.util.net.engine;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ItemImageDownloadTask extends AbstractHttpTask {
	public static final int IMAGE_RETRIVED=0;
	public static final int IMAGE_NOT_RETRIVED=1; 
	
	private Handler handler;
	private String arg1,arg2;
	
	public static final String ARG1="arg1",ARG2="arg2";

	/**
	 * With a single id, the id goes in arg1 and arg2 is fixed to "0".
	 */
	public ItemImageDownloadTask(Request r,String id,Handler h) {
		super(r);
		this.arg1=id;
		this.arg2="0";
		this.handler=h;
	}

	public ItemImageDownloadTask(Request r, String tab, String id,Handler h) {
		super(r);
		this.arg1=tab;
		this.arg2=id;
		this.handler=h;
	}

	@Override
	protected void handleResponse(byte[] data, String contentType, String additionalData) throws Exception {
		Message m=Message.obtain();
        m.what=IMAGE_RETRIVED;
        Bundle b=new Bundle();
        b.putString(ARG1, arg1);
        b.putString(ARG2, arg2);
        m.setData(b);
        // BitmapFactory returns null when the bytes cannot be decoded, so obj can be null even
        // when what is IMAGE_RETRIVED.
        m.obj=BitmapFactory.decodeByteArray(data,0,data.length);
        handler.sendMessage(m);
	}

	@Override
	protected void handleError(Throwable t, String additionalData) {
		Message m=Message.obtain();
        m.what=IMAGE_NOT_RETRIVED;
        Bundle b=new Bundle();
        b.putString(ARG1, arg1);
        b.putString(ARG2, arg2);
        m.setData(b);
        handler.sendMessage(m);
	}
	
	@Override
	protected AbstractHttpTask clone() {
		// Uses the four-argument constructor so both args copy over unchanged, whichever
		// constructor built this task.
		return new ItemImageDownloadTask(getRequest(), arg1, arg2, handler);
	}

}
