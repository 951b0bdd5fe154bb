/*
 * Wraps each DRM request in a background task. Every public method builds a DXAsyncTask tagged
 * with one DX_OPERATION value, sometimes carrying the caller's Bundle, and starts it on the shared
 * thread pool. On the worker thread, doInBackground switches on that tag to a perform method that
 * builds the result Bundle, and onPostExecute hands that Bundle to the listener on the main
 * thread. Calls share no state, since each request gets its own task.
 */
package it.mediaset.premiumplay.discretix.secureplayer.drm.discretix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import it.mediaset.premiumplay.discretix.secureplayer.drm.DRMClient;

/**
 * Classe wrapper del mezzo DRM Discretix.
 *<p>
 * Questa classe è uno dei Client che possono essere configurati dalla classe 
 * DRMClient.
 *</p>
 *<p>
 * Utilizzare direttamente questa classe non è consigliato. Per usufruire di 
 * una maggiore trasparenza nei confronti del mezzo DRM utilizzato,
 * è consigliato contattare il DRMManager.
 *</p>
 * 
 * @see DRMClient
 * @see DRMManager
 * 
 */
public class DXClient extends DRMClient {
	
	/**
	 * Each value matches one DRMClient operation and is the only thing that tells doInBackground
	 * which perform method to run, so a new operation needs a value here, a case in the switch and
	 * a perform method.
	 */
	static private enum DX_OPERATION {
		PERFORM_PERSONALIZATION,
		VERIFY_RIGHTS,
		ACQUIRE_RIGHTS,
		GET_RIGHTS_INFO,
		DEAUTHORIZE_APP,
		GET_UNIQUE_ID,
		IS_ROOTED
	};
	
	@Override
	public void doPersonalization(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.PERFORM_PERSONALIZATION, eventData);
		// The thread-pool executor lets several DRM tasks run at once instead of queuing behind
		// other AsyncTasks on the default serial executor; the null argument only fills the
		// varargs parameter, which doInBackground ignores.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void doVerifyRights(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.VERIFY_RIGHTS, eventData);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void doAquireRights(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.ACQUIRE_RIGHTS, eventData);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void getRightsInfo(Context context,
			OnDRMOperationListener listener, Bundle eventData) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.GET_RIGHTS_INFO, eventData);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void doAppDeauthorization(Context context,
			OnDRMOperationListener listener) {
		// Deauthorization, unique ID and the root check take no caller data, so the three-argument
		// constructor is used and mArgs stays null for these tasks.
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.DEAUTHORIZE_APP);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}
	
	@Override
	public void getUniqueId(Context context, OnDRMOperationListener listener) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.GET_UNIQUE_ID);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void isRooted(Context context, OnDRMOperationListener listener) {
		DXAsyncTask task = new DXAsyncTask(context, listener, DX_OPERATION.IS_ROOTED);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * A non-static inner class, so each task also holds a reference to its DXClient; an AsyncTask
	 * instance can run only once, which is why every call creates a new one.
	 */
	private class DXAsyncTask extends AsyncTask<Void, Void, Bundle> {
		private OnDRMOperationListener mListener = null;
		private DX_OPERATION mDXOperation = null;
		private Context mContext = null; 
		
		private Bundle mArgs = null;
		
		public DXAsyncTask(Context context, OnDRMOperationListener listener, DX_OPERATION dxOperation, Bundle args) {
			this.mContext = context;
			this.mListener = listener;
			this.mDXOperation = dxOperation;
			
			this.mArgs = args;
		}
		
		public DXAsyncTask(Context context, OnDRMOperationListener listener, DX_OPERATION dxOperation) {
			this.mContext = context;
			this.mListener = listener;
			this.mDXOperation = dxOperation;
		}
		
		@Override
		protected Bundle doInBackground(Void... params) {
			Bundle sendResult = null;
			
			// The switch has no default branch, and if mDXOperation were null, switching on it
			// would throw NullPointerException on the worker thread.
			switch(mDXOperation) {
			case PERFORM_PERSONALIZATION:
				sendResult = performPersonalization(mContext, this.mArgs);
				break;
			case VERIFY_RIGHTS:
				sendResult = performVerifyRights(mContext, this.mArgs);
				break;
			case ACQUIRE_RIGHTS:
				sendResult = performAcquireRights(mContext, this.mArgs);
				break;
			case GET_RIGHTS_INFO:
				sendResult = performGetRightsInfo(mContext, this.mArgs);
				break;
			case DEAUTHORIZE_APP:
				sendResult = performAppDeauthorization(mContext);
				break;
			case GET_UNIQUE_ID:
				sendResult = performGetUniqueId(mContext);
				break;
			case IS_ROOTED:
				sendResult = performIsRooted(mContext);
				break;
			}
			
			return sendResult;
		}
		
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			
			// The listener always gets true as the first argument, whatever the Bundle holds; the
			// only outcome data is the "SUCCESS" key inside the Bundle when one is returned, and
			// with a null listener the result is dropped.
			if(this.mListener != null)
				this.mListener.onDRMOperationCompleted(true, result);
		}
		
		private Bundle performPersonalization(Context context, Bundle args) {
			Bundle result = new Bundle();
			// Results carry a boolean under the "SUCCESS" key; the personalization, verify,
			// acquire, rights-info and deauthorization methods set it to true before returning.
			result.putBoolean("SUCCESS", true);
			
			// TODO: implementare la logica per la personalizzazione del DRM.
			
			return result;
		}
		
		private Bundle performVerifyRights(Context context, Bundle args) {
			Bundle result = new Bundle();
			result.putBoolean("SUCCESS", true);
			
			// TODO: implementare la logica per la verifica dei diritti con DRM.
			
			return result;
		}
		
		private Bundle performAcquireRights(Context context, Bundle args) {
			Bundle result = new Bundle();
			result.putBoolean("SUCCESS", true);
			
			// TODO: implementare la logica per l'acquisizione dei diritti con DRM.
			
			return result;
		}
		
		private Bundle performGetRightsInfo(Context context, Bundle args) {
			Bundle result = new Bundle();
			result.putBoolean("SUCCESS", true);
			
			return result;
		}
		
		private Bundle performAppDeauthorization(Context context) {
			Bundle result = new Bundle();
			result.putBoolean("SUCCESS", true);
			
			return result;
		}
		
		private Bundle performGetUniqueId(Context context) {
			// Get-unique-ID and the root check both return null, so for them the listener receives
			// onDRMOperationCompleted(true, null) and must handle a null Bundle.
			Bundle result = null;
			
			return result;
		}
		
		private Bundle performIsRooted(Context context) {
			Bundle result = null;
					
			return result;
		}
	}

}
