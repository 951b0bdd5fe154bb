/*
 * Shows a dialog without a title for an active cast session: the connected device's name, a "ready
 * to play" label shown or hidden according to remote playback state, and a disconnect action.
 * Pressing disconnect unselects the current media route, notifies the listener, then dismisses the
 * dialog. Cast manager failures while checking playback state fall back to showing the label.
 */
package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;

/**
 * This class represent the custom controller to use in the new cast library.
 * 
 *
 */
public class CustomCastingDialog extends Dialog {

	private Context mContext;
	private CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener mListener;
	
	private VideoCastManager mCastManager;
	
	/**
	 * Leaves the listener and cast manager null, so onCreate's calls on mCastManager need the
	 * two-argument constructor.
	 */
	public CustomCastingDialog(Context context) {
        super(context);
        mContext = context;
    }
	
	public CustomCastingDialog(Context context, CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener listener) {
        super(context);
        mListener = listener;
        InfinityApplication.getInstance();
        mCastManager=InfinityApplication.getCastManager(context);
        mContext = context;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.custom_casting_dialog);
        
        try {
			// The label is hidden when connected and either paused, or playing with a logged-in
			// user whose username matches the media's custom userId ignoring case. Example:
			// playing with userId "abc" and username "ABC" hides it; playing for another user, or
			// not connected, shows it. The paused case does not check the user.
			if(mCastManager.isConnected()&&(mCastManager.isRemoteMediaPaused() || (mCastManager.isRemoteMediaPlaying()
                	&&ServerDataManager.getInstance().getDataModel().getUser()!=null
					&&mCastManager.getRemoteMediaInformation().getCustomData()!=null
					&&mCastManager.getRemoteMediaInformation().getCustomData().optString("userId").equalsIgnoreCase(ServerDataManager.getInstance().getDataModel().getUser().getUsername())))){
				findViewById(R.id.ready_to_play_textview).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.ready_to_play_textview).setVisibility(View.VISIBLE);
			}
		} catch (TransientNetworkDisconnectionException e) {
			findViewById(R.id.ready_to_play_textview).setVisibility(View.VISIBLE);
			e.printStackTrace();
		} catch (NoConnectionException e) {
			findViewById(R.id.ready_to_play_textview).setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
       
		TextView title = (TextView) findViewById(R.id.title_textview);
		// The title shows the name the cast manager reports for the connected device.
		title.setText(mCastManager.getDeviceName());
		
		TextView disconnect = (TextView) findViewById(R.id.disconnect_textview);
		disconnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.support.v7.media.MediaRouter mediaRouter=android.support.v7.media.MediaRouter.getInstance(mContext);
				// Unselects with the stopped reason before notifying the listener, so the listener
				// sees the route already released; dismiss comes last.
				mediaRouter.unselect(android.support.v7.media.MediaRouter.UNSELECT_REASON_STOPPED);
				mListener.onDisconnectedButtonPressed();
				dismiss();
			}
		});
	}
}
