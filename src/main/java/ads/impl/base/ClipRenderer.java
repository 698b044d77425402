package ads.impl.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

/**
 * Easily draw the content of a texture (that is already in memory) to a viewport
 */
public class ClipRenderer extends ViewportRenderer
{
  private static final String TAG6 = TextureRenderer.class.getSimpleName();

  /**
   * Clip bounds start at 0 and are sent to the shader uniforms as given on every draw.
   */
  public float clipBottom = 0f;
  public float clipTop = 0f;
  public float clipLeft = 0f;
  public float clipRight = 0f;

  public ClipRenderer()
  {
    resetMatrices();
  }


  public ClipRenderer(GLProgramManager programManager)
  {
    this.programManager = programManager;

    resetMatrices();
  }
  
  
  /**
   * Parameter order is bottom, top, left, right.
   */
  public void setClipRect(float bottom, float top, float left, float right)
  {
    clipBottom = bottom;
    clipLeft = left;
    clipTop = top;
    clipRight = right;
  }


  /**
   * Lazily creates a manager that this renderer then owns, and reselects the program when the
   * texture target changed.
   */
  private void ensureProgram()
  {
    if (programManager == null)
    {
      programManager = new GLProgramManager();
      ownsProgramManager = true;
    }
    
    // make sure we have the correct program
    if ( (program == null) || programDirty )
    {
      // Any target other than 2D or external OES leaves the previous program in place. If there
      // was none, draw returns without drawing.
      if (textureTarget == GLES20.GL_TEXTURE_2D)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_PROGRAM);
      }
      else if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.CLIP_TEXTURE_FRAGMENT_EXT_PROGRAM);
      }
      // Cleared even for an unsupported target, so selection is not retried until the target
      // changes again.
      programDirty = false;
    }
  }


  /**
   * Draw the provided texture to the viewport buffer
   *
   * @param textureId OpenGL texture handle
   * @param texCoords texture coordinate transform matrix (4x4). This can be derived from Surface*.getTransformMatrix()
   * @param videoWidth width of the content
   * @param videoHeight height of the content
   * @param surfaceWidth width of the viewport
   * @param surfaceHeight height of the viewport
   */
  public void draw(int textureId, float[] texCoords, int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight)
  {
    draw(textureId, texCoords, videoWidth, videoHeight, surfaceWidth, surfaceHeight, true);
  }


  /**
   * Draw the provided texture to the viewport using the requested texture target
   *
   * @param textureId OpenGL texture handle
   * @param texCoords texture coordinate transform matrix (4x4). This can be derived from Surface*.getTransformMatrix()
   * @param frameWidth width of the content
   * @param frameHeight height of the content
   * @param viewWidth width of the viewport
   * @param viewHeight height of the viewport
   * @param clear should the viewport be cleared
   */
  public void draw(int textureId, float[] texCoords, int frameWidth, int frameHeight, int viewWidth, int viewHeight, boolean clear)
  {
    ensureProgram();

    // make sure we have a valid program
    if (program == null)
    {
      return;
    }

    // update any of the matrices if necessary
    setDimensions(frameWidth, frameHeight, viewWidth, viewHeight);
    // setDimensions marks dirty only on change, so matrices are rebuilt just when sizes, rotation,
    // flips or scale mode change.
    updateMatrices();

    // scale the viewport
    GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);

    // clear the entire viewport
    if (clear)
    {
      GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
      // glClear ignores the viewport, so this clears the whole framebuffer unless a scissor test
      // is enabled.
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    // select the program
    program.use();

    // set the ModelViewProjection matrix
    program.setUniformMatrix("uModelViewProjMatrix", 1, false, mvpMatrix);

    // update the texture transform matrix
    program.setUniformMatrix("uTextureMatrix", 1, false, texCoords);

    // bind all the attribute values
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), 2, GLES20.GL_FLOAT, false, 0, GlMatrix.VERTEX_BUFFER);
    // Two floats per vertex; the shared buffers must hold at least the 4 vertices drawn as a
    // strip.
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT, false, 0, GlMatrix.TEXTURE_COORDS_BUFFER);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

    program.setUniform("uClipBottom", clipBottom);
    program.setUniform("uClipLeft", clipLeft);
    program.setUniform("uClipRight", clipRight);
    program.setUniform("uClipTop", clipTop);

    // bind the input texture to texture unit 0
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, textureId);
    // Sampler 0 matches the GL_TEXTURE0 unit made active above.
    program.setUniformSampler("uInputImageTexture", 0);

    // draw
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    // clean up
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    // Disabling the arrays and unbinding the texture keeps this state from leaking into other
    // drawing on the same context.
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
    GLES20.glBindTexture(textureTarget, 0);
    program.unuse();
  }


  /**
   * Made public so owners can free a manager this renderer created.
   */
  @Override
  public void releaseProgramManager()
  {
    super.releaseProgramManager();
  }
}
