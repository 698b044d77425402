/*
 * Looks up the entry whose pts is nearest a query time, in a list the callers keep sorted by pts,
 * and accepts it only within a tolerance.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

/**
 * Frame entries sorted by pts, with a nearest-timestamp lookup.
 */
public class FrameIndex {
    public static class FrameEntry {
        public int index;
        public long pts;
        public byte[] data;
        public int width, height, format;

    }

    public static class FrameMatch {
        public boolean found = false;
        public int index = -1;
    }

    private static final int DEFAULT_THRESHOLD = 10;

    public List<FrameEntry> entries;

    public FrameMatch findNearestDefault(long pts) {
        return findNearestWithin(pts, DEFAULT_THRESHOLD);
    }

    /**
     * A binary search finds the first entry with pts greater than the query, then compares that
     * entry with the one before it. Example: pts 0, 33 and 66 with query 40 give index 2 and
     * distances 26 and 7; 7 < 10, so the match is found at index 1. If neither entry is within
     * threshold, index stays at that insertion point.
     */
    public FrameMatch findNearestWithin(long pts, int threshold) {
        FrameMatch match = new FrameMatch();
        // binary search
        int beginIndex = 0;
        int endIndex = entries.size();
        while(beginIndex < endIndex) {
            int midIndex = (beginIndex + endIndex) / 2;
            if (pts < entries.get(midIndex).pts) {
                endIndex = midIndex; // midIndex is excluded, but beginIndex is not excluded
            }
            else {
                beginIndex = midIndex + 1; // midIndex is excluded
            }
        }
        match.index = beginIndex; // beginIndex == endIndex

        long dist1 = Integer.MAX_VALUE;
        long dist2 = Long.MAX_VALUE;

        if (match.index < entries.size()) dist2 = Math.abs(entries.get(match.index).pts - pts);
        if (match.index > 0) dist1 = Math.abs(entries.get(match.index - 1).pts - pts);

        if (Math.min(dist1, dist2) < threshold) {
            match.found = true;
            if (dist1 < dist2) --match.index; // if two items are equal, use the later one.
        }

        return match;
    }

    public void insertEntry(FrameEntry src, int index) {
        // Skips null entries and entries whose own index field is 0 or less; the list position
        // comes from the argument.
        if (src == null || src.index <= 0) return;

        entries.add(index, src);
    }
}
