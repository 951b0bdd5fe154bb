/*
 * Shows each new drawable through a two-layer TransitionDrawable that cross-fades from a
 * transparent placeholder to the new image. An AsyncTask builds the transition in doInBackground.
 * onPostExecute then installs it through superSetImageDrawable and starts it. With FADE_DURATION
 * at 0 the fade finishes at once, so the new image simply replaces the placeholder. If building
 * fails, the exception is logged and transition stays null. The view is then cleared, and the
 * exception from startTransition is swallowed.
 */
package it.mediaset.premiumplay.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * Se arriva una nuova immagine fa partire l'animazione di c_fadeno
 * 
 */
public class LoadFadeImageView extends ImageView {
    
    private Context mContext;
    /**
     * A duration of 0 makes startTransition jump straight to the second layer.
     */
    private static final int FADE_DURATION = 0;

    private int placeholderDefaultResId = android.R.color.transparent;

    public LoadFadeImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LoadFadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoadFadeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Uses the superclass setter so that construction does not start an AsyncTask through the
        // override.
        super.setImageResource(placeholderDefaultResId);
    }

    /**
     * Set quando si setta una variazione c_dell'immagine
     * 
     * @param drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Each call starts its own task, and the last transition installed wins.
        new AsyncTask<Drawable, Void, Void>() {

            TransitionDrawable transition;

            @Override
            protected Void doInBackground(Drawable... params) {
                try {
                    Drawable[] arrayDrawable = new Drawable[2];
                    // The first layer is always the placeholder resource, not whatever image was
                    // on screen before.
                    arrayDrawable[0] = mContext.getResources().getDrawable(placeholderDefaultResId);
                    arrayDrawable[1] = params[0];

                    transition = new TransitionDrawable(arrayDrawable);
                    // With cross-fade on, the placeholder fades out while the new drawable fades
                    // in, instead of the new one being drawn over it.
                    transition.setCrossFadeEnabled(true);

                } catch (Exception ex) {
                    Log.d("setImageDrawable_EXC", ex.getMessage() + "___" + ex.getStackTrace());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    superSetImageDrawable(transition);
                    transition.startTransition(FADE_DURATION);

                } catch (Exception e) {

                }
            }
        }.execute(drawable);
    }

    /**
     * Calls ImageView's implementation directly. Going through the overridden setImageDrawable
     * would start another task for the transition itself.
     */
    protected void superSetImageDrawable(TransitionDrawable transitionDrawable) {
        super.setImageDrawable(transitionDrawable);
    }

    public void setDefaultImageResource(int defaultImageRes) {
        // Changes only what is shown now. placeholderDefaultResId, the first layer of later
        // transitions, stays transparent.
        super.setImageResource(defaultImageRes);

    }

}
