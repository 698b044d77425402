package ads.impl.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import java.nio.FloatBuffer;

/**
 * Easily draw the content of a texture (that is already in memory) to a viewport
 */
public class CropRenderer extends ViewportRenderer
{
  private static final String TAG7 = "arz";

  /**
   * The crop defaults to zero. cropped becomes true once a crop with a nonzero origin or a size
   * other than the video size is set, and is never reset.
   */
  private int cropX = 0;
  private int cropY = 0;
  private int cropWidth = 0;
  private int cropHeight = 0;
  private boolean cropped = false;
  private FloatBuffer croppedTexCoords = null;
  private float[] texCoords = GlMatrix.TEXTURE_COORDS.clone();

  public CropRenderer()
  {
    resetMatrices();
  }


  public CropRenderer(GLProgramManager programManager)
  {
    this.programManager = programManager;

    resetMatrices();
  }


  /**
   * Lazily creates a manager that this renderer owns. An unsupported texture target keeps the
   * previous program, or none.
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
      if (textureTarget == GLES20.GL_TEXTURE_2D)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.MVP_TEXTURE_PROGRAM);
      }
      else if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.MVP_TEXTURE_EXT_PROGRAM);
      }
      programDirty = false;
    }
  }


  /**
   * Change detection looks only at the crop rectangle; a new videoWidth or videoHeight with the
   * same rectangle keeps the old coordinates.
   */
  public void setCrop(int cropX, int cropY, int cropWidth, int cropHeight, int videoWidth, int videoHeight)
  {
    if ((this.cropX != cropX) ||
        (this.cropY != cropY) ||
        (this.cropWidth != cropWidth) ||
        (this.cropHeight != cropHeight) )
    {
      // A crop at origin 0,0 that covers the whole video does not turn cropping on, so the
      // full-texture coordinates stay in use.
      if ((cropX != 0) || (cropY != 0) || (cropWidth != videoWidth) || (cropHeight != videoHeight))
      {
        cropped = true;
      }

      this.cropX = cropX;
      this.cropY = cropY;
      this.cropWidth = cropWidth;
      this.cropHeight = cropHeight;

      // Assume our texture is 0,0 -> 1f, 1f
      // This maps it back to the cropped area
      texCoords[0] = ((float)cropX / (float)videoWidth);
      // Example: video 1920x1080 with crop x=100, y=200, w=800, h=600 gives u 100/1920=0.052 and
      // 900/1920=0.46875, and v 280/1080=0.259 and 880/1080=0.815. A zero video size gives
      // infinite or NaN values, not an exception.
      texCoords[1] = ((float)(videoHeight - cropHeight - cropY) / (float)videoHeight);
      texCoords[2] = ((float)(cropWidth + cropX) / (float)videoWidth);
      texCoords[3] = texCoords[1];
      texCoords[4] = texCoords[0];
      texCoords[5] = ((float)(videoHeight - cropY) / (float)videoHeight);
      texCoords[6] = texCoords[2];
      texCoords[7] = texCoords[5];

      // Rebuilt only when the crop changes. draw reads it only while cropped, and both are first
      // set in this same branch, so draw never sees it null.
      croppedTexCoords = GlMatrix.createFloatBuffer(texCoords);
    }
  }


  /**
   * Draw the provided texture to the viewport buffer
   *
   * @param textureId OpenGL texture handle
   * @param texCoords texture coordinate transform matrix (4x4). This can be derived from Surface*.getTransformMatrix()
   * @param videoWidth width of the video content
   * @param videoHeight height of the video content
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
   * @param frameWidth width of the video content
   * @param frameHeight height of the video content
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

    // When cropped, the frame is sized to the view, so the cropped quad fills the whole view
    // instead of being aspect-fitted to frameWidth and frameHeight.
    if (cropped)
    {
      // always scale to the full size
      setDimensions(viewWidth, viewHeight, viewWidth, viewHeight);
    }
    else
    {
      setDimensions(frameWidth, frameHeight, viewWidth, viewHeight);
    }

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

    // set the texture transform matrix
    program.setUniformMatrix("uTextureMatrix", 1, false, texCoords);

    // bind all the attribute values
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), 2, GLES20.GL_FLOAT, false, 0, GlMatrix.VERTEX_BUFFER);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());

    if (cropped)
    {
      GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT, false, 0, croppedTexCoords);
    }
    else
    {
      GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), 2, GLES20.GL_FLOAT, false, 0, GlMatrix.TEXTURE_COORDS_BUFFER);
    }
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, textureId);
    // Sampler 0 matches the GL_TEXTURE0 unit made active above.
    program.setUniformSampler("uInputImageTexture", 0);

    // draw
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    // clean up
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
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
