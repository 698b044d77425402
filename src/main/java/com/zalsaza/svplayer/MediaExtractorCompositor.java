package com.zalsaza.svplayer;

import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Several sources played one after another as one video stream. Sample times run on the joined
 * timeline: each source starts where the ones before it end. When it moves on to the next source
 * the first read gives that source's codec config (videoChangedType 1 until the next read) and
 * the listener is told; after the last source every read reports the end (2).
 */
public class MediaExtractorCompositor extends MediaExtractor {
    private final LinkedHashMap<String, MediaExtractor> sources = new LinkedHashMap<String, MediaExtractor>();
    private final LinkedHashMap<String, TimeRange> timeRanges = new LinkedHashMap<String, TimeRange>();
    private final List<String> order = new ArrayList<String>();
    private MediaExtractorCompositorListener listener;
    private ArrayList<RectF> clipRects;
    private Point clipSize;
    private int current = 0;
    private int changedType = 0;
    private boolean configPending = false;

    public MediaExtractorCompositor(int mode) {
        super(mode);
    }

    public boolean contain(String path) {
        return sources.containsKey(path);
    }

    /** Adds a source after the others. */
    public void addCompositorExtractor(String path, MediaExtractor extractor) {
        sources.put(path, extractor);
        order.add(path);
    }

    public void setTimeRange(String path, TimeRange range) {
        timeRanges.put(path, range);
    }

    public void setListener(MediaExtractorCompositorListener listener) {
        this.listener = listener;
    }

    public void updateClipRects(ArrayList<RectF> clipRects) {
        this.clipRects = clipRects;
    }

    public void updateClipSize(Point clipSize) {
        this.clipSize = clipSize;
    }

    /** Continues from the start of the source at path. */
    public void makeCurrent(String path) {
        int index = order.indexOf(path);
        if (index >= 0) {
            switchTo(index, 0);
        }
    }

    private static int videoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video")) {
                return i;
            }
        }
        return -1;
    }

    private MediaExtractor source() {
        return order.isEmpty() ? null : sources.get(order.get(current));
    }

    private MediaFormat videoFormat(int index) {
        MediaExtractor extractor = sources.get(order.get(index));
        int track = videoTrack(extractor);
        return track < 0 ? null : extractor.getTrackFormat(track);
    }

    private long durationUs(int index) {
        MediaFormat format = videoFormat(index);
        return format != null && format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    private long offsetUs(int index) {
        long offset = 0;
        for (int i = 0; i < index; i++) {
            offset += durationUs(i);
        }
        return offset;
    }

    private void switchTo(int index, long sourceTimeUs) {
        boolean changed = index != current;
        current = index;
        source().seekTo(sourceTimeUs, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        configPending = changed;
        if (changed && listener != null) {
            listener.onSourceChanged(order.get(index), videoFormat(index));
        }
    }

    @Override
    public int getTrackCount() {
        return source() == null ? 0 : source().getTrackCount();
    }

    @Override
    public MediaFormat getTrackFormat(int index) {
        return source().getTrackFormat(index);
    }

    /** Selects the video track of every source: the joined stream is video only. */
    @Override
    public void selectTrack(int index) {
        for (MediaExtractor extractor : sources.values()) {
            int track = videoTrack(extractor);
            if (track >= 0) {
                extractor.selectTrack(track);
            }
        }
    }

    @Override
    public int readSampleData(ByteBuffer buffer, int offset) {
        if (source() == null) {
            changedType = 2;
            return -1;
        }
        changedType = configPending ? 1 : 0;
        if (configPending) {
            configPending = false;
            MediaFormat format = videoFormat(current);
            int size = 0;
            buffer.position(offset);
            for (String key : new String[]{"csd-0", "csd-1"}) {
                ByteBuffer csd = format == null ? null : format.getByteBuffer(key);
                if (csd != null) {
                    csd.position(0);
                    size += csd.remaining();
                    buffer.put(csd);
                }
            }
            return size;
        }
        int size = source().readSampleData(buffer, offset);
        if (size < 0) {
            if (current + 1 < order.size()) {
                switchTo(current + 1, 0);
                return readSampleData(buffer, offset);
            }
            changedType = 2;
        }
        return size;
    }

    @Override
    public long getSampleTime() {
        if (source() == null) {
            return -1;
        }
        long time = source().getSampleTime();
        return time < 0 ? time : time + offsetUs(current);
    }

    @Override
    public boolean advance() {
        if (changedType == 1) {
            return source() != null;
        }
        return source() != null && source().advance();
    }

    /** Seeks on the joined timeline, moving to the source that holds timeUs. */
    @Override
    public void seekTo(long timeUs, int seekMode) {
        for (int i = 0; i < order.size(); i++) {
            long start = offsetUs(i);
            if (timeUs < start + durationUs(i) || i == order.size() - 1) {
                switchTo(i, Math.max(0, timeUs - start));
                return;
            }
        }
    }

    @Override
    public int videoChangedType() {
        return changedType;
    }

    @Override
    public void release() {
        for (MediaExtractor extractor : sources.values()) {
            extractor.release();
        }
        sources.clear();
        order.clear();
    }
}
