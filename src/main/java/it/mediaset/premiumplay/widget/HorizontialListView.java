package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the views its adapter makes, laid out like widget.Array's element
 * container. The row is rebuilt whenever the adapter's data changes, and a tap on an element
 * reports its position to the item click listener (with no AdapterView).
 */
public class HorizontialListView extends HorizontalScrollView {

	private LinearLayout elementsContainer;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontialListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		elementsContainer = new LinearLayout(context);
		elementsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(elementsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	private void populate() {
		elementsContainer.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View v = adapter.getView(i, null, elementsContainer);
			if (v == null) {
				continue;
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
					}
				}
			});
			elementsContainer.addView(v);
		}
	}
}
