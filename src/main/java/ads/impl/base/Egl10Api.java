package ads.impl.base;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL10 display and GLES2 context (RGBA8888) that Egl10Surfaces render through.
 */
public class Egl10Api implements EglManager
{
  private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
  private static final int EGL_OPENGL_ES2_BIT = 4;
  private final EGL10 egl = (EGL10) EGLContext.getEGL();
  private EGLDisplay display;
  private EGLConfig config;
  private EGLContext context;
  private RenderSurface currentSurface;

  public Egl10Api(EGLContext sharedContext)
  {
    display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    egl.eglInitialize(display, new int[2]);
    int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
    EGLConfig[] configs = new EGLConfig[1];
    egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
    config = configs[0];
    context = egl.eglCreateContext(display, config, sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
        new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
  }

  public EGLSurface createWindow(Object nativeWindow)
  {
    return egl.eglCreateWindowSurface(display, config, nativeWindow, new int[]{EGL10.EGL_NONE});
  }

  public EGLSurface createOffscreen(int width, int height)
  {
    return egl.eglCreatePbufferSurface(display, config, new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
  }

  public void destroySurface(EGLSurface surface)
  {
    egl.eglDestroySurface(display, surface);
  }

  public int querySurface(EGLSurface surface, int what)
  {
    int[] value = new int[1];
    egl.eglQuerySurface(display, surface, what, value);
    return value[0];
  }

  private static EGLSurface eglSurface(RenderSurface surface)
  {
    return surface == null ? EGL10.EGL_NO_SURFACE : ((Egl10Surface) surface).getSurface();
  }

  @Override
  public void makeCurrent(RenderSurface s)
  {
    makeCurrentWithRead(s, s);
  }

  @Override
  public void makeCurrentWithRead(RenderSurface d, RenderSurface r)
  {
    egl.eglMakeCurrent(display, eglSurface(d), eglSurface(r), context);
    currentSurface = d;
  }

  @Override
  public boolean swapBuffers(RenderSurface surface)
  {
    return egl.eglSwapBuffers(display, eglSurface(surface));
  }

  @Override
  public void releaseCurrent()
  {
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    currentSurface = null;
  }

  @Override
  public void terminate()
  {
    releaseCurrent();
    egl.eglDestroyContext(display, context);
    egl.eglTerminate(display);
    context = EGL10.EGL_NO_CONTEXT;
    display = EGL10.EGL_NO_DISPLAY;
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
    return querySurface(eglSurface(rs), what);
  }

  /** EGL10 has no presentation time. */
  @Override
  public void setPresentationTime(RenderSurface surface, long time)
  {
  }

  @Override
  public RenderSurface getCurrentSurface()
  {
    return currentSurface;
  }

  @Override
  public int getError()
  {
    return egl.eglGetError();
  }

  @Override
  public void waitForNative()
  {
    egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);
  }

  @Override
  public Object getContext()
  {
    return context;
  }
}
