/*
 * Decodes one video track frame by frame into the GL texture of an input surface. openDataSource
 * or initExtractor selects the first video track and records its format and size, then initCodec
 * builds a codec that renders into that surface. mInited must then be set by the owner, since
 * decoding and seeking return -1 until it is true. decodeFrame alternately feeds extractor samples
 * to the codec and polls for output; nextTexture also latches the frame and refreshes mMatrix. The
 * seek methods flush the codec and clear both end-of-stream flags so decoding can go on, and
 * destroy releases extractor, codec, surface and texture.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.zalsaza.svplayer.CodecBufferCompatWrapper;
import com.zalsaza.svplayer.ICodec;
import com.zalsaza.svplayer.MediaCodecWrapperCompositor;
import com.zalsaza.svplayer.MediaDecoder;
import com.zalsaza.svplayer.MediaExtractor;
import com.zalsaza.svplayer.MediaExtractorCompositor;
import com.zalsaza.svplayer.MediaExtractorCompositorListener;
import com.zalsaza.svplayer.surface.InputSurface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.impl.base.FrameBuffer;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import ads.impl.base.PerfTrace;

public class TransitionVideoDecoder {

    private static final String TAG = "TransitionVideoDecoder";

    /**
     * Timeout in microseconds for each input and each output dequeue in decodeFrame, so one loop
     * pass can wait twice.
     */
    private static final long DEQUEUE_TIMEOUT_US = 100;
    private MediaExtractor mExtractor;
    private ICodec mCodec;
    /**
     * Allocated at width*height*4 bytes when a track is chosen. decodeFrame replaces it with the
     * codec's own input buffer before every read.
     */
    private ByteBuffer mInputBuffer;
    private InputSurface mInputSurface;
    private MediaFormat mFormat;
    private String mMime;

    /**
     * 4x4 texture transform copied from the SurfaceTexture by updateTexImage, for mapping texture
     * coordinates of the latest frame.
     */
    public float[] mMatrix = new float[16];

    /**
     * Taken from the track format at open, then overwritten from the codec's output format, using
     * crop values when present.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    public long mDuration;
    /**
     * Created in configureCodec and reused for every dequeueOutputBuffer call.
     */
    public MediaCodec.BufferInfo mBufferInfo;
    public FrameBuffer mVideoTexture;

    /**
     * Input end is set when the extractor runs out; output end is set when the codec emits an
     * end-of-stream buffer. Both are cleared by the seek methods.
     */
    private boolean mEndOfInputStream = false;
    private boolean mEndOfOutputStream = false;
    /**
     * Nothing in this class sets it to true; decodeFrame and both seek-and-decode methods refuse
     * to run until the owner does.
     */
    public AtomicBoolean mInited = new AtomicBoolean(false);

    /**
     * Wraps the codec's buffers. It is rebuilt on INFO_OUTPUT_BUFFERS_CHANGED and, before
     * Lollipop, after an end-of-stream input buffer.
     */
    CodecBufferCompatWrapper mBuffers;

    /**
     * Also true before initialisation, so a caller polling this stops at once on a decoder that
     * was never started.
     */
    public boolean isFinished() {
        return mEndOfOutputStream || !mInited.get();
    }

    public void setEndOfOutputStream(boolean isEnd) {
        mEndOfOutputStream = isEnd;
    }


    /**
     * Updated only after setDataSource succeeds, so a failed open keeps the previous path.
     */
    private String mCurrentDataSource = "";

    public String getDataSource() {
        return mCurrentDataSource;
    }

    /**
     * Creates a new extractor, then selects the first track whose MIME starts with "video" and
     * records its format, MIME, size and duration. Returns false on an IO error or when no video
     * track exists.
     */
    @TargetApi(16)
    @SuppressWarnings("WeakerAccess")
    public boolean openDataSource(String dataSource) {
        mExtractor = new MediaExtractor(3);
        try {
            mExtractor.setDataSource(dataSource);
            mCurrentDataSource = dataSource;
        } catch (IOException e) {
            Logger.e(TAG, "Exception: " + e.getMessage());
            return false;
        }

        for (int index = 0; index < mExtractor.getTrackCount(); ++index) {
            MediaFormat trackFormat = mExtractor.getTrackFormat(index);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);

            if (mime != null && mime.startsWith("video")) {
                mExtractor.selectTrack(index);
                mFormat = trackFormat;

                mVideoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                mVideoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);

                mMime = mime;
                mDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
                mInputBuffer = ByteBuffer.allocate(mVideoWidth * mVideoHeight * 4);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same track selection as openDataSource on a caller-supplied extractor, which
     * destroy later releases along with everything else.
     */
    @TargetApi(16)
    public boolean initExtractor(MediaExtractor extractor) {
        mExtractor = extractor;
        for (int index = 0; index < mExtractor.getTrackCount(); ++index) {
            MediaFormat trackFormat = mExtractor.getTrackFormat(index);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);

            if (mime != null && mime.startsWith("video")) {
                mExtractor.selectTrack(index);
                mFormat = trackFormat;
                mVideoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                mVideoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                mMime = mime;
                mDuration = trackFormat.getLong(MediaFormat.KEY_DURATION);
                mInputBuffer = ByteBuffer.allocate(mVideoWidth * mVideoHeight * 4);
                return true;
            }
        }
        if ((extractor instanceof MediaExtractorCompositor) && (mCodec instanceof MediaExtractorCompositorListener)) {
            ((MediaExtractorCompositor) extractor).setListener((MediaExtractorCompositorListener) mCodec);
        }
        return false;
    }

    /**
     * Drops pending codec buffers without moving the extractor or clearing the end-of-stream
     * flags. It does nothing before a codec exists.
     */
    @TargetApi(16)
    public void flushCodec() {
        if (mCodec != null) {
            mCodec.flush();
        }
    }

    /**
     * Builds a codec only when none exists, for the recorded MIME or as a default wrapper when no
     * track was chosen. An existing codec counts as success without being reconfigured. Returns
     * false when construction throws IOException or configureCodec fails.
     */
    @TargetApi(16)
    public boolean initCodec() {
        boolean configOK = false;
        try
        {
            if (mCodec == null) {
                MediaCodecWrapperCompositor codec;
                if (mMime != null) {
                    codec = new MediaCodecWrapperCompositor(mMime, MediaDecoder.CodecType.VIDEO);
                } else {
                    codec = new MediaCodecWrapperCompositor();
                }

                if (configureCodec(codec) == false) {
                    return configOK;
                }
            }
            configOK = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configOK;
    }

    /**
     * Passes the flag only to the compositing wrapper; for any other codec it does nothing.
     */
    public void disableCodecCache(boolean disable) {
        if (mCodec instanceof MediaCodecWrapperCompositor) {
            ((MediaCodecWrapperCompositor) mCodec).disableCacheCodec(disable);
        }
    }

    /**
     * A fresh input surface is made first, so the old one is replaced even when this then returns
     * false for a null codec or missing format.
     */
    protected boolean configureCodec(MediaCodecWrapperCompositor codecWrapperCompositor) {
        setupInputSurface();

        if (codecWrapperCompositor == null || mFormat == null) {
            return false;
        }

        mCodec = codecWrapperCompositor;

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.info(TAG, "Create MIME " + mMime + ", Decoder : " + mCodec.getName());
        } else {
            Logger.info(TAG, "Create MIME " + mMime + ", Decoder : " + mCodec.toString());
        }

        // With a compositing extractor, the wrapper prepares its codecs from it, selects one by
        // MIME, configures with the InputSurface object and becomes the extractor's listener.
        // Otherwise the codec is configured with the plain Surface.
        if ((mExtractor instanceof MediaExtractorCompositor) && (codecWrapperCompositor instanceof MediaCodecWrapperCompositor)) {
            try {
                codecWrapperCompositor.initCodecs((MediaExtractorCompositor) mExtractor);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            codecWrapperCompositor.makeCurrent(mFormat.getString(MediaFormat.KEY_MIME));
            codecWrapperCompositor.configure(mFormat, mInputSurface, null, 0);
            ((MediaExtractorCompositor) mExtractor).setListener(codecWrapperCompositor);
        } else {
            mCodec.configure(mFormat, mInputSurface.getSurface(), null, 0);
        }

        // The codec is started before the buffer wrapper is built, because codec buffers are
        // available only once the codec runs.
        mCodec.start();
        mBufferInfo = new MediaCodec.BufferInfo();
        mBuffers = new CodecBufferCompatWrapper(mCodec);
        return true;
    }

    /**
     * Any earlier surface is released before a new one is made, so reconfiguring does not keep two
     * alive.
     */
    private void setupInputSurface() {
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        mInputSurface = new InputSurface();
        mInputSurface.setup();
    }

    /**
     * Leaves the field null, so getTextureId2 reports -1 afterwards.
     */
    private void releaseInputSurface() {
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        mInputSurface = null;
        Logger.info(TAG, "inputSurfaceRelease  ");
    }

    /**
     * Sized from mVideoWidth and mVideoHeight at call time; later output format changes do not
     * resize it.
     */
    public void initVideoTexture() {
        PerfTrace.trace("initVideoTexture begin");
        mVideoTexture = new FrameBuffer(mVideoWidth, mVideoHeight);
        PerfTrace.trace("initVideoTexture end");
    }

    /**
     * The field is nulled after release, so a second call does nothing.
     */
    public void releaseVideoTexture() {
        if (mVideoTexture != null) {
            mVideoTexture.release();
            mVideoTexture = null;
        }
    }

    /**
     * Decodes one frame, latches it with updateTexImage and returns the surface's texture id. It
     * returns -1 when decodeFrame fails, and then no latch happens.
     */
    @TargetApi(16)
    public int nextTexture() {
        if (decodeFrame() >= 0) {
            updateTexImage();
            return getTextureId2();
        }
        return -1;
    }

    /**
     * Loops feeding input and polling output until a buffer is rendered to the surface, returning
     * the texture id. It returns -1 when not inited, when output already ended, after 20 empty
     * polls or exceptions, or on an empty poll once input has ended.
     */
    @TargetApi(16)
    public int decodeFrame() {
        if (!mInited.get() || mEndOfOutputStream) {
            Logger.e(TAG, "Not inited yet." + "mInited " + mInited + " mEndOfOutputStream " + mEndOfOutputStream);
            return -1;
        }

        int decoderCount = 0;

        while (mEndOfOutputStream == false) {
            try {
                // Once input has ended, passes only drain output.
                if (mEndOfInputStream == false) {
                    int inputIndex = mCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
                    if (inputIndex >= 0) {
                        // Reads straight into the codec's buffer; the extractor advances only in
                        // the ordinary-sample branch below.
                        mInputBuffer = mBuffers.getInputBuffer(inputIndex);
                        int sampleSize = mExtractor.readSampleData(mInputBuffer, 0);
                        long presentationTimeUs = mExtractor.getSampleTime();

                        // Values 1 and 2 take special paths and do not advance the extractor; any
                        // other value is handled as an ordinary sample.
                        int sampleFlags = mExtractor.videoChangedType();

                        if (sampleFlags == 1) {
                            // Queued with the codec-config flag and time 0 rather than as a frame.
                            mCodec.queueInputBuffer(inputIndex, 0, sampleSize, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);

                        } else if (sampleFlags == 2) {
                            // Queues an empty end-of-stream buffer while mEndOfInputStream stays
                            // false, so input keeps being offered on later passes.
                            mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                mBuffers = new CodecBufferCompatWrapper(mCodec);  // update buffer
                            }
                        } else {
                            int flag = 0;

                            // A negative size or a -1 time means the extractor has no more
                            // samples, so an empty end-of-stream buffer is queued in its place.
                            if (sampleSize < 0 || presentationTimeUs == -1) {
                                mEndOfInputStream = true;
                                flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                                sampleSize = 0;
                                Logger.info(TAG, "TransitionVideoDecoder mEndOfInputStream true.");
                            }

                            mCodec.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, flag);
                            mExtractor.advance();
                        }
                    }
                }

                int outputIndex = mCodec.dequeueOutputBuffer(mBufferInfo, DEQUEUE_TIMEOUT_US);
                if (outputIndex >= 0) {
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mEndOfOutputStream = true;
                        Logger.info(TAG, "TransitionVideoDecoder mEndOfOutputStream true. ");
                    }
                    // Rendering to the surface does not latch the frame into the texture;
                    // updateTexImage must be called before the content is used. The end-of-stream
                    // buffer is still rendered and its id returned, and the next call hits the
                    // guard above.
                    mCodec.releaseOutputBuffer(outputIndex, true);

                    int textureId = getTextureId2();

                    if (textureId == -1) {
                        Logger.e(TAG, "TransitionVideoDecoder decodeFrame: getTextureId() -1 ");
                    }
                    return textureId;

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Width and height come from the crop rectangle when given, whose bounds are
                    // inclusive: crop-left 0 and crop-right 1279 give 1280.
                    MediaFormat newFormat = mCodec.getOutputFormat();
                    mVideoWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                    if (newFormat.containsKey("crop-left") && newFormat.containsKey("crop-right")) {
                        mVideoWidth = newFormat.getInteger("crop-right") + 1 - newFormat.getInteger("crop-left");
                    }
                    mVideoHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if (newFormat.containsKey("crop-top") && newFormat.containsKey("crop-bottom")) {
                        mVideoHeight = newFormat.getInteger("crop-bottom") + 1 - newFormat.getInteger("crop-top");
                    }

                    Logger.info(TAG, "TransitionVideoDecoder " + "INFO_OUTPUT_FORMAT_CHANGED . width " + mVideoWidth + " height " + mVideoHeight);

                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Logger.info(TAG, "TransitionVideoDecoder INFO_OUTPUT_BUFFERS_CHANGED .");
                    // Update buffers
                    mBuffers = new CodecBufferCompatWrapper(mCodec);
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Empty polls and exceptions count. At 100 us per poll, twenty of them give up on this
                    // call, and the decoder state is kept for the next call.
                    decoderCount++;
                    if (decoderCount == 20) {
                        return -1;
                    }
                    // With input finished, one empty poll ends the call at once instead of waiting
                    // for twenty.
                    if (mEndOfInputStream) {
                        return -1;
                    }
                    Logger.info(TAG, "TransitionVideoDecoder INFO_TRY_AGAIN_LATER .tryAgainTime ");
                } else {
                    Logger.info(TAG, "TransitionVideoDecoder Unknown  outputIndex " + outputIndex);
                }
            } catch (Exception e) {
                // Exceptions are logged and counted, and the loop runs again with the same state.
                Logger.e(TAG, "error " + "Exception: " + e + ", Message " + e.toString());
                if (++decoderCount >= 20) {
                    return -1;
                }
            }
        }
        Logger.e(TAG, "TransitionVideoDecoder decodeFrame: return -1 ");
        return -1;
    }

    /**
     * Latches the newest surface frame into the texture and copies its transform into mMatrix.
     * This needs mInputSurface set and, as SurfaceTexture requires, its GL context current on the
     * calling thread.
     */
    public void updateTexImage() {
        mInputSurface.getSurfaceTexture().updateTexImage();
        mInputSurface.getSurfaceTexture().getTransformMatrix(mMatrix);
    }


    /**
     * Seeks with mode 0 and flushes, then decodes and latches the first frame the codec returns
     * after the seek.
     */
    @TargetApi(16)
    public int seekAndDecode(long time) {
        if (!mInited.get()) {
            Logger.e(TAG, "TransitionVideoDecoder seek To not init yet");
            return -1;
        }

        seekAndFlush(time);

        return nextTexture();
    }

    /**
     * Seeks with the caller's mode instead of the fixed 0 used by seekAndDecode.
     */
    @TargetApi(16)
    public int seekAndDecodeAt(long time, int mode) {
        if (!mInited.get()) {
            Logger.e(TAG, "TransitionVideoDecoder seek To not init yet");
            return -1;
        }

        mExtractor.seekTo(time, mode);
        // Returns decodeFrame's id without calling updateTexImage, unlike seekAndDecode.
        mCodec.flush();

        // Clearing both flags lets decoding resume even after the stream had ended.
        mEndOfInputStream = false;
        mEndOfOutputStream = false;
        return decodeFrame();
    }

    /**
     * Flushing after the seek discards samples and frames still queued from the old position.
     */
    @TargetApi(16)
    protected void seekAndFlush(long time) {
        mExtractor.seekTo(time, 0);
        mCodec.flush();

        mEndOfInputStream = false;
        mEndOfOutputStream = false;
    }

    /**
     * Releases the extractor first, then stops and releases the codec. If stop throws
     * IllegalArgumentException or IllegalStateException, the codec is still released and nulled
     * and the exception rethrown.
     */
    @TargetApi(16)
    public void destroy() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }

        try {
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        } catch (IllegalArgumentException e) {
            mCodec.release();
            mCodec = null;
            Logger.e(TAG, "destroy: invalid surface or format:" + e.getMessage());
            throw e;
        } catch (IllegalStateException e) {
            mCodec.release();
            mCodec = null;
            Logger.e(TAG, "destroy: illegal state:" + e.getMessage());
            throw e;
        } finally {
            // also when stop throws, so the surface and texture are not left behind
            releaseInputSurface();
            releaseVideoTexture();
        }
        // Reached only when no exception escaped the codec shutdown.
        mInputBuffer = null;
    }

    /**
     * Rebuilds the codec only when the wrapper reports exactly one codec: it stops, releases,
     * constructs for the same MIME and configures, which also replaces the input surface. An
     * IOException from construction leaves mCodec null.
     */
    protected void recreateCodec() {
        if (mCodec != null && (((MediaCodecWrapperCompositor) mCodec).codecCount() == 1)) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;

            try {
                MediaCodecWrapperCompositor codecWrapperCompositor;
                if (mMime != null) {
                    codecWrapperCompositor = new MediaCodecWrapperCompositor(mMime, MediaDecoder.CodecType.VIDEO);
                } else {
                    codecWrapperCompositor = new MediaCodecWrapperCompositor();
                }

                configureCodec(codecWrapperCompositor);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when there is no input surface, that is before configureCodec and after destroy.
     */
    public int getTextureId2() {
        return mInputSurface == null ? -1 : mInputSurface.getTextureId();
    }
}
