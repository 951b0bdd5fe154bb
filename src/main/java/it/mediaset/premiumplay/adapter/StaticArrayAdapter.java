/*
 * Draws one row per home page array, each with a title, a count and a horizontal strip, for
 * content categories, news categories, tags and genre arrays. For each row, getView reads the
 * cached list from the ServerDataManager data model. When that list is found, it wraps at most
 * MAX_CONTENT items in a ContentArrayHomeAdapter; when it is not, it sends one request of the
 * matching kind through ServerDataManager. Each bound row keeps an InfoContainer in its view tag,
 * so a recycled row for the same category or tag with a non-empty list is returned without
 * rebinding. Taps go to the OnContentHomeArrayInteractionListener.
 */
package it.mediaset.premiumplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.data.params.GetArrayContentListParams;
import it.mediaset.premiumplay.data.params.GetTagArrayContentListParams;
import it.mediaset.premiumplay.listener.OnContentHomeArrayInteractionListener;
import it.mediaset.premiumplay.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.HashMap;

public class StaticArrayAdapter extends ArrayAdapter<GenericData> {

	/**
	 * Values for type, which is passed unchanged to each ContentArrayHomeAdapter built in getView.
	 */
	public static final int TYPE_GRID = 0;
	public static final int TYPE_LIST = 1;
	protected Context context;
	protected OnContentHomeArrayInteractionListener listener;
	protected boolean mTitleUpperCase = false;
	protected ArrayList<GenericData> data;
	private int type;
	/**
	 * Items a request has already been sent for. contains relies on equals, so each item is
	 * requested at most once per adapter, even when its row is drawn many times before anything is
	 * found in the data model.
	 */
	private ArrayList<GenericData> listNewsCall = new ArrayList<GenericData>();
	/**
	 * Read once when the class loads, from the same property used as the array request hit count.
	 * A value that is not a decimal integer makes parseInt throw NumberFormatException, and the
	 * class then fails to initialise.
	 */
	protected static final int MAX_CONTENT = Integer.parseInt(ServerDataManager.getInstance().getDataModel().getStringProperty("app.homepages.array.hits"));

	public StaticArrayAdapter(Context context, int type, int resource, ArrayList<GenericData> data, OnContentHomeArrayInteractionListener listener) {
		super(context, resource, data);
		this.context = context;
		this.type = type;
		// getData works on this copy. The rows are drawn from the list given to super, which
		// updateData refills too.
		this.data = (ArrayList<GenericData>) data.clone();
		this.listener = listener;
		// Each new adapter empties both cached list stores in the shared data model, so its rows
		// take the request path until lists are found there again.
		ServerDataManager.getInstance().getDataModel().ClearTagArrayContentList();
		ServerDataManager.getInstance().getDataModel().ClearArrayContentList();
	}
	
