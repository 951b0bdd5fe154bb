/*
 * A LinearLayout that inflates R.layout.array into itself and keeps references to its title,
 * count, horizontal scroller and element container, so that subclasses can fill them. All three
 * constructors end in init, so these child views exist before any setter runs.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.mediaset.premiumplay.R;

public class Array extends LinearLayout {

	protected Context context;
	protected TextView titleTextView;
	protected TextView numberTextView;
	protected HorizontalScrollView scrollView;
	protected ViewGroup elementsContainer;
	
	public Array(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Array(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Array(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		// Using this view as the root attaches the layout's views as children, which is what lets
		// the findViewById calls below resolve them.
		inflate(context, R.layout.array, this);
		titleTextView = (TextView)findViewById(R.id.array_title);
		numberTextView = (TextView)findViewById(R.id.array_number);
		scrollView = (HorizontalScrollView)findViewById(R.id.array_hscrollview);
		elementsContainer = (ViewGroup)findViewById(R.id.array_elements_container);
	}
	
	public void resetScroll() {
	}
	
    public void setTitle(String title) {
        titleTextView.setText(title);
    }
	
}
