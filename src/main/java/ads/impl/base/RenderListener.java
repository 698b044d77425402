package ads.impl.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The watermark renderer's filter: draws a decoded frame (an external OES texture, with the
 * SurfaceTexture's transform) over the whole current surface, and, when given, a bitmap texture
 * into a rectangle of it.
 */
public class RenderListener {
    private static final String VERTEX = "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nvarying vec2 vTexCoord;\n"
            + "void main() {\n  gl_Position = aPosition;\n  vTexCoord = (uTexMatrix * aTexCoord).xy;\n}\n";
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";
    private static final String FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}\n";

    private ShaderProgram frameProgram;
    private ShaderProgram bitmapProgram;

    private void ensurePrograms() {
        if (frameProgram == null) {
            frameProgram = create(FRAGMENT_OES);
            bitmapProgram = create(FRAGMENT_2D);
        }
    }

    private static ShaderProgram create(String fragment) {
        ShaderProgram program = new ShaderProgram();
        program.create(VERTEX, fragment);
        program.bindAttribLocation("aPosition", 0);
        program.bindAttribLocation("aTexCoord", 1);
        return program;
    }

    public void drawFrame(int oesTextureId, float[] texMatrix) {
        ensurePrograms();
        draw(frameProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId, texMatrix, GlMatrix.VERTEX_COORDS_BUFFER);
    }

    /** Draws the texture into the rectangle (left, top, right, bottom) given in -1..1 coordinates. */
    public void drawBitmap(int textureId, float left, float top, float right, float bottom) {
        ensurePrograms();
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        float[] rect = {left, bottom, right, bottom, left, top, right, top};
        draw(bitmapProgram, GLES20.GL_TEXTURE_2D, textureId, GlMatrix.IDENTITY_MATRIX, GlMatrix.createFloatBuffer(rect));
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private static void draw(ShaderProgram program, int target, int textureId, float[] texMatrix, java.nio.FloatBuffer vertices) {
        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        program.setUniformSampler("sTexture", 0);
        program.setUniformMatrix("uTexMatrix", 1, false, texMatrix);
        vertices.position(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(0);
        GlMatrix.TEXTURE_COORDS_BUFFER.position(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, GlMatrix.TEXTURE_COORDS_BUFFER);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glBindTexture(target, 0);
        program.unuse();
    }

    public void release() {
        if (frameProgram != null) {
            frameProgram.destroy();
            bitmapProgram.destroy();
            frameProgram = null;
            bitmapProgram = null;
        }
    }
}
