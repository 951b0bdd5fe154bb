package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * Package-private, so only this package supplies the animations that ShowcaseView uses.
 */
interface AnimationFactory {

    /**
     * Animate the {@link ShowcaseView} to new coordinates
     *
     * @param showcaseView the ShowcaseView to animate
     * @param point        the new location
     */
    void animateTargetToPoint(ShowcaseView showcaseView, Point point);

    /**
     * Fade in the {@link ShowcaseView}
     * @param view             the ShowcaseView
     * @param durationMillis   the duration of the fade
     * @param animationStartListener on start listener
     */
    void fadeInView(View view, long durationMillis, AnimationStartListener animationStartListener);

    /**
     * Fade out the {@link ShowcaseView}
     * @param view             the ShowcaseView
     * @param durationMillis   the duration of the fade
     * @param animationEndListener on finish listener
     */
    void fadeOutView(View view, long durationMillis, AnimationEndListener animationEndListener);

    /**
     * Passed to fadeInView and called once the fade begins.
     */
    public interface AnimationStartListener {

        /**
         * Called when the animation has started
         */
        void onAnimationStart();
    }

    /**
     * Passed to fadeOutView and called once the fade has ended.
     */
    public interface AnimationEndListener {

        /**
         * Called when the animation has finished
         */
        void onAnimationEnd();
    }
}
