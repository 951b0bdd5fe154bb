package it.mediaset.premiumplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import it.mediaset.premiumplay.activity.DetailActivity;
import it.mediaset.premiumplay.widget.RatingView;

/** Steps of the detail tests: open a detail as a user taps it, read its stars; the shared steps are in Steps and AppStart. */
final class DetailSteps {

    private DetailSteps() {
    }

    /** Taps the tile of a content (its view carries the content as tag) and builds the detail it starts. */
    static DetailActivity openDetail(Activity from, int contentId) throws Exception {
        AppStart.runStartedServices();
        return Robolectric.buildActivity(DetailActivity.class, Steps.tapTile(from, contentId)).setup().get();
    }

    static int starsShowing(RatingView rating, int resId) {
        int n = 0;
        for (int i = 0; i < rating.getChildCount(); i++) {
            if (shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId() == resId) {
                n++;
            }
        }
        return n;
    }
}
