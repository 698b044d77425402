/*
 * H.264 screen encoder that exposes an input Surface for a frame producer and drains encoded
 * output into the shared Muxer. Without a watermark, EncoderThread drains the main codec directly.
 * With one, WatermarkThread decodes the main codec's output, draws each frame plus the watermark
 * through an EGL surface into a second encoder, and EncoderThread drains that second encoder
 * instead. Both threads wait on the base lock until start() and tear down their codecs once stop()
 * sets stopped. setWaterMark must come before prepare for the watermark path to run.
 */
package ads.impl.base;

import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.dralavio.screenrecord.media.VideoInfo;
import com.dralavio.screenrecord.media.WaterMarkInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频编码
 */
public class VideoEncoder extends BaseEncoder {

    public static final String MIME_TYPE = "video/avc";
    /**
     * 0x400000 is 4,194,304 bits per second.
     */
    private static final int BIT_RATE = 0x400000;// 图片渲染码率
    private static final int FRAME_RATE = 40;// 帧率/fps
    /**
     * One key frame per second, which at 40 fps is about one in every 40 frames.
     */
    private static final int I_FRAME_INTERVAL = 1;// 关键帧间隔时间 单位s
    private int width;
    private int height;
    private Surface inputSurface;
    private MediaCodec watermarkEncoder;
    private MediaCodec watermarkDecoder;
    /**
     * Created lazily on the watermark thread; EncoderThread waits for it to be non-null before
     * draining watermarkEncoder.
     */
    private com.dralavio.screenrecord.media.WatermarkRenderer watermarkRenderer = null;
    private com.dralavio.screenrecord.media.EglWindowSurface watermarkSurface = null;
    private WaterMarkInfo waterMarkInfo;
    /**
     * Shared by the main-codec dequeue and the decoder dequeue in pumpWatermark; only the
     * watermark thread uses it.
     */
    private MediaCodec.BufferInfo decodeBufferInfo;
    private Resources resources;

    VideoEncoder(Muxer muxer) {
        super(muxer);
    }

    void setWaterMark(@NonNull Resources resources, @NonNull WaterMarkInfo waterMarkInfo) {
        this.resources = resources;
        this.waterMarkInfo = waterMarkInfo;
    }

    Surface getSurface() {
        return inputSurface;
    }

