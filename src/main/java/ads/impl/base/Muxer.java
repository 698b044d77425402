/*
 * Owns one MediaMuxer writing an MPEG-4 file and coordinates at most one video and one audio
 * encoder. Encoders register themselves in their constructors, which sets expectedTracks. Each
 * encoder's drain loop adds its track and calls startMuxer, and the container starts only when the
 * added count reaches the expected count, since MediaMuxer needs every track before start. Calls
 * go prepare, then start, then release. Samples written before start are dropped, and muxer state
 * is changed under this object's monitor.
 */
package ads.impl.base;

import android.content.res.Resources;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;

import com.dralavio.screenrecord.media.WaterMarkInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 混合器（合成MP4文件）
 */
public class Muxer {
    /**
     * Bit flags for addEncoders; for example, 3 adds both a video and an audio encoder.
     */
    public static final int FLAG_VIDEO = 1;
    public static final int FLAG_AUDIO = 2;
    public static final String TAG = "ScreenRecordUtil";
    private final MediaMuxer mediaMuxer;
    /**
     * Volatile and also read under the monitor; set true once the container starts and cleared
     * when it stops.
     */
    private volatile boolean muxerStarted;
    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    /**
     * Incremented once per startMuxer call.
     */
    private int addedTracks;// 已添加的轨道数
    /**
     * Recomputed on each registration from which encoder slots are filled.
     */
    private int expectedTracks;// 期望的轨道数

    public Muxer(@NonNull String savePath) throws IOException {
        mediaMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxerStarted = false;
    }

    /**
     * 添加编码器 数量不能超出2个
     *
     * @param flags 音视频标志
     */
    public void addEncoders(int flags) {
        // FLAG_VIDEO is the value 1, so the mask equals 1 exactly when that bit is set; the audio
        // test likewise compares against 2.
        if ((flags & FLAG_VIDEO) == 1) {
            // The constructor registers the encoder through addEncoder, so the new object need not
            // be kept here.
            new VideoEncoder(this);
        }
        if ((flags & FLAG_AUDIO) == 2) {
            new AudioEncoder(this);
        }
    }

    /**
     * 设置水印
     *
     * @param resources     资源
     * @param waterMarkInfo 水印信息
     */
    public void setWaterMark(@NonNull Resources resources, @NonNull WaterMarkInfo waterMarkInfo) {
        if (videoEncoder != null) {
            videoEncoder.setWaterMark(resources, waterMarkInfo);
        }
    }

    /**
     * 视频编码的输入画布
     */
    @Nullable
    public Surface getSurface() {
        if (videoEncoder != null) {
            // The surface stays null until prepare has run on the video encoder.
            return videoEncoder.getSurface();
        }
        return null;
    }

    /**
     * 编码器准备工作
     */
    public void prepare(int width, int height) throws IOException {
        if (videoEncoder != null) {
            // Video is prepared with the capture size, and audio is prepared without one.
            videoEncoder.prepare(width, height);
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    /**
     * 启动编码器
     */
    public void start() {
        if (videoEncoder != null) {
            videoEncoder.start();
        }
        if (audioEncoder != null) {
            audioEncoder.start();
        }
    }

    /**
     * 释放编码器资源
     */
    public void release() {
        if (videoEncoder != null) {
            // Each encoder's stop also calls stopMuxer, which does nothing after the first call
            // because muxerStarted is cleared.
            videoEncoder.stop();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }
        // A muxer whose stop failed may throw again on release, so errors are logged as in
        // stopMuxer.
        synchronized (this) {
            try {
                mediaMuxer.release();
            } catch (Throwable e) {
                Log.e(TAG, "屏幕录制停止异常：" + e.getMessage());
            }
        }
    }

    void addEncoder(BaseEncoder encoder) {
        if (encoder instanceof VideoEncoder) {
            // A second encoder of the same kind throws, so each kind can be registered only once;
            // the audio branch uses the same message text.
            if (videoEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            videoEncoder = (VideoEncoder) encoder;
        } else if (encoder instanceof AudioEncoder) {
            if (audioEncoder != null) {
                throw new IllegalArgumentException("Video encoder already added.");
            }
            audioEncoder = (AudioEncoder) encoder;
        }
        // Counts the filled slots: video only gives 1, and both encoders give 2.
        expectedTracks = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    synchronized int addTrack(@NonNull MediaFormat mediaFormat) {
        // Synchronized so that encoder threads adding tracks at the same time do not call
        // MediaMuxer concurrently.
        return mediaMuxer.addTrack(mediaFormat);
    }

    synchronized boolean startMuxer() {
        // One increment per call, so each encoder must call this once after addTrack; with 2
        // expected, the first call returns false and the second starts the container and returns
        // true.
        addedTracks++;
        if (expectedTracks > 0 && addedTracks == expectedTracks) {
            mediaMuxer.start();
            muxerStarted = true;
            // Wakes encoder threads waiting on this monitor in drainEncoder.
            notifyAll();
        }
        return muxerStarted;
    }

    synchronized void stopMuxer() {
        try {
            if (muxerStarted) {
                // Stop and release happen together, and errors are only logged, so release() later
                // meets an already released muxer inside its own catch.
                mediaMuxer.stop();
                mediaMuxer.release();
                muxerStarted = false;
            }
        } catch (Throwable e) {
            Log.e(TAG, "屏幕录制停止异常：" + e.getMessage());
        }
    }

    synchronized boolean isMuxerStarted() {
        return muxerStarted;
    }


    synchronized void writeSampleData(int trackIndex,
                                      ByteBuffer encoderOutputBuffer,
                                      MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before the container has started are discarded without error.
        if (addedTracks > 0 && muxerStarted) {
            mediaMuxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
        }
    }
}
