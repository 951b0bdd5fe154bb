/*
 * Shows a dialog without a title that lists a set of media routes supplied by the caller and
 * reports the tapped route to a listener. The list given to the constructor both feeds
 * ItemDialogCastAdapter and is indexed by the clicked position, so row n always maps to element n
 * of that same list. The dialog does not dismiss itself after a selection; the listener decides
 * what follows.
 */
package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog.adapter.ItemDialogCastAdapter;

import java.util.ArrayList;

/**
 * This class customize the content of the dialog in the base 
 * of the default layout
 * 
 *
 */
public class CustomCastingChooserDialog extends Dialog{

	@SuppressWarnings("unused")
	private MediaRouteSelector mMediaRouteSelector;
	@SuppressWarnings("unused")
	private MediaRouter mMediaRouter;
	@SuppressWarnings("unused")
	private MediaRouter.Callback mMediaRouterCallback;
	
	@SuppressWarnings("unused")
	private CastDevice mSelectedDevice;
	@SuppressWarnings("unused")
	private VideoCastManager mCastManager;
	/**
	 * Starts as an empty list; the three-argument constructor replaces it with the caller's list,
	 * which is not copied.
	 */
	private ArrayList<MediaRouter.RouteInfo> mRouteInfos=new ArrayList<MediaRouter.RouteInfo>();
	private ItemDialogCastAdapter mAdapter;
	private CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener mListenerChooser;
	private Context mContext;
	
	/**
	 * Leaves mContext and the listener null and keeps the empty route list, so onCreate builds an
	 * adapter with a null context.
	 */
	public CustomCastingChooserDialog(Context context) {
        super(context);
    }
	
	public CustomCastingChooserDialog(Context context, CustomInCastingMediaRouteDialogFactory.CustomCastingDialogListener listenerChooser, ArrayList<MediaRouter.RouteInfo> routeInfos) {
        super(context);
        mContext=context;
        mRouteInfos=routeInfos;
        InfinityApplication.getInstance();
        // Obtains the cast manager from the application object using the dialog's context.
        mCastManager=InfinityApplication.getCastManager(context);
        mListenerChooser = listenerChooser;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_casting_chooser_dialog);
        
        final ListView listview = (ListView) findViewById(R.id.listview_device);
        mAdapter= new ItemDialogCastAdapter(mContext,  mRouteInfos);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping the third row gives position 2, which returns
				// mRouteInfos.get(2), the same route the adapter showed there.
				MediaRouter.RouteInfo info=mRouteInfos.get(position);
				mListenerChooser.onSelectedDevice(info);
			}
		});
    }
	


}
