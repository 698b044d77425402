/*
 * Finds the entry nearest a query pts within a fixed tolerance of under 40, over a FrameEntry list
 * kept sorted by pts.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class TimestampIndex {
    public static class TimestampMatch {
        public boolean found = false;
        public int index = -1;
    }

    public List<FrameIndex.FrameEntry> entries;

    public TimestampMatch findNearest(long pts) {
        TimestampMatch match = new TimestampMatch();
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

        // The later candidate wins if it is within 40 and no farther than the earlier one.
        // Example: with pts 0 and 50, query 30 gives index 1 (20 against 30), while query 20 falls
        // back to index 0.
        if (match.index < entries.size() && Math.abs(entries.get(match.index).pts - pts) < 40
                && (match.index == 0 || entries.get(match.index).pts - pts <= pts - entries.get(match.index - 1).pts)) {
            match.found = true;
        }
        else if (match.index > 0 && Math.abs(entries.get(match.index - 1).pts - pts) < 40) {
            match.found = true;
            --match.index;
        }
        return match;
    }
}
