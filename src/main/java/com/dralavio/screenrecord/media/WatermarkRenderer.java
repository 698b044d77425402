package com.dralavio.screenrecord.media;

import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import ads.impl.base.BitmapTexture;
import ads.impl.base.RenderListener;

/**
 * The decoder's output Surface: each decoded frame lands on a SurfaceTexture and is drawn, with the
 * watermark on top when one is set, onto the current EGL surface (the encoder's input).
 */
public class WatermarkRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final long FRAME_TIMEOUT_MS = 2500;

    private final VideoInfo videoInfo;
    private final BitmapTexture frameTexture = new BitmapTexture(true);
    private final SurfaceTexture surfaceTexture;
    private final Surface inputSurface;
    private final float[] texMatrix = new float[16];
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private RenderListener filter = new RenderListener();
    private WaterMarkInfo waterMark;
    private BitmapTexture waterMarkTexture;

    public WatermarkRenderer(Resources resources, VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        surfaceTexture = new SurfaceTexture(frameTexture.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        inputSurface = new Surface(surfaceTexture);
    }

    public void setFilter(RenderListener filter) {
        this.filter = filter;
    }

    public void setWaterMark(WaterMarkInfo waterMark) {
        clearWaterMark();
        this.waterMark = waterMark;
        waterMarkTexture = new BitmapTexture(waterMark.getBitmap(), false);
    }

    public void clearWaterMark() {
        if (waterMarkTexture != null) {
            waterMarkTexture.release();
            waterMarkTexture = null;
        }
        waterMark = null;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits for the decoder's next frame and latches it into the texture. */
    public void awaitNewImage() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("frame wait timed out");
                }
                try {
                    frameLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            frameAvailable = false;
        }
        surfaceTexture.updateTexImage();
    }

    public void drawImage() {
        surfaceTexture.getTransformMatrix(texMatrix);
        filter.drawFrame(frameTexture.getTextureId(), texMatrix);
        if (waterMark != null && waterMarkTexture != null) {
            float w = videoInfo.width;
            float h = videoInfo.height;
            float left = waterMark.getX() / w * 2 - 1;
            float right = (waterMark.getX() + waterMark.getBitmap().getWidth()) / w * 2 - 1;
            float top = 1 - waterMark.getY() / h * 2;
            float bottom = 1 - (waterMark.getY() + waterMark.getBitmap().getHeight()) / h * 2;
            filter.drawBitmap(waterMarkTexture.getTextureId(), left, top, right, bottom);
        }
    }

    public void release() {
        clearWaterMark();
        filter.release();
        frameTexture.release();
        inputSurface.release();
        surfaceTexture.release();
    }
}
