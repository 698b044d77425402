package com.zalsaza.svplayer;

import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A media source read sample by sample, over the platform extractor. A plain source never
 * changes format mid-stream, so videoChangedType is always 0.
 */
public class MediaExtractor {
    protected final int mode;
    private android.media.MediaExtractor extractor;

    /** mode: the source kind the caller asks for (kept for the caller; sources read alike). */
    public MediaExtractor(int mode) {
        this.mode = mode;
    }

    public void setDataSource(String path) throws IOException {
        extractor = new android.media.MediaExtractor();
        extractor.setDataSource(path);
    }

    public int getTrackCount() {
        return extractor.getTrackCount();
    }

    public MediaFormat getTrackFormat(int index) {
        return extractor.getTrackFormat(index);
    }

    public void selectTrack(int index) {
        extractor.selectTrack(index);
    }

    public int readSampleData(ByteBuffer buffer, int offset) {
        return extractor.readSampleData(buffer, offset);
    }

    public long getSampleTime() {
        return extractor.getSampleTime();
    }

    public boolean advance() {
        return extractor.advance();
    }

    public void seekTo(long timeUs, int seekMode) {
        extractor.seekTo(timeUs, seekMode);
    }

    /** 0 a normal sample, 1 the codec config of a new format, 2 the end of every source. */
    public int videoChangedType() {
        return 0;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
