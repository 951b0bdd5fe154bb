/*
 * Renders a horizontal home-page strip that mixes video posters and news cards from a GenericData
 * list. getView handles only TYPE_GRID and hands off to getGridView, which sends NewsData items to
 * getNewsView and everything else to getVideoView. Video cells switch to a horizontal layout for
 * collections and pad the first and last items. The position at StaticArrayAdapter.MAX_CONTENT-1
 * becomes a "more" cell. The same list goes to ArrayAdapter, so getItem, getCount and the data
 * field all read one list.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.NewsData;
import it.mediaset.premiumplay.listener.OnContentHomeArrayInteractionListener;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;

import java.util.ArrayList;

public class ContentArrayHomeAdapter extends ArrayAdapter<GenericData> {
	
	protected Context context;
	protected ArrayList<GenericData> data;
	protected OnContentHomeArrayInteractionListener listener;
	/**
	 * Only TYPE_GRID yields a view; with any other value getView returns null.
	 */
	private int type;
	public static final int TYPE_GRID = 0;
	public static final int TYPE_LIST = 1;
	AQuery aq; 
	int categoryId;
	
	
	private boolean hideRating;
	
	public boolean isHideRating() {
		return hideRating;
	}
	
	public void setHideRating(boolean hideRating) {
		this.hideRating = hideRating;
		notifyDataSetChanged();
	}

	/**
	 * resource goes to ArrayAdapter, but the views are inflated by this class's own methods.
	 */
	public ContentArrayHomeAdapter(Context context, int type, int resource, ArrayList<GenericData> data, OnContentHomeArrayInteractionListener listener, int categoryId){
		super(context, resource, data);
		this.context = context;
		this.type = type;
		this.data = data;
		this.listener = listener;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View out = null;
		// A recycled view that lacks the poster view is dropped, and a fresh one is inflated.
		if (type == TYPE_GRID) 
			if ((convertView != null) && (convertView.findViewById(R.id.content_array_element_imageview) != null))
				out = getGridView(position, convertView, parent);
			else
				out = getGridView(position, null, parent);

		return out;
	}
	
	public View getGridView(int position, View convertView, ViewGroup parent) {
		GenericData dataElement = getItem(position);
		 // The class of the item, not its position, decides which kind of card is built.
		 if (dataElement instanceof NewsData)
			 return getNewsView(position, null, parent, dataElement);
		 else
			 return getVideoView(position, convertView, parent, dataElement);
			 
	}

	private View getVideoView(int position, View convertView, ViewGroup parent, GenericData dataElement) {
		boolean isHorizontal = false;
		if (data.get(position).getContentType().equals("COLLECTION_NODE") || data.get(position).getContentType().equals("COLLECTION_LEAF"))
			isHorizontal = true;
		
		// This slot is always a freshly inflated "more" cell with right padding, shown in place of
		// the item there and left untagged. For example, if MAX_CONTENT were 10, position 9 would
		// show it.
		if(position == StaticArrayAdapter.MAX_CONTENT-1){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(isHorizontal ? R.layout.content_array_more_element_horizontal : R.layout.content_array_more_element, parent, false);
			convertView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.array_right_padding), 0);
		}else{
			boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
			
			// A recycled cell is inflated again when its tagged item's collection status differs,
			// so vertical and horizontal layouts are never mixed up.
			if (convertView == null || (convertView.getTag() instanceof GenericData && isCollection((GenericData) convertView.getTag()) != isHorizontal)) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(isHorizontal ? R.layout.content_array_element_horizontal : R.layout.content_array_element, parent, false);
			}

			// Hidden first so a reused cell drops the last badge; null-checked because the layout
			// may not have one.
			ImageView typeImageView = (ImageView)convertView.findViewById(R.id.bollino_type_noleggio);
			if(typeImageView != null)
				typeImageView.setVisibility(View.GONE);
			if (InfinityApplication.getInstance().areEnhancementsEnabled() && !isHorizontal) {
				if(data.get(position) != null && data.get(position).getTechnicalPackage() != null){
					String technicalPackagesIconPath = ServerDataManager.getInstance().getDataModel().getTechnicalPackagesByKey(data.get(position).getTechnicalPackage());
					String imgUrl = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(technicalPackagesIconPath);
					if(!imgUrl.isEmpty()){
						ImageLoader.loadImage(context, typeImageView, imgUrl, true, true);
						if(typeImageView != null)
						typeImageView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// The first item gets left padding, the last gets right padding and the rest get none.
			// Padding is set each time because a recycled cell may still carry edge padding. With
			// a single item only the left padding applies.
			if(position == 0){
				convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.array_left_padding), 0, 0, 0);
			}else if(position == data.size()-1){
				convertView.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.array_right_padding), 0);
			}else{
				convertView.setPadding(0, 0, 0, 0);
			}
		
			LoadFadeImageView thumbsPoster = (LoadFadeImageView)convertView.findViewById(R.id.content_array_element_imageview);
			int drawableRef = 0;
			String size = Constants.PARAMS_IMAGE_SERVICE.VERTICAL;
			if (isHorizontal) {
				drawableRef = R.drawable.infinity_placeholder_poster_horizontal;
				// The rating view is touched only on tablets, in both branches.
				if(isTablet)
					convertView.findViewById(R.id.content_array_element_rating).setVisibility(View.GONE);
				size = Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_COLLECTION;
			} else {
				drawableRef = R.drawable.infinity_placeholder_poster;
				if(isTablet){
					convertView.findViewById(R.id.content_array_element_rating).setVisibility(hideRating ? View.INVISIBLE : View.VISIBLE);
					((RatingView)convertView.findViewById(R.id.content_array_element_rating)).setRating(data.get(position).getAverageRating());
				}
			}
			String imgUrl = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(data.get(position).getUrlPictures(), size);
			
			ImageLoader.loadImage(context, thumbsPoster, imgUrl, true, true, drawableRef);
				
			// The tag lets the next recycle compare collection status.
			convertView.setTag(data.get(position));
		}
		return convertView;
	}


	/**
	 * Puts the constant first, so a null content type gives false instead of throwing.
	 */
	private static boolean isCollection(GenericData item) {
		return "COLLECTION_NODE".equals(item.getContentType()) || "COLLECTION_LEAF".equals(item.getContentType());
	}

	/**
	 * On tablets, style "maxi" (in any case) selects the maxi layout and any other style the min
	 * layout. The poster, title and description are filled when the tag's content id differs from
	 * the item's. Phones always inflate news_detail_row.
	 */
	private View getNewsView(int position, View convertView, ViewGroup parent, GenericData dataElement) {
		TextView title = null;
		TextView descr = null;
		if(InfinityApplication.getInstance().isTablet()){
			if (convertView == null) {
				// The layout follows the style. getGridView passes no recycled view, so a news cell is
				// always inflated here.
				if ((((NewsData) data.get(position)).getStyle()).equalsIgnoreCase("maxi")) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.news_maxy_element, parent, false);
					title = (TextView)convertView.findViewById(R.id.news_maxy_title);
					descr = (TextView)convertView.findViewById(R.id.news_maxy_description);
				}else {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.news_min_element, parent, false);
					title = (TextView)convertView.findViewById(R.id.news_min_title);
					descr = (TextView)convertView.findViewById(R.id.news_min_description);
				}
			}
			if(position == 0){
				convertView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.array_left_padding), 0, 0, 0);
			}else{
				convertView.setPadding(0, 0, 0, 0);
			}
			if((convertView.getTag() == null) || (((GenericData) convertView.getTag()).getContentId() != data.get(position).getContentId())){
				int drawableRef = 0;
				LoadFadeImageView thumbsPoster = null;
				// The same poster view id and horizontal placeholder are used for both styles.
				thumbsPoster = (LoadFadeImageView)convertView.findViewById(R.id.news_maxy_array_element_imageview);
				drawableRef = R.drawable.infinity_placeholder_poster_horizontal;
				ImageLoader.loadImage(context, thumbsPoster, ((NewsData)data.get(position)).getImage_url_thumb(), true, true, drawableRef);
				title.setText(((NewsData)data.get(position)).getTitle());
				descr.setText(((NewsData)data.get(position)).getShort_description());
			}	
		
			convertView.setTag(data.get(position));
		}else{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.news_detail_row, parent, false);
			
			TextView titleView = (TextView) convertView.findViewById(R.id.news_title);
			TextView descrView = (TextView) convertView.findViewById(R.id.news_description);
			String titleValue = ((NewsData)data.get(position)).getTitle();
			String descrValue = ((NewsData)data.get(position)).getShort_description();
			// A null or blank title leaves the layout's text; otherwise the title is shown in
			// upper case.
			if(titleValue != null && !titleValue.trim().isEmpty() )
				titleView.setText(titleValue.toUpperCase());

			// The description view is made visible only for non-blank text; otherwise it keeps the
			// visibility the layout gives it.
			if(descrValue != null && !descrValue.trim().isEmpty() ){
				descrView.setText(descrValue);
				descrView.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	public ArrayList<GenericData> getData() {
		return data;
	}
	
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}
	
	public int pagingGetCount() {
		// Counts the list held by ArrayAdapter, which is the same list as data.
		return super.getCount();
	}
}
