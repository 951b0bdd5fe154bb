/*
 * Dialog factory that passes one context and one listener to each custom controller and chooser
 * fragment it creates, so both dialogs report disconnects and device picks to the same listener.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;

public class CustomDialogFactory extends MediaRouteDialogFactory {

    private Context mContext;

    /* Listener for the cast dialog actions */
    public interface CustomCastingDialogListener{
        void onDisconnectPressed();
        void onSelectedDevice(MediaRouter.RouteInfo routeInfo);
    }

    private CustomCastingDialogListener mListener;

    public CustomDialogFactory(Context context, CustomCastingDialogListener listener){
        super();
        mContext = context;
        mListener = listener;
    }

    @NonNull
    @Override
    public CustomControllerDialogFragment onCreateControllerDialogFragment() {
        // Each call returns a new fragment; the factory keeps no reference to it.
        return new CustomControllerDialogFragment(mContext, mListener);
    }

    @NonNull
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new CustomChooserDialogFragment(mContext, mListener);
    }
}
