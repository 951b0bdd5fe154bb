/*
 * Shows a full-screen choice between going to the home screen and going to the live screen, with
 * background and button images whose URLs come from server data-model properties. The background
 * is downloaded by a private AsyncTask, while the two button images go through the image loader
 * with a default-drawable fallback. Button taps and the back key report to an optional listener.
 * Only the back key also dismisses the dialog; a tap leaves dismissal to the listener.
 */
package it.mediaset.premiumplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.utils.ImageLoader;

import java.io.InputStream;
import java.net.URL;

/**
 * Display a Dialog to let the user select where to land its next screen 
 *
 */
public class GetSettingsDialog extends BaseDialogFragment {
	
	public static final String TAG = "GetSettingsDialog";

	private ImageView mGoToHome;
	private ImageView mGoToLive;
	/**
	 * Falls back to the hosting activity in onCreateDialog when no context was passed, such as
	 * after the no-argument constructor.
	 */
	private Context mContext;
	private boolean isTablet;
	private RelativeLayout mContainer;
	OnGetSettingsDialogButtonClick mListener;
	/**
	 * Guards the back key so the home callback and dismissal run once, even though both key-down
	 * and key-up events arrive here.
	 */
	private boolean mJustCalled=false;

	public GetSettingsDialog(){
	}

	public GetSettingsDialog(Context context){
		this.mContext=context;
	}

	public GetSettingsDialog(Context context,
			OnGetSettingsDialogButtonClick listener) {
		this.mContext=context;
		this.mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mContext == null)
			mContext = getActivity();
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_fragment_get_settings);

		mContainer = ((RelativeLayout)dialog.findViewById(R.id.container));
		mGoToHome = (ImageView)mContainer.findViewById(R.id.go_to_home_button);
		mGoToLive = (ImageView)mContainer.findViewById(R.id.go_to_live_button);
		isTablet = mContext.getResources().getBoolean(R.bool.isTablet);

		setImagesLayout();
		mGoToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onGoToHomeButtonClick();
			}
		});

		mGoToLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.onGoToLiveButtonClick();
			}
		});
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					if(!mJustCalled){
						mJustCalled = true;
						if(mListener != null)
							mListener.onGoToHomeButtonClick();
						dismiss();
					}
				} 
				// Returning true consumes every key, so the dialog's default back handling never
				// runs.
				return true;
			}
		});

		return dialog;
	}

	/**
	 * Each URL comes from a data-model property passed through the image URL builder, so it relies
	 * on the server data manager being loaded.
	 */
	private void setImagesLayout() {
		String backgroundURL = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(ServerDataManager.getInstance().getDataModel().getStringProperty("app.prehome.background"));
		String goHomeBoxURL = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(ServerDataManager.getInstance().getDataModel().getStringProperty("app.prehome.gohome"));
		String goLiveBoxURL = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(ServerDataManager.getInstance().getDataModel().getStringProperty("app.prehome.golive"));

		if(backgroundURL != null && !backgroundURL.isEmpty()) {
			new DownloadImageTask(mContainer).execute(backgroundURL);
		}

		int defaultHomeImage;

		if(isTablet)
			defaultHomeImage = R.drawable.box_default_tablet;
		else
			defaultHomeImage = R.drawable.box_default_smartphone;

		// Only URLs containing "http:" are loaded; any other value leaves the layout's image in
		// place.
		if(goHomeBoxURL != null && !goHomeBoxURL.isEmpty() && goHomeBoxURL.contains("http:")) { 
			final int i = defaultHomeImage;
			ImageLoader.loadImage(mContext, mGoToHome, goHomeBoxURL, true, true, new BitmapAjaxCallback(){
				@Override
				protected void callback(String url,ImageView iv,Bitmap bm,AjaxStatus arg3){
					if(bm!=null){
						iv.setImageBitmap(bm);
					}
					else {
						// On a failed load, the default is set as the background, so the button is
						// never left blank.
						iv.setBackgroundResource(i);
					}

				}
			});
		}

		if(goLiveBoxURL != null && !goLiveBoxURL.isEmpty() && goLiveBoxURL.contains("http:")) { 
			// The live button reuses the same default drawable chosen for the home button.
			final int i = defaultHomeImage;
			ImageLoader.loadImage(mContext, mGoToLive, goLiveBoxURL, true, true, new BitmapAjaxCallback(){
				@Override
				protected void callback(String url,ImageView iv,Bitmap bm,AjaxStatus arg3){
					if(bm!=null){
						iv.setImageBitmap(bm);
					}
					else {
						iv.setBackgroundResource(i);
					}

				}
			});
		}
	}

	/**
	 * Fetches one bitmap off the main thread and sets it as the container background; a failure of
	 * any kind yields null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		RelativeLayout mBackground;

		public DownloadImageTask(RelativeLayout background) {
			this.mBackground = background;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				try {
					mIcon11 = BitmapFactory.decodeStream(in);
				} finally {
					// Closing in finally releases the stream even if decoding throws.
					in.close();
				}
			} catch (Exception e) {
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap btmp) {

			// A failed download keeps the current background.
			if (btmp == null)
				return;
			Drawable dr = new BitmapDrawable(mContext.getResources(), btmp);

			// setBackground exists only from API 16, so older devices use the older setter.
			if (Build.VERSION.SDK_INT < 16) {
				mBackground.setBackgroundDrawable(dr);
			} else {
				mBackground.setBackground(dr);
			}
		}
	}

	public interface OnGetSettingsDialogButtonClick{
		public void onGoToHomeButtonClick();
		public void onGoToLiveButtonClick();
	}
}
