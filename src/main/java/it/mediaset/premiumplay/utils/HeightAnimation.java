package it.mediaset.premiumplay.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another, like ExpandCollapseAnimation but
 * between the two given heights and without touching visibility.
 */
public class HeightAnimation extends Animation {
	private View mAnimatedView;
	private int mFromHeight;
	private int mToHeight;

	public HeightAnimation(View view, int duration, int fromHeight, int toHeight) {
		setDuration(duration);
		mAnimatedView = view;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// With 100 to 300 and t = 0.25, this sets 150.
		mAnimatedView.getLayoutParams().height = mFromHeight + (int) ((mToHeight - mFromHeight) * interpolatedTime);
		mAnimatedView.requestLayout();
	}
}
