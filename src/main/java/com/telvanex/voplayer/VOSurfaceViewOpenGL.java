/*
 * Hosts a native-backed VORenderer in a GLSurfaceView, using a translucent surface, an 8-8-8-8
 * colour config with no depth or stencil, and a context factory that records whether its EGL
 * context was destroyed. When the surface goes away, a destroyed context means only the renderer's
 * buffers are flushed and it stays attached; otherwise the renderer is detached. Detaching
 * notifies the listener, queues nativeFinish on the GL thread and clears mRenderer. From then on,
 * showVideo, onPause and the surface callbacks skip the renderer, and isRendererAttached returns
 * false. Pause and resume switch between on-demand and continuous rendering.
 */
package com.telvanex.voplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telvanex.common.VOLibraryLoader;
import com.telvanex.common.VOLogger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class VOSurfaceViewOpenGL extends GLSurfaceView implements SurfaceHolder.Callback{

  private static String TAG = "VOSurfaceViewOpenGL";
  /**
   * Becomes null once deleteRenderer runs; every use checks for null.
   */
  private VORenderer mRenderer = new VORenderer();
  private RendererDeletedListener mRendererDeletedListener;
  private boolean    mInitialized = false;
  private static boolean mLibraryLoaded = false;
  /**
   * Kept as a field so surfaceDestroyed can ask it whether the EGL context is already gone.
   */
  ContextFactory mContextFactory = new ContextFactory();

  protected interface RendererDeletedListener {
    void onRendererDeleted();
  }

  protected final void setRendererDeletedListener(RendererDeletedListener listener)  {
    mRendererDeletedListener = listener;
  }

  /**
   * Synchronized so the listener call and clearing mRenderer happen as one step; the listener is
   * told before the finish is queued.
   */
  private synchronized void deleteRenderer()  {
    VOLogger.d(TAG, "deleteRenderer");
    if (mRendererDeletedListener != null) {
      mRendererDeletedListener.onRendererDeleted();
    }
    if (mRenderer != null)  {
        // The runnable keeps its own reference because the field is cleared on the next line,
        // before the GL thread runs nativeFinish.
        queueEvent(new FinishRendererRunnable(mRenderer));
        mRenderer = null;        
    }
  }

  public void onCreate() {
  }

  @Override
  public void onPause() {
    // Stops continuous drawing, then blocks until the native side reports queued frames as
    // rendered.
    setRenderMode(RENDERMODE_WHEN_DIRTY);
    if (mRenderer != null) {
        mRenderer.nativeWaitFramesAreRendered();
    }
  }

  @Override
  public void onResume() {
    setRenderMode(RENDERMODE_CONTINUOUSLY);
  }

  public void onDestroy() {
  }

  protected VOSurfaceViewOpenGL(Context context, AttributeSet attrs) {
    super(context, attrs);
    VOLogger.i(TAG, "init: " + context + " ; " + attrs);
    VOLogger.d(TAG, "init:" + context);

    if (true == mInitialized) {
      VOLogger.d(TAG, "already initialized");
    }

    // Check if OpenGL ES 2.0 is supported
    ActivityManager activityManager = 
      (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo configurationInfo = 
      activityManager.getDeviceConfigurationInfo();
    // The check only logs a warning; construction goes on and still asks for an ES 2 context.
    final boolean supportsEs2 = 
      configurationInfo.reqGlEsVersion >= 0x20000;
    if (!supportsEs2) {
      VOLogger.w(TAG, "OpenGLES20 not supported");
    }

    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    // Asks for exactly 8 bits per colour and alpha channel and accepts any depth or stencil size,
    // including zero.
    setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));
    setEGLContextFactory(mContextFactory);
    setRenderer(mRenderer);

    // Initialize renderer
    mRenderer.initialize();

    mInitialized = true;
    getHolder().addCallback(this);
  }

  /**
   * Loads the native libraries once per class load, before any instance can call a native renderer
   * method; the result is kept in mLibraryLoaded.
   */
  static
  {
    mLibraryLoaded = VOLibraryLoader.loadLibraries();
  }


  @Override
  public void surfaceCreated (SurfaceHolder holder)
  {
      VOLogger.d(TAG, "=== surfaceCreated " + holder);
      // GLSurfaceView handles the new surface first, then the native side is initialised.
      super.surfaceCreated(holder);
      if (mRenderer != null) {
          mRenderer.nativeInit();
      }
  }

  @Override
  public void surfaceDestroyed (SurfaceHolder holder)
  {
      VOLogger.d(TAG, "=== surfaceDestroyed " + holder);
      if (mRenderer != null) {
          // If the EGL context was already destroyed, the renderer is kept and only its buffers
          // are flushed; otherwise it is detached. Both cases run before super.surfaceDestroyed.
          if (true == mContextFactory.isDestroyed()) {
              mRenderer.nativeFlushBuffers();
          } else {
              deleteRenderer();  
          }
      }
      super.surfaceDestroyed(holder);
  }

  protected final void showVideo(boolean enabled)
  {
    if (mRenderer != null) {
      VOLogger.d(TAG, "showVideo " + enabled);
      mRenderer.showVideo(enabled);
    }
  }


  protected final boolean isRendererAttached() {
    return (mRenderer != null);
  }

  /**
   * Static so it holds no reference to the view, only to the renderer being finished.
   */
  private static final class FinishRendererRunnable implements Runnable {

    private VORenderer mRenderer;

      FinishRendererRunnable(VORenderer renderer)  {
      mRenderer = renderer;
    }

    public final void run() {
      VOLogger.d(TAG, "FinishRendererRunnable run");
      if (mRenderer != null) {
        mRenderer.nativeFinish();
      }
    }
  }


  private static final class ConfigChooser implements EGLConfigChooser
  {
    protected int mRedSize;
    protected int mGreenSize;
    protected int mBlueSize;
    protected int mAlphaSize;
    protected int mDepthSize;
    protected int mStencilSize;

    private static int sOpenGLES2RenderableBit = 4;

    /**
     * The native config query uses this fixed spec, not the sizes passed to the constructor; those
     * sizes only filter the results in the second chooseConfig.
     */
    private static int[] sConfigSpec = {
      EGL10.EGL_RED_SIZE, 4,
      EGL10.EGL_GREEN_SIZE, 4, 
      EGL10.EGL_BLUE_SIZE, 4,
      EGL10.EGL_RENDERABLE_TYPE, sOpenGLES2RenderableBit,
      EGL10.EGL_NONE 
    };

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
      mRedSize     = r;
      mGreenSize   = g;
      mBlueSize    = b;
      mAlphaSize   = a;
      mDepthSize   = depth;
      mStencilSize = stencil;
    }

    /**
     * The first eglChooseConfig call passes no array so it only returns the match count, which
     * sizes the array for the second call; no match throws IllegalArgumentException.
     */
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)  {
      int[] num_config = new int[1];
      egl.eglChooseConfig(display, sConfigSpec, null, 0, num_config);

      int numConfigs = num_config[0];
      if (numConfigs <= 0) {
        throw new IllegalArgumentException("No configs match configSpec");
      }        
      EGLConfig[] configs = new EGLConfig[numConfigs];
      egl.eglChooseConfig(display, sConfigSpec, configs, numConfigs, num_config);
      return chooseConfig(egl, display, configs);
    }

    /**
     * Returns the first config with at least the requested depth and stencil and exactly the
     * requested RGBA sizes, or null if none qualifies.
     */
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)  {
      for(EGLConfig config : configs)  {
        int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
        int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
        if ((d >= mDepthSize) && (s >= mStencilSize))  {
          int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
          int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
          int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
          int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
          if ((r == mRedSize) && (g == mGreenSize) 
            && (b == mBlueSize) && (a == mAlphaSize))  {
            return config;
          }
        }
      }

      return null;
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display,
        EGLConfig config, int attribute) {
      // A failed attribute query yields 0; the one-element buffer is shared by all calls on this
      // chooser.
      return egl.eglGetConfigAttrib(display, config, attribute, mConfigValue) ?
        mConfigValue[0] : 0;
    }

    private int[] mConfigValue = new int[1];
  }


  private static final class ContextFactory implements EGLContextFactory  {

    private static int sContextClientVersionAttr = 12440;

    public final EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)  {
      VOLogger.d(TAG, "creating OpenGL ES 2.0 context");

      // The attribute list asks for client version 2 and ends with EGL_NONE; mDestroyed is cleared
      // for the new context.
      int[] attrib_list = { sContextClientVersionAttr, 2, EGL10.EGL_NONE };
      EGLContext context = egl.eglCreateContext(display, eglConfig, 
        EGL10.EGL_NO_CONTEXT, attrib_list);
      mDestroyed = false;
      return context;
    }

    public final void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
      // The flag is set before the context is destroyed, so surfaceDestroyed sees it as gone.
      mDestroyed = true;
      egl.eglDestroyContext(display, context);
    }
    
    public final boolean isDestroyed() { return mDestroyed; }
    private boolean mDestroyed = false;
  }
}
