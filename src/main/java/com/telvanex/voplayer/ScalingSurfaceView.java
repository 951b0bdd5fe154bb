/*
 * Computes letterbox or crop padding so that a video of known size and pixel aspect ratio can be
 * placed inside a parent area of known size. setParentDisplayArea stores the area and reruns
 * changeDisplayMode with the stored mode and video size, so the padding follows layout changes.
 * changeDisplayMode stores the mode and video size and recomputes all four paddings, which callers
 * read back through the getters. This class only stores the padding values and never applies them
 * to itself, and its lifecycle hooks only log.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.telvanex.common.VOLogger;

final class ScalingSurfaceView extends SurfaceView {
    private static String TAG = "VOSurfaceViewMediaCodec";

    /**
     * Parent display area in pixels; it stays zero until setParentDisplayArea is first called.
     */
    private int width = 0,height = 0;
    private int paddingBottom = 0,paddingTop = 0,paddingLeft = 0,paddingRight = 0;
    /**
     * -1 means no video size is known yet; changeDisplayMode ignores non-positive sizes, so a
     * resize that arrives before any video only stores the area.
     */
    private int videoWidth = -1,videoHeight = -1;
    /**
     * Horizontal stretch applied to videoWidth, where 1 means square pixels; it must be set before
     * changeDisplayMode runs to affect the result.
     */
    private float pixelAspectRatio = 1;
    /**
     * Mode 0 fits with bars, mode 2 fills and crops, and any other value gives no padding; the
     * mode is kept across calls.
     */
    private int mode = 0;

    protected ScalingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected final int getVideoPaddingBottom(){
        return this.paddingBottom;
    }

    protected final void setPixelAspectRatio(float pixelAspectRatio) {
        this.pixelAspectRatio = pixelAspectRatio;
    }

    /**
     * Passes the stored mode and video size back into changeDisplayMode, so the padding is
     * recomputed for the new area without the caller knowing the video.
     */
    protected final void setParentDisplayArea(int width, int height) {
        VOLogger.logMethod(TAG, "setParentDisplayArea mMode=" + this.mode + ", w=" + width + ", h=" + height);
        this.width = width;
        this.height = height;

        //For resizing
        changeDisplayMode(this.mode, this.videoWidth, this.videoHeight);
    }

    /**
     * A negative displayMode keeps the current mode, so callers can update only the video size; a
     * non-positive width or height leaves every field, the mode included, unchanged.
     */
    protected final void changeDisplayMode(int displayMode, int videoWidth, int videoHeight) {
        VOLogger.logMethod(TAG, "changeDisplayMode START mode=" + displayMode +
                ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", mWidth=" + this.width + ", mHeight=" + this.height +
                ", mVideoPixelAspectRatio =" + this.pixelAspectRatio);

        if (videoWidth > 0 && videoHeight > 0) {
            if (displayMode >= 0) {
                this.mode = displayMode;
            }

            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;

            // width of the video scaled by its pixel aspect ratio
            int actualVideoWidth = (int)(this.videoWidth * this.pixelAspectRatio);
            // compute paddings based on display mode
            switch (this.mode) {
                // The cross-multiplied comparison tests whether the area is wider than the video
                // without dividing; e.g. area 1920x1080 and video 1440x1080 at ratio 1 gives
                // 2073600 > 1555200, so left = (1920 - 1440)/2 = 240 on each side, using integer
                // division.
                case 0: // fit inside window with same aspect ratio
                    if ((this.width * this.videoHeight) > (this.height * actualVideoWidth)) {
                        // compute horizontal paddings to get margins filled with "black bars"
                        this.paddingTop = 0;
                        this.paddingBottom = 0;
                        this.paddingLeft = (this.width - ((actualVideoWidth * this.height) / this.videoHeight)) / 2;
                        this.paddingRight = this.paddingLeft;

                    } else {
                        // compute vertical paddings to get margins filled with "black bars"
                        this.paddingTop = (this.height - ((this.width * this.videoHeight) / actualVideoWidth)) / 2;
                        // Example: area 1080x1080 and video 1920x1080 give top = (1080 -
                        // 1166400/1920)/2 = (1080 - 607)/2 = 236, split equally above and below.
                        this.paddingBottom = this.paddingTop;
                        this.paddingLeft = 0;
                        this.paddingRight = 0;
                    }
                    break;
                // The comparison is reversed from mode 0, so the side that overflows gets the
                // padding, and that padding is negative; e.g. area 1920x1080 and video 1440x1080
                // give top = (1080 - 1440)/2 = -180, so 180 px extend past each edge.
                case 2: // fill window with same aspect ratio
                    if ((this.height * actualVideoWidth) > (this.width * this.videoHeight)) {
                        this.paddingTop = 0;
                        this.paddingBottom = this.paddingTop;
                        // The product is computed in double and cast to int before the integer
                        // halving.
                        this.paddingLeft = (int) (this.width - (double) actualVideoWidth * this.height / this.videoHeight) / 2;
                        this.paddingRight = this.paddingLeft;
                    } else {
                        // keep full width, align center
                        this.paddingTop = (int) (this.height - (double) this.width * this.videoHeight / actualVideoWidth) / 2;
                        this.paddingBottom = this.paddingTop;
                        this.paddingLeft = 0;
                        this.paddingRight = this.paddingLeft;
                    }

                    break;
                // Any unknown mode clears every padding, so the video uses the whole area.
                default: // no padding
                    this.paddingTop = 0;
                    this.paddingBottom = 0;
                    this.paddingLeft = 0;
                    this.paddingRight = 0;
                    break;
            }

            VOLogger.d(TAG, "changeDisplayMode END mPaddingTop=" + paddingTop + ", mPaddingBottom=" + paddingBottom +
                    ", mPaddingLeft=" + paddingLeft + ", mPaddingRight=" + paddingRight);
        }
    }

    protected final int getVideoPaddingTop(){
        return this.paddingTop;
    }
    protected final int getVideoPaddingLeft(){
        return this.paddingLeft;
    }
    protected final int getVideoPaddingRight(){
        return this.paddingRight;
    }

    /**
     * Asks the holder to size the surface from the layout again, dropping any fixed buffer size;
     * it is skipped when there is no holder.
     */
    protected final void updateSizeFromLayout() {
        if(this.getHolder() != null) {
            this.getHolder().setSizeFromLayout();
        }
    }

    /**
     * The lifecycle hooks only log and change no state.
     */
    public final void onCreate() {
        VOLogger.v(TAG, "onCreate");
    }

    public final void onDestroy() {
        VOLogger.v(TAG, "onDestroy");
    }

    public final void onPause() {
        VOLogger.v(TAG, "onPause");
    }

    public final void onResume() {
        VOLogger.v(TAG, "onResume");
    }
}
