package ads.impl.base;

import android.media.MediaCodec;

/**
 * 音视频编码基类
 */
public abstract class BaseEncoder {
    static final int TIMEOUT_US = 10000;
    final Muxer muxer;
    final Object lock = new Object();
    MediaCodec codec;
    MediaCodec.BufferInfo bufferInfo;
    int trackIndex = -1;
    volatile boolean started;
    volatile boolean stopped;

    /**
     * Registers with the muxer, which throws if an encoder of the same kind is already registered.
     */
    BaseEncoder(Muxer muxer) {
        this.muxer = muxer;
        bufferInfo = new MediaCodec.BufferInfo();
        muxer.addEncoder(this);
    }

    /**
     * Notifies before setting the flags, but waiting threads cannot wake until this block releases
     * the lock, so they always see started already true.
     */
    public void start() {
        synchronized (lock) {
            lock.notifyAll();
            started = true;
            stopped = false;
        }
    }

    public void stop() {
        started = false;
        stopped = true;
        muxer.stopMuxer();
    }

    void wakeIfRunning() {
        synchronized (lock) {
            if (started && !stopped) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Monotonic clock in microseconds, the unit MediaCodec presentation times use.
     */
    long timeUs() {
        return System.nanoTime() / 1000;
    }

}
