/*
 * Turns a list of cast routes into rows of a chooser list, one row per route, each showing the
 * route's name. The constructor copies the given routes into its own list, and getCount and
 * getView read only that copy, so later changes to the caller's list do not change what is shown.
 */
package it.mediaset.premiumplay.cast.mediaroutedialog.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

import java.util.ArrayList;
import java.util.List;

public class ChooserDialogAdapter extends ArrayAdapter<MediaRouter.RouteInfo> {

    private final List<MediaRouter.RouteInfo> mRouteInfos = new ArrayList<MediaRouter.RouteInfo>();
    private Context mContext;

    public ChooserDialogAdapter(Context context, List<MediaRouter.RouteInfo> routeInfos) {
        super(context, R.layout.cast_chooser_list_item, routeInfos);
        mContext = context;
        this.mRouteInfos.addAll(routeInfos);
    }

    @Override
    public int getCount() {
        return mRouteInfos.size();
    }

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell routes apart and callers must go by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//check for convert view
		View view = convertView;

		if(view == null)
		{
			//Create new View
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			// The inflater comes from casting the constructor's context to Activity, so that
			// context must be an Activity or building the first row throws ClassCastException.
			view = inflater.inflate(R.layout.cast_chooser_list_item, parent, false);
			
		}
		
		//cast the view
		LinearLayout rowView = (LinearLayout) view;
		// Reads from the copied list, so position must be below getCount.
		MediaRouter.RouteInfo route = mRouteInfos.get(position);
		String title = route.getName();
		String subtitle = route.getDescription();

		
		//fill view with data
		TextView titleView = (TextView) rowView.findViewById(R.id.title_text_view);
		
		titleView.setText(title);

		//return the view itself
		return view;
		
	}
  
}
