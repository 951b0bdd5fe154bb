/*
 * Computes the point on each call, so it follows the view's current position and size.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

/**
 * Points at the centre of a view, in screen coordinates.
 */
public class ViewTarget implements Target {

    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        // Integer halves: a view at (100,200) that is 51 wide and 40 high gives (125,220).
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }
}
