package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialog;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;

public class CustomMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

	private Context mContext;
	private CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener mListenerChooser;
	
	ArrayList<MediaRouter.RouteInfo> mRouteInfo;

	
    /**
     * Leaves context, listener and route list null.
     */
    public CustomMediaRouteChooserDialogFragment(){
    }
	
	public CustomMediaRouteChooserDialogFragment(Context context, ArrayList<MediaRouter.RouteInfo> routeInfos,
			CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener listenerChooser){
		mContext = context;
		mListenerChooser = listenerChooser;
		mRouteInfo=routeInfos;
	}

	
	@Override
	public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
    	return super.onCreateChooserDialog(context, savedInstanceState);
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Replaces the library chooser with CustomCastingChooserDialog, which lists the route list
    	// given to the constructor. When the system recreates the fragment through the empty
    	// constructor, that state is missing and the library chooser is used instead.
    	if (mContext == null || mListenerChooser == null || mRouteInfo == null) {
    		return super.onCreateDialog(savedInstanceState);
    	}
    	return new CustomCastingChooserDialog(mContext, mListenerChooser, mRouteInfo);
	}
   
}
