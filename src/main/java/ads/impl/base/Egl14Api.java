package ads.impl.base;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL14 display and GLES2 context (RGBA8888, recordable) that Egl14Surfaces render through.
 */
@TargetApi(18)
public class Egl14Api implements EglManager
{
  private static final int EGL_RECORDABLE_ANDROID = 0x3142;
  private EGLDisplay display;
  private EGLConfig config;
  private EGLContext context;
  private RenderSurface currentSurface;

  public Egl14Api(EGLContext sharedContext)
  {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] version = new int[2];
    EGL14.eglInitialize(display, version, 0, version, 1);
    int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
    EGLConfig[] configs = new EGLConfig[1];
    int[] count = new int[1];
    EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
    config = configs[0];
    int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
    context = EGL14.eglCreateContext(display, config, sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, contextAttributes, 0);
  }

  public EGLSurface createWindow(Object nativeWindow)
  {
    return EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[]{EGL14.EGL_NONE}, 0);
  }

  public EGLSurface createOffscreen(int width, int height)
  {
    return EGL14.eglCreatePbufferSurface(display, config, new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
  }

  public void destroySurface(EGLSurface surface)
  {
    EGL14.eglDestroySurface(display, surface);
  }

  private static EGLSurface eglSurface(RenderSurface surface)
  {
    return surface == null ? EGL14.EGL_NO_SURFACE : ((Egl14Surface) surface).getSurface();
  }

  @Override
  public void makeCurrent(RenderSurface s)
  {
    makeCurrentWithRead(s, s);
  }

  @Override
  public void makeCurrentWithRead(RenderSurface d, RenderSurface r)
  {
    EGL14.eglMakeCurrent(display, eglSurface(d), eglSurface(r), context);
    currentSurface = d;
  }

  @Override
  public boolean swapBuffers(RenderSurface surface)
  {
    return EGL14.eglSwapBuffers(display, eglSurface(surface));
  }

  @Override
  public void releaseCurrent()
  {
    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
    currentSurface = null;
  }

  @Override
  public void terminate()
  {
    releaseCurrent();
    EGL14.eglDestroyContext(display, context);
    EGL14.eglReleaseThread();
    EGL14.eglTerminate(display);
    context = EGL14.EGL_NO_CONTEXT;
    display = EGL14.EGL_NO_DISPLAY;
  }

  @Override
  public boolean destroySurface(RenderSurface surface)
  {
    surface.release();
    return true;
  }

  @Override
  public int querySurface(RenderSurface rs, int what)
  {
    int[] value = new int[1];
    EGL14.eglQuerySurface(display, eglSurface(rs), what, value, 0);
    return value[0];
  }

  @Override
  public void setPresentationTime(RenderSurface surface, long time)
  {
    EGLExt.eglPresentationTimeANDROID(display, eglSurface(surface), time);
  }

  @Override
  public RenderSurface getCurrentSurface()
  {
    return currentSurface;
  }

  @Override
  public int getError()
  {
    return EGL14.eglGetError();
  }

  @Override
  public void waitForNative()
  {
    EGL14.eglWaitNative(EGL14.EGL_CORE_NATIVE_ENGINE);
  }

  @Override
  public Object getContext()
  {
    return context;
  }
}
