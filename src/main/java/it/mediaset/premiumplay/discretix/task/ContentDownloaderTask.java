/*
 * Background task that downloads a video from the constants' current URL to a generated local file
 * name. It returns a message and a pass flag describing the result. The content id, provider id
 * and type are kept as fields.
 */
package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;

import it.mediaset.premiumplay.discretix.DiscretixConstants;
import it.mediaset.premiumplay.discretix.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentDownloaderTask extends DxAsyncTaskBase {
	/**
	 * The source URL and destination path are both fixed when the task object is created.
	 */
	private String mContentUrl = DiscretixConstants.VIDEO.getCurrent();
	private String mLocalContentPath = DiscretixConstants.VIDEO.generateFileName();
	
	String contentId;
	String cpId;
	String contentType;
	public ContentDownloaderTask(Activity activity,String _contentId,String _cpId ,String _contentType) {
		super(activity, "Downloading contentData");
		contentId=_contentId;
		cpId=_cpId;
		contentType=_contentType;
		

	}

	@Override
	protected DxResult doInBackground(Void... arg0) {
		String userMessage = null;
		Boolean isPassed = false;
		System.currentTimeMillis();
		try {
			// download test content
			Utils.DownloadFile(mContentUrl, mLocalContentPath);
			userMessage = "download completed";
			isPassed = true;
			
		} catch (FileNotFoundException e) {
			userMessage = "Exception: FileNotFoundException";

		} catch (IOException e) {
			userMessage = "Exception: IOException, download failed";
			e.printStackTrace();
		}

		// isPassed stays false when either exception occurs.
		return new DxResult(userMessage, isPassed);
	}
}
