/*
 * Shows a grid of poster thumbnails, one cell per element of the GenericData list passed in.
 * getView reuses a recycled cell when it gets one and asks the image URL manager for a
 * vertical-size thumbnail URL. It loads that image over a poster placeholder and shows the
 * selection icon only for elements whose isRated is true. The list is kept by reference, so the
 * caller's later changes appear once the owner calls notifyDataSetChanged.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.utils.ImageLoader;

import java.util.ArrayList;

public class ColdStartAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<GenericData> mColdStartArray;
	private Context mContext;
	
	public ColdStartAdapter(Context context, ArrayList<GenericData> myArrayList) {
		mContext = context;
		mColdStartArray = myArrayList;

		// The inflater is fetched once and reused for every cell.
		layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	@Override
	public int getCount() {
		return mColdStartArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mColdStartArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order rather than the items.
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        View listItem = convertView;
        if (listItem == null) {
            // Inflated with a null parent, so layout params from the grid are not applied at
            // inflation time.
            listItem = layoutInflater.inflate(R.layout.cold_start_item_cell, null);
        }

        ImageView imageView = (ImageView)listItem.findViewById(R.id.thumb);
        ImageView iconSelected = (ImageView)listItem.findViewById(R.id.icon_selected);
        
        String size = Constants.PARAMS_IMAGE_SERVICE.VERTICAL;
		
		String imgUrl = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(mColdStartArray.get(position).getUrlPictures(), size);
		ImageLoader.loadImage(mContext, imageView, imgUrl, true, true, R.drawable.infinity_placeholder_poster);
		
		// Both branches set visibility, because a recycled cell still carries the previous
		// element's icon state.
		if (mColdStartArray.get(position).isRated())
			iconSelected.setVisibility(View.VISIBLE);
		else
			iconSelected.setVisibility(View.GONE);
		
        return listItem;
    }
}
