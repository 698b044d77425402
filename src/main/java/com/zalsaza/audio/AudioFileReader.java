package com.zalsaza.audio;

/** Reads an audio file's PCM: open gives its length in ms; seek and getPosition work in ms. */
public abstract class AudioFileReader {
    public abstract long open(String fname);

    public abstract int getSampleRate();

    public abstract int getChannels();

    public abstract long getPosition();

    protected abstract int read(byte[] buf, int size);

    public void seek(long pos) {
    }

    public void close() {
    }
}
