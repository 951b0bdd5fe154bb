/*
 * Provides a controller fragment whose visible dialog is a CustomCastingDialog instead of the
 * library controller. onCreateControllerDialog still builds and records a
 * CustomInCastingMediaRouteControllerDialog, which getControllerDialog returns, and it stores the
 * context it receives. onCreateDialog uses the stored context if present, otherwise the host
 * activity, and passes the listener, which is null after recreation through the empty constructor.
 */
package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

/**
 * This class represent the controller dialog that can to use in MediaRouter class
 * with CustomCastingDialog
 */
public class CustomInCastingMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
	
	private CustomInCastingMediaRouteControllerDialog mControllerDialog;
	private CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener mListener;
	
	private Context mContext;
	
	/**
	 * Constructor.
	 * @param context
	 */
	public CustomInCastingMediaRouteControllerDialogFragment(Context context){
		mContext = context;
	}
	
	/**
	 * Empty constructor, used by the system to re-create the fragment.
	 */
	public CustomInCastingMediaRouteControllerDialogFragment(){
	}
	
	/**
	 * Constructor.
	 * @param context
	 * @param listener
	 */
	public CustomInCastingMediaRouteControllerDialogFragment(Context context, CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener listener){
		mContext = context;
		mListener = listener;
	}
	
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
    	mControllerDialog = new CustomInCastingMediaRouteControllerDialog(context);
    	// Replaces any constructor context, so a later onCreateDialog uses the framework-supplied
    	// one.
    	mContext = context;
    	return mControllerDialog;
    }
    
    public CustomInCastingMediaRouteControllerDialog getControllerDialog() {
    	// Null until onCreateControllerDialog has run.
    	return mControllerDialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Example: after recreation through the empty constructor, mContext is null, so
    	// getActivity() is used and the listener passed is null.
    	return new CustomCastingDialog(mContext != null ? mContext : getActivity(), mListener);
	}
    
}
