/*
 * Fills a container supplied by the caller with views from a ContentArrayAdapter. It follows the
 * same cap and "more" element rule as ContentArray, but has no title or count of its own. The
 * constructor takes the Context used for resources and the inflater, the container, and the scroll
 * view that getView receives as its parent. setContentData or setTagData size the container, and
 * setAdapter replaces all of its children.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;

public class ContentItemArray {
	
	/**
	 * Parsed once, when the class is initialized; a value that is not a decimal integer makes that
	 * initialization fail.
	 */
	private static final int MAX_CONTENT = Integer.parseInt(ServerDataManager.getInstance().getDataModel().getStringProperty("app.homepages.array.hits"));

	private ContentData contentData;
	private TagData tagData;
	private ContentArrayAdapter adapter;
	private OnContentArrayInteractionListener listener;
	private boolean hideTitle;
	
	Context context;
	protected ViewGroup elementsContainer;
	protected HorizontalScrollView scrollView;
	

	public ContentItemArray(Context context, ViewGroup elementsContainer, HorizontalScrollView scrollView) {
		super();
		this.elementsContainer = elementsContainer;
		this.context = context;
		this.scrollView = scrollView;
	}

	public ContentData getContentData() {
		return contentData;
	}

	/**
	 * A null argument keeps the old contentData and sets the vertical height; COLLECTION_NODE
	 * content switches the container to the horizontal height.
	 */
	public void setContentData(ContentData contentData) {
		boolean isVertical = true;
		if(contentData != null) {
			this.contentData = contentData;
			isVertical = !contentData.getContentType().equals("COLLECTION_NODE");
			forceHeight(isVertical);
		} else {
			forceHeight(isVertical);
		}
	}
	
	public void forceHeight(boolean isVertical) {
		// Only the height inside the container's existing LayoutParams changes, so the container
		// passed to the constructor must already carry params.
		elementsContainer.getLayoutParams().height = (int) context.getResources().getDimension(isVertical ? R.dimen.content_array_element_height : R.dimen.content_array_element_horizontal_height);
	}

	public TagData getTagData() {
		return tagData;
	}
	
	public void setTagData(TagData tag) {
		tagData = tag;
			elementsContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.content_array_element_height);
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	

	
    public ContentArrayAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ContentArrayAdapter adapter) {
        this.adapter = adapter;
        elementsContainer.removeAllViews();
        if(adapter !=null) {
        	// With MAX_CONTENT 5 and seven items, indexes 0 to 3 become item views and index 4
        	// becomes the more element. With exactly five items, index 4 is an ordinary item,
        	// because the count equals the cap.
        	for(int i=0; i<Math.min(adapter.getCount(), MAX_CONTENT); i++) {
        		// add each single content
        		if((i < MAX_CONTENT-1 || adapter.getCount() == MAX_CONTENT)) {
        			View v = adapter.getView(i, null, scrollView);
        			if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ContentItemArray -> setAdapter() -> getView(2)");
                	final GenericData content = (GenericData)adapter.getItem(i);
        			v.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					// The item handed to the listener is the one captured for this index
        					// when the view was built.
        					if(listener!=null) listener.onContentSelected(ContentItemArray.this.adapter.getData(), content);
        				}
        			});
        			elementsContainer.addView(v);
        		} 
        		else {
        			// add MORE item
        			if(adapter.getCount() > MAX_CONTENT) {
            			// Here the more element depends only on the item count; no hide or player
            			// flag is consulted.
            			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        				View v = inflater.inflate(R.layout.content_array_more_element, elementsContainer, false);
            			v.setOnClickListener(new View.OnClickListener() {
            				@Override
            				public void onClick(View v) {
            					if(listener!=null) listener.onMoreClicked();
            				}
            			});
            			elementsContainer.addView(v);
        			}
        		}
        	}
        }
    }
}
