/*
 * Wraps one EGL10 surface handle and passes creation, destruction, context binding, size queries
 * and buffer swaps to the api object it was built with. Creating a surface while one exists logs
 * an error and releases the old one first. Only offscreen surfaces cache their size; window
 * surfaces keep -1 and ask the api each time.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Wraps an EGLSurface
 */
public class Egl10Surface implements RenderSurface
{
  private static final String TAG = "arr";

  protected EGLSurface surface = EGL10.EGL_NO_SURFACE;
  /**
   * -1 means the size is not known here, so getWidth and getHeight query the live surface; release
   * puts both back to -1.
   */
  private int width = -1;
  private int height = -1;

  protected Egl10Api api;

  protected Egl10Surface(Egl10Api api)
  {
    this.api = api;
  }

  @Override
  public void createWindow(Object surface)
  {
    if (this.surface != EGL10.EGL_NO_SURFACE)
    {
      Logger.e(TAG, "surface already created");
      release();
    }

    // Window creation leaves width and height at -1, so their size always comes from querySurface.
    this.surface = api.createWindow(surface);
  }


  @Override
  public void createOffscreen(int width, int height)
  {
    if (this.surface != EGL10.EGL_NO_SURFACE)
    {
      Logger.e(TAG, "surface already created");
      release();
    }

    this.surface = api.createOffscreen(width, height);
    this.width = width;
    this.height = height;
  }
  

  @Override
  public int getWidth()
  {
    if (width < 0)
    {
      // The raw EGLSurface handle is passed to the api here.
      return api.querySurface(surface, EGL10.EGL_WIDTH);
    }
    return width;
  }


  @Override
  public int getHeight()
  {
    if (height < 0)
    {
      return api.querySurface(surface, EGL10.EGL_HEIGHT);
    }
    return height;
  }


  @Override
  public void release()
  {
    if (surface != EGL10.EGL_NO_SURFACE)
    {
      api.destroySurface(surface);
      surface = EGL10.EGL_NO_SURFACE;
    }
    height = -1;
    width = -1;
  }


  @Override
  public void makeCurrent()
  {
    api.makeCurrent(this);
  }


  @Override
  public void releaseCurrent()
  {
    api.releaseCurrent();
  }


  @Override
  public void terminate()
  {
    api.terminate();
  }


  @Override
  public boolean swapBuffers2()
  {
    // Failure is only logged; the api's result is returned unchanged.
    boolean result = api.swapBuffers(this);
    if (!result)
    {
      Logger.e(TAG, "WARNING: swapBuffers() failed");
    }

    return result;
  }


  public EGLSurface getSurface()
  {
    return surface;
  }


  /**
   * On this EGL10 path presentation timestamps are ignored and the call does nothing.
   */
  @Override
  public void setPresentationTime(long presentationTime)
  {
    // not supported
  }
}
