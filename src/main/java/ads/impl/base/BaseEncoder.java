/*
 * Base for codec wrappers that feed one shared Muxer. Each instance registers itself with the
 * muxer when constructed, and subclass worker threads wait on lock until start() wakes them.
 * drainEncoder pulls encoded output from a MediaCodec, adds a track on the first format change and
 * asks the muxer to start. It then writes each sample stamped with the current monotonic time.
 * stop() flips the state flags and asks the muxer to stop, and subclass threads read those flags
 * to shut down.
 */
package ads.impl.base;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 音视频编码基类
 */
public abstract class BaseEncoder {
    /**
     * Microsecond timeout used by subclasses when dequeuing codec buffers; 10000 us is 10 ms.
     */
    static final int TIMEOUT_US = 10000;
    final Muxer muxer;
    /**
     * Monitor that idle worker threads wait on and that start() and wakeIfRunning() notify.
     */
    final Object lock = new Object();
    MediaCodec codec;
    MediaCodec.BufferInfo bufferInfo;
    /**
     * Muxer track for this encoder; stays -1 until the first INFO_OUTPUT_FORMAT_CHANGED assigns
     * one.
     */
    int trackIndex = -1;
    volatile boolean started;
    volatile boolean stopped;

    BaseEncoder(Muxer muxer) {
        this.muxer = muxer;
        bufferInfo = new MediaCodec.BufferInfo();
        // Registering here makes the muxer count this encoder in its expected track total before
        // any track is added.
        muxer.addEncoder(this);
    }

    public void start() {
        synchronized (lock) {
            // The flags are set before the lock is released, so a woken waiter re-checks started
            // only after it is already true.
            lock.notifyAll();
            started = true;
            stopped = false;
        }
    }

    public void stop() {
        started = false;
        stopped = true;
        // The muxer stops only if it had started; worker threads see started false and stopped
        // true on their next pass.
        muxer.stopMuxer();
    }

    void wakeIfRunning() {
        synchronized (lock) {
            if (started && !stopped) {
                lock.notifyAll();
            }
        }
    }

    long timeUs() {
        return System.nanoTime() / 1000;
    }

    void drainEncoder(MediaCodec codec) {
        for (; ; ) {
            // A timeout of 0 makes this a poll, so the loop exits as soon as the codec has nothing
            // ready.
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A format change after the muxer has started is skipped, because MediaMuxer
                // accepts no new tracks once started.
                if (muxer.isMuxerStarted()) {
                    continue;
                }
                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                // When startMuxer reports the container running, the loop below re-checks
                // isMuxerStarted every 100 ms on the muxer's monitor.
                if (muxer.startMuxer()) {
                    synchronized (muxer) {
                        while (!muxer.isMuxerStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                ByteBuffer encoderOutputBuffer = codec.getOutputBuffer(encoderStatus);
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer was null");
                }
                // Codec config data is already carried by the track's MediaFormat, so zeroing its
                // size keeps it from being written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    // The codec's timestamp is replaced with nanoTime in microseconds; for
                    // example, 5,000,000,000 ns becomes 5,000,000 us.
                    bufferInfo.presentationTimeUs = timeUs();
                    try {
                        // A failed write is only printed, and the buffer is still released below.
                        muxer.writeSampleData(trackIndex, encoderOutputBuffer, bufferInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every dequeued buffer must go back to the codec, or it runs out of output
                // buffers.
                codec.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }


}
