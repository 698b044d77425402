package ads.impl.base;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * A texture filled from a bitmap or from raw pixels; or, made with external true, an external
 * OES texture for a SurfaceTexture. Needs a current GL context.
 */
public class BitmapTexture {
    private final int target;
    private int textureId;
    private ByteBuffer pixels;
    private int width;
    private int height;
    private int format;
    private int type;

    public BitmapTexture() {
        this(false);
    }

    public BitmapTexture(boolean external) {
        target = external ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(target, 0);
    }

    public BitmapTexture(Bitmap bitmap, boolean recycle) {
        this(false);
        loadBitmap(bitmap, recycle);
    }

    /** Holds the pixels until upload. */
    public BitmapTexture(ByteBuffer pixels, int width, int height, int format, int type) {
        this(false);
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.format = format;
        this.type = type;
    }

    /** Uploads the bitmap, if any, and recycles it when asked. */
    public void loadBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(target, textureId);
        GLUtils.texImage2D(target, 0, bitmap, 0);
        GLES20.glBindTexture(target, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public int upload() {
        pixels.position(0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glTexImage2D(target, 0, format, width, height, 0, format, type, pixels);
        GLES20.glBindTexture(target, 0);
        return textureId;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
