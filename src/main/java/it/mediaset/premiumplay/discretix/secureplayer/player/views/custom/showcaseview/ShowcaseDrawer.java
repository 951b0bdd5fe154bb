/*
 * Declares a drawing contract: erase a showcase from a Bitmap buffer, draw one into it at a point
 * and scale, and copy the buffer to a Canvas. It also sets colours and reports sizes and the
 * blocked radius.
 */
package it.mediaset.premiumplay.discretix.secureplayer.player.views.custom.showcaseview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

interface ShowcaseDrawer {

    void erase(Bitmap bitmapBuffer);

    void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier);

    void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer);

    void setShowcaseColour(int color);

    void setBackgroundColour(int backgroundColor);

    float getBlockedRadius();

    int getShowcaseWidth();

    int getShowcaseHeight();


}
