/*
 * Reports playing only while a position lies inside a start/end window and the volume is nonzero;
 * it produces no sample data and its lifecycle hooks do nothing.
 */
package com.zalsaza.audio;

public class RangeAudioPlayer extends AudioPlayerBase {
    private long rangeStart = 0;
    /**
     * The default window is 0 up to 60 * 1000 = 60000, in the same units as the position passed to
     * isPlaying.
     */
    private long rangeEnd = 60 * 1000;
    private boolean endFixed;

    public RangeAudioPlayer(int rate) {
        super(rate);
    }

    @Override
    public void setRangeStart(long l) {
        rangeStart = l;
        // Clearing the flag lets the next setRangeEnd take effect; since the flag also starts
        // false, an end set before any start is kept too.
        endFixed = false;
    }

    @Override
    public void setRangeEnd(long l) {
        // only the first end set after a start is kept
        if (!endFixed) {
            rangeEnd = l;
            endFixed = true;
        }
    }

    @Override
    public boolean isPlaying(long position) {
        // The end is exclusive: with start 1000 and end 5000, position 4999 plays and 5000 does
        // not.
        return (Float.compare(volume, 0.0F) != 0 && position >= rangeStart && position < rangeEnd);
    }

    @Override
    public boolean canPlay(long position) {
        return true;
    }

    @Override
    public int read(byte[] data, int channels, long position) {
        return 0;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onSeek(long pos) {

    }

}
