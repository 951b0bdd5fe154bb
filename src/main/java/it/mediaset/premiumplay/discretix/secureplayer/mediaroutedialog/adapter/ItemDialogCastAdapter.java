/*
 * Supplies the rows of a cast-device chooser list: each MediaRouter route in the list given to the
 * constructor is shown as its name and description in two text views. The row count and row
 * contents are read from that list each time.
 */
package it.mediaset.premiumplay.discretix.secureplayer.mediaroutedialog.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

import java.util.ArrayList;

public class ItemDialogCastAdapter extends ArrayAdapter<MediaRouter.RouteInfo>{
	
	private Context mContext;
	final private ArrayList<MediaRouter.RouteInfo> mRouteInfos;
	
	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater.
	 */
	public ItemDialogCastAdapter (Context context, ArrayList<MediaRouter.RouteInfo> routeInfos) {
		super(context, 0, routeInfos);
		mContext = context;
		mRouteInfos = routeInfos;
	}

	@Override
	public int getCount() {
		return mRouteInfos.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell routes apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// A recycled row is reused as it is and only its two texts are reset. The row layout's
		// root must be a LinearLayout for the cast below.
		if (convertView == null) 
		{
			// Inflate the layout
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.chromecast_chooser_list_item, parent, false);
		}
		LinearLayout itemTextView = (LinearLayout) convertView;
		MediaRouter.RouteInfo route = this.mRouteInfos.get(position);
		String name = route.getName();
		String description = route.getDescription();
		
		((TextView)itemTextView.findViewById(R.id.title_text_view)).setText(name);	
		((TextView)itemTextView.findViewById(R.id.description_text_view)).setText(description);	
		
		return convertView;
	}
}
