/*
 * Rights task for one identifier whose background step always reports success with an empty
 * message.
 */
package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;

import java.io.File;

public class UpdateLocalLicenseTask extends DxAsyncTaskBase {
	boolean isForDownload=false;
	String identifierId;
	
	public UpdateLocalLicenseTask(Activity activity, String _identifierId ) {
		super(activity, "Acquiring Rights");
		identifierId= _identifierId;
		
		
	}


	/**
	 * True for any existing path, whether it is a file or a directory.
	 */
	public static boolean checkFileExists(String path) {
		File file = new File(path);
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}


	@Override
	protected DxResult doInBackground(Void... arg0) {
		// Empty rather than null, alongside a true pass flag.
		String userMessage = "";
		Boolean isPassed = true;
		
		return new DxResult(userMessage, isPassed);
	}


	
}
