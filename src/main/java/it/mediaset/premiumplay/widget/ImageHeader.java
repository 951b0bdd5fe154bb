/*
 * Shows header images in a ViewPager with one dot per page, and can advance the pages on its own
 * every 2500 ms. setData hands the header list to the inner pager adapter and rebuilds the dots.
 * startTimer jumps to a position and schedules the first advance on a Handler. While
 * timerIsStarted is true, onPageSelected schedules each later advance. Dragging cancels the
 * pending advance and lifting the finger reschedules it. stopTimer returns the current position
 * for a later startTimer, and taps on a page reach the OnImageHeaderListener.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.mediaset.premiumplay.Constants;
import it.mediaset.premiumplay.MyConstants;
import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.data.ServerDataManager;
import it.mediaset.premiumplay.data.model.GenericData;
import it.mediaset.premiumplay.listener.OnImageHeaderListener;

import java.util.ArrayList;

public class ImageHeader extends FrameLayout {

	private static final int HEADER_UPDATE_TIME_MILLIS = 2500;

	private ViewPager viewPager;
	private ViewGroup dotsContainer;
	private OnImageHeaderListener listener;
	private boolean timerIsStarted;
    private int mCurrentHeaderPosition;
    private Handler mHandler;
	private Runnable mScrollHeaderTask;
    private ImageHeaderPagerAdapter mHeaderPagerAdapter;

    
    public ImageHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageHeader(Context context) {
		super(context);
		init(context);
	}
	

	private void init(Context context) {
		inflate(context, R.layout.image_header, this);

        // The task moves one page and never reposts itself; the onPageSelected callback that
        // follows posts the next advance while the timer runs.
        mScrollHeaderTask = new Runnable() {
			@Override
			public void run() {
                // Update the ViewPager position
                mCurrentHeaderPosition++;
                // past the last header (or invalid position): restart from the first one without animation
                if (mCurrentHeaderPosition < 0 || mCurrentHeaderPosition == mHeaderPagerAdapter.getCount()) {
                    // Example with three headers: from position 2 the counter reaches 3, which
                    // equals getCount, so the pager jumps back to page 0 without animation instead
                    // of sliding back across every page.
                    mCurrentHeaderPosition = 0;
					viewPager.setCurrentItem(mCurrentHeaderPosition, false);
				} else {
					viewPager.setCurrentItem(mCurrentHeaderPosition, true);
				}
			}
		};
		
		
		dotsContainer = (ViewGroup)findViewById(R.id.image_header_dots_container);
		viewPager = (ViewPager)findViewById(R.id.image_header_viewpager);
		// Up to 10 pages on each side of the current one stay instantiated; pages are never
		// recycled, and checkNumberViewLoaded counts the pages held in the pager.
		viewPager.setOffscreenPageLimit(10);
		mHeaderPagerAdapter = new ImageHeaderPagerAdapter();
		viewPager.setAdapter(mHeaderPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
	            //save last selected header position
	            mCurrentHeaderPosition = position;
	            refreshDots(position);
				// Rescheduling on every page change, whether from the task or from a swipe, keeps
				// the cycle going and restarts the 2500 ms wait after a manual swipe.
				if(timerIsStarted) startScrollingHeaders();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				try{
					// Once a drag has moved more than 15 pixels, the parent is asked not to
					// intercept the touch, so the swipe stays with the pager; any exception here
					// is printed and ignored.
					if(positionOffsetPixels>15) {
						viewPager.getParent().requestDisallowInterceptTouchEvent(true);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging cancels the pending advance and lifting the finger reschedules it while the timer runs.
				// Returning false lets the pager still handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					stopScrollingHeaders();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP && timerIsStarted) {
					startScrollingHeaders();
				}
				return false;
			}
		});
      
	}

	/**
	 * Set all headers, populate the pager adapter and create the page indicator dots.
	 * @param mHeaders headers to show
	 */
	public void setData(ArrayList<GenericData> mHeaders) {
		// A null list is ignored, leaving the current headers and dots in place.
		if(mHeaders != null) {
			if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ImageHeader - setData()");
			// The adapter keeps this very list rather than a copy, so reset clears the caller's
			// list as well.
			mHeaderPagerAdapter.setHeaders(mHeaders);
			mHeaderPagerAdapter.notifyDataSetChanged();
			
			dotsContainer.removeAllViews();
			// Dots are created only for two or more headers, and they have no image until
			// refreshDots runs from onPageSelected or startTimer.
			if(mHeaderPagerAdapter.getCount() > 1) {
				dotsContainer.setVisibility(View.VISIBLE);
				for(int i=0; i<mHeaderPagerAdapter.getCount(); i++) {
					ImageView dot = new ImageView(getContext());	
			        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			        lp.leftMargin = (int)getContext().getResources().getDimension(R.dimen.padding_small);
			        lp.rightMargin = (int)getContext().getResources().getDimension(R.dimen.padding_small);
			        dot.setLayoutParams(lp);
					dotsContainer.addView(dot);
				}
			}
			else {
				dotsContainer.setVisibility(View.GONE);
			}
		}

	}

	public void setOnImageHeaderSelectionListener(OnImageHeaderListener listener) {
		this.listener = listener;
	}
	
	private void refreshDots(int position) {
		// Assumes one dot per header, in page order; only the dot whose index matches position
		// gets the selected glyph, and with a single header there are no dots to update.
		for(int i=0; i<dotsContainer.getChildCount(); i++) {
			ImageView dot = ((ImageView)dotsContainer.getChildAt(i));
			dot.setImageResource(i==position ? R.drawable.infinity_carousel_item_selected_glyph : R.drawable.infinity_carousel_item_glyph);
		}
	}
	
	/**
	 * Reset headers and pager data.
	 */
	public void reset() {
		if(MyConstants.LOG_IS_ENABLED) Log.v("MyTag", "ImageHeader - reset()");
		// Only the header list is emptied; the dots stay until the next setData rebuilds them.
		if(mHeaderPagerAdapter!=null && mHeaderPagerAdapter.getCount() > 0) {
			mHeaderPagerAdapter.getHeaders().clear();
			mHeaderPagerAdapter.notifyDataSetChanged();
		}
	}
	
    private void startScrollingHeaders() {
    	// The Handler is created on first use and bound to the calling thread's looper; removing
    	// any queued task before posting keeps at most one advance pending.
    	if(mHandler==null) mHandler = new Handler();
    	else mHandler.removeCallbacks(mScrollHeaderTask); 
    	mHandler.postDelayed(mScrollHeaderTask, HEADER_UPDATE_TIME_MILLIS);
    }

	private void stopScrollingHeaders() {
    	if(mHandler!=null)mHandler.removeCallbacks(mScrollHeaderTask); 
    }
	
	public void startTimer(int lastCurrentHeaderPosition) {
		// Stopping first clears timerIsStarted, so an onPageSelected caused by the setCurrentItem
		// below schedules nothing. startScrollingHeaders then posts the single advance, and the
		// flag is raised last.
		stopTimer();
    	this.mCurrentHeaderPosition = lastCurrentHeaderPosition;
		viewPager.setCurrentItem(lastCurrentHeaderPosition, false);
    	refreshDots(lastCurrentHeaderPosition);
    	startScrollingHeaders();
		timerIsStarted = true;
	}

	/**
	 * Returns last position. Start again via startTimer(lastPosition)
	 */
	public int stopTimer() {
    	stopScrollingHeaders();
		timerIsStarted = false;
		return mCurrentHeaderPosition;
	}
	
	public boolean timerIsStarted() {
		return timerIsStarted;
	}

	
	/**
	 * Adapter for ViewPager: won't recycle item, so don't scroll too much or have a lot of memory.
	 *
	 */
	private class ImageHeaderPagerAdapter extends PagerAdapter {

		private ArrayList<GenericData> mHeaders = new ArrayList<>();

		public ImageHeaderPagerAdapter() {
		}

		private ArrayList<GenericData> getHeaders() {
			return mHeaders;
		}

		private void setHeaders(ArrayList<GenericData> mHeaders) {
			this.mHeaders = mHeaders;
		}

		@Override
		public int getCount() {
			return mHeaders == null ? 0 : mHeaders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup imageHeaderPage = null;
			// With no headers, no page is built and null is returned, which destroyItem accepts.
			if(mHeaders!=null && mHeaders.size()>0) {

				LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				imageHeaderPage = (ViewGroup) mLayoutInflater.inflate(R.layout.image_header_page, container, false);
				final GenericData header = mHeaders.get(position);

				// header background image
				LoadFadeImageView image = (LoadFadeImageView)imageHeaderPage.findViewById(R.id.image_header_imageview);
				image.setDefaultImageResource(R.drawable.infinity_placeholder_image_header);

				String contentId = String.valueOf(header.getContentId());
				// The header image is requested from ServerDataManager by the header's content id,
				// drawn over the placeholder set just above.
				ServerDataManager.getInstance().getImage(image, contentId, Constants.PARAMS_IMAGE_SERVICE.HEADER);

				imageHeaderPage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
	        			if(listener!=null) listener.onImageHeaderSelected(header);	
					}
				});

				container.addView(imageHeaderPage);
				checkNumberViewLoaded(container);
			}
			return imageHeaderPage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(object != null)
				container.removeView((View) object);
		}

		private void checkNumberViewLoaded(ViewGroup container) {
			// Fires onAllImagesHeaderLoaded when the pager holds as many pages as there are
			// headers; it counts pages added, not image downloads.
			if(container.getChildCount() == mHeaders.size() && listener != null){
				listener.onAllImagesHeaderLoaded();
			}
		}

	}



}
