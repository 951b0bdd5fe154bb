/*
 * Renders video into a GLSurfaceView by forwarding the GL thread's renderer callbacks to native
 * code. initialize must be called to run nativeInit. Each frame either calls nativeDraw or, while
 * showVideo(false) is in effect, clears the surface to black. Surface size changes are stored and
 * passed on to nativeChangeSurface.
 */
package com.telvanex.voplayer;

import android.opengl.GLSurfaceView;

import com.telvanex.common.VOLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VORenderer implements android.opengl.GLSurfaceView.Renderer
{
  private Object                          unusedObject = null;

  private static String                   TAG = "VORenderer";

  private boolean                         initialized;
  private boolean                         videoVisible;

  private final int                       mNativeRenderer;
  private final int                       mNativeHDSettings;
  private final int                       mNativeJniInterfaceCtx;

  private int 							  surfaceWidth = 0;
  private int 							  surfaceHeight = 0;


  VORenderer() {
    mNativeRenderer = 0;
    mNativeHDSettings = 0;
    mNativeJniInterfaceCtx = 0;
    initialized = false;
    videoVisible = true;
  }

  // JNI methods.
  protected native void nativeInit();

  protected native int nativeChangeSurface(int width, int height);

  protected native int nativeDraw();
  
  protected native void nativeFlushBuffers();
  
  protected native void nativeWaitFramesAreRendered();
  
  protected native void nativeFinish();

  protected final void initialize() {
	  VOLogger.v(TAG, "initialize "+initialized);
	  // The initialized flag makes repeated calls do nothing, so nativeInit runs at most once per
	  // instance.
	  if (!initialized) {
		  nativeInit();
		  initialized = true;
	  }
  }

  protected final void showVideo(boolean visible) {
	  VOLogger.v(TAG, "showVideo "+visible);
	  videoVisible = visible;
  }

  @Override
  public void onDrawFrame(GL10 mGL10)
  {
	  // When hidden, the frame is cleared to black instead of drawn, so the last video frame is
	  // not left on screen.
	  if (videoVisible)
		  nativeDraw();
	  else {
		  // Set black right away
		  mGL10.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
		  mGL10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	  }
  }

  @Override
  public void onSurfaceChanged(GL10 mGL10,int width,int height)
  {
    VOLogger.v(TAG,"onSurfaceChanged: "+width+"x"+height);
    surfaceWidth = width;
    surfaceHeight = height;
    nativeChangeSurface(width,height);
  }

  @Override
  public void onSurfaceCreated(GL10 mGL10,EGLConfig mEGLConfig)
  {
    VOLogger.v(TAG,"onSurfaceCreated");
  }
}