	public StaticArrayAdapter(Context context, int type, int resource, ArrayList<GenericData> data, OnContentHomeArrayInteractionListener listener, boolean titleUpperCase) {
		this(context, type, resource, data, listener);
		mTitleUpperCase = titleUpperCase;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Per-row binding record kept in the view tag. categoryId is filled for content and news rows
	 * and tagId for tag rows; arrayContentList is the list the strip was bound to, or null when
	 * none was found.
	 */
	private class InfoContainer {

		int categoryId;
		ArrayList<GenericData> arrayContentList;
		public String tagId;
	}

	@Override
	public GenericData getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GenericData item = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.static_array_item, parent, false);
		}
		TextView titleTextView = (TextView) convertView.findViewById(R.id.array_title);
		LinearLayout arrayhtitle = (LinearLayout) convertView.findViewById(R.id.array_htitle);

		// Genre place-order rows take their title from the array title, ignore mTitleUpperCase and
		// have no early return for recycled views.
		if (item.getIsMvrGenreArrayPlaceOrder()) {
			titleTextView.setText(((ContentData)item).getTitleArrayMoviri());
		} else if((item.getContentType().equals("NEWS") || item.getContentType().equalsIgnoreCase("LOG_TAG") || item.getIsMvrGenreArrayPlaceOrder() || item.getIsMvrGenreArray())) {
			if(item.getContentType().equalsIgnoreCase("NEWS")){
				if(item.getContentTitle() == null || item.getContentTitle().length() == 0){
					if (mTitleUpperCase) {
						titleTextView.setText(((ContentData)item).getCategoryName().toUpperCase());
					} else {
						titleTextView.setText(((ContentData)item).getCategoryName());
					}
				}else{
					if (mTitleUpperCase) {
						titleTextView.setText(item.getContentTitle().toUpperCase());
					} else {
						titleTextView.setText(item.getContentTitle());
					}
				}
				// Reuse shortcut: a recycled row whose tag has the same category id and a
				// non-empty list is returned with only its title updated. This skips the
				// listeners, the strip, the count and any request.
				if(convertView !=null && convertView.getTag() != null && convertView.getTag() instanceof InfoContainer &&  ((InfoContainer)convertView.getTag()).categoryId == ((ContentData)item).getCategoryId()
						&& ((InfoContainer)convertView.getTag()).arrayContentList != null && ((InfoContainer)convertView.getTag()).arrayContentList.size() > 0){
					return convertView;
				}
			}else if(item.getContentType().equalsIgnoreCase("LOG_TAG")){
				if (mTitleUpperCase) {
					titleTextView.setText(((TagData)item).getTagName().toUpperCase());
				} else {
					titleTextView.setText(((TagData)item).getTagName());
				}
				// Tag rows match on tag id instead; a stored record with a null tag id never
				// matches.
				if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof InfoContainer 
						&& ((InfoContainer)convertView.getTag()).tagId != null 
						&& ((InfoContainer)convertView.getTag()).tagId.equals(((TagData)item).getTagId())
						&& ((InfoContainer)convertView.getTag()).arrayContentList != null && ((InfoContainer)convertView.getTag()).arrayContentList.size() > 0){
					return convertView;
				}
			} else {
				// Genre array rows fall back to an empty title when none is set.
				String genreTitle = item.getContentTitle() != null ? item.getContentTitle() : "";
				titleTextView.setText(mTitleUpperCase ? genreTitle.toUpperCase() : genreTitle);
			}
		} else {
			if (item.getContentTitle() != null && item.getContentTitle().length() > 0) {
				if (mTitleUpperCase) {
					titleTextView.setText(item.getContentTitle().toUpperCase());
				} else {
					titleTextView.setText(item.getContentTitle());
				}
			} else {
				if (mTitleUpperCase) {
					titleTextView.setText(((ContentData)item).getCategoryName().toUpperCase());
				} else {
					titleTextView.setText(((ContentData)item).getCategoryName());
				}
			}
			// Same reuse shortcut as for news rows, keyed on category id.
			if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof InfoContainer && ((InfoContainer)convertView.getTag()).categoryId == ((ContentData)item).getCategoryId()
					&& ((InfoContainer)convertView.getTag()).arrayContentList != null && ((InfoContainer)convertView.getTag()).arrayContentList.size() > 0){
				return convertView;
			}
		}
		
		titleTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onTitleClicked(item);
				}
			}
		});
		// The count is cleared first, so a recycled row does not keep the previous row's count
		// when no list is found.
		TextView numberTextView = (TextView) convertView.findViewById(R.id.array_number);
		numberTextView.setText("");
		numberTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTitleClicked(item);
				}
			}
		});
		InfoContainer infoContainer = new InfoContainer();
		ContentArrayHomeAdapter contentArrayHomeAdapter = null;
		if(item.getIsMvrGenreArrayPlaceOrder()){
			// The outer map is keyed by category name and the inner one by the array title. A
			// missing or empty inner list still gets an adapter but an empty list, which hides the
			// row further down; a missing outer map leaves both the adapter and the list unset.
			HashMap<String, ArrayList<GenericData>> listFather = ServerDataManager.getInstance().getDataModel().getTagArrayListForMoviryByKey(((ContentData)item).getCategoryName());
			if(listFather != null){
				ArrayList<GenericData> listSon = listFather.get(((ContentData)item).getTitleArrayMoviri());
				if(listSon != null && listSon.size() > 0){
					contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, new ArrayList<GenericData>(), null, ((ContentData)item).getCategoryId());
					infoContainer.categoryId = ((ContentData)item).getCategoryId();
					infoContainer.arrayContentList = listSon;
				}else{
					contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, new ArrayList<GenericData>(), null, ((ContentData)item).getCategoryId());
					infoContainer.categoryId = ((ContentData)item).getCategoryId();
					infoContainer.arrayContentList = new ArrayList<GenericData>();
				}
			}
		}
		// Plain content categories look up their list under the category id joined to the name as
		// text, e.g. id 12 and name Film give the key 12Film. Genre arrays that are not
		// place-order match none of these branches, so their adapter and list stay null and none
		// of the request branches below applies to them.
		if(!(item.getContentType().equals("NEWS") || item.getContentType().equals("LOG_TAG") || item.getIsMvrGenreArrayPlaceOrder() || item.getIsMvrGenreArray())) {
			contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, new ArrayList<GenericData>(), null, ((ContentData)item).getCategoryId());
			infoContainer.categoryId = ((ContentData)item).getCategoryId();
			infoContainer.arrayContentList = (ServerDataManager.getInstance().getDataModel() != null) ? ServerDataManager.getInstance().getDataModel().getArrayContentList(((ContentData)item).getCategoryId() + ((ContentData)item).getCategoryName()) : null;
		} else if(item.getContentType().equals("NEWS")) {
			contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, new ArrayList<GenericData>(), null, ((ContentData)item).getCategoryId());
			infoContainer.categoryId = ((ContentData)item).getCategoryId();

			// News uses the id alone as key, e.g. 12. Tablets bind the whole list; phones keep
			// only its first item, and a missing or empty list leaves arrayContentList null so the
			// request path runs.
			if(InfinityApplication.getInstance().isTablet()) {
				infoContainer.arrayContentList = (ServerDataManager.getInstance().getDataModel() != null) ? ServerDataManager.getInstance().getDataModel().getArrayContentList("" + item.getCategoryId()) : null;
			}else{ // mobile
				ArrayList<GenericData> tempArray = (ServerDataManager.getInstance().getDataModel() != null) ? ServerDataManager.getInstance().getDataModel().getArrayContentList("" + item.getCategoryId()) : null;
				if(tempArray != null && tempArray.size() > 0){
					infoContainer.arrayContentList = new ArrayList<GenericData>();
					infoContainer.arrayContentList.add(tempArray.get(0));
				}
			}
		} else if(item.getContentType().equals("LOG_TAG")) {
			// Tag rows use the tag id as key and are not cut to one item on phones.
			contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, new ArrayList<GenericData>(), null, ((TagData)item).getCategoryId());
			infoContainer.tagId = ((TagData)item).getTagId();
			infoContainer.arrayContentList = (ServerDataManager.getInstance().getDataModel() != null) ? ServerDataManager.getInstance().getDataModel().getTagArrayContentList(((TagData)item).getTagId()) : null;
		}

		final HorizontialListView staticArrayHlistview = (HorizontialListView) convertView.findViewById(R.id.static_array_hlistview);

		// Collection nodes get the horizontal height and all other types the vertical one, as
		// chosen in forceHeight.
		if(item != null)
			forceHeight(item.getContentType(), !item.getContentType().equals("COLLECTION_NODE"), staticArrayHlistview);

		if (contentArrayHomeAdapter != null) {
			staticArrayHlistview.setAdapter(contentArrayHomeAdapter);
			// A null list leaves the title and strip visibility as the recycled view had it; only
			// a found list decides between visible and gone.
			if(infoContainer.arrayContentList != null){
				if(infoContainer.arrayContentList.size() > 0){
					arrayhtitle.setVisibility(View.VISIBLE);
					staticArrayHlistview.setVisibility(View.VISIBLE);
				}else{
					arrayhtitle.setVisibility(View.GONE);
					staticArrayHlistview.setVisibility(View.GONE);
				}
			}
		}
		if(infoContainer.arrayContentList != null){
			// The count shows the full size before the cut below, e.g. 25 items with MAX_CONTENT
			// 10 show (25) while the strip holds 10.
			numberTextView.setText(" (" + infoContainer.arrayContentList.size() + ")");

			if(infoContainer.arrayContentList.size() > MAX_CONTENT){
				ArrayList<GenericData> subdata = new ArrayList<GenericData>(infoContainer.arrayContentList.subList(0, MAX_CONTENT));
				infoContainer.arrayContentList = subdata;
			}
			// The placeholder adapter set above is replaced by one bound to the found list;
			// place-order genre rows take this first branch as ContentData.
			if(!(item.getContentType().equals("NEWS") || item.getContentType().equalsIgnoreCase("LOG_TAG"))){
				contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, infoContainer.arrayContentList, null, ((ContentData)item).getCategoryId());
			}else if(item.getContentType().equalsIgnoreCase("NEWS")){
				contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, infoContainer.arrayContentList, null, ((ContentData)item).getCategoryId());
			}else if(item.getContentType().equalsIgnoreCase("LOG_TAG")){
				contentArrayHomeAdapter = new ContentArrayHomeAdapter(context, type, R.id.array_title, infoContainer.arrayContentList, null, ((TagData)item).getCategoryId());
			}
			staticArrayHlistview.setAdapter(contentArrayHomeAdapter);
			staticArrayHlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					GenericData clickedItem = ((ContentArrayHomeAdapter)staticArrayHlistview.getAdapter()).getItem(position);
					if(listener != null) {
						// The last slot of a full strip opens the more action instead of a content
						// item. With MAX_CONTENT 10, tapping position 9 calls onMoreClicked; a
						// list of fewer than 10 items has no position 9.
						if(position == MAX_CONTENT - 1){
							listener.onMoreClicked(item);
						}else{
							listener.onContentSelected(((ContentArrayHomeAdapter)staticArrayHlistview.getAdapter()).getData(), clickedItem, item);
						}
					}
				}
			});					
		}else{
			// Nothing was found yet, so one request is sent for this item, chosen by its type.
			// Later binds look for the result in the same data model lists read above.
			if(listNewsCall.contains(item) == false){
				listNewsCall.add(item);
				if(!(item.getContentType().equals("NEWS") || item.getContentType().equalsIgnoreCase("LOG_TAG") || item.getIsMvrGenreArrayPlaceOrder() || item.getIsMvrGenreArray())){
					GetArrayContentListParams ContentListParams = new GetArrayContentListParams(((ContentData)item).getCategoryId());
					ContentListParams.setContentType(((ContentData)item).getContentType());
					ContentListParams.setCategoryID(((ContentData)item).getCategoryId());
					ContentListParams.setCategoryName(((ContentData)item).getCategoryName());
					// Requests are marked anonymous when no AVS cookie is held; the tag request
					// below decides by whether a user is stored instead.
					if(ServerDataManager.getInstance().getNetworkService().getAvsCookie() != null){
						ContentListParams.setAnonymous(false);
					}else{
						ContentListParams.setAnonymous(true);
					}
					// The hit count comes from the array property, while tag requests use the wall
					// property.
					ContentListParams.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.array.hits"));
					ContentListParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
					ContentListParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
					ContentListParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());

					ServerDataManager.getInstance().requestGetArrayContentList(ContentListParams);
				}else if(item.getContentType().equalsIgnoreCase("NEWS")){
					ServerDataManager.getInstance().requestGetArrayContentListNEWS((ContentData)item);
				}else if(item.getContentType().equalsIgnoreCase("LOG_TAG")){
					GetTagArrayContentListParams TagArrayContentListParams = new GetTagArrayContentListParams();
					TagArrayContentListParams.setIsTagCall(true);
					TagArrayContentListParams.setTagId(((TagData)item).getTagId());
					TagArrayContentListParams.setChannel(Constants.CHANNEL);
					TagArrayContentListParams.setTagName(((TagData)item).getTagName());
					TagArrayContentListParams.setCallerPageId(ServerDataManager.getInstance().getDataModel().getCallerPageId());
					TagArrayContentListParams.setCallerPage(ServerDataManager.getInstance().getDataModel().getCallerPage());
					TagArrayContentListParams.setCallerPageName(ServerDataManager.getInstance().getDataModel().getCallerPageName());
					TagArrayContentListParams.setHits(ServerDataManager.getInstance().getDataModel().getIntegerProperty("app.homepages.wall.hits"));
					TagArrayContentListParams.setCategoryId(((TagData)item).getCategoryId());
					if(ServerDataManager.getInstance().getDataModel().getUser() != null){
						TagArrayContentListParams.setAnonymous(false);
					}else{
						TagArrayContentListParams.setAnonymous(true);
					}
					ServerDataManager.getInstance().requestGetTagArrayContentList(TagArrayContentListParams);
				}
			}
		}
		// The record is stored even when no list was found, so a later bind of this view fails the
		// reuse check and runs the full path again.
		convertView.setTag(infoContainer);
		return convertView;
	}



	/**
	 * Sets the strip height from dimension resources. Tablets use the array element height,
	 * vertical or horizontal; phones use the news container height for NEWS, and otherwise the
	 * small grid or horizontal poster height. isVertical has no effect for phone news rows.
	 */
	public void forceHeight(String contentType, boolean isVertical, View container) {
		if(InfinityApplication.getInstance().isTablet()) {
			container.getLayoutParams().height = (int) context.getResources().getDimension(isVertical ? 
					R.dimen.content_array_element_height : R.dimen.content_array_element_horizontal_height);
		} else {
			if(!contentType.equalsIgnoreCase("NEWS"))
			{
				if(isVertical) {
					container.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.poster_small_height_grid);
				} else {
					container.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.horizontal_poster_small_height);
				}
			}
			else {
				container.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.news_container_height_home);
			}
		}
	}

	public ArrayList<GenericData> getData() {
		return data;
	}

	/**
	 * The new type only reaches strips built on later getView calls, which notifyDataSetChanged
	 * triggers; rows that return through the reuse shortcut keep the strip they already had.
	 */
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the contents of the copied list and the rows drawn from the list passed to super.
	 */
	public void updateData(ArrayList<GenericData> dataUpdate){
		// Refills the copy returned by getData first and then the base adapter's list from that
		// copy, so both hold the same items in the same order.
		data.clear();
		data.addAll(dataUpdate);
		clear();
		addAll(data);
		notifyDataSetChanged();
	}


}