    void prepare(int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        // Surface input mode: no input buffers are queued by hand, and frames arrive through
        // inputSurface.
        codec.configure(createFormat(width, height), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must be called after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
        if (waterMarkInfo != null) {
            // The watermark thread starts only if setWaterMark ran before prepare.
            new WatermarkThread().start();
        }
        EncoderThread encoderThread = new EncoderThread();
        encoderThread.start();
        // Errors escaping the encoder thread are logged through this handler.
        encoderThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(Muxer.TAG, "视频编码异常：" + e.getMessage());
            }
        });
    }

    /**
     * 初始化视频格式
     */
    public static MediaFormat createFormat(int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);//设置视频录制宽高
        // COLOR_FormatSurface tells the codec that its input comes from a Surface.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);//视频颜色格式
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);//视频码率(调节图片质量)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);//设置帧率
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);// I帧间隔/关键帧间隔
        return format;
    }

    private void prepareWatermark() throws IOException {
        // Runs once: after the first success watermarkRenderer is non-null, so later calls from
        // the thread loop return at once.
        if (waterMarkInfo == null || watermarkRenderer != null) {
            return;
        }
        decodeBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat mediaFormat = createFormat(width, height);
        watermarkEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        // Constant-quality mode is tried first; an encoder that rejects it throws CodecException
        // on configure, and the format falls back to variable bitrate.
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
        try {
            watermarkEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (MediaCodec.CodecException e) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            watermarkEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        watermarkSurface = new com.dralavio.screenrecord.media.EglWindowSurface(watermarkEncoder.createInputSurface());
        // The EGL context becomes current on the watermark thread, which is also the thread that
        // later draws and swaps.
        watermarkSurface.makeCurrent();
        watermarkEncoder.start();
        watermarkDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.width = width;
        videoInfo.height = height;
        videoInfo.rotation = 0;
        watermarkRenderer = new com.dralavio.screenrecord.media.WatermarkRenderer(resources, videoInfo);
        watermarkRenderer.setWaterMark(waterMarkInfo);
        watermarkRenderer.setFilter(new RenderListener());
        // The decoder outputs to the renderer's input surface, so decoded frames reach GL as an
        // image rather than byte buffers; it reuses the encoder format, bitrate-mode key included.
        watermarkDecoder.configure(mediaFormat, watermarkRenderer.getInputSurface(), null, 0);
        watermarkDecoder.start();
    }

    private void pumpWatermark() {
        // Polls the main codec once per call; on the watermark path this thread, not
        // EncoderThread, consumes the main codec's output.
        int encodedBufferIndex = codec.dequeueOutputBuffer(decodeBufferInfo, 0);
        if (encodedBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The new format is read but not used, because the decoder was configured from
            // createFormat.
            codec.getOutputFormat();
        } else if (encodedBufferIndex >= 0) {
            ByteBuffer encodedBuffer = codec.getOutputBuffer(encodedBufferIndex);
            int inputIndex = watermarkDecoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer decompressedBuffer;
                decompressedBuffer = watermarkDecoder.getInputBuffer(inputIndex);
                if (decompressedBuffer != null) {
                    decompressedBuffer.clear();
                    // Copies the compressed frame into the decoder input and advances
                    // encodedBuffer's position.
                    decompressedBuffer.put(encodedBuffer);
                }
                // The main buffer is released right after the copy so the codec can reuse it
                // before decoding runs.
                codec.releaseOutputBuffer(encodedBufferIndex, false);
                // Size and timestamp come from the main-codec dequeue into decodeBufferInfo, so
                // the copied frame keeps its own metadata.
                watermarkDecoder.queueInputBuffer(inputIndex, 0, decodeBufferInfo.size,
                        decodeBufferInfo.presentationTimeUs, 0);
            } else {
                // With no decoder input free within 10 ms, this encoded frame is dropped.
                codec.releaseOutputBuffer(encodedBufferIndex, false);
            }
        }
        // Handles every decoded frame that is ready without blocking and returns once the decoder
        // reports none.
        for (; ; ) {
            int decodedIndex = watermarkDecoder.dequeueOutputBuffer(decodeBufferInfo, 0);
            if (decodedIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (decodedIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                watermarkDecoder.getOutputFormat();
                continue;
            }
            if (decodedIndex >= 0) {
                // Zero-size outputs are released without rendering.
                boolean doRender = decodeBufferInfo.size > 0;
                watermarkDecoder.releaseOutputBuffer(decodedIndex, doRender);
                if (doRender) {
                    // Waits for the released frame to reach the renderer before drawing it with
                    // the watermark.
                    watermarkRenderer.awaitNewImage();
                    watermarkRenderer.drawImage();
                    // EGL presentation time is in nanoseconds, so 33,000 us becomes 33,000,000 ns.
                    watermarkSurface.setPresentationTime(decodeBufferInfo.presentationTimeUs * 1000);
                    // swapBuffers submits the drawn frame to watermarkEncoder, whose output
                    // EncoderThread drains.
                    watermarkSurface.swapBuffers();
                }
                continue;
            }
        }
    }

    private class WatermarkThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (true) {
                // While started, each pass prepares the pipeline (first time only) and pumps once,
                // looping with no sleep.
                if (started) {
                    try {
                        prepareWatermark();
                        pumpWatermark();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the watermark pipeline, the main codec is drained directly.
                        if (watermarkSurface != null) {
                            watermarkSurface.release();
                            watermarkSurface = null;
                        }
                        if (watermarkEncoder != null) {
                            watermarkEncoder.release();
                            watermarkEncoder = null;
                        }
                        // Clearing waterMarkInfo makes EncoderThread switch to draining the main
                        // codec on its next pass.
                        waterMarkInfo = null;
                        break;
                    }
                    continue;
                }
                if (stopped) {
                    // Stops and releases both watermark codecs, the renderer and the EGL surface,
                    // then ends the thread.
                    watermarkEncoder.stop();
                    watermarkDecoder.stop();
                    watermarkRenderer.release();
                    watermarkSurface.release();
                    watermarkEncoder.release();
                    watermarkDecoder.release();
                    watermarkEncoder = null;
                    watermarkDecoder = null;
                    watermarkRenderer = null;
                    watermarkSurface = null;
                    break;
                } else {
                    synchronized (lock) {
                        try {
                            // Parked here until start() or wakeIfRunning notifies the lock.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private class EncoderThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
            while (true) {
                if (started) {
                    // waterMarkInfo is re-read each pass, so when the watermark thread clears it,
                    // draining moves to the main codec.
                    if (waterMarkInfo != null) {
                        // Until prepareWatermark finishes, the renderer is null and this pass
                        // drains nothing.
                        if (watermarkRenderer != null) {
                            drainEncoder(watermarkEncoder);
                        }
                    } else {
                        drainEncoder(codec);
                    }
                } else {
                    if (stopped) {
                        if (codec != null) {
                            // Stops and releases the main codec, then nulls it so the finally
                            // block skips a second release.
                            codec.stop();
                            codec.release();
                            codec = null;
                        }
                        break;
                    } else {
                        synchronized (lock) {
                            try {
                                // Parked here until start() or wakeIfRunning notifies the lock.
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            } finally {
                // Also reached when draining throws, so the codec is not left held.
                if (codec != null) {
                    // After a normal stop, codec is already null and this is skipped.
                    codec.release();
                    codec = null;
                }
            }
        }
    }


}
