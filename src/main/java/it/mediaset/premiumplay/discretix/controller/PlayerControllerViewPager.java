/*
 * ViewPager for the player controls that splits touches in two. Touches inside the area above the
 * bottom bar, on page 0 or on page 1 with the view animator hidden, are intercepted and reported
 * as empty-area touches. Other touches go to normal pager handling. Dragging between pages works
 * only for gestures whose down event the touch interface accepted.
 */
package it.mediaset.premiumplay.discretix.controller;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.mediaset.premiumplay.R;

/**
 * custom ViewPager for player management
 *
 */
public class PlayerControllerViewPager extends ViewPager {
	
	private PlayerControllerTouchInterface touchInterface;
	/**
	 * Screen bounds as left, right, top and bottom, computed on the first intercepted event and
	 * never refreshed; the bottom excludes the bar height, e.g. a 1080x600 view at (0,100) with a
	 * 120 px bar gives x 0–1080 and y 100–580, edges excluded.
	 */
	private int[] touchTransparentRegion;
	private boolean isTablet;
	private boolean validDrag;
	
	public PlayerControllerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		isTablet = getResources().getBoolean(R.bool.isTablet);
	}

	public PlayerControllerViewPager(Context context) {
		super(context);
	}
	
	public void setCustomViewTouchInterface(PlayerControllerTouchInterface touchInterface) {
		this.touchInterface = touchInterface;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchTransparentRegion == null) {
			touchTransparentRegion = new int[4];
			int [] location = new int[2];
			getLocationOnScreen(location);
			touchTransparentRegion[0] = location[0];
			touchTransparentRegion[1] = location [0]+getWidth();
			touchTransparentRegion[2] = location[1];
			touchTransparentRegion[3] = location[1]
					+ getHeight()
					- (int) getResources()
							.getDimension(
									R.dimen.player_controller_bottom_bar_height);

		}
		
		
		
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();
		
		int currentItem = getCurrentItem();
		if (touchTransparentRegion[0]<rawX &&
				touchTransparentRegion[1] > rawX && 
				touchTransparentRegion[2] < rawY && 
				touchTransparentRegion[3] > rawY &&
				(currentItem == 0 || (currentItem == 1 && findViewById(R.id.player_controller_viewanimator).getVisibility() != View.VISIBLE))) {
			if (touchInterface != null) {
				touchInterface.onTouchOnEmptyArea();
			}
		} else {
			// validDrag is set on each down event outside the region; with no touch interface it
			// keeps its value from the last gesture.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (touchInterface != null && touchInterface!= null)
					validDrag = touchInterface.isInSensibleArea(getCurrentItem(),ev.getRawX(),ev.getRawY());
			}
			return super.onInterceptTouchEvent(ev);
		}
		// Returning true intercepts the touch, so child views do not receive it.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * Move events are consumed here unless the gesture started in a sensible area.
		 */
		if (event.getAction() == MotionEvent.ACTION_MOVE && !validDrag) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
}
