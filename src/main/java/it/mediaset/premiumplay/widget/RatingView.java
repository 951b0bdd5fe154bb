/*
 * Row of five star ImageViews that shows a 0–5 rating in half-star steps. The rating is doubled
 * and rounded to "units": star i shows half when 2i+1 ≤ units and full when 2i+2 ≤ units.
 * isTablet, from R.bool.isTablet, selects the tablet or phone icon set. setDimension picks small,
 * medium or big icons for that set only. setRating uses whichever set applies, while the *Phone
 * methods always use phone icons and can add "stroke" stars. Call setDimension before drawing a
 * rating, because it does not redraw stars already shown.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.mediaset.premiumplay.R;
import it.mediaset.premiumplay.listener.OnRateListener;

public class RatingView extends LinearLayout {

    /**
     * Values 0–2 index the icon arrays below. Any other value passed to setDimension throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int DIMENSION_SMALL = 0;
    public static final int DIMENSION_MEDIUM = 1;
    public static final int DIMENSION_BIG = 2;

    /**
     * Number of stars added in init, and the highest value setOnRateListener reports.
     */
    private static final int MAX_RATING = 5;

    private OnRateListener listener;
    // Variabili per i tablet
    private int iconOnResId;
    private int iconHalfResId;
    private int iconOffResId;
    // Variabili per i Phone
    private int iconOnResIdPhone;
    private int iconHalfResIdPhone;
    private int iconOffResIdPhone;
    private int iconStrokeResIdPhone;

    private int[] iconOnResIds = {R.drawable.infinity_movie_star_full, R.drawable.infinity_movie_star_medium_full, R.drawable.infinity_movie_star_big_full};
    private int[] iconHalfResIds = {R.drawable.infinity_movie_star_half, R.drawable.infinity_movie_star_medium_half, R.drawable.infinity_movie_star_big_half};
    private int[] iconOffResIds = {R.drawable.infinity_movie_star_empty, R.drawable.infinity_movie_star_medium_empty, R.drawable.infinity_movie_star_big_empty};

    private int[] iconOnResIdsPhone = {R.drawable.infinity_movie_star_full_phone, R.drawable.infinity_movie_star_medium_full_phone, R.drawable.infinity_movie_star_big_full_phone};
    private int[] iconHalfResIdsPhone = {R.drawable.infinity_movie_star_half_phone, R.drawable.infinity_movie_star_medium_half_phone, R.drawable.infinity_movie_star_big_half_phone};
    /**
     * The small and medium phone empty stars reuse the tablet drawables. Only the big one has its
     * own phone version.
     */
    private int[] iconOffResIdsPhone = {R.drawable.infinity_movie_star_empty, R.drawable.infinity_movie_star_medium_empty, R.drawable.infinity_movie_star_big_empty_phone};
    private int[] iconStrokeResIdsPhone = {R.drawable.infinity_movie_star_stroke_phone, R.drawable.infinity_movie_star_medium_stroke_phone, R.drawable.infinity_movie_star_big_stroke_phone};
    /**
     * Must be set before setDimension runs, because setDimension fills only the selected set.
     */
    private boolean isTablet = false;

    public RatingView(final Context context) {
        super(context);
        init();
    }

    public RatingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // indico se sono su tablet
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Runs after isTablet is read, so the right set gets the small icons that the empty stars
        // below use.
        setDimension(DIMENSION_SMALL);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        for(int i = 0; i < MAX_RATING; i++) {
            ImageView starView = new ImageView(getContext());
            starView.setImageResource(isTablet ? iconOffResId : iconOffResIdPhone);
            addView(starView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A click on star i reports i + 1, so values run from 1 to 5. The listener field is read at
     * click time, and a later call replaces it for all stars.
     */
    public void setOnRateListener(final OnRateListener onRateListener) {
        listener = onRateListener;
        for(int i = 0; i < getChildCount(); i++) {
            // A per-iteration final copy, so each click handler keeps its own value.
            final int rating = i + 1;
            ((ImageView)getChildAt(i)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onRate(rating);
                }
            });
        }
    }

    /**
     * Updates only the selected set's ids. Stars already on screen keep their icons until the next
     * set* call.
     */
    public void setDimension(int dimension) {
        if (isTablet) {
            iconOnResId = iconOnResIds[dimension];
            iconHalfResId = iconHalfResIds[dimension];
            iconOffResId = iconOffResIds[dimension];

        } else {
            iconOnResIdPhone = iconOnResIdsPhone[dimension];
            iconHalfResIdPhone = iconHalfResIdsPhone[dimension];
            iconOffResIdPhone = iconOffResIdsPhone[dimension];

            iconStrokeResIdPhone = iconStrokeResIdsPhone[dimension];
        }
    }

    public void setRating(final double rating) {
        // Example: 3.7 gives round(7.4) = 7 units. Stars 0–2 are full (2, 4, 6 ≤ 7), star 3 is
        // half (7 ≤ 7 but 8 > 7), and star 4 is empty. Zero or negative values show all empty
        // stars, and 5 or more shows all full.
        int intRating = (int) Math.round(rating * 2);
        if (isTablet) {
            for(int i = 0; i < getChildCount(); i++) {
                ((ImageView)getChildAt(i)).setImageResource(iconOffResId);
                // Checks run from empty to half to full, so each later match overwrites the icon
                // set just before.
                if (i * 2 + 1 <= intRating) {
                    ((ImageView)getChildAt(i)).setImageResource(iconHalfResId);
                }
                if (i * 2 + 2 <= intRating) {
                    ((ImageView)getChildAt(i)).setImageResource(iconOnResId);
                }
            }
        } else {
            for(int i = 0; i < getChildCount(); i++) {
                ((ImageView)getChildAt(i)).setImageResource(iconOffResIdPhone);
                if (i * 2 + 1 <= intRating) {
                    ((ImageView)getChildAt(i)).setImageResource(iconHalfResIdPhone);
                }
                if (i * 2 + 2 <= intRating) {
                    ((ImageView)getChildAt(i)).setImageResource(iconOnResIdPhone);
                }
            }
        }
    }

    /**
     * Shows the new vote over the old one, always with phone icons. Half steps come from the new
     * vote, full old steps become stroke, and full new steps overwrite the stroke. Example: rating
     * 2 and oldVote 4 give units 4 and 8. Stars 0–1 are full, stars 2–3 are stroke, and star 4 is
     * empty. An odd old half step shows nothing.
     */
    public void setRatingPhone(final double rating, final double oldVote) {
        int oldRating = (int) Math.round(oldVote * 2);
        int intRating = (int) Math.round(rating * 2);

        for(int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setImageResource(iconOffResIdPhone);
            if (i * 2 + 1 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconHalfResIdPhone);
            }
            // Placed after the half check, so a new half star inside the old vote's full range
            // shows as stroke.
            if (i * 2 + 2 <= oldRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconStrokeResIdPhone);
            }
            if (i * 2 + 2 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconOnResIdPhone);
            }
        }
    }

    /**
     * Like setRatingDonePhone, except that full steps use the stroke icon: 3 gives three stroke
     * stars and two empty.
     */
    public void setUserRatingDonePhone(final double rating) {
        int intRating = (int) Math.round(rating * 2);

        for(int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setImageResource(iconOffResIdPhone);
            if (i * 2 + 1 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconHalfResIdPhone);
            }
            if (i * 2 + 2 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconStrokeResIdPhone);
            }
        }
    }

    /**
     * Identical to the phone branch of setRating, but it uses phone icons even on a tablet.
     */
    public void setRatingDonePhone(final double rating) {
        int intRating = (int) Math.round(rating * 2);

        for(int i = 0; i < getChildCount(); i++) {
            ((ImageView)getChildAt(i)).setImageResource(iconOffResIdPhone);
            if (i * 2 + 1 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconHalfResIdPhone);
            }
            if (i * 2 + 2 <= intRating) {
                ((ImageView)getChildAt(i)).setImageResource(iconOnResIdPhone);
            }
        }
    }

    /**
     * The loop starts at index 1, so the first star keeps its padding and only stars 2–5 get the
     * given values.
     */
    public void setPaddingTablet(int left, int top, int rigth, int bottom) {
        for(int i = 1; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setPadding(left, top, rigth, bottom);
        }
    }
}
