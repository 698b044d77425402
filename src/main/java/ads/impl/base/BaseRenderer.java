package ads.impl.base;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;

public abstract class BaseRenderer
{
  // log tag
  private static final String TAG = "arw";

  protected GLProgramManager programManager = null;
  /**
   * True only when this renderer created the manager itself; a manager passed in is left for its
   * owner to release.
   */
  protected boolean ownsProgramManager = false;
  protected ShaderProgram program = null;
  /**
   * dirty asks updateMatrices to rebuild. programDirty asks ensureProgram to choose the program
   * again for the current texture target.
   */
  protected boolean dirty = false;
  protected int textureTarget = GLES20.GL_TEXTURE_2D;
  protected boolean programDirty = false;

  // clear color
  protected float clearRed = 0f;
  protected float clearGreen = 0f;
  protected float clearBlue = 0f;
  protected float clearAlpha = 0f;


  /**
   * Set the texture target to be used for all future program selection
   * @param target A texture target to be used
   */
  public void setTextureTarget(int target)
  {
    // Only an actual change of target triggers program reselection.
    if (textureTarget != target)
    {
      textureTarget = target;
      programDirty = true;
    }
  }


  /**
   * Get the texture target
   * @return The texture target
   */
  public int getTextureTarget()
  {
    return textureTarget;
  }


  /**
   * Set the clear color
   * @param red red component of the color
   * @param green green component of the color
   * @param blue blue component of the color
   * @param alpha alpha component of the color
   */
  public void setClearColor(float red, float green, float blue, float alpha)
  {
    clearRed = red;
    clearGreen = green;
    clearBlue = blue;
    clearAlpha = alpha;
  }


  /**
   * Release program manager
   */
  protected void releaseProgramManager()
  {
    // release the program manager only if this instance created it
    if (ownsProgramManager)
    {
      if (programManager != null)
      {
        // Clearing the field lets ensureProgram create and own a fresh manager on next use.
        programManager.release();
        programManager = null;
      }
    }
  }
}
