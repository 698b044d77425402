/*
 * Passes reads through to the parent player but zeroes the buffer while muted, so the position
 * keeps advancing in silence; isPlaying needs both the playing state and a nonzero volume.
 */
package com.zalsaza.audio;

import java.util.Arrays;

public class MutedAudioPlayer extends FingerMagicAudioPlayer {
    private boolean muted = false;

    public MutedAudioPlayer(int rate) {
        super(rate);
    }

    @Override
    public int read(byte[] data, int channels, long position) {
        int readSize = super.read(data, channels, position);
        // Reading before zeroing keeps the stream position moving while muted; the whole array is
        // cleared, not only the readSize bytes.
        if (muted && readSize > 0)
            Arrays.fill(data, (byte)0);
        return readSize;
    }

    @Override
    public boolean isPlaying(long position) {
        return (super.playState == FingerMagicAudioPlayer.PLAY_STATE.PLAY_STATE_PLAYING && Float.compare(volume, 0.0F) != 0);
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
