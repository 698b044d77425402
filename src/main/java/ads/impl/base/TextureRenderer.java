package ads.impl.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.zalsaza.toolbox.gles.shaders.GLProgramManager;
import com.zalsaza.toolbox.gles.shaders.GLShaders;

import java.nio.FloatBuffer;

/**
 * Draws a 2D or external OES texture with the given vertex and texture coordinates and matrices
 * into the bound framebuffer.
 */
public class TextureRenderer extends BaseRenderer
{
  private void ensureProgram()
  {
    if (programManager == null)
    {
      programManager = new GLProgramManager();
      ownsProgramManager = true;
    }

    if ( (program == null) || programDirty )
    {
      if (textureTarget == GLES20.GL_TEXTURE_2D)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_PROGRAM);
      }
      else if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
      {
        program = programManager.getProgram(GLProgramManager.ProgramType.ORIGIN_TEXTURE_EXT_PROGRAM);
      }
      programDirty = false;
    }
  }


  public void drawTexture(int textureId, FloatBuffer vertexBuffer, int vertexSize,
                          FloatBuffer texCoordBuffer, int texCoordSize,
                          float[] mvpMatrix, float[] textureMatrix, boolean clear)
  {
    ensureProgram();
    if (program == null)
    {
      return;
    }

    if (clear)
    {
      GLES20.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    program.use();
    program.setUniformMatrix(GLShaders.UNIFORM_MODEL_VIEW_PROJ_MATRIX, 1, false, mvpMatrix);
    program.setUniformMatrix(GLShaders.UNIFORM_TEXTURE_MATRIX, 1, false, textureMatrix);

    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue(), vertexSize, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    GLES20.glVertexAttribPointer(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue(), texCoordSize, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    GLES20.glEnableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(textureTarget, textureId);
    program.setUniformSampler(GLShaders.UNIFORM_INPUT_IMAGE_TEXTURE, 0);

    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_POSITION.getValue());
    GLES20.glDisableVertexAttribArray(GLShaders.AttributeType.ATTRIBUTE_TEXTURECOORDINATE.getValue());
    GLES20.glBindTexture(textureTarget, 0);
    program.unuse();
  }


  @Override
  public void releaseProgramManager()
  {
    super.releaseProgramManager();
  }
}
