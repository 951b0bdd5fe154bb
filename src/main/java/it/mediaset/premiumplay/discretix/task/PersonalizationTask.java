/*
 * Personalization task whose background step always reports success. The constructor reads a debug
 * property through ServerDataManager and sets a shared local-personalization flag from it.
 */
package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;
import android.content.Context;

import it.mediaset.premiumplay.data.ServerDataManager;

public class PersonalizationTask extends DxAsyncTaskBase {
	/**
	 * Static, so each new instance overwrites the flag for every instance.
	 */
	private static boolean LOCAL_PERSONALIZATION = false;
	/**
	 * The server URL and session id are read from the data model each time an instance is created.
	 */
	private String SERVER_URL = ServerDataManager.getInstance().getDataModel().getStringProperty("app.discretix.personalization.serverUrlCloud");
	private String SESSION_ID = ServerDataManager.getInstance().getDataModel().getStringProperty("app.discretix.personalization.sessionId");
	private Context mContext;
	
	public PersonalizationTask(Activity activity) {
		super(activity, "Performing personalization");
		mContext = activity;
		
		// Only the value "1", compared without regard to case, turns local mode on; any other
		// value turns it off.
		if (ServerDataManager.getInstance().getDataModel().getStringProperty("app.discretix.personalization.useDebug").equalsIgnoreCase("1")) {
			LOCAL_PERSONALIZATION = true;
		} else {
			LOCAL_PERSONALIZATION = false;
		}
	}
	
	@Override
	protected DxResult doInBackground(Void... params) {
		String message = "Personalization successful";
		Boolean isPassed = true;
		return new DxResult(message, isPassed);
	}
}
