/*
 * An InfinityTextView that, outside layout preview, sets its typeface to the OpenSans-Regular.ttf
 * face returned by TypeFaceProvider; in preview the provider is never called.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class GeometricBoldCondensedTextView extends InfinityTextView {

	public GeometricBoldCondensedTextView(Context context) {
		super(context);
		init();
	}

	public GeometricBoldCondensedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GeometricBoldCondensedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if(!isInEditMode()) {
	 		Typeface face = TypeFaceProvider.getTypeFace(getContext(), "OpenSans-Regular.ttf");
	        setTypeface(face);
		}
	}
 
	
}
