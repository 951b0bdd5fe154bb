/*
 * A RelativeLayout that stacks the player's video views (a VOSurfaceViewOpenGL, a MediaCodec
 * ScalingTextureView or ScalingSurfaceView, and an optional VOSurfaceViewAmlogic) under subtitle,
 * fingerprint and info overlays. Callers create a view with createSurfacePlayer and then pick one
 * with reconfigureSurfaceLayouts. The picked view is shown full size, while unused ones are hidden
 * or squeezed to a 2x1 transparent area. Surface readiness goes back to the caller by dispatching
 * numbered messages on the caller's Handler. Display mode, video size and pixel aspect ratio are
 * stored here, forwarded to the active video view, and reused by updateSubtitleRendering to fit
 * subtitles to the visible picture. Window flags are applied only when the context is an Activity.
 */
package com.telvanex.voplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.common.VOLibraryLoader;
import com.telvanex.common.VOLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class VOSurfaceView extends RelativeLayout {

    // =========================================== Variables =================================================
    
    private String logTag = "VOSurfaceView";

    /**
     * Shared by every instance and incremented once per construction, so successive log tags read
     * VOSurfaceView#0, VOSurfaceView#1 and so on.
     */
    private static int instanceCount = 0;
    
    /**
     * Cast to Activity whenever a window flag is set; with any other Context those casts throw
     * ClassCastException, which is caught and logged.
     */
    private Context context = null;
    
    /**
     * Reused when constructing each child SurfaceView, so the children get the same XML attributes
     * as this layout.
     */
    private AttributeSet attributeSet = null;
    
    /**
     * At most one of these video views is driven at a time. The dispatch in changeDisplayMode and
     * refreshChildViews checks them in a fixed order: Amlogic first, then the texture view, then
     * the surface view.
     */
    private VOSurfaceViewAmlogic amlogicSurface = null;
    /**
     * Typed as View but always built as a ScalingTextureView, which is why its users cast it
     * before calling scaling methods.
     */
    private View textureViewCodec = null;
    private VOSurfaceViewOpenGL openGLSurface = null;
    private ScalingSurfaceView surfaceViewCodec = null;
    private SurfaceView overlaySurface = null;
    private SurfaceView baseSurface = null;
    /**
     * Guards the one-time creation of overlaySurface in initialize.
     */
    private boolean overlayBuilt = false;
    
    private Bitmap fingerprintBitmap = null;
    private ImageView fingerprintView = null;
    private TextView playerInfoView = null;

    /**
     * Cleared when the GL surface is deselected, so that an outer onResume cannot wake a GL
     * surface that another video view has replaced.
     */
    private boolean glResumeAllowed = true;  
    
    /**
     * Holds the SurfaceTexture last reported to the handler. While it is non-null, the
     * size-changed and updated callbacks stop re-reporting, and onSurfaceTextureDestroyed asks
     * TextureView to keep the texture.
     */
    private Object savedSurfaceTexture = null;

    private int videoWidth;
    private int videoHeight;
    /**
     * Stays -1 only until the constructor calls updateScreenSize, which overwrites it with the
     * default display's metrics.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    private int screenDpi = 1;
    private float screenDensity = 1.0f;
    /**
     * 0 is the fit mode according to the log text in updateSubtitleRendering; any other value
     * removes the subtitle padding.
     */
    private int displayMode;
    private float pixelAspectRatio = 1.0f;

    // Subtitle
    private boolean uiOnTop = false;
    /**
     * Kept so that CSS set before the subtitle web view exists can be applied when
     * setupSubtitleViews creates that view.
     */
    private String subtitleCss = null;
    /**
     * Vertical subtitle inset in pixels, recomputed on each updateSubtitleRendering; setUIOnTop
     * compares it against 50.
     */
    private int subtitlePadding = 0;
    
    /**
     * Maintained by onAttachedToWindow and onDetachedFromWindow and read by isSurfaceValid.
     */
    private boolean attachedToWindow = false;
    private boolean secureSurface = true;
    
    // ==+== builder
    public VOSurfaceView(Context context) {
        // The constructor runs through initialize, so both constructors build the overlay and base
        // surfaces immediately.
        super(context);
        initialize(context, null);
        VOLogger.d(logTag, "Constructor done, " + this);
    }
    public VOSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
        VOLogger.d(logTag, "Constructor done, " + this);
    }

    // ===========================================  Initialisation functions ============================
    /**
     * Common initialisation called by the constructors
     * 
     * @param ctx
     *            application context
     * @param attrs
     *            attribute set
     */
    private void initialize(Context ctx, AttributeSet attrs) {
        // The post-increment gives the first instance suffix 0 before the counter moves on.
        logTag = "VOSurfaceView#" + instanceCount++;
        VOLogger.logMethod(logTag, "internalConstruct", ctx, attrs);
        context = ctx;
        attributeSet = attrs;
        // Runs before the subtitle views exist, so the updateSubtitleRendering call inside it
        // returns at its null check.
        updateScreenSize();

        VOLibraryLoader.loadLibraries();
        // Secure output defaults to on only from KitKat upward; the value is later applied by
        // setSecure from createSurfacePlayer and rebuildGLSurface.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
            secureSurface = false;
        else
            secureSurface = true;

        // Always false here because only the constructors call initialize; the flag keeps the
        // overlay from being added twice.
        if (false == overlayBuilt) {
            // add compressed overlay surface
            overlaySurface = new SurfaceView(context, attributeSet) ;
            // Shrinks the overlay to 2 by 1 pixels and makes it transparent. Its holder is what
            // getHolder returns, even though it never shows video.
            compressView(overlaySurface);
            // These callbacks only log; overlay surface events are not forwarded to any handler.
            overlaySurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder p_holder) {
                    VOLogger.d(logTag, "mSVOverlay - callback surfaceCreated");
                }
                @Override
                public void surfaceChanged(SurfaceHolder p_holder, int format, int width, int height) {
                    VOLogger.d(logTag, "mSVOverlay - callback surfaceChanged");
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder p_holder) {
                    VOLogger.d(logTag, "mSVOverlay - callback surfaceDestroyed");
                }
            });
            // Index 0 puts the overlay first in child order. Views added later at index 0,
            // starting with baseSurface, go in front of it in the list.
            addView(overlaySurface, 0);
            overlayBuilt = true;

            // Enabling hardware acceleration on the window needs an Activity context; otherwise
            // the flag has to come from the manifest, as the warning says.
            try {
                VOLogger.d("VOSurfaceView", "internalConstruct set hardware accelerated mode");
                ((Activity) context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            } catch (ClassCastException e) {
                VOLogger.w("VOSurfaceView", "WARNING: the flag hardwareAccelerated cannot be added programmatically, this MUST absolutely be added in manifest");
            }

        }
        // baseSurface is a full-size plain SurfaceView. reconfigureSurfaceLayouts hides it once a
        // video view is selected, and hidePlayerLayouts makes it visible again.
        if (null == baseSurface) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Created with the same attributes as this layout and placed at index 0 in front of
            // the overlay in child order.
            baseSurface = new SurfaceView(context, attributeSet);
            baseSurface.setLayoutParams(params);
            addView(baseSurface, 0);
        }

    }

    // ===========================================  Private functions ===========================================
    /**
     * compress view to a 2x1 transparent area
     * 
     * @param vw
     */
    private void compressView(View vw) {
        VOLogger.d(logTag, "compressView");

        // A view that has never been laid out reports height 0, so new views always get the 2x1
        // params. A view already at height 1 is left as it is.
        if (1 != vw.getHeight()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
            params.width = 2;
            params.height = 1;
            vw.setLayoutParams(params);
            // View.setAlpha exists only from API 11, so on older releases the compressed view
            // stays opaque and relies on its tiny size alone.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                vw.setAlpha(0.0f);
            }
        }
    }
    
    private void handleSurfaceTextureAvailable(Handler handler, Object newSurfaceTexture) {
        VOLogger.d("VOSurfaceView", "handleSurfaceTextureAvailable - newSurfaceTexture = " + newSurfaceTexture);
        
        // The cast needs the stored object to be a SurfaceTexture or null; every caller passes one
        // from a TextureView.
        SurfaceTexture previousST = (SurfaceTexture) savedSurfaceTexture;
        savedSurfaceTexture = newSurfaceTexture;
        // A different non-null texture is only logged. The new one still replaces the saved one
        // and is still announced.
        if (newSurfaceTexture != previousST && previousST != null) {
            VOLogger.w("VOSurfaceView", "handleSurfaceTextureAvailable - surface texture has changed!");
        }

        // dispatchMessage runs the handler's callback synchronously on the calling thread instead
        // of queueing, so the receiver sees savedSurfaceTexture already updated. The payload is
        // null; the receiver has to fetch the texture itself.
        Message msg = handler.obtainMessage(12001, null);
        handler.dispatchMessage(msg);        
    }

    /**
     * restore view to full size and opaque
     * 
     * @param vw
     */
    private void decompressView(View vw) {
        VOLogger.d(logTag, "decompressView");

        // Fresh MATCH_PARENT params replace any earlier ones, including the 2x1 params from
        // compressView.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        vw.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            vw.setAlpha(1.0f);
        }
    }

    /**
     * if bSelected is true, opengl surface will be resumed, else it will be paused
     * 
     * @param bSelected
     *            boolean
     */
    private void selectOpenGLSurface(boolean bSelected) {
        VOLogger.d(logTag, "selectOpenGLSurface bSelected=" + bSelected);

        // true makes the GL view the visible one: the texture view is hidden, the codec surface
        // view is squeezed, and the GL view is expanded and resumed. false pauses and squeezes the
        // GL view without showing anything else.
        if (true == bSelected) {
            glResumeAllowed = true;
            // Hidden rather than removed, so a later reconfigureSurfaceLayouts(1) can make it
            // visible again.
            if (textureViewCodec != null) {
                textureViewCodec.setVisibility(View.INVISIBLE);
            }
            if (surfaceViewCodec != null) {
                compressView(surfaceViewCodec);
            }
            // showVideo is switched before resizing in both branches, so the GL view starts or
            // stops drawing video along with the size change.
            if (openGLSurface != null) {
                openGLSurface.showVideo(true);
                decompressView(openGLSurface);
                openGLSurface.onResume();
            }
        } else {
            if (openGLSurface != null) {
                openGLSurface.showVideo(false);
                compressView(openGLSurface);
                openGLSurface.onPause();
            }
            // Cleared after the pause so that onResume skips the GL view until it is selected
            // again.
            glResumeAllowed = false;
        }
    }

    private void updateScreenSize() {
        // Metrics come from the default display, so the values are full-screen pixels in the
        // current orientation rather than this view's size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        VOLogger.logMethod(logTag, "updateScreenSize mScreenWidth=" + screenWidth + ", mScreenHeight=" + screenHeight + " density= " + screenDensity
                + " dpi density = " + screenDpi);

        // Screen size changes the subtitle text size and margins indirectly through the view size;
        // during construction this returns at once because no subtitle view exists yet.
        updateSubtitleRendering();
    }

    /**
     * internal method to refresh pixel aspect ratio of current view if any
     */
    private void refreshChildViews() {
        VOLogger.logMethod(logTag, "refreshChildView mTextureViewMediaCodec=" + textureViewCodec + ", mSurfaceViewMediaCodec=" + surfaceViewCodec);

        // The parent display area is the smaller of screen and view in each dimension; for
        // example, screen 1080x1920 and view 1080x608 give 1080x608. Before the first layout,
        // getWidth and getHeight are 0, so the area is 0x0.
        if (textureViewCodec != null) {
            ((ScalingTextureView) textureViewCodec).setPixelAspectRatio(pixelAspectRatio);
            ((ScalingTextureView) textureViewCodec).setParentDisplayArea(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));
        } else if (surfaceViewCodec != null) {
            surfaceViewCodec.setPixelAspectRatio(pixelAspectRatio);
            surfaceViewCodec.setParentDisplayArea(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));
        }

        // Removing pending what-0 messages first collapses several refresh requests into a single
        // queued one.
        refreshHandler.removeMessages(0);
        refreshHandler.sendMessage(Message.obtain(null, null));
    }

    private void remeasureAndLayout() {
        // Measures again with EXACTLY specs at the current measured size and lays out at the
        // current bounds. Children added or resized since the last pass are positioned now,
        // without waiting for a requested layout pass.
        this.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
        this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
    }

    /**
     * Bound to the main looper, so child refreshes always run on the UI thread, even when
     * refreshChildViews or changeDisplayMode is called from another thread. Every message is
     * handled the same way, whatever its content.
     */
    protected Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(final Message m) {

            VOLogger.logMethod("VOSurfaceView", "mRefreshHandler mTextureViewMediaCodec=" + textureViewCodec + ", mSurfaceViewMediaCodec=" + surfaceViewCodec);

            // configure child surfaces
            if (textureViewCodec != null) {
                VOLogger.logMethod("VOSurfaceView", "mRefreshHandler mTextureViewMediaCodec w=" + VOSurfaceView.this.getWidth() + ", h="
                        + VOSurfaceView.this.getHeight());                
                VOLogger.logMethod("VOSurfaceView", "mRefreshHandler setPadding MarginLeft=" + ((ScalingTextureView) textureViewCodec).getVideoPaddingLeft() + ", MarginTop="
                        + ((ScalingTextureView) textureViewCodec).getVideoPaddingTop() + ", MarginRight=" + ((ScalingTextureView) textureViewCodec).getVideoPaddingRight()
                        + ", MarginBottom=" + ((ScalingTextureView) textureViewCodec).getVideoPaddingBottom());
                // The padding the scaling view computed around the video is copied onto this
                // layout, so every child, subtitles included, is inset to the same area.
                VOSurfaceView.this.setPadding(((ScalingTextureView) textureViewCodec).getVideoPaddingLeft(),
                        ((ScalingTextureView) textureViewCodec).getVideoPaddingTop(), ((ScalingTextureView) textureViewCodec).getVideoPaddingRight(),
                        ((ScalingTextureView) textureViewCodec).getVideoPaddingBottom());
            } else if (surfaceViewCodec != null) {
                VOLogger.logMethod("VOSurfaceView", "mRefreshHandler mSurfaceViewMediaCodec w=" + VOSurfaceView.this.getWidth() + ", h="
                        + VOSurfaceView.this.getHeight());
                VOLogger.logMethod("VOSurfaceView", "mRefreshHandler setPadding MarginLeft=" + surfaceViewCodec.getVideoPaddingLeft() + ", MarginTop="
                        + surfaceViewCodec.getVideoPaddingTop() + ", MarginRight=" + surfaceViewCodec.getVideoPaddingRight() + ", MarginBottom="
                        + surfaceViewCodec.getVideoPaddingBottom());
                VOSurfaceView.this.setPadding(surfaceViewCodec.getVideoPaddingLeft(), surfaceViewCodec.getVideoPaddingTop(),
                        surfaceViewCodec.getVideoPaddingRight(), surfaceViewCodec.getVideoPaddingBottom());
                
                // Only the surface-view path pushes its size back from the layout after the
                // padding change.
                surfaceViewCodec.updateSizeFromLayout();
            }

            // Runs after the padding is set, so subtitle placement uses the updated view size.
            updateSubtitleRendering();

        }
    };

    /**
     * Sizes and insets the subtitle views to match the part of the view the video fills. It does
     * nothing until setupSubtitleViews has created the web view; after that, subtitleTextView and
     * subtitleImageView are assumed to exist too.
     */
    private void updateSubtitleRendering() {

        if (null == subtitleWebView) {
            VOLogger.e("VOSurfaceView", "updateSubtitleRenderingDisplay OSD disabled");
            return;
        }

        // apply margins only when no hardware decoding is used !
        boolean applyMargins = true;
        // With either MediaCodec view active, refreshHandler already puts the video inset into
        // this layout's padding, so margins are left out here; only the text size is updated.
        if (textureViewCodec != null) {
            VOLogger.d(logTag, "currently in MC-TU mode, no need to resize subtitle rendering");
            applyMargins = false;
        } else if (surfaceViewCodec != null) {
            VOLogger.d(logTag, "currently in MC-TU-SV mode, no need to resize subtitle rendering");
            applyMargins = false;
        }

        subtitlePadding = 0;

        // resized scaled subtitle view dimension
        int viewHeight = this.getHeight();
        // Both dimensions are zero before the first layout, and the ratios below are then computed
        // from zeros.
        int viewWidth = this.getWidth();
        int clipLeftRight = 0;
        int kept_height = 0;

        VOLogger.d(logTag, "updateSubtitleRenderingDisplay surface = " + viewWidth + "x" + viewHeight + " video = " + videoWidth + "x" + videoHeight + "*"
                + pixelAspectRatio);

        // PAY ATTENTION; we should inverse the equation depending if ratio < 1.0 or ratio > 1.0 !!!
        float surfaceRatio = (float) viewHeight / (float) viewWidth ;
        // Height over width; a 1920x1080 view gives 0.5625.
        VOLogger.d(logTag, "updateSubtitleRenderingDisplay surfaceRatio = " + surfaceRatio);

        if ((0 != videoHeight) && (0 != videoWidth)) {

            // Dividing by the pixel aspect ratio turns the stored size into display shape; for
            // 640x480 with ratio 1.0 this gives 0.75. setupSubtitleViews replaces a zero ratio
            // with 1.0 so this division is defined.
            float videoRatio = (videoHeight / (float) videoWidth) / pixelAspectRatio;
            VOLogger.d(logTag, "updateSubtitleRenderingDisplay mVideoRatio = " + videoRatio);

            float ratioHeight = (float) viewHeight / videoHeight;
            float ratioWidth = (float) viewWidth / (videoWidth * pixelAspectRatio);

            float ratio = 1.0f;
            int kept_width;

            // The smaller scale factor is the one that fits the video inside the view. Example:
            // view 1920x1080, video 640x480, ratio 1.0 gives ratioHeight 2.25 and ratioWidth 3.0,
            // so 2.25 is used and the kept area is 1440x1080. Both branches use the same formulas
            // once the ratio is chosen.
            if (ratioHeight < ratioWidth) {
                ratio = ratioHeight;
                kept_width = (int) (videoWidth * ratio * pixelAspectRatio);
                kept_height = (int) (videoHeight * ratio);
            } else {
                ratio = ratioWidth;
                kept_width = (int) (videoWidth * ratio * pixelAspectRatio);
                kept_height = (int) (videoHeight * ratio);
            }

            if (displayMode == 0) {
                VOLogger.d(logTag, "updateSubtitleRenderingDisplay mCurrentDisplayMode = DISPLAY_MODE_FIT");     
                // A video flatter than the view leaves bars above and below, so the vertical
                // padding is set. Otherwise the bars are at the sides. In the 640x480 example,
                // 0.75 is not below 0.5625, so clipLeftRight is (1920 - 1440) / 2 = 240. The
                // halving is integer division done before Math.round.
                if (videoRatio < surfaceRatio) {
                    VOLogger.d(logTag, "updateSubtitleRenderingDisplay mCurrentDisplayMode mVideoRatio < surfaceRatio");
                    subtitlePadding = Math.round((viewHeight - kept_height) / 2);
                } else {
                    VOLogger.d(logTag, "updateSubtitleRenderingDisplay mCurrentDisplayMode mVideoRatio >= surfaceRatio");
                    clipLeftRight = Math.round((viewWidth - kept_width) / 2);
                }
            } else {
                VOLogger.d(logTag, "updateSubtitleRenderingDisplay mCurrentDisplayMode FULLSCREEN_CROPPED or FULLSCREEN_STRETCHED");
                subtitlePadding = 0;
                clipLeftRight = 0;
            }

            // A second example, fitted: view 1080x1920 and video 1920x1080 give kept height 607
            // and vertical padding (1920 - 607) / 2 = 656.
            if (applyMargins) {
                // store modified dependency
                VOLogger.d(logTag, "updateSubtitleRenderingDisplay applyMargins: " + clipLeftRight + ", " + subtitlePadding + ", " + subtitlePadding);
                // The same insets go to all three subtitle views, but the image view gets no top
                // margin because it is bottom-aligned and only needs clearing from the bottom bar
                // and the sides.
                subtitleTextView.setPadding(clipLeftRight, subtitlePadding, clipLeftRight, subtitlePadding);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(clipLeftRight, subtitlePadding, clipLeftRight, subtitlePadding);
                subtitleWebView.setLayoutParams(params);
                RelativeLayout.LayoutParams iparams = (RelativeLayout.LayoutParams) subtitleImageView.getLayoutParams();
                iparams.setMargins(clipLeftRight, 0, clipLeftRight, subtitlePadding);
                subtitleImageView.setLayoutParams(iparams);
                requestLayout();
            }
        }

        // video height mapped to 15 lines, text size forced to 0.85*line size
        float size = (float) (kept_height / 15.0 * 0.85);
        // With a kept height of 1080, the size is 1080 / 15 * 0.85 = 61.2, truncated to 61 pixels.
        // With no known video size, kept_height stays 0 and the text size becomes 0.
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
        
        // Re-applies the stored on-top choice because it depends on the subtitlePadding just
        // recomputed.
        setUIOnTop(uiOnTop);
    }

    // ===========================================  Protected functions ============================
    protected final void setVideoPixelAspectRatio(float ratio) {
        // Only subtitle placement is updated here. Video views receive the new ratio on the next
        // changeDisplayMode or refreshChildViews.
        VOLogger.d(logTag, "setVideoPixelAspectRatio ratio=" + ratio);
        pixelAspectRatio = ratio;        
        updateSubtitleRendering();
    }

    protected final void reconfigureSurfaceLayouts(int surfaceType) {
        // Type 1 selects the MediaCodec texture view, 7 the MediaCodec surface view and 6 the
        // Amlogic view. Whenever the requested view does not exist, surfaceSelected falls back to
        // the OpenGL view. Example: type 7 with no surface view selects GL and turns demo mode
        // off.
        VOLogger.d(logTag, "reconfigureSurfaceLayouts codecType=" + surfaceType);

        try {
            boolean surfaceSelected = false;
            if (1 == surfaceType) {
                if (textureViewCodec != null) {
                    textureViewCodec.setVisibility(View.VISIBLE);
                } else {
                    surfaceSelected = true;
                }
            } else if (7 == surfaceType) {
                // Expanding the surface view to full size is how it is shown, since compressView
                // keeps it visible but tiny.
                if (surfaceViewCodec != null) {
                    decompressView(surfaceViewCodec);
                } else {
                    surfaceSelected = true;
                }
            } else if (6 == surfaceType && amlogicSurface != null) {
                amlogicSurface.setVisibility(View.VISIBLE);
            } else {
                // Any other type, and type 6 without an Amlogic view, also lands here.
                surfaceSelected = true;
            }

            // The base surface is hidden on every call, whichever view is chosen.
            if (baseSurface != null) {
                baseSurface.setVisibility(View.INVISIBLE);
            }
            // Called with false when a hardware view was found, which pauses and squeezes the GL
            // view so it does not cover the hardware output.
            selectOpenGLSurface(surfaceSelected);
            if (surfaceSelected) {
                setDemoMode(false);
            }

            // Posted so that remeasureAndLayout runs on the UI thread after the visibility and
            // size changes above have been applied.
            post(new Runnable() {
                public void run() {
                    remeasureAndLayout();
                }
            });
        } catch (Exception e) {
            VOLogger.e(logTag, "reconfigureSurfaceLayouts - fails: " + e.getLocalizedMessage());
        }
    }

    protected final void setSubtitleViewport(int top, int left) {

        // A no-op until setupSubtitleViews has created the web view.
        if (subtitleWebView != null)
            subtitleWebView.setViewport(top, left);

    }

    protected final void changeDisplayMode(int displayMode, int videoWidth, int videoHeight) {
        // Stores mode and size first, then forwards them to the active video view in the fixed
        // Amlogic, texture, surface priority, and finally refreshes subtitles with the same
        // values.
        VOLogger.d(logTag, "changeDisplayMode " + displayMode + " " + videoWidth + "x" + videoHeight);
        this.displayMode = displayMode;
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;
        // The Amlogic view gets the ratio and mode directly and needs no padding refresh through
        // refreshHandler.
        if (amlogicSurface != null) {
            VOLogger.d(logTag, "changeDisplayMode for mVideoViewAmlogic ratio=" + pixelAspectRatio);
            amlogicSurface.setVideoPixelAspectRatio(pixelAspectRatio);
            amlogicSurface.changeDisplayMode(displayMode, videoWidth, videoHeight);
        } else if (textureViewCodec != null) {
            VOLogger.d(logTag, "changeDisplayMode for mTextureViewMediaCodec");
            ((ScalingTextureView) textureViewCodec).setPixelAspectRatio(pixelAspectRatio);
            ((ScalingTextureView) textureViewCodec).changeDisplayMode(displayMode, videoWidth, videoHeight);

            // The queued refresh later copies the view's new video padding onto this layout;
            // unlike refreshChildViews, pending refreshes are not removed first.
            refreshHandler.sendMessage(Message.obtain(null, null));
        } else if (surfaceViewCodec != null) {
            VOLogger.d(logTag, "changeDisplayMode for mSurfaceViewMediaCodec");
            surfaceViewCodec.setPixelAspectRatio(pixelAspectRatio);
            surfaceViewCodec.changeDisplayMode(displayMode, videoWidth, videoHeight);

            refreshHandler.sendMessage(Message.obtain(null, null));
        }
        // Runs immediately, before the queued refresh has changed the padding.
        updateSubtitleRendering();
    }

    /**
     * Maps a subtitle uid to the type recorded when it was shown, so that a release event knows
     * which view to clear. Created in setupSubtitleViews.
     */
    private HashMap subtitleTypes = null;

    protected final void handleSubtitleEvent(int event, int uid, VOSubtitle vosubtitle) {
        // Event 2100 shows a subtitle and 2200 releases one by uid; any other event only makes
        // sure the subtitle views exist.
        VOLogger.d("VOSurfaceView", "handleSubtitleEvent " + event + " - " + uid);

        // Creates the subtitle views and the type map on the first event, so the map is never null
        // below. The first call also sets displayMode to 0, replacing a mode stored earlier by
        // changeDisplayMode.
        setupSubtitleViews();

        // 2100: subtitle show
        if (2100 == event) {

            // A null subtitle on a show event hides all three subtitle views and records nothing.
            if (vosubtitle != null) {

                // The type is recorded per uid before rendering, and a later show with the same
                // uid overwrites it.
                subtitleTypes.put(uid, vosubtitle.getType());

                if (vosubtitle.getType() == 2) {
                    VOLogger.d("VOSurfaceView", "handleSubtitleEvent - CEA_608");
                    SubtitleFormatter.renderCea608(vosubtitle, this.subtitleTextView);
                    subtitleWebView.setVisibility(View.GONE);
                    subtitleImageView.setVisibility(View.GONE);
                    subtitleTextView.setVisibility(View.VISIBLE);

                } else if (5 == vosubtitle.getType()) {
                    VOLogger.d("VOSurfaceView", "handleSubtitleEvent - Type_DVB");

                    if (subtitleBitmap != null) {
                        subtitleBitmap.recycle();
                        subtitleBitmap = null;
                    }

                    // The bitmap size is the distance between the two corner positions; 720 by 100
                    // needs raw data of at least 720 * 100 * 4 = 288000 bytes.
                    int w = vosubtitle.getSettingsAttributes().getPositionX2() - vosubtitle.getSettingsAttributes().getPositionX1() ;
                    int h = vosubtitle.getSettingsAttributes().getPositionY2() - vosubtitle.getSettingsAttributes().getPositionY1() ;

                    byte[] raw = vosubtitle.getRAWText();

                    // The product is taken in long so that large dimensions cannot overflow int
                    // and slip past the length check. Failing input only hides the image view.
                    if (w <= 0 || h <= 0 || raw == null || (long) w * (long) h * 4L > raw.length) {
                        VOLogger.w("VOSurfaceView", "handleSubtitleEvent - invalid DVB subtitle dimensions " + w + "x" + h);
                        subtitleImageView.setVisibility(View.GONE);
                    } else {
                        subtitleBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                        int pixels = w * h;

                        // wrap shares the subtitle's own byte array, so the edits below change the
                        // raw data in place.
                        ByteBuffer buff = ByteBuffer.wrap(raw);
                        ((Buffer) buff).clear();
                        // Uses absolute get and put, so the buffer position stays at 0 for the
                        // copy. Pixels whose first byte is zero and whose second byte is 0x88 get
                        // their other three bytes set to zero.
                        for (int i = 0; i < pixels; i++) {
                            byte a = buff.get(i * 4 + 0);
                            byte r = buff.get(i * 4 + 1);
                            if (a == 0 && (byte) 0x88 == r) {
                                buff.put(i * 4 + 1, (byte) 0);
                                buff.put(i * 4 + 2, (byte) 0);
                                buff.put(i * 4 + 3, (byte) 0);
                            }
                        }

                        // copyPixelsFromBuffer reads from position 0, and the check above
                        // guarantees enough bytes for w*h four-byte pixels.
                        subtitleBitmap.copyPixelsFromBuffer(buff);

                        // The height follows the width scale of the image view; a 1440-pixel-wide
                        // view and a 720x100 bitmap give height 200. Before the image view is laid
                        // out, its width is 0, so the height becomes 0.
                        double ratio = ((double) subtitleImageView.getWidth() / (double) w);
                        int height = (int) (h * ratio);
                        ViewGroup.LayoutParams dims = subtitleImageView.getLayoutParams();
                        dims.height = height;
                        subtitleImageView.setLayoutParams(dims);

                        subtitleImageView.setImageBitmap(subtitleBitmap);
                        subtitleTextView.setVisibility(View.GONE);
                        subtitleWebView.setVisibility(View.GONE);
                        subtitleImageView.setVisibility(View.VISIBLE);
                    }

                } else if (6 == vosubtitle.getType()) {
                    SubtitleFormatter.RenderedSubtitle rs = SubtitleFormatter.toRenderedSubtitle(vosubtitle);
                    if (null != vosubtitle.getTtmlStylingBuffer()) {
                        String xml = vosubtitle.getTtmlStylingBuffer();
                        subtitleWebView.showStyledSubtitle(uid, rs, xml);
                        VOLogger.d("VOSurfaceView", "handleSubtitleEvent - new TTML subtitle = " + rs.html + ", " + xml);
                    } else {
                        subtitleWebView.showSubtitle(uid, rs);
                        VOLogger.d("VOSurfaceView", "handleSubtitleEvent - new TTML subtitle = " + rs.html);
                    }
                    subtitleTextView.setVisibility(View.GONE);
                    subtitleImageView.setVisibility(View.GONE);
                    subtitleWebView.setVisibility(View.VISIBLE);

                } else {
                    SubtitleFormatter.RenderedSubtitle rs = SubtitleFormatter.toRenderedSubtitle(vosubtitle);
                    subtitleWebView.showSubtitle(uid, rs);
                    subtitleTextView.setVisibility(View.GONE);
                    subtitleImageView.setVisibility(View.GONE);
                    subtitleWebView.setVisibility(View.VISIBLE);
                    VOLogger.d("VOSurfaceView", "handleSubtitleEvent - new subtitle = " + rs.html + ", " + rs.style);
                }
            } else {
                subtitleTextView.setVisibility(View.GONE);
                subtitleWebView.setVisibility(View.GONE);
                subtitleImageView.setVisibility(View.GONE);
            }

        // 2200: subtitle release
        } else if (2200 == event) {

            // A release for a uid that was never shown finds no type and only runs the remove,
            // which then has nothing to remove.
            Integer subtype = (Integer) subtitleTypes.get(uid);
            if (subtype != null) {
                if (2 == subtype) {
                    subtitleTextView.setVisibility(View.GONE);
                } else if (5 == subtype) {
                    subtitleImageView.setVisibility(View.GONE);
                    if (subtitleBitmap != null) {
                        subtitleBitmap.recycle();
                        subtitleBitmap = null;
                    }
                } else {
                    subtitleWebView.removeSubtitle(uid);
                }
            }
            subtitleTypes.remove(uid);
        }


    }

    /** Video Surface */

    protected final void createSurfacePlayer(int codecType, final Handler handler) {
        // Starts true so that choosing type 1 for the first time also drops any MediaCodec surface
        // view; every branch below sets releaseTextureViewCodec.
        boolean releaseSurfaceViewCodec = true;
        VOLogger.logMethod(logTag, "createSurfacePlayer", codecType, handler);

        boolean releaseTextureViewCodec;

        // generate default params for textureview
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // amlogic available and requested
        if (VOLibraryLoader.isAmlogicAvailable() && 6 == codecType) {
            // Type 6 counts only when VOLibraryLoader reports Amlogic support; otherwise it falls
            // to the final else and nothing is released.
            if (this.amlogicSurface == null) {
                VOLogger.d(logTag, "createSurfacePlayer AmLogic surface");
                this.amlogicSurface = new VOSurfaceViewAmlogic(context, attributeSet);
                this.amlogicSurface.setLayoutParams(params);
                this.addView(this.amlogicSurface, 0);
            }
            else {
                VOLogger.d(logTag, "createSurfacePlayer use existing amlogic surface");
            }
            releaseSurfaceViewCodec = false;
            releaseTextureViewCodec = false;
        }
        // MC-TU decoding
        else if (1 == codecType) {
            // create specific textureview for mediacodec decoding
            if (textureViewCodec == null) {
                // buildMediaCodecTextureView adds the view at index 0 and reports its texture
                // through the handler once available. releaseSurfaceViewCodec stays true, so a
                // surface view left from type 7 is dropped.
                VOLogger.d(logTag, "createSurfacePlayer MediaCodec textureview");
                buildMediaCodecTextureView(handler, null);
                releaseTextureViewCodec = false;
            }
            else {
                VOLogger.d(logTag, "createSurfacePlayer use existing mediacodec textureview");
                releaseSurfaceViewCodec = false;
                releaseTextureViewCodec = false;
            }
        }
        // MC-SV decoding
        else if (7 == codecType) {
            // build mediacodec surfaceview for mediacodec decoding
            if (surfaceViewCodec == null) {
                // Building the surface view drops any texture view; the texture view is kept only
                // in the Amlogic branch, in the final else, and when a surface view already
                // exists.
                VOLogger.d(logTag, "createSurfacePlayer Mediacodec surfaceview");
                buildMediaCodecSurfaceView(handler);
                releaseTextureViewCodec = true;
                releaseSurfaceViewCodec = false;
            }
            else {
                VOLogger.d(logTag, "createSurfacePlayer use existing mediacodec surfaceview");
                releaseSurfaceViewCodec = false;
                releaseTextureViewCodec = false;
            }
        }
        else {
            releaseSurfaceViewCodec = false;
            releaseTextureViewCodec = false;
        }

        // The GL view is created once for every codec type and kept as the fallback that
        // reconfigureSurfaceLayouts can select.
        if (openGLSurface == null) {
            // add opengl surface
            VOLogger.d(logTag, "createSurfacePlayer OpenGL surface");
            openGLSurface = new VOSurfaceViewOpenGL(context, attributeSet);
            openGLSurface.setLayoutParams(params);
            this.addView(openGLSurface, 0);
        }
        else {
            VOLogger.d(logTag, "createSurfacePlayer use existing gl surface");
        }

        // hide hardware surface if not in use
        if (releaseTextureViewCodec && textureViewCodec != null) {
            // A released view is made invisible and its field is cleared without removeView, so it
            // stays in the child list.
            textureViewCodec.setVisibility(View.INVISIBLE);
            textureViewCodec = null;
        }
        if (releaseSurfaceViewCodec && surfaceViewCodec != null) {
            surfaceViewCodec.setVisibility(View.INVISIBLE);
            surfaceViewCodec = null;
        }

        // reconfigure surface view
        post(new Runnable() {
            public void run() {
                // Deferred to the UI thread so the layout pass sees all views added or hidden
                // above.
                remeasureAndLayout();
            }
        });		
	    
	    // Re-applies the current secure setting so that newly created children get it too.
	    setSecure(secureSurface);
		
    }    
    
    protected final void buildMediaCodecSurfaceView(final Handler handler) {
        VOLogger.logMethod(logTag, "buildInternalMediaCodecSurfaceView");

        // A second call while a surface view exists does nothing, and callers must pass a non-null
        // handler because the callback uses it.
        if (surfaceViewCodec == null) {
            surfaceViewCodec = new ScalingSurfaceView(context, attributeSet);

            // compress it
            compressView(surfaceViewCodec);

            // surfaceCreated dispatches message 12002 synchronously, with this layout as its
            // object, so the handler can reach getSurfaceViewCodec; the changed and destroyed
            // events are not forwarded.
            surfaceViewCodec.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder p_holder) {
                    VOLogger.d(logTag, "surfaceCreated mSurfaceViewMediaCodec");
                    Message msg = handler.obtainMessage(12002, VOSurfaceView.this);
                    handler.dispatchMessage(msg);
                }
                @Override
                public void surfaceChanged(SurfaceHolder p_holder, int format, int width, int height) {
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder p_holder) {
                    VOLogger.d(logTag, "surfaceDestroyed mSurfaceViewMediaCodec");
                }
            });
            // The view starts squeezed and sized from the current aspect ratio and display area;
            // reconfigureSurfaceLayouts(7) expands it later.
            surfaceViewCodec.setPixelAspectRatio(pixelAspectRatio);
            surfaceViewCodec.setParentDisplayArea(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));

            // insert it in the hierarchy
            this.addView(surfaceViewCodec, 0);

            // Called directly, so this method is expected on the UI thread.
            remeasureAndLayout();
        }
    }

    protected final void buildMediaCodecTextureView(final Handler handler, final Object surfaceTexture) {
        VOLogger.logMethod(logTag, "buildInternalMediaCodecTextureView", surfaceTexture);
        
        // Any previous texture view is removed first, so at most one ScalingTextureView is ever in
        // the child list from this method.
        if (this.textureViewCodec != null) {
            this.removeView(textureViewCodec);
        }
        ScalingTextureView tv = new ScalingTextureView(context);
        // A passed-in texture is attached before the listener is set, so the new view can reuse a
        // texture kept by an earlier view.
        if ( surfaceTexture != null )
        	tv.setSurfaceTexture((SurfaceTexture) surfaceTexture);
        
        // Availability can first be seen through any of three callbacks or the isAvailable check
        // below. Each path goes through handleSurfaceTextureAvailable, and the later ones only
        // fire while no texture has been saved.
        tv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                VOLogger.d("VOSurfaceView", "onSurfaceTextureAvailable - surfaceTexture = " + surface + ", mSavedSurfaceTexture = " + savedSurfaceTexture);    
                handleSurfaceTextureAvailable(handler, surface);
            }
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VOLogger.d("VOSurfaceView", "onSurfaceTextureDestroyed - surfaceTexture = " + surface + ", mSavedSurfaceTexture = " + savedSurfaceTexture);
                // Returning false tells TextureView not to release the texture, so once one has
                // been saved it survives the view being destroyed.
                return (savedSurfaceTexture == null);
            }
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                VOLogger.d("VOSurfaceView", "onSurfaceTextureSizeChanged - surfaceTexture = " + surface);
                // Only the first notification, from whichever path, reaches the handler while
                // savedSurfaceTexture is null.
                if (savedSurfaceTexture == null) {
                    VOLogger.d("VOSurfaceView", "onSurfaceTextureSizeChanged: texture is available now");                	
                    handleSurfaceTextureAvailable(handler, surface);
                }
            }
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                if (savedSurfaceTexture == null) {
                    VOLogger.d("VOSurfaceView", "onSurfaceTextureUpdated: texture is available now");                	
                    handleSurfaceTextureAvailable(handler, surface);
                }
            }
        });
        
        // A texture set above can make the view available at once, and then no available callback
        // would fire, so it is reported here directly.
        if ( tv.isAvailable()) {
	        if ( savedSurfaceTexture == null) {
	            VOLogger.d("VOSurfaceView", "buildInternalMediaCodecTextureView - texture is already available");
	            handleSurfaceTextureAvailable(handler, tv.getSurfaceTexture());
	        }
        }

        // MATCH_PARENT on both axes; the ScalingTextureView does the video scaling inside that
        // area.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        tv.setLayoutParams(params);
		tv.setScaleX(1.00001f); // near-identity scale, kept on purpose
        VOLogger.d("VOSurfaceView", "buildInternalMediaCodecTextureView add view");
        // Added at index 0, at the start of the child list, and then stored as the active texture
        // view.
        this.addView(tv, 0);
        textureViewCodec = tv;

        // Pushes the current aspect ratio and display area into the new view and queues a padding
        // refresh before the immediate relayout.
        refreshChildViews();
        remeasureAndLayout();
    }

    protected final void showPlayerInfo(String info) {
        VOLogger.d(logTag, "showPlayerInfo");

        // In demo mode a null info shows DEMO instead of removing the text view.
        if (demoMode && info == null) {
            info = "DEMO";
        }

        // Three cases: remove the view when there is no text, create it when there is text but no
        // view, otherwise only update the text.
        if (playerInfoView != null && info == null) {
            this.removeView(playerInfoView);
            playerInfoView = null;
        } else if (playerInfoView == null && info != null) {
            // A view of 1000x500 with density 2.0 gives 850x100, scaled to 1700x200 pixels, with
            // margins of 10 top and 20 left.
            int width = this.getWidth() * 85 / 100;
            int height = this.getHeight() * 20 / 100;
            int scaledWidth = Math.round(width * screenDensity);
            int scaledHeight = Math.round(height * screenDensity);

            playerInfoView = new TextView(context);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            params.topMargin = this.getHeight() * 2 / 100;
            params.leftMargin = this.getWidth() * 2 / 100;
            playerInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            playerInfoView.setTextColor(Color.WHITE);
            playerInfoView.setShadowLayer(1, 0, 0, Color.BLACK);
            this.addView(playerInfoView, params);
        }

        // Reached with info set only when playerInfoView exists, either created above or already
        // present.
        if (info != null) {
            playerInfoView.setText(info);
        }
    }

    protected final void setFingerprintBitmap(ByteBuffer buffer, int width, int height, int top, int left) {
        VOLogger.d(logTag, "setFingerprintBitmap");

        // Any earlier fingerprint is removed first, so a null buffer simply clears it.
        if (fingerprintView != null) {
            this.removeView(fingerprintView);
            fingerprintView = null;
        }
        if (buffer != null) {
            // The view size is scaled by screen density, while the bitmap keeps the unscaled width
            // and height, so the image is stretched to fit the view.
            int scaledWidth = Math.round(width * screenDensity);
            int scaledHeight = Math.round(height * screenDensity);

            fingerprintView = new ImageView(context);
            fingerprintView.setImageBitmap(null);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.generateDefaultLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            // top and left are percentages of this view's current size; before layout, both
            // margins come out as 0.
            params.topMargin = this.getHeight() * top / 100;
            params.leftMargin = this.getWidth() * left / 100;
            this.addView(fingerprintView, params);
            // copyPixelsFromBuffer needs at least width*height*4 bytes left in the buffer.
            fingerprintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fingerprintBitmap.copyPixelsFromBuffer(buffer);
            fingerprintView.setImageBitmap(fingerprintBitmap);
        }
    }

    private boolean demoMode = false;

    protected final void setDemoMode(boolean bDemo) {
        // Only a real change refreshes the info view. Turning demo mode on shows DEMO; turning it
        // off removes the info view whatever text it held.
        if (bDemo != demoMode) {
            demoMode = bDemo;
            showPlayerInfo(null);
        }
    }

    // ===========================================  Predicates ============================

    protected final boolean hasAmlogicSurface() {
    	return (amlogicSurface != null);
    }
        
    // ===========================================  Getters ============================

    protected final View getTextureViewCodec() {
    	return textureViewCodec;
    }

    // ===========================================  Setters ============================
    
    protected final void setVideoSize(int videoWidth, int videoHeight) {
        // Changes only the stored size used for subtitle fitting; video views get sizes through
        // changeDisplayMode.
        this.videoHeight = videoHeight;
        this.videoWidth = videoWidth;

        updateSubtitleRendering();
    }

    /** GL Surface */

    protected final void rebuildGLSurface(final Handler handler) {
        VOLogger.d(logTag, "rebuildGLSurface");

        // A null handler leaves the current GL surface untouched.
        if (handler != null) {
            if ( openGLSurface != null) {
                VOLogger.d(logTag, "rebuildGLSurface - remove previous GLSurface");
                removeView(openGLSurface);
            }
    		// The old view is removed and dropped, so the new one does not carry over showVideo,
    		// size or pause state.
    		openGLSurface = null;

            // OpenGL surface
            openGLSurface = new VOSurfaceViewOpenGL(context, attributeSet);

            // To be notified of GLSurface events
            openGLSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder p_holder) {
                    // Message 12000 is dispatched synchronously when the new GL surface is
                    // created, with this layout as its object.
                    Message msg = handler.obtainMessage(12000, VOSurfaceView.this);
                    handler.dispatchMessage(msg);
                }
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder p_holder) {
                }
            });

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) VOSurfaceView.this.generateDefaultLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full size and at index 0, unlike the squeezed state that selectOpenGLSurface(false)
            // leaves.
            VOSurfaceView.this.addView(openGLSurface, 0, params);
            remeasureAndLayout();
            
            // Re-applies the stored secure setting to the newly built GL view.
            setSecure(secureSurface);
        }
    }

	protected final VOSurfaceViewOpenGL getOpenGLSurface() {
		return openGLSurface;
	}

	/** Subtitles */
	
	// TTML and text subtitles
	private VOSubtitleWebView subtitleWebView = null;
	
	// DVB images
	private Bitmap subtitleBitmap = null;
	private ImageView subtitleImageView = null;
	
	// Caption CEA-608
	private TextView subtitleTextView = null;

	public final void clearAllSubtitles() {
		
		// Safe to call before setupSubtitleViews; each view and the type map is checked for null.
		if ( subtitleWebView != null ) {
			subtitleWebView.clearSubtitles();
			subtitleWebView.setVisibility( View.GONE);
		}
		
		if ( subtitleTextView != null )
			subtitleTextView.setVisibility( View.GONE);

		if ( subtitleImageView != null )
			subtitleImageView.setVisibility(View.GONE);
		
		// Clearing the map means later release events for earlier uids find no type and do nothing
		// visible.
		if ( subtitleTypes != null )
			subtitleTypes.clear();		
	}
	
	protected final ScalingSurfaceView getSurfaceViewCodec()  {
		return surfaceViewCodec;
	}

	protected final void releaseTextureViewCodec() {
        // Removes the texture view from the hierarchy, unlike the hide-only release in
        // createSurfacePlayer, and then makes the GL view inactive.
        if (textureViewCodec != null) {
            removeView(textureViewCodec);
            textureViewCodec = null;
        }
        // Passing false pauses and squeezes the GL view and blocks its resume in onResume.
        selectOpenGLSurface(false);
	}
	
	protected final void setupSubtitleViews() {
		
		// All subtitle views are created together on the first call, so after that, one null check
		// on the web view stands for all of them.
		if ( subtitleWebView == null ) {
			VOLogger.e("VOSurfaceView","createSubtitleRenderingWebView setupSubtitleRendering");

	        // Resets the display mode to fit at the time subtitles are first used.
	        displayMode = 0;
	        // Keeps updateSubtitleRendering from dividing by a zero ratio.
	        if (0.0f == pixelAspectRatio)
	            pixelAspectRatio = 1.0f;

	        // Holds uid-to-type entries for handleSubtitleEvent.
	        subtitleTypes = new HashMap(0);
	        
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        // The web view covers the whole layout, and updateSubtitleRendering later replaces
	        // these params with margin-only ones.
	        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	
			if ( subtitleWebView == null ) {
				subtitleWebView = new VOSubtitleWebView(context);
				addView(subtitleWebView, params);  
                subtitleWebView.setClickable(false);
                subtitleWebView.setFocusable(false);
                subtitleWebView.setEnabled(false);
                subtitleWebView.setBackgroundColor(Color.TRANSPARENT);
                subtitleWebView.clearFocus();
                subtitleWebView.setVisibility(View.GONE);                
                
                // Applies CSS stored earlier by setSubtitleCustomCSSStyling.
                subtitleWebView.setCustomCss(subtitleCss);
			}
			
			// The text view gets default params with no padding until updateSubtitleRendering sets
			// them.
			if ( subtitleTextView == null ) {
	            subtitleTextView = new TextView(context);
	            subtitleTextView.setVisibility(View.GONE);
	            addView(subtitleTextView);
            }
            
			if ( subtitleImageView == null ) {
                // Bottom-aligned with wrapped height, so a DVB image sits at the foot of the
                // picture; handleSubtitleEvent sets its exact height later.
                RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                iparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                iparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                iparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                
                subtitleImageView = new ImageView(context);
				subtitleImageView.setVisibility(View.GONE);
                subtitleImageView.setImageBitmap(null);
                subtitleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addView(subtitleImageView, iparams);
			}
			
	        // Sizes the new views against the current video and view dimensions.
	        updateSubtitleRendering();
		}
	}
    public SurfaceHolder getHolder() {
    	// Returns the holder of the 2x1 transparent overlay created in initialize, not that of any
    	// video view.
    	return overlaySurface != null ? overlaySurface.getHolder() : null;
    }	
	
    public void hidePlayerLayouts() {
    	// Only acts once the base surface exists, which the constructor ensures. It shows the base
    	// surface, stops GL video and squeezes the codec surface view; the texture view is left as
    	// it is.
    	if ( baseSurface != null ) {	
            VOLogger.d(logTag, "hidePlayerLayouts");
            baseSurface.setVisibility(View.VISIBLE);
            if ( openGLSurface != null )
            	openGLSurface.showVideo(false);
            if (surfaceViewCodec != null) compressView(surfaceViewCodec);
    	}
    }

    public boolean isSurfaceValid() {
        VOLogger.d(logTag, "isSurfaceValid - attachedToWindow = " + attachedToWindow);
        // Without a GL view, only attachment counts; with one, its renderer must also be attached.
        boolean bValid = attachedToWindow;
        if (openGLSurface != null) {
            VOLogger.d(logTag, "isSurfaceValid - mVideoViewOpenGL.stillValid() = " + openGLSurface.isRendererAttached());
            bValid = openGLSurface.isRendererAttached();
            bValid = bValid && attachedToWindow;
        }
        return bValid;
    }
    /**
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        // super runs first and the flag is set afterwards; onDetachedFromWindow clears the flag
        // before calling super.
        super.onAttachedToWindow();
        attachedToWindow = true;

        VOLogger.d(logTag, "onAttachedToWindow()");

    }
    /**
     * Updates the screen size and refreshes the child views.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        VOLogger.logMethod(logTag, "onConfigurationChanged orientation=" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        // Refreshing after updateScreenSize lets the child display area use the new screen bounds.
        refreshChildViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();

        VOLogger.d(logTag, "onDetachedFromWindow()");
    }
    /**
     * Called to pause the rendering surfaces
     * 
     */
    public void onPause() {
        // Every existing video view is paused, whatever view is currently selected.
        VOLogger.d(logTag, "onPause");
        VOLogger.logCallStack(logTag, "onPause");

        if (amlogicSurface != null)
            amlogicSurface.onPause();
        if (openGLSurface != null)
            openGLSurface.onPause();
        if (surfaceViewCodec != null)
            surfaceViewCodec.onPause();
    }
    /**
     * Called to resume the rendering surfaces
     * 
     */
    public void onResume() {
        VOLogger.d(logTag, "onResume");
        VOLogger.logCallStack(logTag, "onResume");

        if (amlogicSurface != null)
            amlogicSurface.onResume();
        // The GL view resumes only while selected; selectOpenGLSurface(false) clears the flag.
        if (openGLSurface != null) {  
        	if ( glResumeAllowed )
        		openGLSurface.onResume();
        }
        if (surfaceViewCodec != null) 
            surfaceViewCodec.onResume();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        VOLogger.logMethod(logTag, "onSizeChanged w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
        // The parent display area depends on this view's size, so each resize pushes new bounds to
        // the codec view and queues a padding refresh.
        refreshChildViews();
    }
    @Override
    public void setBackground(Drawable d) {
        // The drawable goes to the video children only; super is not called, so this layout's own
        // background is unchanged.
        if (amlogicSurface != null)
            amlogicSurface.setBackground(d);
        if (surfaceViewCodec != null)
            surfaceViewCodec.setBackgroundDrawable(d);
        if (openGLSurface != null)
            openGLSurface.setBackgroundDrawable(d);
    }     
	/**
	 * Mark the surface as secure
	 *
	 */
	public void setSecure(boolean secure) {
		
        // Child surfaces are marked secure only from API 17 upward and not when the release string
        // is exactly 4.2; the window flag below is applied on every release.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && false == Build.VERSION.RELEASE.equals("4.2") )
        {
        	if ( amlogicSurface != null )
        		amlogicSurface.setSecure(secure);        	
        	if ( openGLSurface != null )
        		openGLSurface.setSecure(secure);
        	if ( surfaceViewCodec != null )
        		surfaceViewCodec.setSecure(secure);
        }
        
        // FLAG_SECURE is set or cleared on the Activity window; with a non-Activity context only
        // the warning is logged.
        try {
            if (secure)
                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            else
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (ClassCastException e) {
            VOLogger.w("VOSurfaceView", "WARNING: the surface cannot be secured! INTEGRATION MUST BE CHANGED, THE ACTIVITY MUST BE PASSED TO THE CONSTRUCTOR OF THE SURFACE");
        }

        // Stored last, so createSurfacePlayer and rebuildGLSurface re-apply the value most
        // recently requested.
        secureSurface = secure;
	}
	/**
	 * Set custom CSS style for subtitles TEXT-based (postprocess on final css)
	 * @param css
	 */
	public void setSubtitleCustomCSSStyling(String css) {
		// Stored even when the web view does not exist yet, and applied when setupSubtitleViews
		// creates it.
		subtitleCss = css;
		if ( subtitleWebView != null )
			subtitleWebView.setCustomCss(subtitleCss);
	}	
    /**
     * Set subtitle on top and center of UI when UI is displayed !
     * 
     */
    public void setUIOnTop(boolean top) {
        uiOnTop = top;
        VOLogger.d(logTag, "setUIOnTop " + top + ", pbtm " + subtitlePadding); 
        if (null != subtitleWebView) {
        	// On top only when the inset is under 50 pixels; with letterbox padding, subtitles
        	// stay in their normal place. updateSubtitleRendering calls this again after each
        	// recomputation.
        	if ( top && subtitlePadding < 50) // nearly 0
        		subtitleWebView.setOnTop(true);
        	else
        		subtitleWebView.setOnTop(false);
        }
    }   
    @Override
    public String toString() {
        // Prefixes the numbered log tag so that the constructor logs tell instances apart.
        return logTag + " - super=" + super.toString();
    } 

}
