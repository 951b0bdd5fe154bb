/*
 * Shows one titled row of content. setAdapter asks a ContentArrayAdapter for item views and adds
 * at most MAX_CONTENT entries to the inherited elementsContainer. When the adapter holds more
 * items than fit, the row ends with a "more" element. setContentData and setTagData set the title
 * and the row height. Taps on items, on the more element and on the title are forwarded to an
 * OnContentArrayInteractionListener. The hide-more and player flags are read only inside
 * setAdapter, so they have to be set before it is called.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.ContentArrayAdapter;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.ContentData;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.listener.OnContentArrayInteractionListener;

/**
 * Custom view which contains a limited number of items and a "more" item. 
 * It receives a ContentArrayAdapter as ListAdapter, data is then populated calling getView() on it.
 */
public class ContentArray extends Array {
	
	/**
	 * Read from the server data model and parsed once, when the class is first initialized; a
	 * value that is not a decimal integer makes that initialization fail.
	 */
	private static final int MAX_CONTENT = Integer.parseInt(ServerDataManager.getInstance().getDataModel().getStringProperty("app.homepages.array.hits"));

	private ContentData contentData;
	private TagData tagData;
	private ContentArrayAdapter adapter;
	private OnContentArrayInteractionListener listener;
	private boolean hideTitle;
	private boolean hideMoreElement = false;
	private boolean isForPlayer = false;
	
	public ContentArray(Context context) {
		super(context);
	}

	public ContentArray(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentArray(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContentData getContentData() {
		return contentData;
	}

	/**
	 * A null argument keeps the previous contentData and title and only resets the height to the
	 * vertical size. Content of type COLLECTION_NODE gets the horizontal element height, and any
	 * other type gets the vertical one.
	 */
	public void setContentData(ContentData contentData) {
		boolean isVertical = true;
		if(contentData != null) {
			this.contentData = contentData;
			if(contentData.getContentTitle()==null || contentData.getContentTitle().length()==0) {
				// no content title: fall back to the category name
				setTitle(contentData.getCategoryName());
			} else {
				setTitle(contentData.getContentTitle());
			}
			isVertical = !contentData.getContentType().equals("COLLECTION_NODE");
			forceHeight(isVertical);
		} else {
			forceHeight(isVertical);
		}
	}
	
	public void forceHeight(boolean isVertical) {
		// Writes the height into the container's existing LayoutParams, so elementsContainer must
		// already carry params, as it does after inflation.
		elementsContainer.getLayoutParams().height = (int) getResources().getDimension(isVertical ? R.dimen.content_array_element_height : R.dimen.content_array_element_horizontal_height);
	}

	public TagData getTagData() {
		return tagData;
	}
	
	public void setTagData(TagData tag) {
		// Expects a non-null tag, since it reads the tag's name; unlike setContentData, the height
		// here is always the vertical one.
		tagData = tag;
			setTitle(tagData.getTagName());
			elementsContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.content_array_element_height);
	}

	public void setTagContentData(TagData tag) {
		// Changes only the title; tagData and the row height stay as they were.
		setTitle(tag.getTagName());
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	public void setHideTitle(boolean hideTitle) {
		this.hideTitle = hideTitle;
		// The count shares the title's visibility, so hiding the title also hides the " (n)" text.
		titleTextView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
		numberTextView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
	}

	
    public ContentArrayAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ContentArrayAdapter adapter) {
        this.adapter = adapter;
        numberTextView.setText("");
        // Old views are dropped first, so each call rebuilds the row from scratch, and a null
        // adapter leaves the row empty.
        elementsContainer.removeAllViews();
        if(adapter !=null) {
        	// Shows the full adapter size, not the number of views actually added to the row.
        	numberTextView.setText(" (" + adapter.getCount() + ")");
        	// Example with MAX_CONTENT 5: three items give three item views. Exactly five items
        	// give five views and no more element. Eight items give four item views, and then the
        	// last slot becomes the more element. If hideMoreElement or isForPlayer is set, that
        	// slot stays empty and only four views appear.
        	for(int i=0; i<Math.min(adapter.getCount(), MAX_CONTENT); i++) {
        		// add each single content
        		if((i < MAX_CONTENT-1 || adapter.getCount() == MAX_CONTENT)) {
        			if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ContentArray -> setAdapter() -> getView(1)");
        			View v = adapter.getView(i, null, scrollView);
                	final GenericData content = (GenericData)adapter.getItem(i);
        			v.setOnClickListener(new OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					// The list passed on is read from the adapter field at tap time, while
        					// the item is the one captured for this position.
        					if(listener!=null) listener.onContentSelected(ContentArray.this.adapter.getData(), content);
        				}
        			});
        			elementsContainer.addView(v);
        		} else {
        			// add MORE item
        			if(adapter.getCount() > MAX_CONTENT && !hideMoreElement && !isForPlayer) {
            			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        				View v = inflater.inflate(R.layout.content_array_more_element, elementsContainer, false);
            			v.setOnClickListener(new OnClickListener() {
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

	public void setOnContentArrayInteractionListener(OnContentArrayInteractionListener onContentArrayInteractionListener) {
		this.listener = onContentArrayInteractionListener;	
		// Both the title and the count report taps as onTitleClicked; the listener is checked at
		// tap time, so setting it to null later silences every callback.
		titleTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null) listener.onTitleClicked();
			}
		});
		numberTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null) listener.onTitleClicked();
			}
		});
	}
	
	
	public boolean isHideMoreElement() {
		return hideMoreElement;
	}

	public void setHideMoreElement(boolean hideMoreElement) {
		this.hideMoreElement = hideMoreElement;
	}
	
	public void setIsForPlayer(boolean isForPlayer) {
		this.isForPlayer = isForPlayer;
	}


}
