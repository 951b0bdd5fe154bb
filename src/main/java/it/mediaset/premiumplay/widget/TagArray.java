/*
 * Vertical layout that wraps tag views from a TagArrayAdapter into rows no wider than a given
 * width. setAdapter rebuilds everything. It inflates a row, packs items into it left to right by
 * measured width until the next one would not fit, adds the row, and repeats until all items are
 * placed. A click on a tag passes the adapter's item, cast to TagData, to the listener set by
 * setOnTagArrayInteractionListener.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.adapter.TagArrayAdapter;
import it.mediaset.premiumplay.data.model.TagData;
import it.mediaset.premiumplay.listener.OnTagArrayInteractionListener;

public class TagArray extends LinearLayout {
    private TagArrayAdapter adapter;
    private OnTagArrayInteractionListener listener;

    public TagArray(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    public TagArray(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagArray(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Fills the parent's width and wraps the stacked rows in height.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TagArrayAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagArrayAdapter adapter, int width) {
        this.adapter = adapter;
        // Old rows are dropped before rebuilding. A null adapter leaves the view empty.
        removeAllViews();
        if (adapter!= null) {
            int i = 0;
            while(i < adapter.getCount()) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is false, so the row gets this layout's params but is only added at
                // the end of the inner loop.
                ViewGroup row = (ViewGroup)inflater.inflate(R.layout.tag_array_row, this, false);
                int currentRowLength = 0;
                boolean rowIsFull = false;
                while(!rowIsFull && i < adapter.getCount()) {
                    if (MyConstants.LOG_IS_ENABLED) {Log.v("MyTag", "TagArray -> setAdapter() -> getView(6)");}
					// A final copy of i, so each click handler reports its own position.
					final int index = i;
                    // With a null convertView the adapter creates a fresh view for every item, and
                    // nothing is recycled.
                    View itemView = adapter.getView(i, null, row);
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The listener is read at click time, so it can be set after
                                // setAdapter.
                                listener.onTagSelected((TagData)adapter.getItem(index));
                            }
                        }
                    });
                    // The row is not laid out yet and its width and height are 0. With UNSPECIFIED
                    // the size is ignored anyway, so the measured width is the tag's own preferred
                    // width.
                    itemView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.UNSPECIFIED));
                    // a tag wider than the row still gets a row of its own
                    if (itemView.getMeasuredWidth() + currentRowLength < width || currentRowLength == 0) {
                        // Example with width 300 and tags of 120, 150 and 80: 120 fits (total
                        // 120), then 150 fits (270 < 300), then 350 is not below 300. The row
                        // closes and the 80 tag starts the next row. Because the test is strict, a
                        // tag that fills the width exactly still moves down.
                        row.addView(itemView);
                        currentRowLength += itemView.getMeasuredWidth();
                        i++;
                    } else {
                        // i is not advanced, so the same item is retried on a fresh row. There
                        // currentRowLength is 0 and the item is always accepted, which lets the
                        // loop end. A width of 0 or less puts each tag on its own row.
                        rowIsFull = true;
                    }
                }
                // Every row added here holds at least one tag.
                addView(row);
            }
        }
    }

    public void setOnTagArrayInteractionListener(OnTagArrayInteractionListener onTagArrayInteractionListener) {
        listener = onTagArrayInteractionListener;
    }
}
