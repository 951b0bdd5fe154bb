package it.mediaset.premiumplay.discretix.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Base of the secure player tasks: shows a progress dialog with the given title while the task
 * runs, then the result message.
 */
public abstract class DxAsyncTaskBase extends AsyncTask<Void, Void, DxResult> {
	protected final Activity mActivity;
	private final String mProgressTitle;
	private ProgressDialog mProgressDialog;

	public DxAsyncTaskBase(Activity activity, String progressTitle) {
		mActivity = activity;
		mProgressTitle = progressTitle;
	}

	@Override
	protected void onPreExecute() {
		if (mActivity != null && !mActivity.isFinishing())
			mProgressDialog = ProgressDialog.show(mActivity, mProgressTitle, null, true, false);
	}

	@Override
	protected void onPostExecute(DxResult result) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (result != null && result.message != null && mActivity != null && !mActivity.isFinishing())
			Toast.makeText(mActivity, result.message, Toast.LENGTH_LONG).show();
	}
}
