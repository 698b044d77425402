package ads.impl.base;

import android.opengl.GLES20;

/**
 * Limits of the current GL context.
 */
public class GlContextHelper {
    public static int getMaxTextureSize() {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        return size[0];
    }
}
