/*
 * Task that holds the content id, provider id and type for an HLS download. Its second constructor
 * also stores a local transport-stream path. The background step returns a result with a null
 * message and a false flag.
 */
package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;

public class HLSContentDownloaderTask extends DxAsyncTaskBase {

	private String hlsRoot;
	private String hlsPath;
	private String hlsNode;
	private String hlsTS;
	/**
	 * Stays null unless the second constructor is used.
	 */
	private String localTsPath = null;
	String contentId;
	String cpId;
	String contentType;
	protected boolean isDRMProtected;

	public HLSContentDownloaderTask(Activity activity, String _contentId,
			String _cpId, String _contentType) {
		super(activity, "Downloading contentData");
		contentId = _contentId;
		cpId = _cpId;
		contentType = _contentType;

	}

	/**
	 * Same as the first constructor, with the local path also recorded.
	 */
	public HLSContentDownloaderTask(Activity activity, String _localTsPath,String _contentId,
			String _cpId, String _contentType) {
		super(activity, "Downloading contentData");
		localTsPath = _localTsPath;
		contentId = _contentId;
		cpId = _cpId;
		contentType = _contentType;

	}

	@Override
	protected DxResult doInBackground(Void... arg0) {
		String userMessage = null;
		Boolean isPassed = false;

		return new DxResult(userMessage, isPassed);
	}
}
