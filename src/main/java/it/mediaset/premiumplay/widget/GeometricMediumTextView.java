/*
 * An InfinityTextView whose init swaps in the OpenSans-Regular.ttf typeface from TypeFaceProvider
 * after each constructor, skipping that lookup in layout preview.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class GeometricMediumTextView extends InfinityTextView {

	public GeometricMediumTextView(Context context) {
		super(context);
		init();
	}

	public GeometricMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GeometricMediumTextView(Context context, AttributeSet attrs, int defStyle) {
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
