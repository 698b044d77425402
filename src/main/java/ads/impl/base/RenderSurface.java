package ads.impl.base;

/**
 * Represents a surface that you can render to
 */
public interface RenderSurface
{
  /**
   * Either create method builds the surface; calling one again replaces the previous surface.
   */
  void createWindow(Object surface);
  void createOffscreen(int width, int height);

  int getWidth();
  int getHeight();

  void release();

  void makeCurrent();
  void releaseCurrent();
  void terminate();

  boolean swapBuffers2();

  void setPresentationTime(long animationTime);
}
