/*
 * Controller dialog fragment that creates a CustomControllerDialog with the listener from its
 * constructor, using the context the framework passes at creation time.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

public class CustomControllerDialogFragment extends MediaRouteControllerDialogFragment {

    private Context mContext;
    private CustomDialogFactory.CustomCastingDialogListener mListener;

    /**
     * The no-argument and context-only constructors leave the listener null, and the created
     * dialog then holds null.
     */
    public CustomControllerDialogFragment(){
        super();
    }

    public CustomControllerDialogFragment(Context context){
        super();
        mContext = context;
    }

    public CustomControllerDialogFragment(Context context, CustomDialogFactory.CustomCastingDialogListener listener){

        super();
        mContext = context;
        mListener = listener;
    }

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // The framework context replaces any context given to the constructor.
        mContext = context;
        return new CustomControllerDialog(mContext, mListener);
    }
}
