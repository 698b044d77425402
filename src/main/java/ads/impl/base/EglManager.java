/*
 * Abstracts an EGL implementation over RenderSurface wrappers: binding draw and read surfaces,
 * swapping, releasing, terminating, destroying and querying surfaces, plus error and context
 * access.
 */
package ads.impl.base;

/**
 * Wraps an EGL implementation
 */
public interface EglManager
{
  void makeCurrent(RenderSurface s);
  void makeCurrentWithRead(RenderSurface d, RenderSurface r);
  boolean swapBuffers(RenderSurface surface);
  void releaseCurrent();
  void terminate();

  boolean destroySurface(RenderSurface surface);

  int querySurface(RenderSurface rs, int what);


  void setPresentationTime(RenderSurface surface, long time);
  RenderSurface getCurrentSurface();

  public int getError();

  public void waitForNative();
  public Object getContext();
}
