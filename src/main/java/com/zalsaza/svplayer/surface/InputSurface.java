package com.zalsaza.svplayer.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import ads.impl.base.BitmapTexture;

/**
 * A Surface a decoder renders into, backed by an external OES texture through a SurfaceTexture.
 * Needs a current GL context.
 */
public class InputSurface {
    private BitmapTexture texture;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public void setup() {
        texture = new BitmapTexture(true);
        surfaceTexture = new SurfaceTexture(texture.getTextureId());
        surface = new Surface(surfaceTexture);
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return texture == null ? -1 : texture.getTextureId();
    }

    public void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }
}
