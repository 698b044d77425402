/*
 * Replaces each incoming frame's texture with a frame from a separate video, looping a short
 * segment of it. On a parameter update the video at the configured path is opened once, up to 10
 * frames from the start time are read back into RGBA byte buffers, and up to 60 sample times from
 * that start are mapped to indexes. processMediaSample looks up each sample's timestamp in that
 * map: a hit draws a cached frame, flipping direction every 10 indexes; a miss decodes the video
 * near that time. init must run before updateParams, since it creates the renderer and the
 * collections updateParams fills.
 */
package com.zalsaza.mediafilters;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import ads.impl.base.BaseFilter;
import ads.impl.base.BitmapTexture;
import ads.impl.base.FilterInfo;
import ads.impl.base.FilterOptions25;
import ads.impl.base.FrameBuffer;
import ads.impl.base.GlMatrix;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import ads.impl.base.PerfTrace;
import ads.impl.base.TextureRenderer;

import com.zalsaza.gpuimagefilter.utils.VideoDecodeWrapper;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RepeatSegmentFilter extends BaseFilter {

    public static final String TAG = "RepeatSegmentFilter";

    /**
     * Start of the repeated segment in ms; both caches begin here and the decoder loops back to
     * it.
     */
    private long mStartPtsMs;

    /**
     * Time of the last entry put in mFrameIndexMap; crossing it between two samples sends the
     * decoder back to the segment start.
     */
    private long mEndPtsMs;
    private String mVideoPath;
    /**
     * Timestamp of the last delivered sample, -1 until one has been processed.
     */
    private long mPrevPtsMs = -1;

    private VideoDecodeWrapper decodeVideoWrapper = null;

    private TextureRenderer mGLTextureRenderer = null;
    private FrameBuffer mFrameBuffer = null;

    /**
     * Up to 10 RGBA frames of width*height*4 bytes, in decode order from mStartPtsMs.
     */
    private ArrayList<ByteBuffer> mSegmentFrames;

    /**
     * Maps a sample time in ms to its position 0..59 among samples read from mStartPtsMs; a
     * repeated time keeps the later index.
     */
    private HashMap<Long, Integer> mFrameIndexMap;

    @Override
    public void init(Context context, int frameWidth, int frameHeight, boolean createEglContext, int eglContextIndex) {
        PerfTrace.trace("init start");
        super.init(context, frameWidth, frameHeight, createEglContext, eglContextIndex);

        mGLTextureRenderer = new TextureRenderer();
        // Starts on the external texture target used when drawing decoder output;
        // processMediaSample switches it per frame.
        mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        mSegmentFrames = new ArrayList<>();
        mFrameIndexMap = new HashMap<>(0);
    }

    @Override
    public void destroy() {
        // Each resource is nulled after release so a repeated call skips it.
        super.destroy();
        if (decodeVideoWrapper != null) {
            decodeVideoWrapper.destroy();
            decodeVideoWrapper = null;
        }
        if (mFrameBuffer != null) {
            mFrameBuffer.release();
            mFrameBuffer = null;
        }
        if (mGLTextureRenderer != null) {
            mGLTextureRenderer.releaseProgramManager();
            mGLTextureRenderer = null;
        }
    }

    @Override
    protected void updateParams() {
        // With several entries, the last one iterated sets the start time and path; each value
        // must be a FilterOptions25 or the cast throws.
        for (Map.Entry<Integer, FilterInfo> entry : mFilterInfo.parameters.entrySet()) {
            FilterOptions25 option = (FilterOptions25) entry.getValue();
            mStartPtsMs =  option.startPtsMs;
            mVideoPath = option.videoPath;
        }

        // Without a usable path the previous caches are left untouched.
        if (!initVideoPlayer(mVideoPath)) {
            return ;
        }

        // Created at the video size; processMediaSample replaces it when the sample size differs.
        if (mFrameBuffer == null) {
            mFrameBuffer = new FrameBuffer(decodeVideoWrapper.videoWidth, decodeVideoWrapper.videoHeight);
        }

        // initSegmentFrames must run first: it moves the extractor past the start, and
        // initFrameIndexMap seeks back from there.
        mSegmentFrames.clear();
        mFrameIndexMap.clear();
        initSegmentFrames();
        initFrameIndexMap();
    }

    private boolean initVideoPlayer(String videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return false;
        }

        this.mUseForPlayer = true;
        // The decoder is built only once; later calls return true without rechecking it, so
        // callers test the initialized flag instead.
        if (decodeVideoWrapper == null) {
            Logger.info(TAG, "initVideoPlayer videoPath:" + videoPath);
            decodeVideoWrapper = new VideoDecodeWrapper(mUseForPlayer);
            boolean hasInit = decodeVideoWrapper.initExtractor(videoPath);
            boolean decoderStart = decodeVideoWrapper.startDecoder();
            decodeVideoWrapper.initVideoTexture();

            // The texture is set up even on failure; the outcome only decides the initialized
            // flag.
            if (hasInit && decoderStart) {
                Logger.info(TAG, "initVideoPlayer success:" + videoPath);
                decodeVideoWrapper.initialized.set(true);
            } else {
                Logger.error(TAG, "initVideoPlayer error:" + videoPath);
                decodeVideoWrapper.initialized.set(false);
                return false;
            }
            return true;
        }

        return true;
    }

    private void initSegmentFrames() {
        if (decodeVideoWrapper == null || !decodeVideoWrapper.initialized.get()) {
            return ;
        }

        decodeUntilTimeStamp(mStartPtsMs);
        mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        FrameBuffer frameBuffer = new FrameBuffer(decodeVideoWrapper.videoWidth, decodeVideoWrapper.videoHeight);

        // processMediaSample's index arithmetic assumes this count of 10.
        final int ModuleNumber = 10;
        for (int count = 0; count < ModuleNumber; count++) {
            // Four bytes per RGBA pixel, so a 1280x720 video needs 3,686,400 bytes per frame.
            ByteBuffer dst = ByteBuffer.allocateDirect(decodeVideoWrapper.videoWidth * decodeVideoWrapper.videoHeight * 4);
            int textureId = decodeVideoWrapper.decodeFrame();
            // A -1 texture ends the segment early, leaving fewer than 10 frames.
            if (textureId == -1) {
                break ;
            }
            frameBuffer.bind();
            mGLTextureRenderer.drawTexture(textureId, GlMatrix.VERTEX_COORDS_BUFFER, 2, GlMatrix.TEXTURE_COORDS_BUFFER, 2, GlMatrix.IDENTITY_MATRIX, GlMatrix.IDENTITY_MATRIX, false);
            // The draw must complete before glReadPixels copies the bound frame buffer into dst.
            GLES20.glFinish();
            GLES20.glReadPixels(0, 0, decodeVideoWrapper.videoWidth, decodeVideoWrapper.videoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, dst);
            frameBuffer.unbind();

            mSegmentFrames.add(dst);
        }
        // This buffer exists only for readback and is released once every frame is copied.
        frameBuffer.release();
    }

    private void initFrameIndexMap() {
        if (decodeVideoWrapper == null ||
                !decodeVideoWrapper.initialized.get()) {
            return ;
        }

        skipUntilTimeStamp(mStartPtsMs);

        final int ModuleNumber = 60;
        int index = 0;
        while(index < ModuleNumber) {
            // A non-positive read size means no further sample, ending the map early.
            if (decodeVideoWrapper.readSampleData() <= 0) {
                break ;
            }

            // E.g. a sample time of 2033333 becomes 2033, which must equal a sample's mTimestampMs
            // exactly to hit the map.
            long nextSampleTime = decodeVideoWrapper.getSampleTime() / 1000;
            mFrameIndexMap.put(nextSampleTime, index++);
            decodeVideoWrapper.advance();

            mEndPtsMs = nextSampleTime;
        }
    }

    @Override
    public boolean processMediaSample(YYMediaSample mediaSample, Object obj) {
        // Without a working decoder the sample passes through unchanged and false is returned.
        if (decodeVideoWrapper == null ||
                !decodeVideoWrapper.initialized.get()) {
            deliverToDownStream(mediaSample);
            return false;
        }

        // A time past the first 60 samples, or not exactly on one, gives null.
        Integer frameIndex = mFrameIndexMap.get(mediaSample.mTimestampMs);
        int textureId = -1;
        boolean uploadedTexture = false;

        if (frameIndex == null || mSegmentFrames.isEmpty()) {
            // If the time is nonzero, a previous sample exists and the decoder is not ahead, the
            // decoder keeps its position and the next frame is decoded, except that crossing
            // mEndPtsMs returns it to just after mStartPtsMs; otherwise it seeks or decodes up to
            // the sample time.
            if (mediaSample.mTimestampMs != 0 &&
                    mPrevPtsMs != -1 &&
                    decodeVideoWrapper.getSampleTime() / 1000 <= mediaSample.mTimestampMs ) {

                if (mPrevPtsMs <= mEndPtsMs &&
                        mediaSample.mTimestampMs > mEndPtsMs) {
                    decodeUntilTimeStamp(mStartPtsMs + 1);
                }
            } else {
                decodeUntilTimeStamp(mediaSample.mTimestampMs);
            }

            Logger.info(TAG, "1-timeStamp: " + decodeVideoWrapper.getSampleTime() / 1000
                    + ", sampleStamp: " + mediaSample.mTimestampMs);

            textureId = decodeVideoWrapper.decodeFrame();
            mGLTextureRenderer.setTextureTarget(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        } else {
            // Index 13 gives mul 1, residue 3, so frame 10-3-1 = 6; index 25 gives mul 2, residue
            // 5, so frame 5. Both clamp to the last cached frame when fewer were cached.
            int mul = frameIndex / 10;
            int residue = frameIndex % 10;

            // Odd passes play the cached segment backwards, even passes forwards
            ByteBuffer frameBuffer = null;
            if (mul % 2 == 1 ) {
                frameBuffer = mSegmentFrames.get(Math.min(10 - residue - 1, mSegmentFrames.size() - 1));
            } else {
                frameBuffer = mSegmentFrames.get(Math.min(residue, mSegmentFrames.size() - 1));
            }

            // Cached bytes go into a new 2D texture, deleted once drawn.
            BitmapTexture texture = new BitmapTexture(frameBuffer, decodeVideoWrapper.videoWidth, decodeVideoWrapper.videoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
            textureId = texture.upload();
            uploadedTexture = true;

            mGLTextureRenderer.setTextureTarget(GLES20.GL_TEXTURE_2D);

            Logger.info(TAG, "2-timeStamp: " + mediaSample.mTimestampMs + "(mul: " + mul + ", reminder: " + residue + ")");
        }

        // Rebuilt whenever the incoming sample size changes.
        if (mFrameBuffer == null ||
                mediaSample.mWidth != mFrameBuffer.getWidth() ||
                mediaSample.mHeight != mFrameBuffer.getHeight()) {
            mFrameBuffer = new FrameBuffer(mediaSample.mWidth, mediaSample.mHeight);
        }
        final FrameBuffer outputFrameBuffer = mFrameBuffer;
        outputFrameBuffer.bind();
        mGLTextureRenderer.drawTexture(textureId, GlMatrix.VERTEX_COORDS_BUFFER, 2, GlMatrix.TEXTURE_COORDS_BUFFER, 2, GlMatrix.IDENTITY_MATRIX, GlMatrix.IDENTITY_MATRIX, false);
        outputFrameBuffer.unbind();
        if (uploadedTexture) {
            // Only the texture uploaded here is deleted; the decoder's texture is left to the
            // decoder.
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }

        // The same output texture is reused and overwritten by the next call.
        mediaSample.mTextureId = outputFrameBuffer.getTextureId();
        deliverToDownStream(mediaSample);

        // Kept after delivery so the next call can detect crossing mEndPtsMs.
        mPrevPtsMs = mediaSample.mTimestampMs;

        return true;
    }

    /**
     * Decodes until the sample time in ms reaches timeStamp, seeking back first if already past;
     * e.g. at 5000 with target 2000 it seeks, then decodes while below 2000. The loop also stops
     * when getSampleTime reports -1.
     */
    private void decodeUntilTimeStamp(long timeStamp) {
        long curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;
        if (curTimeStamp > timeStamp) {
            decodeVideoWrapper.seek(timeStamp);
            curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;
        }

        while (decodeVideoWrapper.getSampleTime() != -1 &&
                curTimeStamp < timeStamp) {
            decodeVideoWrapper.decodeFrame();
            curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;
        }
    }

    /**
     * Same walk as decodeUntilTimeStamp, but advances the extractor without decoding, so no
     * textures are produced.
     */
    private void skipUntilTimeStamp(long timeStamp) {
        long curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;

        if (curTimeStamp > timeStamp) {
            decodeVideoWrapper.seek(timeStamp);
            curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;
        }

        while (decodeVideoWrapper.getSampleTime() != -1 &&
                curTimeStamp < timeStamp) {
            decodeVideoWrapper.advance();
            curTimeStamp = decodeVideoWrapper.getSampleTime() / 1000;
        }
    }
}
