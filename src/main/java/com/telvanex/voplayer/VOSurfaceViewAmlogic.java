/*
 * Places a video layer over this view's on-screen area through native calls, sizing it by display
 * mode (fit, stretch or crop) and by the video size and pixel aspect ratio. Surface callbacks
 * reset the layer to the view's full bounds, and changeDisplayMode recomputes it from the same
 * refreshed screen coordinates. getSurfaceCoordinates fills mLeft, mTop, mWidth and mHeight, which
 * every positioning path reads. The black screen policy read when the surface is created is held
 * in mSavedBlackScreenPolicy and written back when the surface is destroyed.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvanex.common.VOLogger;

class VOSurfaceViewAmlogic extends SurfaceView implements SurfaceHolder.Callback {

    private static String TAG = "VOSurfaceViewAmlogic";
    
    private boolean  mEnabled  = true;
    private int      mTop      = 0;
    private int      mLeft     = 0;
    private int      mWidth    = 0;
    private int      mHeight   = 0;
    /**
     * 0 fits, 1 stretches and 2 crops in changeDisplayMode; any other value falls to the default
     * branch.
     */
    private int      mDisplayMode = 0;
    /**
     * Values at or below 0.1 count as unset: the stored screen mode is reused and the video width
     * is not scaled.
     */
    private float    mVideoPixelAspectRatio = 1.0f;
    private int      mVideoWidth   = 0;
    private int      mVideoHeight  = 0;
    private int      mScreenMode   = 0;
    /**
     * Holds the policy in force before setDefaultDisplayMode forces it to 1, so surfaceDestroyed
     * can restore it.
     */
    int      mSavedBlackScreenPolicy = 0;
    
    protected final void changeDisplayMode(final int mode, final int videoWidth, final int videoHeight)
    {
        VOLogger.d(TAG, "changeDisplayMode: mode=" + mode + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight);
        // Ratios within 0.98..1.02 give screen mode 0 and anything else gives 1, so 1.5 gives 1
        // and 1.0 gives 0; with an unset ratio the last stored mode is kept.
        int screenMode = mScreenMode;
        if (0.1 < mVideoPixelAspectRatio) {
            screenMode = ((mVideoPixelAspectRatio < 0.98) || (1.02 < mVideoPixelAspectRatio))? 1 : 0;
            mScreenMode = screenMode;
        }
        VOLogger.d(TAG, "changeDisplayMode: screenMode=" + screenMode + ", ratio=" + mVideoPixelAspectRatio);
        _set_screen_mode(screenMode);
        // Coordinates are refreshed on each call because the view may have moved or resized since
        // the last layout.
        getSurfaceCoordinates();

        // With a zero or negative video size only the screen mode and coordinates are updated and
        // no position is set.
        if (videoWidth > 0 && videoHeight > 0) 
        {
            // A negative mode keeps the previous display mode while still applying the new video
            // size.
            if (mode >= 0) {
                mDisplayMode = mode;
            }
            // The width is scaled to square pixels, so 720 wide at ratio 1.25 becomes 900.
            mVideoWidth  = (0.1 < mVideoPixelAspectRatio) ? (int)(videoWidth * mVideoPixelAspectRatio) : videoWidth;
            mVideoHeight = videoHeight;
            VOLogger.d(TAG, "changeDisplayMode: mVideoWidth" + mVideoWidth + ", mVideoHeight=" + mVideoHeight + ", mVideoPixelAspectRatio=" + mVideoPixelAspectRatio);
            switch (mDisplayMode)
            {
                case 1: // stretch
                {
                    _set_virtual_position(mLeft, mTop, mWidth, mHeight);
                    VOLogger.d(TAG, "changeDisplayMode STRETCH: mLeft=" + mLeft + ", mTop=" + mTop + ", mWidth=" + mWidth + ", mHeight=" + mHeight);
                    break;
                }
                case 0: // fit
                {
                    // Cross-multiplying compares aspect ratios without division; a 1920x1080 view
                    // with 1440x1080 video takes this branch, giving newWidth 1440 and newLeft
                    // mLeft + 240 (pillarbox).
                    if ((mWidth * mVideoHeight) > mVideoWidth * mHeight)
                    {
                        int newWidth  = (mVideoWidth * mHeight / mVideoHeight);
                        int newLeft   = mLeft + ((mWidth - newWidth) / 2);
                        _set_virtual_position(newLeft, mTop, newWidth, mHeight);
                        VOLogger.d(TAG, "changeDisplayMode FIT1: newXPosition=" + newLeft + ", mTop=" + mTop + ", newWidth=" + newWidth + ", mHeight=" + mHeight);
                    }
                    else
                    {
                        // A 1920x1080 view with 1920x800 video lands here: newHeight 800 and
                        // newTop mTop + 140 (letterbox); integer division truncates odd
                        // remainders.
                        int newHeight = (mVideoHeight * mWidth / mVideoWidth);
                        int newTop    = mTop + ((mHeight - newHeight) / 2);
                        _set_virtual_position(mLeft, newTop, mWidth, newHeight);
                        VOLogger.d(TAG, "changeDisplayMode FIT2: mLeft=" + mLeft + ", newYPosition=" + newTop + ", mWidth=" + mWidth + ", newHeight=" + newHeight);
                    }
                    break;
                }   
                case 2: // crop
                {
                    // Crop enlarges the video past the view. A view 1920x1080 with video 1440x1080
                    // gives heightDelta (1440 - 1080) / 2 = 180, so top is moved up by 180 and
                    // height becomes 1440.
                    if ((mWidth * mVideoHeight) > (mVideoWidth * mHeight))
                    {
                        int heightDelta = (mVideoHeight * mWidth / mVideoWidth - mHeight) / 2;
                        _set_virtual_position(mLeft, mTop - heightDelta, mWidth, mHeight + 2 * heightDelta);
                        VOLogger.d(TAG, "changeDisplayMode STRETCH1: left=" + mLeft + ", top=" + (mTop - heightDelta) + ", width=" + mWidth + ", height=" + (mHeight + 2 * heightDelta));
                    }
                    else
                    {
                        // A 1920x1080 view with 1920x800 video gives widthDelta (2592 - 1920) / 2
                        // = 336, so the layer starts 336 left of the view and is 2592 wide.
                        int widthDelta  = (mVideoWidth  * mHeight / mVideoHeight - mWidth) / 2;
                        _set_virtual_position(mLeft - widthDelta, mTop, mWidth + 2 * widthDelta, mHeight);
                        VOLogger.d(TAG, "changeDisplayMode STRETCH2: left=" + (mLeft - widthDelta) + ", top=" + mTop + ", width=" + (mWidth + 2 * widthDelta) + ", height=" + mHeight);
                    }
                    break;
                }
                default:
                {
                    // An unknown display mode falls back to the full view bounds and also forces
                    // black screen policy 1.
                    setDefaultDisplayMode();
                    VOLogger.d(TAG, "changeDisplayMode DEFAULT");
                    break;
                }   
            }
            
        }
    }
    
    /**
     * Only stores the ratio; it takes effect on the next changeDisplayMode call.
     */
    protected final void setVideoPixelAspectRatio(float ratio)
    {
        VOLogger.d(TAG, "setVideoPixelAspectRatio: " + ratio);
        mVideoPixelAspectRatio = ratio;
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        VOLogger.d(TAG, "surfaceChanged");
        // Any size change resets the layer to the full view, discarding a fit or crop position
        // until changeDisplayMode runs again.
        setDefaultDisplayMode();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VOLogger.d(TAG, "surfaceCreated");
        // The current policy must be read before setDefaultDisplayMode overwrites it with 1.
        mSavedBlackScreenPolicy = _get_black_screen_policy();
        setDefaultDisplayMode();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VOLogger.d(TAG, "surfaceDestroyed");
        // Screen mode goes back to 0 and the saved policy is restored so the settings do not
        // outlast this surface.
        _set_screen_mode(0);
        _set_black_screen_policy(mSavedBlackScreenPolicy);
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
    
    /**
     * Covers the whole view with the video layer and sets black screen policy 1.
     */
    private void setDefaultDisplayMode() {
        getSurfaceCoordinates();
        _set_virtual_position(mLeft, mTop, mWidth, mHeight);
        _set_black_screen_policy(1);
        VOLogger.d(TAG, "setDefaultDisplayMode: mLeft=" + mLeft + ", mTop=" + mTop + ", mWidth=" + mWidth + ", mHeight=" + mHeight);
    }
    
    /**
     * Converts the view's drawing rectangle to screen coordinates by adding its on-screen
     * location, since the native positioning uses absolute positions.
     */
    private void getSurfaceCoordinates()
    {
        Rect drawingRect = new Rect();
        getDrawingRect(drawingRect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        mLeft   = drawingRect.left + location[0];
        mTop    = drawingRect.top  + location[1];
        mWidth  = drawingRect.width();
        mHeight = drawingRect.height();
        VOLogger.d(TAG, "getSurfaceCoordinates: location[0]=" + location[0] + ", location[1]=" + location[1]);
        VOLogger.d(TAG, "getSurfaceCoordinates: drawingRect.left=" + drawingRect.left + ", drawingRect.top=" + drawingRect.top + ", drawingRect.width=" + drawingRect.width() + ", drawingRect.height=" + drawingRect.height());
        VOLogger.d(TAG, "getSurfaceCoordinates: mLeft=" + mLeft + ", mTop=" + mTop + ", mWidth=" + mWidth + ", mHeight=" + mHeight);
    }
    
    private native void _set_virtual_position(final int x, final int y, final int width, final int height);
    private native void _set_black_screen_policy(final int value);
    private native int  _get_black_screen_policy();
    private native void _set_screen_mode(final int value);
    
    /**
     * Registering as the holder callback is what delivers the surface events handled above.
     */
    protected VOSurfaceViewAmlogic(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }
}
