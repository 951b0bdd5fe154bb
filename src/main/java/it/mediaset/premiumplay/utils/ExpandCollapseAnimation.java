/*
 * Animates a view's layout height. A view that starts GONE or INVISIBLE expands from 0 to the
 * resource height m_expanded_height, and a visible one collapses from that height to
 * mCollapsedHeight. The start visibility recorded in the constructor fixes the direction for the
 * whole run, and a hidden view is made visible at height 0 so the first frame grows from nothing.
 * The last frame settles the final height and visibility.
 */
package it.mediaset.premiumplay.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import it.mediaset.premiumplay.InfinityApplication;
import it.mediaset.premiumplay.R;

public class ExpandCollapseAnimation extends Animation {
	private View mAnimatedView;
	private int mExpandedHeight;
	/**
	 * Never reassigned in this class, so collapsing always ends in the branch that hides the view
	 * as GONE.
	 */
	private int mCollapsedHeight = 0;	
	private int mStartVisibility;

	public ExpandCollapseAnimation(View view, int duration) {	    
		setDuration(duration);
		mAnimatedView = view;
		mExpandedHeight = InfinityApplication.getInstance().getResources().getInteger(R.integer.m_expanded_height);
		InfinityApplication.log.d("height Header :" + mAnimatedView.getLayoutParams().height);
		mStartVisibility = mAnimatedView.getVisibility();

		if ((mStartVisibility == View.GONE) || (mStartVisibility == View.INVISIBLE)) {
			mAnimatedView.setVisibility(View.VISIBLE);
			mAnimatedView.getLayoutParams().height = 0;
		}
	}

	/**
	 * Returns the height already in v's layout params, which can be a layout constant such as
	 * WRAP_CONTENT (-2) rather than pixels.
	 */
	public static int setHeightForWrapContent(Activity activity, View v) {	    
	    return v.getLayoutParams().height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		if (interpolatedTime < 1.0f) {    		
			// Calculating the new height, and setting it
			if ((mStartVisibility == View.GONE) || (mStartVisibility == View.INVISIBLE)) {
				// With an expanded height of 300 at interpolatedTime 0.4 this gives 0 + 120 = 120
				// when expanding, and 300 - 120 = 180 when collapsing.
				mAnimatedView.getLayoutParams().height = mCollapsedHeight + (int)((mExpandedHeight - mCollapsedHeight) * interpolatedTime);
			} else {			
				mAnimatedView.getLayoutParams().height = mExpandedHeight - (int)((mExpandedHeight - mCollapsedHeight) * interpolatedTime);
			}						
			// Invalidating the layout, making us see the changes we made
			mAnimatedView.requestLayout();	
		} else {													
			if ((mStartVisibility == View.GONE) || (mStartVisibility == View.INVISIBLE)) {
				mAnimatedView.getLayoutParams().height = mExpandedHeight;				
				mAnimatedView.requestLayout();				
			} else {											
				if (mCollapsedHeight == 0) {
					mAnimatedView.getLayoutParams().height = 0;
					mAnimatedView.setVisibility(View.GONE);					
					mAnimatedView.requestLayout();					
					// Restores the expanded height after the view is hidden, so its layout params
					// do not keep the 0 used to finish the collapse.
					mAnimatedView.getLayoutParams().height = mExpandedHeight;								
				} else {
					mAnimatedView.getLayoutParams().height = mCollapsedHeight;
					mAnimatedView.setVisibility(View.INVISIBLE);					
					mAnimatedView.requestLayout();					
				}
			}
		}
	}	       
}
