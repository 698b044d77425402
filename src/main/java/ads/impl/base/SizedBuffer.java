/*
 * Holds an untyped data object with its width and height, with no checks.
 */
package ads.impl.base;

public class SizedBuffer
{
  public Object data = null;
  public int width = 0;
  public int height = 0;

  public SizedBuffer(int width, int height, Object data)
  {
    this.width = width;
    this.height = height;
    this.data = data;
  }
}
