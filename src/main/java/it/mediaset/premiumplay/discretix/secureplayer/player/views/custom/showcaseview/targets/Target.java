package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview.targets;

import android.graphics.Point;

/**
 * Something a ShowcaseView can point at: a point in screen coordinates.
 */
public interface Target {

    Point getPoint();
}
