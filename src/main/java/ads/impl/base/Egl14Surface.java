/*
 * Wraps one EGL14 surface for API level 17 and up, keeping the same lifecycle as the EGL10
 * wrapper. Only one surface is held at a time, and recreating it releases the old one. An
 * offscreen size is cached, a window size is queried through the api, and release returns to
 * EGL_NO_SURFACE with size -1. Unlike the EGL10 class, it forwards presentation timestamps and
 * refuses to swap before a surface exists.
 */
package ads.impl.base;

import com.dorvarex.lanvivan.basesdk.utils.Logger;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * Wraps an EGL14 EGLSurface
 */
@TargetApi(17)
public class Egl14Surface implements RenderSurface
{
  private static final String TAG = "arq";

  private EGLSurface surface = EGL14.EGL_NO_SURFACE;
  private int width = -1;
  private int height = -1;

  protected Egl14Api api;

  protected Egl14Surface(Egl14Api api)
  {
    this.api = api;
  }

  @Override
  @TargetApi(17)
  public void createWindow(Object surface)
  {
    if (this.surface != EGL14.EGL_NO_SURFACE)
    {
      Logger.e(TAG, "surface already created");
      release();
    }

    this.surface = api.createWindow(surface);
  }


  @Override
  @TargetApi(17)
  public void createOffscreen(int width, int height)
  {
    if (this.surface != EGL14.EGL_NO_SURFACE)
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
      // The wrapper itself is passed, not the raw handle.
      return api.querySurface(this, EGL14.EGL_WIDTH);
    }
    return width;
  }


  @Override
  public int getHeight()
  {
    if (height < 0)
    {
      return api.querySurface(this, EGL14.EGL_HEIGHT);
    }
    return height;
  }


  @Override
  @TargetApi(17)
  public void release()
  {
    if (surface != EGL14.EGL_NO_SURFACE)
    {
      api.destroySurface(surface);
      surface = EGL14.EGL_NO_SURFACE;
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
    // With no surface, false is returned at once and the api is never called.
    if (surface == EGL14.EGL_NO_SURFACE)
    {
      Logger.e(TAG, "surface not created");
      return false;
    }

    boolean result = api.swapBuffers(this);
    if (!result)
    {
      Logger.e(TAG, "WARNING: swapBuffers() failed");
    }

    return result;
  }


  @Override
  public void setPresentationTime(long time)
  {
    // The time is handed to the api unchanged, together with this wrapper.
    api.setPresentationTime(this, time);
  }


  public EGLSurface getSurface()
  {
    return surface;
  }
}
