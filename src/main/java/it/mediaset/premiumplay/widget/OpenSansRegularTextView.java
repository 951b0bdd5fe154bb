package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The menu's name for GeometricMediumTextView: a property-bound text view in OpenSans Regular.
 */
public class OpenSansRegularTextView extends GeometricMediumTextView {

	public OpenSansRegularTextView(Context context) {
		super(context);
	}

	public OpenSansRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpenSansRegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
