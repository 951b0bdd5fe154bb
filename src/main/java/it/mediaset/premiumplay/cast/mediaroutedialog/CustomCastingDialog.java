/*
 * Controller dialog for a connected cast route. It shows the device name, hides the ready-to-play
 * hint only when the manager is connected and the remote user is valid, and offers a disconnect
 * action. Disconnect unselects the route in MediaRouter with the stopped reason, tells the
 * listener and closes the dialog. The two-argument constructor sets the listener and the manager
 * that onCreate and the click handler use.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.TextView;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.cast.Cast;
import it.mediaset.premiumplay.cast.CastManager;

public class CustomCastingDialog extends MediaRouteControllerDialog {

    private CustomDialogFactory.CustomCastingDialogListener mListener;
    private CastManager mCastManager;
    private Context mContext;

    public CustomCastingDialog(Context context) {
        super(context);
        mContext = context;
    }

    public CustomCastingDialog(Context context, CustomDialogFactory.CustomCastingDialogListener listener){
        super(context);
        mListener = listener;
        mCastManager = CastManager.getInstance();
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_dialog);
        // The hint stays visible unless both checks pass.
        if(CastManager.isConnected() && Cast.isRemoteUserValid()){
            findViewById(R.id.ready_to_play_textview).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ready_to_play_textview).setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) findViewById(R.id.title_textview);
        // The title shows the device name as reported by the manager when the dialog is created.
        title.setText(mCastManager.getDeviceName());

        TextView disconnect = (TextView) findViewById(R.id.disconnect_textview);

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is unselected before the listener is called, so the listener runs
                // after the disconnect has been requested.
                MediaRouter.getInstance(mContext).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                mListener.onDisconnectPressed();
                dismiss();
            }
        });
    }
}
