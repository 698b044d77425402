package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

/**
 * Looks up frames by millisecond timestamp. Frames must be sorted by ascending timestamp.
 */
public class FrameTimeIndex {
    public static class SearchResult {
        public boolean found = false;
        public int index = -1;
    }

    //frames
    public List<FrameEntry> frames;

    /**
     * The binary search finds the first frame later than the query, and that frame is tried first
     * unless the frame before it is nearer. For frames at 0 and 39 with a query of 10, it picks 0.
     * For frames 0, 33, 66
     * with a query of 200, the result is index 3 with found false. An empty list gives index 0
     * with found false.
     */
    public SearchResult findNearest(long timeStampMs) {
        int left = 0;
        int right = frames.size();
        SearchResult searchResult = new SearchResult();

        while (left < right) {
            int m = (left + right) / 2;

            if (timeStampMs < frames.get(m).timestamp) {
                right = m;
            } else {
                left = m + 1;
            }
        }

        searchResult.index = left;

        // A match must be strictly within 40 ms. When nothing matches, index is the insertion
        // point.
        if (searchResult.index < frames.size() &&
                Math.abs(frames.get(searchResult.index).timestamp - timeStampMs) < 40 &&
                (searchResult.index == 0 || frames.get(searchResult.index).timestamp - timeStampMs <= timeStampMs - frames.get(searchResult.index - 1).timestamp)) {
            searchResult.found = true;
        } else {
            if (searchResult.index > 0 && Math.abs(frames.get(searchResult.index - 1).timestamp - timeStampMs) < 40) {
                searchResult.found = true;
                searchResult.index -= 1;
            }
        }

        return searchResult;
    }
}
