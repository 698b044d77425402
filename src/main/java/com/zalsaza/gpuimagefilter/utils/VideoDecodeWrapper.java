/*
 * Decodes the first video track of a file with MediaCodec into a SurfaceTexture, so each decoded
 * frame lands in one GL texture whose id decodeFrame returns. initExtractor must run first: it
 * picks the track and, outside direct-surface mode, starts a HandlerThread that creates and
 * releases the SurfaceTexture. startDecoder then builds the surface and configures the codec to
 * render into it. decodeFrame and seek drive the codec only while initialized holds true, and
 * pause and resume stop and reconfigure it. destroy releases the extractor and codec before the
 * surface, the thread and the textures.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.impl.base.BitmapTexture;
import ads.impl.base.FrameBuffer;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import ads.impl.base.PerfTrace;

@TargetApi(16)
public class VideoDecodeWrapper implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "DecodeVideoWrapper";

    /**
     * One millisecond, so each dequeue call in decodeFrame polls briefly instead of blocking, and
     * the loop keeps cycling until an output buffer or a failure arrives.
     */
    private static final long TIMEOUT_US = 1000;
    /**
     * Added to the track duration to give endTimeMs, so it must be set before initExtractor; for
     * example 1000 with a 4,000,000 us track gives 5000.
     */
    public long startTimeMs;

    public long endTimeMs;
    /**
     * Refilled by each dequeueOutputBuffer; its size decides whether a buffer is rendered and its
     * flags mark the end of stream.
     */
    public MediaCodec.BufferInfo bufferInfo;
    private String mimeType;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private ByteBuffer[] inputBuffers;

    private MediaFormat mediaFormat;
    /**
     * Staging buffer for one compressed sample, sized width*height*4 bytes (1920x1080 gives
     * 8,294,400); decodeFrame copies from its backing array, so it has to be heap-allocated.
     */
    private ByteBuffer inputBuffer;
    /**
     * Set once the extractor runs dry and the end-of-stream flag is queued; after that decodeFrame
     * only drains output. seek and resume clear it.
     */
    private boolean endOfInputStream = false;
    /**
     * Set when the codec emits its end-of-stream buffer; while it is true decodeFrame returns -1
     * at once.
     */
    private boolean endOfOutputStream = false;
    /**
     * decodeFrame and seek do nothing until this holds true, and no method of this class sets it.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public int videoWidth;
    public int videoHeight;
    public long durationUs;
    /**
     * Holds the 16 floats of the 4x4 column-major matrix that getTransformMatrix writes, refreshed
     * whenever decodeFrame returns a frame.
     */
    public float[] transformMatrix = new float[16];
    public FrameBuffer videoTexture;
    private BitmapTexture textureHelper;
    private SurfaceTexture surfaceTexture;
    /**
     * frameLock guards frameAvailable: onFrameAvailable sets it and notifies, and awaitNewImage
     * waits for it and clears it on the decoding thread.
     */
    private Object frameLock;
    private boolean frameAvailable;
    /**
     * surfaceLock guards surfaceReady, which the handler thread flips after creating or releasing
     * the surface, and which setupInputSurface and releaseInputSurface wait on.
     */
    private Object surfaceLock;
    private boolean surfaceReady;
    private HandlerThread frameThread;

    private Surface surface;
    private Handler frameHandler;
    /**
     * When true no handler thread is used: the surface is built on the caller's thread, no frame
     * listener is registered and awaitNewImage latches without waiting.
     */
    private boolean useDirectSurface = false;
    /**
     * True between pause and resume while the codec is stopped; it keeps the codec from being
     * stopped or reconfigured twice.
     */
    private boolean paused = false;

    private static final int MSG_SETUP_SURFACE = 100;
    private static final int MSG_RELEASE_SURFACE = 101;

    public VideoDecodeWrapper(boolean useDirectSurface) {
        this.frameLock = new Object();
        this.frameAvailable = false;
        this.surfaceLock = new Object();
        this.surfaceReady = false;
        this.useDirectSurface = useDirectSurface;
    }

    /**
     * Returns false if the file cannot be opened, before any thread starts. Otherwise it returns
     * whether a video track was found, and in non-direct mode it starts the handler thread either
     * way.
     */
    public boolean initExtractor(final String videoPath) {
        extractor = new MediaExtractor();
        boolean videoFound = false;
        String mime;
        try {
            extractor.setDataSource(videoPath);
        } catch (IOException ex) {
            Logger.e(TAG, "Exception: " + ex.getMessage());
            return false;
        }
        try {
            // Only the first track whose MIME starts with "video" is selected; the break skips
            // every later track.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video")) {
                    extractor.selectTrack(i);
                    mediaFormat = trackFormat;
                    videoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    mimeType = mime;
                    durationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
                    endTimeMs = startTimeMs + durationUs / 1000;
                    inputBuffer = ByteBuffer.allocate(videoWidth * videoHeight * 4);
                    videoFound = true;
                    Logger.info(TAG, "initVideoExtractor videoWidth:" + videoWidth + ", videoHeight:" + videoHeight);
                    break;
                }
            }
        } catch (IllegalArgumentException ex) {
            Logger.info(TAG, "initVideoExtractor path:" + videoPath + ", ex:" + ex.getMessage());
        }

        if (!useDirectSurface) {
            this.frameThread = new HandlerThread("FrameAvailableThread");
            this.frameThread.start();
            this.frameHandler = new Handler(this.frameThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case MSG_SETUP_SURFACE :{
                            // setupInputSurface created textureHelper before sending this message,
                            // so its texture id is available here.
                            surfaceTexture = new SurfaceTexture(textureHelper.getTextureId());
                            surface = new Surface(surfaceTexture);
                            surfaceTexture.setOnFrameAvailableListener(VideoDecodeWrapper.this);
                            // Wakes setupInputSurface, which blocks until this flag turns true.
                            synchronized (surfaceLock){
                                surfaceReady = true;
                                surfaceLock.notifyAll();
                            }
                            Logger.info(TAG, "FrameAvailableThread init surface");
                        } break;
                        case MSG_RELEASE_SURFACE: {
                            // The surface and texture are released on the thread that created
                            // them; clearing surfaceReady afterwards frees the waiter in
                            // releaseInputSurface.
                            if (surface != null) {
                                surface.release();
                                surface = null;
                            }
                            if (surfaceTexture != null) {
                                surfaceTexture.release();
                                surfaceTexture = null;
                            }
                            synchronized (surfaceLock) {
                                surfaceReady = false;
                                surfaceLock.notifyAll();
                            }
                        } break;
                        default:
                            break;
                    }
                }
            };
        }

        return videoFound;
    }

    /**
     * Returns false if a decoder already exists or any step throws. The surface is set up first
     * because configure takes it as the output target.
     */
    public boolean startDecoder() {
        if (decoder == null) {
            setupInputSurface();
            try {
                decoder = MediaCodec.createDecoderByType(mimeType);
                // MediaCodec.getName exists only from API 18, so older devices log toString
                // instead.
                if (Build.VERSION.SDK_INT >= 18) {
                    Logger.info(TAG, "Create MIME " + mimeType + ", Decoder : " + decoder.getName());
                } else {
                    Logger.info(TAG, "Create MIME " + mimeType + ", Decoder : " + decoder.toString());
                }

                // Passing a surface makes the codec render decoded frames into the SurfaceTexture,
                // so output buffers carry no pixels to read and are only released with a render
                // flag.
                decoder.configure(mediaFormat, surface, null, 0);
                decoder.start();
                // decodeFrame indexes this array with dequeued input indices; resume fetches it
                // again because a restarted codec hands out new buffers.
                inputBuffers = decoder.getInputBuffers();
                bufferInfo = new MediaCodec.BufferInfo();
            } catch (Exception e) {
                Logger.e(TAG, "Exception :" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Creates the texture the SurfaceTexture feeds, then either builds the surface here or asks
     * the handler thread to do it, blocking until that thread reports back.
     */
    private void setupInputSurface(){
        textureHelper = new BitmapTexture(true);
        if (!this.useDirectSurface) {
            // Without initExtractor there is no handler, no message is sent, and the wait below
            // just times out.
            if (frameHandler != null) {
                frameHandler.sendEmptyMessage(MSG_SETUP_SURFACE);
            }

            synchronized (surfaceLock) {
                // After one timed wait the flag is forced true, so the caller blocks about 2.5 s
                // at most even without a signal; the surface may then still be null.
                while (surfaceReady == false) {
                    try {
                        surfaceLock.wait(2500);
                        if (surfaceReady == false) {
                            surfaceReady = true;
                            Logger.e(TAG, "frame wait timed out");
                        }
                    } catch (InterruptedException ie) {
                        surfaceReady = true; // suppress further errors
                        Logger.e(TAG, "inputSurfaceSetup failed");
                    }
                }
            }
        } else{
            // Direct mode builds the surface on the caller's thread with no listener, so no frame
            // signal is ever awaited.
            surfaceTexture = new SurfaceTexture(textureHelper.getTextureId());
            surface = new Surface(surfaceTexture);
        }
    }

    /**
     * Needs API 18 for HandlerThread.quitSafely.
     */
    @TargetApi(18)
    private void releaseInputSurface() {
        if (textureHelper!=null) {
            textureHelper.release();
            textureHelper = null;
        }

        // Mirrors the setup wait: the handler thread releases the surface and clears surfaceReady,
        // and a timeout forces the flag false so teardown goes on.
        if (!this.useDirectSurface) {
            if (frameHandler != null) {
                frameHandler.sendEmptyMessage(MSG_RELEASE_SURFACE);
            }

            synchronized (surfaceLock) {
                while (surfaceReady == true) {
                    try {
                        surfaceLock.wait(2500);
                        if (surfaceReady == true) {
                            surfaceReady = false;
                            Logger.e(TAG, "frame wait timed out");
                        }
                    } catch (InterruptedException ie) {
                        surfaceReady = false; // suppress further errors
                        Logger.e(TAG, "inputSurfaceRelease failed");
                    }
                }
            }

            // Pending messages are dropped, the looper is allowed to finish and the thread is
            // joined, so the handler thread has ended before its fields are cleared.
            if (this.frameHandler != null) {
                this.frameHandler.removeCallbacksAndMessages(null);
                this.frameThread.quitSafely();
                try {
                    this.frameThread.join();
                } catch (InterruptedException e) {
                    Logger.e(TAG, "inputSurfaceRelease:" + e.toString());
                    e.printStackTrace();
                }
                this.frameHandler = null;
                this.frameThread = null;
            }
        } else{
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    /**
     * Allocates a FrameBuffer at the current videoWidth and videoHeight, which decodeFrame resets
     * to the cropped size on a format change.
     */
    public void initVideoTexture() {
        PerfTrace.trace("initVideoTexture begin");
        videoTexture = new FrameBuffer(videoWidth, videoHeight);
        PerfTrace.trace("initVideoTexture end");
    }

    public void releaseVideoTexture() {
        if (videoTexture != null) {
            videoTexture.release();
            videoTexture = null;
        }
    }

    /**
     * Feeds samples and drains output in one loop until a single output buffer appears, then
     * returns the SurfaceTexture's texture id. It returns -1 when not initialized, already at end
     * of stream, or after any exception.
     */
    public int decodeFrame() {
        if (!initialized.get() || endOfOutputStream || inputBuffer == null) {
            Logger.e(TAG, "Not inited yet.");
            return -1;
        }

        while (!endOfOutputStream) {
            try {
                if (!endOfInputStream) {
                    // Each pass queues at most one sample and then checks output, so feeding and
                    // draining interleave until the input ends.
                    int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        int sampleSize = extractor.readSampleData(inputBuffer, 0);
                        long timeUs = extractor.getSampleTime();
                        int flags = 0;
                        // readSampleData returns a negative size when samples run out; an empty
                        // buffer carrying the end-of-stream flag is then queued, with whatever
                        // time getSampleTime reports at that point.
                        if (sampleSize < 0) {
                            sampleSize = 0;
                            flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            endOfInputStream = true;
                            Logger.info(TAG, " mEndOfInputStream true.");
                        } else {
                            // The sample was read into the staging buffer at offset 0, so the
                            // first sampleSize bytes of its backing array are copied into the
                            // codec's buffer.
                            inputBuffers[inputIndex].clear();
                            inputBuffers[inputIndex].put(inputBuffer.array(), 0, sampleSize);
                        }

                        decoder.queueInputBuffer(inputIndex, 0, sampleSize, timeUs, flags);
                        extractor.advance();
                    }
                }

                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (outputIndex >= 0) {
                    // The end-of-stream buffer still goes through the release and return below, so
                    // the call that reaches it returns a texture id while isOutputEnd already
                    // reads true.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        endOfOutputStream = true;
                        Logger.info(TAG, " mEndOfOutputStream true. ");
                    }

                    // Rendering the buffer is what makes the frame available, so the texture is
                    // latched after it.
                    boolean render = bufferInfo.size != 0;
                    decoder.releaseOutputBuffer(outputIndex, render);

                    // An empty buffer, such as a bare end-of-stream marker, renders nothing and
                    // triggers no frame callback, so waiting would only time out; the texture
                    // keeps its previous image and only the matrix is read.
                    if (render) {
                        awaitNewImage();
                    } else {
                        surfaceTexture.getTransformMatrix(transformMatrix);
                    }
                    // The id is the same on every call; only the texture's contents change.
                    return textureHelper.getTextureId();
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Crop keys are inclusive, so the visible size is right + 1 - left; a buffer
                    // of height 1088 with crop bottom 1079 and crop top 0 gives a height of 1080.
                    MediaFormat format = decoder.getOutputFormat();

                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
                        videoWidth = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
                    }

                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                        videoHeight = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
                    }
                    Logger.info(TAG, "INFO_OUTPUT_FORMAT_CHANGED . width " + videoWidth + " height " + videoHeight);
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Output goes to the surface, so a change of the output buffer array needs
                    // nothing beyond logging.
                    Logger.info(TAG, "INFO_OUTPUT_BUFFERS_CHANGED .");
                } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output yet, try again
                } else {
                    Logger.info(TAG, "outputIndex info:" + outputIndex);
                }
            } catch (Exception ex) {
                Logger.e(TAG, "Exception: " + ex + ", Message " + ex.getMessage());
                break;
            }
        }
        return -1;
    }

    /**
     * Blocks up to 2 s for onFrameAvailable, consumes the signal, then latches the newest image
     * into the texture. updateTexImage must run on the thread that holds the GL context owning
     * that texture.
     */
    public void awaitNewImage() {
        if (!this.useDirectSurface) {
            synchronized (frameLock) {
                while (frameAvailable == false) {
                    try {
                        frameLock.wait(2000);
                        // On timeout the flag is forced true, so the loop exits and the reset
                        // below still runs; the latched image may then be stale.
                        if (frameAvailable == false) {
                            frameAvailable = true;
                            Logger.e(TAG, "frame wait timed out");
                        }
                    } catch (InterruptedException ie) {
                        frameAvailable = true; // suppress further errors
                        Logger.e(TAG, "awaitNewImage failed");
                    }
                }
                // Clearing the flag makes the next call wait for its own frame instead of reusing
                // this signal.
                frameAvailable = false;
            }
        }

        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // In direct mode setupInputSurface registers no listener, and this check ignores the call
        // as well.
        if (!this.useDirectSurface) {
            synchronized (frameLock) {
                // A second signal before awaitNewImage used the first means two frames were
                // queued, and updateTexImage latches only the newest.
                if (frameAvailable) {
                    Logger.e(TAG, "mFrameAvailable already set, frame could be dropped");
                }
                frameAvailable = true;
                frameLock.notifyAll();
            }
        }
    }

    /**
     * Returns the texture id of the first frame decoded after the seek, or -1.
     * SEEK_TO_PREVIOUS_SYNC lands on the sync frame at or before the target, so with sync frames
     * every 1000 ms, seek(2500) yields the frame at 2000 ms.
     */
    public int seek(long timeMs) {
        if (!initialized.get()) {
            Logger.e(TAG, "seek To not init yet");
            return -1;
        }
        // A paused decoder is stopped and cannot flush, so a seek restarts it.
        resume();

        try {
            long seekUs = timeMs * 1000;
            extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // flush discards samples and frames queued before the seek, and clearing both end
            // flags lets decodeFrame feed and drain again even after end of stream.
            decoder.flush();
            endOfInputStream = false;
            endOfOutputStream = false;
        } catch (IllegalStateException ex) {
            Logger.e(TAG, "seek To failed ex:" + ex.getMessage());
            return -1;
        }

        return decodeFrame();
    }

    /**
     * Stops and releases the codec before its output surface, then the handler thread, the staging
     * buffers and the video texture. The extractor is released without a null check, so
     * initExtractor must have run first.
     */
    public void destroy() {
        Logger.e(TAG, "DecodeVideoWrapper destroy");
        extractor.release();
        extractor = null;
        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        } catch (IllegalStateException ex) {
            Logger.e(TAG, "Decode video wrapper ex:" + ex.getMessage());
        }

        releaseInputSurface();
        inputBuffer = null;
        inputBuffers = null;
        releaseVideoTexture();
    }

    /**
     * These three methods read and move the same extractor that decodeFrame feeds from, so calling
     * advance skips samples the codec would otherwise receive.
     */
    public int readSampleData() {
        return extractor.readSampleData(inputBuffer, 0);
    }

    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public boolean advance() {
        return extractor.advance();
    }

    /**
     * True once the codec has emitted end of stream; it stays true until seek or resume clears it.
     */
    public boolean isOutputEnd() {
        return endOfOutputStream;
    }

    /**
     * Stopping frees the codec's buffers but keeps the instance. If stop throws, paused stays
     * false and resume will not reconfigure.
     */
    public void pause() {
        if (decoder != null && !paused) {
            try {
                decoder.stop();
                paused = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A stopped codec must be configured again before it starts, and it hands out new input
     * buffers. Does nothing unless paused.
     */
    public void resume() {
        // The extractor position is not touched, so decoding goes on from the next unread sample,
        // and this code does not re-queue samples handed to the codec before the stop.
        if (decoder != null && paused) {
            try {
                decoder.configure(mediaFormat, surface, null, 0);
                decoder.start();
                inputBuffers = decoder.getInputBuffers();
                endOfInputStream = false;
                endOfOutputStream = false;
                paused = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
