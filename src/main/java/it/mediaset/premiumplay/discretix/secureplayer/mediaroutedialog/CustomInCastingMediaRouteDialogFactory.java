/*
 * Supplies media route dialog fragments: the controller fragment is the custom one, built with
 * this factory's context and listener, while the chooser fragment is the base class default. The
 * route list given to the constructor is stored but not passed on by any method shown. getDefault
 * returns null, not an instance.
 */
package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.content.Context;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;

public class CustomInCastingMediaRouteDialogFactory extends MediaRouteDialogFactory {
	private CustomCastingDialogListener mListenerFactory;
	private Context mContext;
	
	ArrayList<MediaRouter.RouteInfo> mRouteInfo;
	
	/**
	 * CustomCastingDialog calls onDisconnectedButtonPressed after unselecting the route, and
	 * CustomCastingChooserDialog calls onSelectedDevice with the tapped route.
	 */
	public interface CustomCastingDialogListener{
		void onDisconnectedButtonPressed();
		
		void onSelectedDevice(MediaRouter.RouteInfo device);
	}	
	
	/**
	 * Constructor
	 * @param context
	 */
	public CustomInCastingMediaRouteDialogFactory(Context context, CustomCastingDialogListener listener , ArrayList<MediaRouter.RouteInfo> routeInfo) { 
		mContext = context;
		mListenerFactory = listener;
		mRouteInfo=routeInfo;
	}
	  
	@Override
	public CustomInCastingMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
	    return new CustomInCastingMediaRouteControllerDialogFragment(mContext, mListenerFactory);
	} 
	@Override
	public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
	    // The chooser comes from the base class, so the stored route list and listener play no
	    // part in it.
	    return super.onCreateChooserDialogFragment();
	
	} 
	
	public static CustomInCastingMediaRouteDialogFactory getDefault() {
		// Returns null, so this gives callers no default factory.
		return null;
	}
		
	
}
