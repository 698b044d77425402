/*
 * Computes the viewport rectangle and model-view-projection matrix used to draw a frame into a
 * view with rotation, flips and a scale mode. Each setter, setDimensions and setSwapDimensions set
 * the shared dirty flag only when a value really changes. updateMatrices then rebuilds everything
 * once. Subclasses call setDimensions and then updateMatrices before each draw, and they read the
 * viewport fields and mvpMatrix afterwards.
 */
package ads.impl.base;

import android.opengl.Matrix;

import com.zalsaza.toolbox.video.VideoModeUtils;

/**
 * Handle the matrices and basic stuff or anything that renders to
 * a viewport.
 */
public abstract class ViewportRenderer extends BaseRenderer
{
  private static final String TAG5 = "arv";

  protected float[] modelMatrix = new float[16];
  protected float[] projectionMatrix = new float[16];
  protected float[] viewMatrix = new float[16];
  protected float[] mvpMatrix = new float[16];

  protected int frameWidth = 0;
  protected int frameHeight = 0;
  protected int viewWidth = 0;
  protected int viewHeight = 0;
  protected int viewportX = 0;
  protected int viewportY = 0;
  protected int viewportWidth = 0;
  protected int viewportHeight = 0;

  protected boolean flipHorizontal = false;
  protected boolean flipVertical = false;
  protected float rotation = 0f;
  protected VideoModeUtils.VideoMode scaleMode = VideoModeUtils.VideoMode.AspectFit;

  /**
   * When true, only rotations of exactly 90 or 270 fit the frame with width and height swapped;
   * values such as -90 or 450 are not swapped.
   */
  private boolean swapDimensions = false;

  protected ViewportRenderer()
  {
  }


  protected void resetMatrices()
  {
    Matrix.setIdentityM(viewMatrix, 0);
    Matrix.setIdentityM(projectionMatrix, 0);
    Matrix.setIdentityM(modelMatrix, 0);
  }


  /**
   * Set if the output is flipped horizontally
   * @param flip
   */
  public void setFlipHorizontal(boolean flip)
  {
    if (flipHorizontal != flip)
    {
      flipHorizontal = flip;
      dirty = true;
    }
  }


  /**
   * Set if the output is flipped vertically
   * @param flip
   */
  public void setFlipVertical(boolean flip)
  {
    if (flipVertical != flip)
    {
      flipVertical = flip;
      dirty = true;
    }
  }


  /**
   * Set the rotation for the image in degrees
   * @param rotation rotation in degrees
   */
  public void setRotation(float rotation)
  {
    if (this.rotation != rotation)
    {
      this.rotation = rotation;
      dirty = true;
    }
  }


  /**
   * Set the scale mode
   * @param mode scale mode
   */
  public void setScaleMode(VideoModeUtils.VideoMode mode)
  {
    if (scaleMode != mode)
    {
      scaleMode = mode;
      dirty = true;
    }
  }

  
  protected void setDimensions(int frameWidth, int frameHeight, int viewWidth, int viewHeight)
  {
    // All four sizes are compared, so a repeated call with the same sizes keeps the cached
    // viewport and matrices.
    if ((this.frameWidth != frameWidth) ||
        (this.frameHeight != frameHeight) ||
        (this.viewWidth != viewWidth) ||
        (this.viewHeight != viewHeight) )
    {
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.viewWidth = viewWidth;
      this.viewHeight = viewHeight;
      dirty = true;
    }
  }


  protected void updateMatrices()
  {
    // Does nothing unless something has changed since the last rebuild, because it clears dirty at
    // the end.
    if (dirty)
    {
      // calculate viewport
      VideoModeUtils.Viewport viewport;
      if (swapDimensions)
      {
        // swap the frame width and height for quarter-turn rotations
        if ((rotation == 90f) || (rotation == 270f))
        {
          // Example: a 1920x1080 frame rotated by 90 is fitted into the view as if it were
          // 1080x1920.
          viewport = VideoModeUtils.calculateViewport(frameHeight, frameWidth, viewWidth, viewHeight, scaleMode);
        }
        else
        {
          viewport = VideoModeUtils.calculateViewport(frameWidth, frameHeight, viewWidth, viewHeight, scaleMode);
        }
      }
      else
      {
        viewport = VideoModeUtils.calculateViewport(frameWidth, frameHeight, viewWidth, viewHeight, scaleMode);
      }
      viewportX = viewport.x;
      viewportY = viewport.y;
      viewportWidth = viewport.width;
      viewportHeight = viewport.height;

      // reset the matrices
      Matrix.setIdentityM(viewMatrix, 0);
      Matrix.setIdentityM(projectionMatrix, 0);
      Matrix.setIdentityM(modelMatrix, 0);

      // calculate the view matrix
      Matrix.setLookAtM(viewMatrix, 0,
                        0f, 0f, 1f,     // eye position
                        0f, 0f, 0f,     // look target
                        0f, 1f, 0f      // up vector
      );

      // calculate the projection matrix
      Matrix.orthoM(projectionMatrix, 0,
                    0f,
                    (float)frameWidth,
                    0f,
                    (float)frameHeight,
                    -2f,    // near
                    2f      // far
      );

      // calculate the model matrix
      Matrix.translateM(modelMatrix, 0, frameWidth / 2, frameHeight / 2, 0f);
      // The projection spans 0..frameWidth by 0..frameHeight, so vertices are scaled by the frame
      // size about the frame centre. frameWidth / 2 is integer division, so a width of 1921
      // centres at 960.
      Matrix.scaleM(modelMatrix, 0, frameWidth, frameHeight, 1f);

      if (rotation != 0f)
      {
        // The rotation is about the z axis and is applied in model space after the translate and
        // scale, so it turns around the frame centre.
        Matrix.rotateM(modelMatrix, 0, rotation, 0f, 0f, 1f);
      }

      if (flipHorizontal)
      {
        // A 180-degree turn about the x axis negates y, so this mirrors the image top-to-bottom on
        // screen.
        Matrix.rotateM(modelMatrix, 0, 180f, 1f, 0f, 0f);
      }

      if (flipVertical)
      {
        // A 180-degree turn about the y axis negates x, so this mirrors the image left-to-right on
        // screen.
        Matrix.rotateM(modelMatrix, 0, 180f, 0f, 1f, 0f);
      }

      // calculate the modelViewProjection
      float[] projectionModelMatrix = new float[16];
      Matrix.multiplyMM(projectionModelMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
      // The product is projection times model times view. The look-at from z=1 only shifts z by
      // -1, which stays inside the near and far range of -2 to 2.
      Matrix.multiplyMM(mvpMatrix, 0, projectionModelMatrix, 0, viewMatrix, 0);

      dirty = false;
    }
  }


  public void setSwapDimensions(boolean yes)
  {
    if (swapDimensions != yes)
    {
      swapDimensions = yes;
      // The viewport depends on this flag, so changing it forces a rebuild on the next
      // updateMatrices.
      dirty = true;
    }
  }
}
