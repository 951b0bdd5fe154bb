/*
 * Runs Utils.getIpMappingResponse off the main thread and posts the resulting Diagnostics to the
 * given handler as message 300. A null handler or any exception means nothing is posted.
 */
package it.mediaset.premiumplay.utils;

import android.os.AsyncTask;
import android.os.Handler;

import it.mediaset.premiumplay.data.objects.BaseAbstractLoggingRow;
import it.mediaset.premiumplay.objects.Diagnostics;

public class GetIpTask extends AsyncTask<BaseAbstractLoggingRow, Object, Object> {
	Handler handler;

	public GetIpTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Object doInBackground(BaseAbstractLoggingRow... arg0) {

		try{
			Diagnostics response = Utils.getIpMappingResponse();
			if (handler != null)
				handler.obtainMessage(300, response).sendToTarget();
		} catch(Exception e){
			// a failed lookup is ignored
		}
		return null;
	}
}
