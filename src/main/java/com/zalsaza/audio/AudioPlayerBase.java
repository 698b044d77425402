package com.zalsaza.audio;

/**
 * A source of 16-bit PCM for the audio mixer: it says whether it plays at a time (ms) of the
 * output and fills buffers with its samples.
 */
public abstract class AudioPlayerBase {
    protected final int sampleRate;
    protected float volume = 1.0F;

    public AudioPlayerBase(int rate) {
        this.sampleRate = rate;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setRangeStart(long l) {
    }

    public void setRangeEnd(long l) {
    }

    public void setMuted(boolean muted) {
    }

    public abstract boolean isPlaying(long position);

    public abstract boolean canPlay(long position);

    /** Fills data with samples for the position; returns the bytes written, or 0 when silent. */
    public abstract int read(byte[] data, int channels, long position);

    public void onPrepare() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void onSeek(long pos) {
    }
}
