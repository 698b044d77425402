package com.zalsaza.audio;

/** Plays a WAV file's samples, scaled by the volume, while its play state is playing. */
public class FingerMagicAudioPlayer extends AudioPlayerBase {
    public enum PLAY_STATE {PLAY_STATE_STOPPED, PLAY_STATE_PLAYING, PLAY_STATE_PAUSED}

    protected PLAY_STATE playState = PLAY_STATE.PLAY_STATE_STOPPED;
    private AudioFileReader reader;

    public FingerMagicAudioPlayer(int rate) {
        super(rate);
    }

    /** Opens the file; returns its length in ms (0 when it cannot be read). */
    public long setDataSource(String path) {
        reader = new WavFileReader();
        return reader.open(path);
    }

    public void play() {
        playState = PLAY_STATE.PLAY_STATE_PLAYING;
    }

    public void pause() {
        playState = PLAY_STATE.PLAY_STATE_PAUSED;
    }

    public void stop() {
        playState = PLAY_STATE.PLAY_STATE_STOPPED;
    }

    @Override
    public boolean isPlaying(long position) {
        return playState == PLAY_STATE.PLAY_STATE_PLAYING;
    }

    @Override
    public boolean canPlay(long position) {
        return reader != null;
    }

    @Override
    public int read(byte[] data, int channels, long position) {
        if (reader == null || playState != PLAY_STATE.PLAY_STATE_PLAYING) {
            return 0;
        }
        int size = reader.read(data, data.length);
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = Math.round((short) ((data[i] & 0xFF) | (data[i + 1] << 8)) * volume);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
        return size;
    }

    @Override
    public void onSeek(long pos) {
        if (reader != null) {
            reader.seek(pos);
        }
    }

    @Override
    public void onRelease() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }
}
