package ads.impl.base;

import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import java.nio.FloatBuffer;

public class BlendRenderer extends BaseRenderer
{
  private static final String TAG = TextureRenderer.class.getSimpleName();

  public BlendRenderer()
  {
    super();
  }


  /**
   * Create this object with a custom program manager
   * @param manager The program manager that this object will use. The programManager
   *                will not be released by releaseProgramManager().
   */
  public BlendRenderer(GLProgramManager manager)
  {
    super();

    programManager = manager;
  }


  private void ensureProgram()
  {
    if (programManager == null)
    {
      programManager = new GLProgramManager();
      ownsProgramManager = true;
    }

    // make sure we have the correct program
    if ( (program == null) )
    {
      // The blend program does not depend on the texture target, so programDirty is ignored and
      // the program is chosen once.
      program = programManager.getProgram(GLProgramManager.ProgramType.FADE_BLEND_PROGRAM);
      programDirty = false;
    }
  }


  /**
   * vertexCount and vertexCoordinateCount go to glVertexAttribPointer as components per vertex, so
   * they must be 1 to 4. The draw always uses 4 vertices as a strip.
   */
  public void drawTween(int currentTexture, int nextTexture, float factor,
                        FloatBuffer vertexBuffer, int vertexCount,
                        FloatBuffer vertexCoordinateBuffer, int vertexCoordinateCount)
  {
    ensureProgram();

    // make sure we have a valid program
    if (program == null)
    {
      return;
    }

    // clear the entire viewport
    GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
    // Always clears. No viewport is set here, so the caller's glViewport applies.
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    // select the texture program
    program.use();

    // bind all the attribute values
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), vertexCount, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), vertexCoordinateCount, GLES20.GL_FLOAT, false, 0, vertexCoordinateBuffer);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, currentTexture);
    program.setUniformSampler("uInputImageTexture", 0);

    // Both textures use the same target; the second goes on unit 1 to match sampler 1.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
    GLES20.glBindTexture(textureTarget, nextTexture);
    program.setUniformSampler("uInputImageTexture2", 1);

    // Identity texture matrix, so the caller's coordinate buffer is sampled as given.
    program.setUniformMatrix("uTextureMatrix", 1, false, GlMatrix.IDENTITY_MATRIX);

    // factor is passed through without clamping.
    program.setUniform("uTweenFactor", factor);

    // draw
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    // clean up
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
    // Unit 1 is still active here, so this unbinds only the next texture; unit 0 keeps the current
    // texture bound.
    GLES20.glBindTexture(textureTarget, 0);
    program.unuse();
  }


  @Override
  public void releaseProgramManager()
  {
    super.releaseProgramManager();
  }
}
