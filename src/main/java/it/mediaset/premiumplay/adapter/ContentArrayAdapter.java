/*
 * Renders a GenericData list as grid cells or list rows, chosen by the type field and switchable
 * through setType. With paging on, reaching the last position returns a loading cell when fewer
 * items than the server total are loaded. It also starts a background task that advances the
 * stored filter offset and asks ServerDataManager for the next page. The pagingFor string decides
 * whether search or content-list totals and requests are used. Rendering loads thumbnails through
 * the image URL manager and forwards clicks to the OnGridItemClickedListener.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.params.GetContentListParams;
import it.mediaset.premiumplay.data.params.SearchContentsParams;
import it.mediaset.premiumplay.listener.OnGridItemClickedListener;
import it.mediaset.premiumplay.utils.ImageLoader;
import it.mediaset.premiumplay.widget.LoadFadeImageView;
import it.mediaset.premiumplay.widget.RatingView;

import java.util.ArrayList;

public class ContentArrayAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<GenericData> data;
	protected OnGridItemClickedListener listener;
	/**
	 * Expected to be TYPE_GRID or TYPE_LIST; getView builds nothing for any other value and
	 * returns null.
	 */
	private int type;
	public static final int TYPE_GRID = 0;
	public static final int TYPE_LIST = 1;

	private View pendingView;
	/**
	 * Set only by the paging constructor; while false, getView never swaps in a loading cell.
	 */
	private boolean paging = false;
	/**
	 * Becomes true as soon as a page request starts, and this class never sets it back to false.
	 * The next page is therefore requested only after the owner resets it.
	 */
	public boolean stopPaging = false;
	
	public boolean isForPlaying = false;
	
	/**
	 * Compared case-insensitively against fragment names to pick the totals and requests. It must
	 * be non-null whenever paging is true, because getView calls equalsIgnoreCase on it.
	 */
	private String pagingFor;
	
	/**
	 * When true, vertical grid cells make their rating view INVISIBLE, so the space it takes is
	 * kept.
	 */
	private boolean hideRating;
	
	public boolean isHideRating() {
		return hideRating;
	}
	
	public void setHideRating(boolean hideRating) {
		this.hideRating = hideRating;
		// Rebinds the visible cells so the new rating visibility takes effect.
		notifyDataSetChanged();
	}

	public ContentArrayAdapter(Context context, int type, ArrayList<GenericData> data, OnGridItemClickedListener listener) {
		this.context = context;
		this.type = type;
		this.data = data;
		this.listener = listener;
	}
	
	public ContentArrayAdapter(Context context, int type, ArrayList<GenericData> data, OnGridItemClickedListener listener, boolean isForPlaying) {
		this.context = context;
		this.type = type;
		this.data = data;
		this.listener = listener;
		this.isForPlaying = isForPlaying;
	}
	
	/**
	 * The only constructor that turns paging on; no page loads unless pagingFor matches a
	 * recognised fragment name.
	 */
	public ContentArrayAdapter(Context context, int type, ArrayList<GenericData> data, OnGridItemClickedListener listener, boolean paging, String pagingFor) {
		this.context = context;
		this.type = type;
		this.data = data;
		this.listener = listener;
		this.paging = paging;
		this.pagingFor = pagingFor;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View out = null;

		if (type == TYPE_GRID) {
			// Paging is checked before any recycling. Take 20 loaded items of 45 in total, with
			// stopPaging false: position 19 returns the loading cell and starts a request, so item
			// 19 is not drawn in that pass.
			if(paging){
				if(pagingFor.equalsIgnoreCase("SearchResultFragment"))
					if ((position == getCount() -1) && (!stopPaging) && (getCount() < ServerDataManager.getInstance().getDataModel().getSearchTotalResult() )) {
						// Set before the task starts, so further getView calls for the same last
						// position do not start duplicate requests.
						stopPaging = true;
			            addMoreData();
			            this.pendingView = getPendingView(parent);
			            return this.pendingView;
			        }
				// Both leaf fragments share the content-list total and the content-list request.
				if(pagingFor.equalsIgnoreCase("CategoryLeafFragment") || pagingFor.equalsIgnoreCase("CollectionLeafFragment"))
					if ((position == getCount() -1) && (!stopPaging) && (getCount() < ServerDataManager.getInstance().getDataModel().getContentList_totalResult() )) {
						stopPaging = true;
			            addMoreData();
			            this.pendingView = getPendingView(parent);
			            return this.pendingView;
			        }
			}
			
			// A recycled cell is reused only if getGridView built it: it has the poster view and a
			// GenericData tag. Its collection status must also match this item's, since
			// collections use the horizontal layout. Loading cells and mismatched shapes are
			// inflated fresh.
			if ((convertView != null) && (convertView.findViewById(R.id.content_array_element_imageview) != null)
					&& (convertView.getTag() instanceof GenericData)
					&& isCollectionItem((GenericData) convertView.getTag()) == isCollectionItem(data.get(position)))
				out = getGridView(position, convertView, parent);
			else
				out = getGridView(position, null, parent);
		} else if (type == TYPE_LIST) {
			// Same paging check as in the grid branch, applied to list rows.
			if(paging){
				if(pagingFor.equalsIgnoreCase("SearchResultFragment"))
					if ((position == getCount() -1) && (!stopPaging) && (getCount() < ServerDataManager.getInstance().getDataModel().getSearchTotalResult() )) {
						stopPaging = true;
			            addMoreData();
			            this.pendingView = getPendingView(parent);
			            return this.pendingView;
			        }
				if(pagingFor.equalsIgnoreCase("CategoryLeafFragment") || pagingFor.equalsIgnoreCase("CollectionLeafFragment"))
					if ((position == getCount() -1) && (!stopPaging) && (getCount() < ServerDataManager.getInstance().getDataModel().getContentList_totalResult() )) {
						stopPaging = true;
			            addMoreData();
			            this.pendingView = getPendingView(parent);
			            return this.pendingView;
			        }
			}
			
			// A recycled row is kept only if it has the tablet row's title view; anything else is
			// passed on as null.
			if ((convertView != null) && (convertView.findViewById(R.id.content_list_item_title) != null))
				out = getListView(position, convertView, parent);
			else
				out = getListView(position, null, parent);
		}

		return out;
	}
	
	/**
	 * Collection nodes and leaves get horizontal posters; every other content type gets vertical
	 * ones.
	 */
	private boolean isCollectionItem(GenericData item) {
		return item.getContentType().equals("COLLECTION_NODE") || item.getContentType().equals("COLLECTION_LEAF");
	}
	
	/**
	 * Inflated against the parent without attaching it, so the parent's layout params apply;
	 * subclasses may override this.
	 */
	protected View getPendingView(ViewGroup parent) {

        if (context != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.loading_gridview, parent, false);
        } else {
            throw new RuntimeException("You must either override getPendingView() or supply a pending View resource via the constructor");
        }
    }
	
	/**
	 * Runs the page request in an AsyncTask, keeping the request off the UI thread. Each call
	 * advances the stored params' offset by one before sending them.
	 */
	private void addMoreData(){
		
		AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
			
			@Override
			protected Void doInBackground(String... params) {
				if(pagingFor.equalsIgnoreCase("SearchResultFragment")){
					SearchContentsParams paramsSearch =  ServerDataManager.getInstance().getDataModel().getSearchFilterParams();
					paramsSearch.setOffset(paramsSearch.getOffset()+1);
					ServerDataManager.getInstance().requestSearchContentsPaging(paramsSearch);
				}
				if(pagingFor.equalsIgnoreCase("CategoryLeafFragment") || pagingFor.equalsIgnoreCase("CollectionLeafFragment")){
					GetContentListParams paramsContent = ServerDataManager.getInstance().getDataModel().getLeafFilterParams();
					paramsContent.setOffset(paramsContent.getOffset()+1);
					ServerDataManager.getInstance().requestGetContentListPaging(paramsContent);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
			}
		};
		// doInBackground never reads the string argument.
		task.execute("");
	}
	
	/**
	 * Inflates when convertView is null, picking the layout by device and shape. Tablets use the
	 * plain or horizontal layout. Phones in grid mode use the smartphone layout with its
	 * right-margin spacer shown, and other phone cases use the plain layout. The method then binds
	 * the badge, poster, rating and click handler.
	 */
	public View getGridView(int position, View convertView, ViewGroup parent) {
		
		boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
		
		boolean isHorizontal = false;
		if (data.get(position).getContentType().equals("COLLECTION_NODE") || data.get(position).getContentType().equals("COLLECTION_LEAF"))
			isHorizontal = true;

		if(InfinityApplication.getInstance().isTablet()) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(isHorizontal ? R.layout.content_array_element_horizontal : R.layout.content_array_element, parent, false);
			}
		} else {
			if (convertView == null) {
				if(type == TYPE_GRID){
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(isHorizontal ? R.layout.content_array_element_horizontal : R.layout.content_array_element_smartphone, parent, false);
					if(convertView.findViewById(R.id.view_for_margin_right) != null)
						convertView.findViewById(R.id.view_for_margin_right).setVisibility(View.VISIBLE);
				}else{
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(isHorizontal ? R.layout.content_array_element_horizontal : R.layout.content_array_element, parent, false);
				}
			}
		}
		
		// The badge is hidden first, so a reused cell never shows the last item's badge. It comes
		// back only when the item's package maps to a non-empty URL.
		if (InfinityApplication.getInstance().areEnhancementsEnabled() && !isHorizontal) {
			ImageView typeImageView = (ImageView)convertView.findViewById(R.id.bollino_type_noleggio);
			typeImageView.setVisibility(View.GONE);
			if(data.get(position) != null && data.get(position).getTechnicalPackage() != null){
				String technicalPackagesIconPath = ServerDataManager.getInstance().getDataModel().getTechnicalPackagesByKey(data.get(position).getTechnicalPackage());
				String imgUrl = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(technicalPackagesIconPath);
				if(!imgUrl.isEmpty()){
					ImageLoader.loadImage(context, typeImageView, imgUrl, true, true);
					typeImageView.setVisibility(View.VISIBLE);
				}
			}
		}

		LoadFadeImageView thumbsPoster = (LoadFadeImageView)convertView.findViewById(R.id.content_array_element_imageview);
		int drawableRef = 0;
		String size = Constants.PARAMS_IMAGE_SERVICE.VERTICAL;
		// Collections hide the rating and use the horizontal image size and placeholder.
		if (isHorizontal) {
			drawableRef = R.drawable.infinity_placeholder_poster_horizontal;
			if (convertView.findViewById(R.id.content_array_element_rating) != null) {
				convertView.findViewById(R.id.content_array_element_rating).setVisibility(View.GONE);
			}
			size = Constants.PARAMS_IMAGE_SERVICE.HORIZONTAL_COLLECTION;
		} else {
			drawableRef = R.drawable.infinity_placeholder_poster;
			// Layouts without a rating view are skipped instead of failing.
			if (convertView.findViewById(R.id.content_array_element_rating) != null) {
				convertView.findViewById(R.id.content_array_element_rating).setVisibility(hideRating ? View.INVISIBLE : View.VISIBLE);
				((RatingView)convertView.findViewById(R.id.content_array_element_rating)).setRating(data.get(position).getAverageRating());
			}
		}
		String imgUrl = ServerDataManager.getInstance().getImgUrlManager().createThumbsURL(data.get(position).getUrlPictures(), size);
		ImageLoader.loadImage(context, thumbsPoster, imgUrl, true, true, drawableRef);
		// getView reads this tag to decide whether the cell can be recycled for another item.
		convertView.setTag(data.get(position));
		// Captured in a final local so the handler reports this bind's item; the handler is
		// replaced on every bind.
		final int pos = position;
		if (listener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					listener.onGridItemClicked(data, data.get(pos));					
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Tablets reuse a leaf_content_list_item row when one is supplied. Phones ignore convertView
	 * and always inflate a single TextView row.
	 */
	public View getListView(final int position, View convertView, ViewGroup parent) {
		
		if(InfinityApplication.getInstance().isTablet()) {
		
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.leaf_content_list_item, parent, false);
			}

	        // The top separator shows only on the first row. Backgrounds alternate by even and odd
	        // position, so position 0 is even and gets the drawable named odd.
	        convertView.findViewById(R.id.content_list_item_top_line).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
	        convertView.findViewById(R.id.content_list_item_row).setBackgroundResource(
	        		position % 2 == 0 ? 
	        				R.drawable.infinity_list_clean_odd_bkg : 
	        					R.drawable.infinity_list_clean_even_bkg);
	        // title
	        
	        ((TextView)convertView.findViewById(R.id.content_list_item_title)).setText(data.get(position).getContentTitle());
	        convertView.findViewById(R.id.content_list_item_title).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					listener.onGridItemClicked(data, data.get(position));	
				}
			});
	        
	        // info
	        ((TextView)convertView.findViewById(R.id.content_list_item_info)).setText(data.get(position).getContentType());
	        
	        // actions
	        convertView.findViewById(R.id.content_list_item_play_button).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					listener.onGridItemPlayClicked();
				}
			});
	        // Like the play button, this handler passes no item, so the listener is not told which
	        // row was tapped.
	        convertView.findViewById(R.id.content_list_item_download_button).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					listener.onGridItemDownloadClicked();
				}
			});
		
		} else {
		
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The root of this layout is cast to TextView, so it must be one.
			convertView = inflater.inflate(R.layout.search_list_element, parent, false);
			
			((TextView) convertView).setText(data.get(position).getContentTitle());
			final int pos = position;
			convertView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					listener.onGridItemClicked(data, data.get(pos));					
				}
			});
		
		}
		
		return convertView;
	}
	
	
	
	// =================================================================
	// setters / getters
	// =================================================================
	
	public ArrayList<GenericData> getData() {
		return data;
	}
	
	/**
	 * Triggers a refresh so visible cells are rebuilt in the new mode.
	 */
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the current list size, the same value the paging check compares with the server
	 * total.
	 */
	public int pagingGetCount() {
		return getCount();
	}
}
